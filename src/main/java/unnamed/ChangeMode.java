package unnamed;

import java.io.Serializable;

/**
 * A closed set of three named constants. Equality and hash code use only the name.
 */
public class ChangeMode
  implements Serializable
{
  public static final ChangeMode DEFAULT = new ChangeMode("default");
  public static final ChangeMode DISABLE = new ChangeMode("disable");
  public static final ChangeMode REVALIDATE = new ChangeMode("revalidate");

  private final String name;

  /**
   * Matching is case-sensitive, and unknown names return null.
   */
  public static ChangeMode fromString(String name)
  {
    if (DEFAULT.name.equals(name)) {
      return DEFAULT;
    }
    if (REVALIDATE.name.equals(name)) {
      return REVALIDATE;
    }
    if (DISABLE.name.equals(name)) {
      return DISABLE;
    }
    return null;
  }

  private ChangeMode(String name)
  {
    this.name = name;
  }

  public boolean equals(Object obj)
  {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof ChangeMode)) {
      return false;
    }
    ChangeMode other = (ChangeMode)obj;
    return this.name.equals(other.name);
  }

  public int hashCode() {
    return this.name.hashCode();
  }

  /**
   * Maps deserialized copies back to the constants so that identity comparisons keep working.
   */
  private Object readResolve() {
    if (this.name.equals(DEFAULT.name))
      return DEFAULT;
    if (this.name.equals(REVALIDATE.name))
      return REVALIDATE;
    if (this.name.equals(DISABLE.name))
      return DISABLE;
    assert false;
    return null;
  }

  public String toString()
  {
    return this.name;
  }
}
