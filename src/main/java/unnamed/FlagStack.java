package unnamed;

import java.util.Stack;

public class FlagStack
{
	public Stack<FlagEntry> stack = new Stack<FlagEntry>();

	public void pushNumberedList()
	{
		stack.push(new FlagEntry(true));
	}
	
	public void pushBulletList()
	{
		stack.push(new FlagEntry(false));
	}
	
	/**
	 * Returns null on an empty stack instead of throwing, while popList() still throws
	 * EmptyStackException.
	 */
	public FlagEntry getCurrentListItem()
	{
		if (stack.size() > 0)
			return stack.peek();
		else
			return null;
	}
	
	public Object popList()
	{
		return stack.pop();
	}
	
	public int getDepth()
	{
		return stack.size();
	}
}
