/*
 * Locates and splits the APK Signing Block of an APK opened as a FileChannel. findCentralDirOffset
 * scans the file tail for the ZIP end-of-central-directory record. findBlock reads the 24-byte
 * footer just before the central directory, uses it to size and check the whole block, and reads
 * the block. parseIdValues walks the block's pairs into slices that share its bytes. Every read
 * goes through read, which moves the channel's position as a side effect.
 */
package app.channel;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the APK Signing Block, which stands right before the ZIP central directory and holds
 * ID-value pairs (the channel entry among them).
 */
final class ApkBlockUtils {

    static final long BLOCK_MAGIC_LO = 0x20676953204b5041L; // "APK Sig "
    static final long BLOCK_MAGIC_HI = 0x3234206b636f6c42L; // "Block 42"
    static final int EOCD_SIGNATURE = 0x06054b50;
    static final int EOCD_MIN_SIZE = 22;

    /**
     * The whole signing block (little endian) and its offset in the file.
     */
    static Pair<ByteBuffer, Long> findBlock(FileChannel channel) throws IOException, ChannelException {
        long centralDirOffset = findCentralDirOffset(channel);
        // The 24-byte footer plus the block's leading 8-byte size need at least 32 bytes before
        // the central directory.
        if (centralDirOffset < 32) {
            throw new ChannelException("no room for an APK Signing Block");
        }
        ByteBuffer footer = read(channel, centralDirOffset - 24, 24);
        long sizeInFooter = footer.getLong(0);
        if (footer.getLong(8) != BLOCK_MAGIC_LO || footer.getLong(16) != BLOCK_MAGIC_HI) {
            throw new ChannelException("no APK Signing Block before the central directory");
        }
        // The size field counts everything after the leading 8-byte size. For example,
        // sizeInFooter 4088 gives a 4096-byte block starting 4096 bytes before the central
        // directory.
        long totalSize = sizeInFooter + 8;
        long blockOffset = centralDirOffset - totalSize;
        // A size under 24 cannot hold the footer. The Integer bound is needed because the whole
        // block is read into one ByteBuffer.
        if (sizeInFooter < 24 || totalSize > Integer.MAX_VALUE || blockOffset < 0) {
            throw new ChannelException("APK Signing Block size out of range: " + sizeInFooter);
        }
        ByteBuffer block = read(channel, blockOffset, (int) totalSize);
        if (block.getLong(0) != sizeInFooter) {
            throw new ChannelException("APK Signing Block sizes in header and footer differ");
        }
        return Pair.of(block, blockOffset);
    }

    /**
     * The ID-value pairs of a signing block: each is a uint64 length, a uint32 ID and the value.
     */
    static Map<Integer, ByteBuffer> parseIdValues(ByteBuffer block) throws ChannelException {
        Map<Integer, ByteBuffer> values = new LinkedHashMap<Integer, ByteBuffer>();
        // Pairs lie between the leading 8-byte size and the 24-byte footer.
        int end = block.capacity() - 24;
        int position = 8;
        while (position < end) {
            if (end - position < 8) {
                throw new ChannelException("truncated ID-value pair at " + position);
            }
            long length = block.getLong(position);
            // length covers the 4-byte ID plus the value. It must therefore be at least 4 and must
            // fit in what remains after its own 8-byte field.
            if (length < 4 || length > end - position - 8) {
                throw new ChannelException("bad ID-value pair length " + length + " at " + position);
            }
            int id = block.getInt(position + 8);
            ByteBuffer value = block.duplicate();
            value.position(position + 12);
            // For example, length 8 at position 8 gives a value spanning bytes 20 to 24, which is
            // 4 bytes.
            value.limit(position + 8 + (int) length);
            // slice() starts out big endian, so little endian is set again. A repeated ID replaces
            // the earlier value in the map.
            values.put(id, value.slice().order(ByteOrder.LITTLE_ENDIAN));
            position += 8 + (int) length;
        }
        return values;
    }

    static long findCentralDirOffset(FileChannel channel) throws IOException, ChannelException {
        long fileSize = channel.size();
        if (fileSize < EOCD_MIN_SIZE) {
            throw new ChannelException("file too small for a ZIP archive");
        }
        // The record is 22 bytes followed by a comment of at most 65535 bytes, so only that many
        // trailing bytes can hold it.
        int tailSize = (int) Math.min(fileSize, EOCD_MIN_SIZE + 0xffff);
        ByteBuffer tail = read(channel, fileSize - tailSize, tailSize);
        // Scanning backwards and requiring the comment-length field to equal the bytes after the
        // record rejects a signature that only appears inside a comment.
        for (int i = tailSize - EOCD_MIN_SIZE; i >= 0; i--) {
            if (tail.getInt(i) == EOCD_SIGNATURE
                    && (tail.getShort(i + 20) & 0xffff) == tailSize - EOCD_MIN_SIZE - i) {
                // The central directory offset is an unsigned 32-bit field at byte 16 of the
                // record.
                return tail.getInt(i + 16) & 0xffffffffL;
            }
        }
        throw new ChannelException("no ZIP end of central directory record");
    }

    static ByteBuffer read(FileChannel channel, long offset, int size) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        channel.position(offset);
        while (buffer.hasRemaining()) {
            // read returns -1 at end of file. Without this check the loop would never finish.
            if (channel.read(buffer) < 0) {
                throw new IOException("unexpected end of file");
            }
        }
        buffer.flip();
        return buffer;
    }
}
