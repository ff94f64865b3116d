package unnamed;

import java.io.Serializable;

/**
 * Where a HotSync installation goes: the handheld's RAM or a memory card.
 */
public class HotSyncType implements Serializable
{
	public static final HotSyncType RAM = new HotSyncType("ram");
	public static final HotSyncType CARD = new HotSyncType("card");
	private String label;

	private HotSyncType(String label)
	{
		this.label = label;
	}

	private Object readResolve()
	{
		return label.equals(CARD.label) ? CARD : RAM;
	}

	public String toString()
	{
		return label;
	}
}
