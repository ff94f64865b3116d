package unnamed;

/**
 * Helper routines for comparing objects.
 */
public class StringUtil {
  private StringUtil() {
    // utility class.
  }

  /**
   * Tests whether two objects are equal. Unlike the test involving java.lang.Object#equals(), this one treats two
   * nulls as being equal and a null and a non-null as being non-equal.
   *
   * @param a the first object.
   * @param b the second object.
   * @return whether the two objects are equal.
   */
  public static boolean equalsNullSafe(Object a, Object b) {
    // Two nulls are equal and one null is unequal. Otherwise a.equals(b) decides, so an asymmetric
    // equals depends on argument order.
    if (a == null || b == null) {
      return (a == null) && (b == null);
    } else {
      return a.equals(b);
    }
  }
}
