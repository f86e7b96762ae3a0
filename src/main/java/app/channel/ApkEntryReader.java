/*
 * Reads a single entry's bytes out of an APK file by block ID. readBlocks opens the file
 * read-only, lets ApkBlockUtils locate a block and split it into ID-to-buffer pairs, and readEntry
 * copies out the buffer for the requested ID. readEntryString decodes that copy as UTF-8, and
 * every failure along the way, including an absent ID, ends as null.
 */
package app.channel;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Map;

public final class ApkEntryReader {


	public static byte[] readEntry(File apkFile,
									int blockID) {
		Map<Integer, ByteBuffer> blocks = readBlocks(apkFile);
		if (blocks == null) {
			return null;
		}
		ByteBuffer block = blocks.get(blockID);
		if (block == null) {
			return null;
		}
		return copyBytes(block);
	}

	public static Map<Integer, ByteBuffer> readBlocks(File apkFile) {
		RandomAccessFile raf = null;
		FileChannel fileChannel = null;
		try {
			raf = new RandomAccessFile(apkFile, "r");
			fileChannel = raf.getChannel();
			
			ByteBuffer block = ApkBlockUtils.findBlock(fileChannel).getFirst();
			// Any IOException or ChannelException from finding or parsing the block falls through
			// to the null return, after finally has closed the channel and then the file.
			return ApkBlockUtils.parseIdValues(block);
		} catch (IOException | ChannelException e) {
			// 读取失败时返回 null
		} finally {
			if (fileChannel != null) {
				try {
					fileChannel.close();
				} catch (IOException e) {
				}
			}
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
				}
			}
		}
		return null;
	}

	public static byte[] copyBytes(ByteBuffer buffer) {

		byte[] orig = buffer.array();
		int offset = buffer.arrayOffset();
		// Copies only the bytes between position and limit, shifted by arrayOffset, so a buffer
		// sharing a larger array yields just its own slice; e.g. offset 4, position 10, limit 30
		// copies array indices 14 to 33, 20 bytes, and the buffer's position is left as it was.
		return Arrays.copyOfRange(orig, buffer.position() + offset, offset + buffer.limit());
	}


	public static String readEntryString(File apkFile,
										 int blockID) {
		byte[] bytes = readEntry(apkFile, blockID);
		if (bytes == null) {
			return null;
		}
		try {
			// Malformed UTF-8 sequences are replaced rather than thrown.
			return new String(bytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
}
