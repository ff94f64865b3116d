package unnamed;

import java.util.Stack;

public class ListStack
{
	public Stack<ListLevel> stack = new Stack<ListLevel>();

	public void pushNumberedList()
	{
		stack.push(new ListLevel(true));
	}
	
	public void pushBulletList()
	{
		stack.push(new ListLevel(false));
	}
	
	/**
	 * Returns null on an empty stack instead of throwing, while popList() still throws
	 * EmptyStackException.
	 */
	public ListLevel getCurrentListItem()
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
