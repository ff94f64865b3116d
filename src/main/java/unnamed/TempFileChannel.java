/*
 * Passes reads straight to a FileChannel opened read-only, so read returns -1 at end of file, as
 * that channel does.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;

/**
 * Channel that reads from a file and deletes the file upon close.
 */
public class TempFileChannel implements ReadableByteChannel {
    private final File file;
    private final FileChannel channel;

    public TempFileChannel(File file) throws IOException {
        this.file = file;

        // Opening throws IOException if the file cannot be opened for reading, before any deletion
        // can happen.
        channel = new RandomAccessFile(file, "r").getChannel();
    }

    public int read(ByteBuffer dst) throws IOException {
        return channel.read(dst);
    }

    public void close() throws IOException {
        try {
            channel.close();
            
        } finally {
            // Runs in finally, so the file is deleted even if closing the channel throws.
            file.delete();
        }
    }

    public boolean isOpen() {
        return channel.isOpen();
    }

}
