/*
 * Pairs a fixed int key with a changeable int priority and orders items by priority alone, lowest
 * first.
 */
package unnamed;

public class PriorityItem implements Comparable
  {
  private final int key;

  private int priority;

  public PriorityItem(int priority, int k)
    {
    this.priority = priority;
    this.key = k;
    }

  /**
   * Equal priorities compare as 0 whatever the keys, e.g. priority 5 with key 1 against priority 5
   * with key 2; using < and > rather than subtraction avoids int overflow near the limits.
   */
  public int compareTo(Object o)
    {
    PriorityItem i2 = (PriorityItem)o;
    if(priority < i2.priority)
      return -1;
    else if(priority > i2.priority)
      return 1;
    else
      return 0;
    }

  public int getKey()
    {
    return key;
    }

  public int getPriority()
    {
    return priority;
    }

  public void setPriority(int priority)
    {
    this.priority = priority;
    }
  }
