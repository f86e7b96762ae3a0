/*
 * Builds a minimal ZIP in a temporary folder that holds only an APK Signing Block placed just
 * before the central directory offset. It then checks that ChannelParser takes the channel and the
 * extra fields from the block's JSON entry, and returns null when no block is there. The archive
 * helper puts the block between filler bytes and an end record that points just past it, so the
 * parser has to find the block from that offset.
 */
package app.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The channel comes from the APK Signing Block entry 0x71777777 (JSON); an archive without a
 * signing block has none.
 */
public class AppChannelTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void channelIsReadFromSigningBlockEntry() throws Exception {
        byte[] json = "{\"channel\":\"store7\",\"campaign\":\"spring\"}".getBytes(StandardCharsets.UTF_8);
        // Each pair is an 8-byte length, a 4-byte ID and the value. The first pair takes 8+4+4 =
        // 16 bytes and the JSON pair 8+4+40 = 52, so 68 in all.
        ByteBuffer pairs = ByteBuffer.allocate(12 + json.length + 12 + 4).order(ByteOrder.LITTLE_ENDIAN);
        pairs.putLong(4 + 4).putInt(0x7109871a).putInt(0); // another entry, as a signature would be
        pairs.putLong(4 + json.length).putInt(0x71777777).put(json);
        ByteBuffer block = ByteBuffer.allocate(8 + pairs.capacity() + 24).order(ByteOrder.LITTLE_ENDIAN);
        // The size field counts everything after itself: 68 pair bytes, the repeated size (8) and
        // the 16-byte magic, which is 92 of the block's 100 bytes.
        long size = block.capacity() - 8;
        block.putLong(size).put(pairs.array()).putLong(size).put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));

        File apk = archive(block.array());
        ChannelInfo info = ChannelParser.parseChannelInfo(apk);
        assertEquals("store7", info.getChannel());
        assertEquals("spring", info.extras.get("campaign"));

        // With an empty block the end record's offset is 40, right after zero-filled filler, where
        // no magic can be found.
        assertNull(ChannelParser.parseChannelInfo(archive(new byte[0])));
    }

    /** A ZIP with no entries: some leading bytes, the given block, then the end record. */
    File archive(byte[] signingBlock) throws Exception {
        byte[] lead = new byte[40];
        // The central directory offset points just past the block, so the block's trailing size
        // and magic end exactly there.
        int centralDirOffset = lead.length + signingBlock.length;
        ByteBuffer eocd = ByteBuffer.allocate(22).order(ByteOrder.LITTLE_ENDIAN);
        // 0x06054b50 is the ZIP end-of-central-directory signature. The disk numbers, entry counts
        // and directory size that follow are all zero, then come the offset and an empty comment,
        // 22 bytes in total.
        eocd.putInt(0x06054b50).putShort((short) 0).putShort((short) 0).putShort((short) 0)
                .putShort((short) 0).putInt(0).putInt(centralDirOffset).putShort((short) 0);
        File file = folder.newFile();
        FileOutputStream out = new FileOutputStream(file);
        out.write(lead);
        out.write(signingBlock);
        out.write(eocd.array());
        out.close();
        return file;
    }
}
