package unnamed;

import java.io.Serializable;

/**
 * Acceptor for long primitives.
 */
public interface LongAcceptor extends Cloneable, Serializable {
    /**
     * Whether n is accepted.
     */
    public boolean accepts(long n);
    /**
     * Public so copies can be made through this interface.
     */
    public Object clone();
}
