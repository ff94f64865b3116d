package unnamed;

import java.util.Stack;

public class FlagStack
{
	public Stack<FlagEntry> stack = new Stack<FlagEntry>();

	public void pushEnabled()
	{
		stack.push(new FlagEntry(true));
	}
	
	public void pushDisabled()
	{
		stack.push(new FlagEntry(false));
	}
	
	/**
	 * Returns null on an empty stack instead of throwing, while pop() still throws
	 * EmptyStackException.
	 */
	public FlagEntry peekFlag()
	{
		if (stack.size() > 0)
			return stack.peek();
		else
			return null;
	}
	
	public Object pop()
	{
		return stack.pop();
	}
	
	public int depth()
	{
		return stack.size();
	}
}
