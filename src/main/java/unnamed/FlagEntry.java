package unnamed;

public class FlagEntry
{
	private boolean enabled;
	/**
	 * The counter starts at 0, and only start() changes it.
	 */
	private int counter;
	
	public FlagEntry(boolean bool)
	{
		enabled = bool;
	}
	
	public void start()
	{
		counter++;
	}
	
	public int getNumber()
	{
		return counter;
	}
	
	public boolean isNumbered()
	{
		return enabled;
	}
}
