package unnamed;

public class FlagEntry
{
	private boolean enabled;
	/**
	 * The counter starts at 0, and only increment() changes it.
	 */
	private int counter;
	
	public FlagEntry(boolean bool)
	{
		enabled = bool;
	}
	
	public void increment()
	{
		counter++;
	}
	
	public int getCounter()
	{
		return counter;
	}
	
	public boolean isEnabled()
	{
		return enabled;
	}
}
