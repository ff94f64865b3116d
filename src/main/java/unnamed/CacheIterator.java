/*
 * Wraps an iterator over a DiskCache's index nodes so that each next() parses and returns that
 * node's stored entry, read from disk as iteration advances; remove() is always refused.
 */
package unnamed;

import java.util.Iterator;

public class CacheIterator implements Iterator
{
    public final DiskCache cache;
    private final Iterator iterator;
    
    public CacheIterator(DiskCache cache, Iterator iterator)
    {
        this.cache = cache;        
        this.iterator = iterator;
    }
    
    public boolean hasNext()
    {
        return iterator.hasNext();
    }

    public Object next()
    {
        KeyedNode kn = (KeyedNode) iterator.next();
        
        try
        {
            return DiskCache.readEntryStatic(cache, kn);
        }
        catch(RuntimeException ex)
        {
            // Before rethrowing, logs the node's position in the cache's entry list and its hash
            // key. Checked exceptions are wrapped in RuntimeException instead, since next() cannot
            // declare them.
            System.err.println("Index: " + DiskCache.getEntries(cache).indexOf(kn));
            System.err.println("Hashcode: " + kn.getKey());
            throw ex;
        }
        catch(Exception ex)
        {
            throw new RuntimeException(ex);
        }
    }

    public void remove()
    {
        throw new UnsupportedOperationException("Iterator.remove() is not" +
            " supported by this implementation.");
    }
}
