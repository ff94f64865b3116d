/*
 * Value object whose equality, hash and clone all cover both the wrapped LongAcceptor and the
 * enabled flag.
 */
package unnamed;

import java.io.Serializable;

/**
 * Pairs a <code>LongAcceptor</code> with a flag telling whether
 * it is enabled.
 */
public class EnabledValue implements Serializable, Cloneable {
    /**
     * Never null: the constructor and setValue both pass through the null check.
     */
    private LongAcceptor value;
    private boolean enabled;
    
    public EnabledValue(LongAcceptor value, boolean enabled) {
        setValue(value);
        setEnabled(enabled);
    }
    
    /**
     * super.clone copies the flag; the copy then gets its own acceptor from value.clone() instead
     * of sharing this one. CloneNotSupportedException cannot occur because the class implements
     * Cloneable, so it is rethrown as an Error.
     */
    public Object clone() {
        try {
            EnabledValue copy = (EnabledValue)super.clone();
            copy.value = (LongAcceptor)value.clone();
            return copy;
        }
        catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }
    
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof EnabledValue)) {
            return false;
        }
        EnabledValue other = (EnabledValue)obj;
        return this.value.equals(other.value) && this.enabled == other.enabled;
    }
    
    public LongAcceptor getValue() {
        return value;
    }

    /**
     * Uses the same two fields as equals, the flag counted as 1 or 0; e.g. a disabled value whose
     * acceptor hashes to 5 gives 37 * (37 * 17 + 5) + 0 = 23458.
     */
    public int hashCode() {
        int hash = 17;
        hash = 37 * hash + value.hashCode();
        hash = 37 * hash + (enabled? 1 : 0);
        return hash;
    }

    public boolean isEnabled() {
        return enabled;
    }
    
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    
    public void setValue(LongAcceptor value) {
        if (value == null) {
            throw new NullPointerException();
        }
        this.value = value;
    }
}
