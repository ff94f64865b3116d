/*
 * Defines three shared cache modes, each identified by a name string. fromString maps a name to
 * its constant and returns null for any other name, including null. equals and hashCode compare
 * names only.
 */
package unnamed;

import java.io.Serializable;

public class CacheMode
  implements Serializable
{
  public static final CacheMode DEFAULT = new CacheMode("default");
  public static final CacheMode DISABLE = new CacheMode("disable");
  public static final CacheMode REVALIDATE = new CacheMode("revalidate");

  private final String name;

  public static CacheMode fromString(String name)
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

  private CacheMode(String name)
  {
    this.name = name;
  }

  public boolean equals(Object obj)
  {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof CacheMode)) {
      return false;
    }
    CacheMode other = (CacheMode)obj;
    return this.name.equals(other.name);
  }

  public int hashCode() {
    return this.name.hashCode();
  }

  /**
   * A deserialized copy is swapped for the matching shared constant, so comparing modes with ==
   * keeps working after serialization.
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
