package unnamed;

public class ListLevel
{
	private boolean enabled;
	/**
	 * The counter starts at 0, and only start() changes it.
	 */
	private int counter;
	
	public ListLevel(boolean bool)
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
