/*
 * Keeps URL entries on disk as variable-sized regions in cache.data, indexed by fixed 20-byte
 * records in cache.index. Each entry is a KeyedNode keyed by the URL's hashCode, which pairs a
 * header region (dates, URL and metadata) with a data region. The PriorityItems in a node
 * (priority = offset, key = size) are the same objects held in the records list, so moving a
 * region updates both the list and the node. open() loads the index and starts a queue that runs
 * the async reads and writes one at a time. Every change rewrites the whole index while a
 * cache.update marker file exists.
 */
package unnamed;

import EDU.oswego.cs.dl.util.concurrent.FutureResult;
import EDU.oswego.cs.dl.util.concurrent.QueuedExecutor;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class DiskCache
{
    /**
     * Directory holding cache.data, cache.index, the cache.update marker and, during compact(),
     * cache.data.new.
     */
    private final File directory;    
    /**
     * One KeyedNode per cached URL, kept sorted so findIndexEntryMode can binary-search by key.
     * Distinct URLs with equal hashCodes sit next to each other.
     */
    private final List entries = new ArrayList();
    /**
     * Every header and data region, two per entry, kept sorted. findFreeOffset and compact walk it
     * as ascending offsets.
     */
    private final List records = new ArrayList();
        
    /**
     * These four are null while the cache is closed; open() sets them and close() clears them.
     */
    private RandomAccessFile indexFile;
    private RandomAccessFile dataFile;

    private FileChannel indexChannel;
    private FileChannel dataChannel;

    private volatile boolean open;
    
    /**
     * Created by open() and nulled by close(), so the async methods need an open cache.
     */
    private QueuedExecutor executor;
    
    /**
     * At JVM exit, stops the queue after the task in progress. It is registered by open() and
     * removed by close().
     */
    private Thread shutdownHook = new Thread(new Runnable()
    {
        public void run()
        {
            executor.shutdownAfterProcessingCurrentTask();
        }
    });
    
    /**
     * Non-null only inside writeIndex, between createUpdateFile and deleteUpdateFile.
     */
    private File updateFile;
    
    public DiskCache(File directory)
    {
        this.directory = directory;
    }
    
    /**
     * Deletes the cache. The caller should make sure the cache is closed 
     * for this method to work.
     * @throws IOException
     */
    public synchronized void delete() throws IOException
    {
        // The files can only be removed after close(), which releases them.
        if (open)
            throw new IllegalStateException("Cache cannot be deleted while" +
                " it is open.");
        
        // cache.data and cache.index must both exist. If cache.index fails, cache.data has already
        // been deleted.
        if (!new File(directory, "cache.data").delete())
            throw new IOException("Cannot delete cache.data file." +
                " File may be in use.");
        
        if (!new File(directory, "cache.index").delete())
            throw new IOException("Cannot delete cache.index file." +
                " File may be in use.");
        
        // A missing cache.update is normal; only one that exists but cannot be deleted is an
        // error.
        if (!new File(directory, "cache.update").delete() && new File(directory, "cache.update").exists())
            throw new IOException("Cannot delete cache.update file." +
                " File may be in use.");
    }
    
    /**
     * Closes the cache so that it may not be accessed again without opening
     * it. 
     */
    public synchronized void close()
    {
        // Closing twice, or closing a cache that was never opened, does nothing.
        if (!open) return;
        
        try
        {
            // The hook reads executor, which is nulled below, so the hook is unregistered first.
            Runtime.getRuntime().removeShutdownHook(shutdownHook);
            executor.shutdownAfterProcessingCurrentTask();
            executor = null;            
            
            StreamUtils.closeQuietly(indexFile);
            StreamUtils.closeQuietly(dataChannel);
            
            indexChannel = null;
            dataChannel = null;
            
            indexFile = null;
            dataFile = null;
        }
        finally
        {
            // Runs in finally, so the in-memory index is cleared and the cache is marked closed
            // even if shutting down throws.
            entries.clear();
            records.clear();
            
            open = false;
        }
    }
    
    /**
     * Re-processes the currently cached entries and forces them in sequence
     * so that free/fragmented space in the data file is freed up.
     */
    public synchronized void compact() throws IOException, InterruptedException
    {
        // A closed cache has no channels, so there is nothing to compact.
        if (!open) return;
        
        FileChannel tempChannel = null;        
        File tempFile = new File(directory, "cache.data.new");
        
        try
        {
            tempChannel = new RandomAccessFile(tempFile, "rw").getChannel();

            // Next write position in the temp file, equal to the bytes copied so far.
            int offset = 0;
                                
            // copy each data region in sequence to the
            // new file
            for (Iterator i=records.iterator(); i.hasNext();)
            {
                // Regions are packed in records order. For example, sizes 20 at 0 and 100 at 50
                // move to offsets 0 and 20, giving a 120-byte file. The order is unchanged, so
                // records stays sorted.
                PriorityItem pi = (PriorityItem) i.next();
                int size = pi.getKey();
                
                long pos = pi.getPriority();                
                // transferTo may move fewer bytes than asked, so a short count is treated as
                // failure.
                int count = (int) dataChannel.transferTo(pos, size, tempChannel);
                
                if (count != size)
                    throw new IOException("Could not transfer records.");

                // The same PriorityItem is referenced by its KeyedNode, so the entry picks up the
                // new offset here.
                pi.setPriority(offset);                
                offset += size;
            }
            
            int newSize = (int) tempChannel.size();
            assert(offset == newSize);
            
            // transfer entire cache.data.new file to the beginning of the
            // cache.data file
            dataChannel.position(0);
            
            long count = tempChannel.transferTo(0, newSize, dataChannel);
            
            // Truncating cuts off the old tail beyond the packed data.
            dataChannel.truncate(newSize); 
            
            if (newSize != count)
                throw new IOException("Could not transfer compacted cache.");
            
            // update the index with new offsets and write to disk
            writeIndex();            
        }
        finally
        {
            // The temp file is removed whether or not compaction succeeded.
            StreamUtils.closeQuietly(tempChannel);
            tempFile.delete();
        }
    }
    
    /**
     * Builds the header record. It holds the created and expires times as int seconds (expires -1
     * means never), a 2-byte URL length, four 1-byte lengths (category, title, source, label: the
     * MIME type, charset, Last-Modified and ETag),
     * then the UTF-8 bytes. The fixed part is 12 bytes, so an 8-byte URL with no other fields
     * gives 20 bytes. The lengths are cast, so each optional field must fit in 255 bytes and the
     * URL in 32767 for parseEntry to read them back.
     */
    private byte[] encodeEntry(CachedLink link)
    {
        try
        {
            // Seconds since the epoch, truncated to int to fit the 4-byte field.
            int dateCreated = (int) (new Date().getTime() / 1000);
            
            // The -1 "never expires" marker is stored unchanged; any other value goes from
            // milliseconds to seconds.
            int expires = link.getExpiresAt() == -1 ? -1 :
                (int) (link.getExpiresAt() / 1000);
            
            byte[] url = link.getUrl().getBytes("UTF-8");
            // A null field is written with length 0, and parseEntry reads length 0 back as null.
            // An empty string therefore also returns as null.
            byte[] category = link.getMimeType() == null ? new byte[0] :
                link.getMimeType().getBytes("UTF-8");
            byte[] title = link.getCharset() == null ? new byte[0] :    
                link.getCharset().getBytes("UTF-8");
            byte[] source = link.getLastModified() == null ? new byte[0] :
                link.getLastModified().getBytes("UTF-8");
            byte[] label = link.getEtag() == null ? new byte[0] :
                link.getEtag().getBytes("UTF-8");
            ByteArrayOutputStream output = new ByteArrayOutputStream();            
            DataOutputStream out = new DataOutputStream(output);
            
            out.writeInt(dateCreated);
            out.writeInt(expires);
            out.writeShort((short)url.length);            
            out.writeByte((byte)category.length);
            out.writeByte((byte)title.length);
            out.writeByte((byte)source.length);
            out.writeByte((byte)label.length);
            out.write(url);
            out.write(category);
            out.write(title);
            out.write(source);
            out.write(label);
            
            return output.toByteArray();
        }
        catch(IOException ex)
        {
            // UTF-8 is always supported and ByteArrayOutputStream does not fail, so this path is
            // not expected to run.
            assert(false);
            throw new Error(ex);
        }
    }
    
    /**
     * Copies an entry's whole data region into a temp file marked for deletion at JVM exit.
     * Returns null when the URL is not cached.
     */
    private synchronized File getFileCopy(String url)
        throws InterruptedException, IOException
    {
        FileOutputStream fos = null;
        
        try
        {        
            KeyedNode kn = findIndexEntry(url);
            if (kn == null) return null; // not found
            
            PriorityItem data = kn.getRight();
            
            File tempFile = File.createTempFile("Cache", "");
            
            tempFile.deleteOnExit();
            
            fos = new FileOutputStream(tempFile);
                        
            // The full reserved size is copied, including any bytes past what the source
            // originally supplied.
            dataChannel.transferTo(data.getPriority(), data.getKey(),
                fos.getChannel());

            StreamUtils.closeQuietly(fos);
            
            return tempFile;        
        }
        finally
        {
            StreamUtils.closeQuietly(fos);
        }
    }
    
    /**
     * Returns null for an unknown URL. Otherwise the header is read again from cache.data and
     * decoded by parseEntry.
     */
    private synchronized CachedLink readEntry(String url)
        throws InterruptedException, IOException
    {
        File tempFile = null;
        
        KeyedNode kn = findIndexEntryMode(url, true); // true is read/write mode
        if (kn == null) return null;
        
        return parseEntry(kn);
    }
    
    private synchronized void writeEntry(CachedLink link, 
        ReadableByteChannel source, int maxSize)
        throws InterruptedException, IOException
    {
        // Locking on the source channel keeps other users of that channel out while it is drained
        // and closed. A source that is already closed is ignored, and the cache is left unchanged.
        synchronized (source)
        {
            if (!source.isOpen()) return;
        
            try
            {
                String url = link.getUrl();
                
                KeyedNode kn = findIndexEntry(url);
                
                // An older entry for the same URL is dropped first, so its two regions become gaps
                // that the searches below can reuse.
                if (kn != null) removeIndexEntry(kn);
                
                byte[] header = encodeEntry(link);
                // Best-fit placement of the header, using findFreeOffset.
                int offset = findFreeOffset(header.length);                              
                
                dataChannel.position(offset);
                dataChannel.write(ByteBuffer.wrap(header));
                
                PriorityItem headerPI = new PriorityItem(offset, header.length);
                // The header region is added and sorted before the second search, so the data
                // region cannot be placed over it.
                records.add(headerPI);
                Collections.sort(records);
                                                
                // find an offset for the data
                offset = findFreeOffset(maxSize);
                PriorityItem dataPI = new PriorityItem(offset, maxSize);                        
                records.add(dataPI);
                Collections.sort(records);
                                
                // obtain stream to disk and pipe to channel
                dataChannel.transferFrom(source, offset, maxSize);
                // The file covers the whole reserved region, also where source gave fewer bytes.
                if (dataChannel.size() < offset + maxSize) dataFile.setLength(offset + maxSize);
                // Flushes the data before the index that points to it is written.
                dataChannel.force(false);
                                
                // The node key is the URL's hashCode, matching the search in findIndexEntryMode.
                kn = new KeyedNode(url.hashCode(), headerPI, dataPI);
                entries.add(kn);
                Collections.sort(entries);
                
                writeIndex();                
            }            
            finally
            {
                // The source is closed once its data has been consumed or the write has failed.
                StreamUtils.closeQuietly(source);
            }
        }
    }

    private void deleteUpdateFile()
    {
        // Only called at the end of writeIndex, after the index has been forced to disk.
        assert(updateFile != null && updateFile.exists());
        
        updateFile.delete();
        updateFile = null;
    }
    
    /**
     * Best fit: the gap before each region is its offset minus the end of the previous one, and
     * the smallest gap of at least length wins. An exact fit stops the search. With regions
     * [0,20), [50,150), [160,170) and length 10, the gaps are 0, 30 and 10, so the result is 150.
     * With length 40 nothing fits and the end of the last region, 170, is returned. With no
     * records the result is 0.
     */
    private int findFreeOffset(int length) throws IOException
    {
        int currentOffset = 0;        
        int bestOffset = -1;
        int bestSize = -1;
        
        for (Iterator i = records.iterator(); i.hasNext();)
        {
            PriorityItem pi = (PriorityItem) i.next();
            
            int priority = pi.getPriority();          
            int size = priority - currentOffset;
            
            if (size < length) { /* skip */ }
            else if (bestSize == -1 || size < bestSize)
            {
                bestSize = size;
                bestOffset = currentOffset;
                
                if (bestSize == length) break; // perfect fit
            }
            
            currentOffset = priority + pi.getKey();
        }

        if (bestOffset > -1) return bestOffset;
                
        return currentOffset;
    }

    /**
     * Read-only lookup. Its path is not expected to be interrupted, so an interruption becomes an
     * Error.
     */
    private KeyedNode findIndexEntry(String url) throws IOException
    {
        try
        {
            return findIndexEntryMode(url, false); // false is read-only mode
        }
        catch(InterruptedException ex)
        {
            assert(false);
            throw new Error(ex);            
        }
    }
    
    private KeyedNode findIndexEntryMode(String url, boolean writeMode)
        throws InterruptedException, IOException
    {        
        // get the entry that shares this hashcode
        int hashCode = url.hashCode();
                
        // The search may land on any of several entries that share this hash, so the two loops
        // below widen it to the whole run of equal keys.
        int index =
            Collections.binarySearch (entries, KeyedNode.ofKey(hashCode));
        
        if (index < 0) return null;
        
        // find the first entry that contains this hashcode
        int first = index;
        
        for (int i=first-1; i >= 0; i--)
            if (((KeyedNode) entries.get(i)).getKey() != hashCode) break;
            else first = i;
        
        // find the last entry that contains this hashcode
        int last = index;
        
        for (int i=last+1; i < entries.size(); i++)
            if (((KeyedNode) entries.get(i)).getKey() != hashCode) break;
            else last = i;
        
        // loop through all the entries and find the one that
        // contains the correct URL
        for (int i=first; i <= last; i++)
        {
            KeyedNode kn = (KeyedNode) entries.get(i);
            PriorityItem left = kn.getLeft();
            
            FileChannel.MapMode mode = writeMode ? 
                FileChannel.MapMode.READ_WRITE : FileChannel.MapMode.READ_ONLY;
            
            // The whole header region is read into a heap buffer. Its first 12 bytes are the fixed
            // fields.
            ByteBuffer mbb = ByteBuffer.allocate( left.getKey());
            dataChannel.read(mbb, left.getPriority());
            mbb.flip();
            
            // In write mode the current time is put over the first 4 bytes of the local buffer.
            // Either branch leaves the position at byte 8, the URL length.
            if (writeMode)
            {
                // put the current time over the creation date in the buffer
                mbb.putInt( (int) (new Date().getTime() / 1000)
                    );
                mbb.position(mbb.position() + 4);
            }
            else
                // jump to url byte length field (skip creation/expire dates)
                mbb.position(mbb.position() + 8);
            
            int length = mbb.getShort();
            byte[] urlBytes = url.getBytes("UTF-8");
            
            // A different UTF-8 byte length rules out a match without comparing bytes.
            if (length != urlBytes.length) continue; // not a match
            
            // jump to rest of offsets (skip cat. title, source, label)
            mbb.position(mbb.position() + 4);
            
            boolean foundMatch = true;
            // now, read the actual URL and compare with the UTF-8
            // bytes of the url string
            for (int j=0; j < length; j++)
                if (urlBytes[j] != mbb.get())
                {
                    foundMatch = false;
                    break;
                }
            
            // return if we have a match
            if (foundMatch) return kn;
        }
        
        // no matches
        return null;
    }
    
    /**
     * Runs getFileCopy on the queue and blocks until it finishes. An exception from the task is
     * rethrown here by awaitResult.
     */
    public File getFileAsync(final String entryName)
        throws InterruptedException, IOException
    {
        final FutureResult result = new FutureResult();
        
        executor.execute(new Runnable()
        {
            public void run()
            {
                try
                {
                    result.set(getFileCopy(entryName));
                }
                catch(Exception ex)
                {
                    result.setException(ex);
                }
            }
        });
        return (File) awaitResult(result);
    }
    
    /**
     * Bytes held by live regions. If the file is longer than this, for example 120 bytes in use in
     * a 150-byte file, the extra 30 are gaps that compact() would remove.
     */
    public synchronized int totalDataSize()
    {
        int size = 0;

        for (Iterator i=records.iterator(); i.hasNext();)
        {                        
            PriorityItem pi = (PriorityItem) i.next();
            
            size += pi.getKey();
        }
        
        return size;
    }
    
    /**
     * The file length, which includes gaps and space left by removed entries. It is cast to int.
     */
    public int dataSize() throws IOException
    {
        return (int) dataChannel.size();
    }
    
    /**
     * Looks up and parses the entry on the queue, blocking the caller. Returns null if the URL is
     * not cached.
     */
    public CachedLink getAsync(final String url)
        throws InterruptedException, IOException
    {
        final FutureResult result = new FutureResult();
        
        executor.execute(new Runnable()
        {
            public void run()
            {
                try
                {
                    result.set(getEntryStatic( DiskCache.this, url));
                }
                catch(Exception ex)
                {
                    result.setException(ex);
                }
            }
        });
        return (CachedLink) awaitResult(result);
    }
    
    /**
     * Reverses encodeEntry by reading the header region and decoding its fields in the same order.
     */
    private CachedLink parseEntry(KeyedNode kn)
        throws InterruptedException, IOException
    {
        try
        {
            PriorityItem left = kn.getLeft();
            ByteBuffer mbb =
                ByteBuffer.allocate( left.getKey());
            dataChannel.read(mbb, left.getPriority());
            mbb.flip();
                        
            int expires;
            // Seconds are converted to milliseconds. Negative values, including the -1 "never"
            // marker, map to -1.
            int lastAccessed = mbb.getInt();            
            long lastAccessedMs  = lastAccessed > -1 ? lastAccessed * 1000L : -1;
            expires = mbb.getInt();
            long expiresMs = expires > -1 ? expires * 1000L : -1;

            // Read as a signed short, which matches the 2-byte length written by encodeEntry.
            int urlLength = mbb.getShort();
            // Masking reads each length as 0 to 255, so a stored byte of 200 gives 200 rather than
            // -56.
            int categoryLength = mbb.get() & 0xFF;
            int titleLength = mbb.get() & 0xFF;
            int sourceLength = mbb.get() & 0xFF;
            int labelLength = mbb.get() & 0xFF;
            
            // get url byte data
            byte[] urlData = new byte[urlLength];
            mbb.get(urlData);
            String url = new String(urlData, "UTF-8");

            String category = null;
            
            // A zero length means the field was absent, so it stays null.
            if (categoryLength > 0)
            {
                byte[] data = new byte[categoryLength];
                mbb.get(data);
                category = new String(data, "UTF-8");
            }
            
            String title = null;
            
            if (titleLength > 0)
            {
                byte[] data = new byte[titleLength];
                mbb.get(data);
                title = new String(data, "UTF-8");
            }
            
            String source = null;
            
            if (sourceLength > 0)
            {
                byte[] data = new byte[sourceLength];
                mbb.get(data);
                source = new String(data, "UTF-8");
            }
            
            String label = null;
            
            if (labelLength > 0)
            {
                byte[] data = new byte[labelLength];
                mbb.get(data);
                label = new String(data, "UTF-8");
            }
                        
            return new CachedLink(url, category, title, source, label,
                expiresMs, lastAccessedMs);
        }
        catch(UnsupportedEncodingException ex)
        {
            assert(false);
            throw new Error(ex);
        }
    }       
    
    /**
     * writeIndex creates cache.update before writing the index and deletes it afterwards. A marker
     * that is still present means an index write did not complete. This check works whether or not
     * the cache is open.
     */
    public boolean isUpdateFinished()
    {
        return !new File(directory, "cache.update").exists();
    }
    
    public synchronized void open() throws IOException
    {
        if (open) return;
        
        // determine if cache dir exists and can be created (if needed)
        if (!directory.exists() && !directory.mkdirs())
            throw new IOException("Could not" +
                " create cache directory: " + directory.getAbsolutePath());
        
        // if 'dir' is not really a directory, throw an error
        if (!directory.isDirectory())
            throw new IOException("Not a directory: " +
                    directory.getAbsolutePath());
        
        // Mode "rw" creates the file if it is missing, so a new directory starts with an empty
        // cache.
        indexFile = new RandomAccessFile(
            new File(directory, "cache.index"), "rw");
        
        dataFile = new RandomAccessFile(
            new File(directory, "cache.data"), "rw");
                
        indexChannel = indexFile.getChannel();
        dataChannel = dataFile.getChannel();
    
        // The index is loaded before open is set, so if loadIndex throws, the cache stays marked
        // closed.
        loadIndex();
        
        open = true;
        
        executor = new QueuedExecutor();
        Runtime.getRuntime().addShutdownHook(shutdownHook);
    }
    
    /**
     * Blocks until the queued task sets a result or an exception.
     */
    private Object awaitResult(FutureResult result)
        throws IOException, InterruptedException, RuntimeException
    {
        try
        {
            return result.get();
        }
        catch(InvocationTargetException ex)
        {
            // unwrap and throw appropriately
            ex.printStackTrace();
            // The task's original exception is rethrown with its own type, so callers see the same
            // IOException or InterruptedException a direct call would throw.
            Throwable cause = ex.getCause();
            
            if (cause instanceof IOException)
                throw (IOException) cause;
            else if (cause instanceof InterruptedException)
                throw (InterruptedException) cause;
            else
            {
                // Any other cause is expected to be unchecked and is rethrown unchanged.
                assert(cause instanceof RuntimeException) : 
                    "Unexpected exception: " + cause.getClass();
                    
                throw (RuntimeException) cause;
            }
        }
    }    
    
    /**
     * Drops entries whose expiry has passed, except those with a Last-Modified or ETag. Entries with
     * expires -1 are kept. Only the index changes; the bytes stay in cache.data until compact().
     * Returns the number removed.
     */
    public synchronized int removeExpired() throws InterruptedException, IOException
    {
        int count = 0;
        
        long now = new Date().getTime();
        
        // After a removal, i is stepped back because the next entry shifts into slot i.
        for (int i=0; i < entries.size(); i++)
        {
            KeyedNode kn = (KeyedNode) entries.get(i);
            PriorityItem left = kn.getLeft();
            
            ByteBuffer mbb = ByteBuffer.allocate( left.getKey());
            dataChannel.read(mbb, left.getPriority());
            mbb.flip();
            
            // jump past the date created byte offset
            mbb.position(mbb.position() + 4);
            
            int expiresOffset = mbb.getInt();
            
            // if this never expires, or
            // if its expiration date is some time in the future, 
            // then ignore
            if (expiresOffset > -1 && expiresOffset * 1000L < now)
            {                  
                // jump past the url, category and title lengths
                mbb.position(mbb.position() + 4);
                
                int source = mbb.get(),
                    label = mbb.get();
                        
                if ((source & 0xFF) != 0 || (label & 0xFF) != 0)
                    continue;
                    
                count++;
                
                entries.remove(kn);
                
                // remove the related records
                PriorityItem right = kn.getRight();

                records.remove(left);                
                records.remove(right);  
                
                i--;
            }
        }
        
        // The index is rewritten even when nothing was removed.
        writeIndex();
        return count;
    }
    
    /**
     * Only the first 4 header bytes, the creation time in seconds, are read. date is in
     * milliseconds: created 999 s becomes 999,000 ms, which is older than a date of 1,000,000. The
     * removed regions stay in cache.data until compact().
     */
    public synchronized int removeOlderThan(long date) throws InterruptedException, IOException
    {
        int count = 0;
        
        for (int i=0; i < entries.size(); i++)
        {
            KeyedNode kn = (KeyedNode) entries.get(i);
            PriorityItem left = kn.getLeft();
            
            ByteBuffer mbb = ByteBuffer.allocate(4);
            dataChannel.read(mbb, left.getPriority());
            mbb.flip();
            
            // read the date created
            long created = mbb.getInt() * 1000L;
            
            if (created < date)
            {
                count++;
                
                // Removes by position. i is then stepped back so the entry shifted into this slot
                // is checked next.
                entries.remove(i);
                
                // remove the related records
                PriorityItem right = kn.getRight();

                records.remove(left);                
                records.remove(right);  
                
                i--;
            }
        }
        
        writeIndex();
        return count;
    }

    /**
     * Queues the write and returns at once. Any exception from the write is discarded, so the
     * caller gets no report of failure.
     */
    public void putAsync(final CachedLink link,
        final ReadableByteChannel source, final int maxSize)
        throws InterruptedException
    {
        executor.execute(new Runnable()
        {
            public void run()
            {
                try
                {
                    writeEntryStatic(DiskCache.this, link, source, 
                        maxSize);
                }
                catch(Exception ex) { /* ignore */ }
            }
        });
    }    
    
    private void loadIndex()
        throws IOException
    {
        entries.clear();
        records.clear();
        
        // An empty index file is a new cache with no entries.
        if (indexChannel.size() == 0)
            return; // index file is empty so just return
        
        // A 4-byte count plus 20 bytes per entry. For example, 3 entries take 64 bytes, and 64 %
        // 20 = 4.
        if (indexChannel.size() % 20 != 4)            
            throw new IOException("Index file is of wrong size.");
                
        // read file and re-create index
        ByteBuffer mbb = ByteBuffer.allocate((int) indexChannel.size());
        indexChannel.read(mbb, 0);
        mbb.flip();
        
        // Only count records are read, so any bytes after them are ignored. writeIndex relies on
        // this because it does not shorten the file.
        int count = mbb.getInt();
        
        for (int i=0; i < count; i++)
        {
            try
            {
                // Per record: key, header offset, header size, data offset and data size.
                int key = mbb.getInt(),
                    firstOffset = mbb.getInt(),
                    firstSize = mbb.getInt(),
                    secondOffset = mbb.getInt(),
                    secondSize = mbb.getInt();
    
                PriorityItem left = new PriorityItem(firstOffset, firstSize),
                    right = new PriorityItem(secondOffset, secondSize);          
            
                KeyedNode kn = new KeyedNode(key, left, right);            
            
                entries.add(kn);
                records.add(left);
                records.add(right);                
            }
            catch(BufferUnderflowException ex)
            {
                assert(false);
                throw new IOException("Buffer underflow while reading index file: " +
                    ex.getMessage());
            }
        }
        
        // The file order is not relied on; sorting restores the order that binary search and
        // findFreeOffset expect.
        Collections.sort(entries);
        Collections.sort(records);
    }
    
    /**
     * Drops the node and both of its regions, so their space counts as free for findFreeOffset,
     * and saves the index.
     */
    private void removeIndexEntry(KeyedNode kn) throws IOException
    {
        entries.remove(kn);
        
        PriorityItem header = kn.getLeft();
        records.remove(header);
        
        PriorityItem data = kn.getRight();
        records.remove(data);
        writeIndex();
    }
    
    public Iterator iterator() throws InterruptedException
    {
        // Iterates the live entry list. Each step parses a header from disk through CacheIterator.
        return new CacheIterator(this, entries.iterator());
    }
        
    private void createUpdateFile() throws IOException
    {
        updateFile = new File(directory, "cache.update");
            
        // A marker left by an earlier write is accepted.
        if (!updateFile.exists() && !updateFile.createNewFile())
            throw new IOException("Could not create cache.update file.");
    }
    
    private synchronized void writeIndex() throws IOException
    {
        createUpdateFile();
        
        // The marker is created before any index bytes are written and deleted only after force(),
        // so an interrupted write leaves it behind.
        FileChannel fc = indexFile.getChannel();
        
        // Exactly 4 + 20 bytes per entry, the layout that loadIndex checks.
        ByteBuffer mbb =
            ByteBuffer.allocate( (entries.size() * 20) + 4);
        
        mbb.putInt(entries.size());
        
        for (Iterator i=entries.iterator(); i.hasNext();)
        {
            try
            {
                KeyedNode kn = (KeyedNode) i.next();
                PriorityItem header = kn.getLeft();
                PriorityItem data = kn.getRight();
                
                mbb.putInt(kn.getKey());
                mbb.putInt(header.getPriority());
                mbb.putInt(header.getKey());
                mbb.putInt(data.getPriority());
                mbb.putInt(data.getKey());
            }
            catch(BufferOverflowException ex)
            {
                assert(false);
                throw new IOException("Buffer overflow while writing index file: " +
                    ex.getMessage());
            }
        }
        
        mbb.flip();
        // Written from position 0 without truncating. A shorter index leaves old bytes at the end,
        // and loadIndex skips them using the count.
        fc.position(0);
        fc.write(mbb);
        fc.force(false);
        
        deleteUpdateFile();
    }

    /**
     * Package-facing delegates used by CacheIterator and the queued tasks to reach private
     * members.
     */
    public static CachedLink readEntryStatic(DiskCache obj, KeyedNode node)
        throws InterruptedException, IOException
    {
        return obj.parseEntry(node);
    }

    public static List getEntries(DiskCache obj)
    {
        // Returns the live list itself, not a copy.
        return obj.entries;
    }

    public static QueuedExecutor getExecutor(DiskCache obj)
    {
        return obj.executor;
    }

    public static File getFileStatic(DiskCache obj, String url)
        throws InterruptedException, IOException
    {
        return obj.getFileCopy(url);
    }

    public static CachedLink getEntryStatic(DiskCache obj, String url)
        throws InterruptedException, IOException
    {
        return obj.readEntry(url);
    }

    public static void writeEntryStatic(DiskCache obj, CachedLink link, ReadableByteChannel source, int maxSize)
        throws InterruptedException, IOException
    {
        obj.writeEntry(link, source, maxSize);
    }
}
