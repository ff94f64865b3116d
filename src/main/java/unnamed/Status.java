/*
 * Fixed set of three serializable status values that compare by name. readResolve maps each
 * deserialized copy back to the matching constant, so == also holds after deserialization; an
 * unknown name raises an Error.
 */
package unnamed;

import java.io.Serializable;

public class Status implements Serializable {
    public static final Status ACTIVE = new Status("Active");
    public static final Status IDLE = new Status("Idle");
    public static final Status PENDING = new Status("Pending");
    
    private Status(String name) {
        if (name == null) throw new IllegalArgumentException("name cannot be null.");
        this.name = name;
    }
    
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof Status)) return false;
        final Status other = (Status)o;
        return name.equals(other.name);
    }
    
    public int hashCode() {
        return name.hashCode();
    }
    
    /**
     * Without this step, deserializing would create a second ACTIVE, IDLE or PENDING object that
     * is equal to the constant but not the same object.
     */
    private Object readResolve() {
        if (name.equals(ACTIVE.name)) {
            return ACTIVE;
        } else if (name.equals(IDLE.name)) {
            return IDLE;
        } else if (name.equals(PENDING.name)) {
            return PENDING;
        } else {
            throw new Error("Could not resolve Status.");
        }
    }
    
    public String toString() {
        return name;
    }
    
    private final String name;
}
