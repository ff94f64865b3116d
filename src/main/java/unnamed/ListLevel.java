package unnamed;

public class ListLevel
{
	private boolean numbered;
	/**
	 * The counter starts at 0, and only start() changes it.
	 */
	private int counter;
	
	public ListLevel(boolean numbered)
	{
		this.numbered = numbered;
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
		return numbered;
	}
}
