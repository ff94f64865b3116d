package unnamed;

/**
 * Simple container to associate pairs of Strings.
 * <p />
 * equals() and hashCode() are implemented to allow
 * usage of this class in collections using the hash table algorithm.
 * 
 */
public class StringPair {

    /** The second String in this pair. */
    private final String second;

    /** The first String in this pair. */
    private final String first;

    /**
     * Construct with the first and second instances of String that will
     * be associated.
     * 
     * @param first first String
     * @param second second String
     */
    public StringPair(String first, String second) {
        // Neither value is checked here, but equals and hashCode dereference both, so a null first
        // or second makes them throw NullPointerException.
        this.first = first;
        this.second = second;
    }

    /**
     * Retrieve the first String in this pair.
     * 
     * @return String
     */
    public String getFirst() {
        return this.first;
    }

    /**
     * Retrieve the second String in this pair.
     * 
     * @return String
     */
    public String getSecond() {
        return this.second;
    }

    /**
     * Test for equality with another pair.
     * 
     * @param o the other Object to compare with
     * @return boolean true if both first and both second Strings are equal
     */
    @Override
    public boolean equals(Object o) {
        // test for instances 
        if (o == this) {
            return true;
        }
        
        // verify attributes are identical 
        if (!(o instanceof StringPair)) {
            return false;
        }
        StringPair rhs = (StringPair) o;
        
        // Because instanceof is used, an instance of a subclass can also compare equal.
        if ((this.first.equals(rhs.first))
                && (this.second.equals(rhs.second))) {
            return true;
        }
        return false;
    }

    /**
     * Compute hash code for this StringPair. We just use the hash codes of
     * each member element. We shift the Strings to avoid computing (A, B) to
     * produce the same hash code as (B, A).
     * 
     * @return int hash code for this StringPair
     */
    @Override
    public int hashCode() {
        // Order matters: ("a","b") gives 37*(629+97)+98 = 26960, while ("b","a") gives 26996.
        // Large values wrap around in int arithmetic.
        int result = 17;
        result = 37 * result + this.first.hashCode();
        result = 37 * result + this.second.hashCode();
        return result;
    }
}
