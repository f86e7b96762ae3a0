/*
 * Parses a UMD text book from a file into a UMD object. After the leading magic int, it loops over
 * blocks, each tagged by one type byte: info blocks carry a sub-type short and fill in metadata,
 * cover bytes, chapter offsets and titles, while content blocks hold compressed text that is
 * inflated and appended to one buffer. The loop ends at the file-size record, at an unknown type,
 * or at end of file. The joined text is then sliced into chapters at the stored offsets. Lengths
 * read from the file are checked against the file size before arrays of that size are allocated.
 */
package com.zenvivel.bookreader.bean.umd;

import com.pelvetor.comtools.MM;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.zip.InflaterOutputStream;

public class UMDDecoder {
    /**
     * The first int read from the file must equal this value, or decoding stops at once.
     */
    static final int fileHeaderMagic = 0xDE9A9B89;
    static final int contentBlockType = 0x24;
    static final int infoBlockType = 0x23;
    static final int contentBlockKind = 0x24;

    public UMD decode(File file) throws Exception {
        UMD umd = new UMD("");

        // Collects the text of every content block in file order; chapter offsets index into this
        // joined text.
        StringBuffer bufferContent = new StringBuffer();

        UMDInputStream umdInputStream = null;
        try {
            umdInputStream = new UMDInputStream(new FileInputStream(file));
            int header = umdInputStream.readInt();
            // On a wrong header the stream is closed and an exception is thrown before anything
            // else is read.
            if (header != fileHeaderMagic) {
                umdInputStream.close();
                throw new Exception("It's not a umd file!");
            }
            umd.setHeader(header);
            int blockType;
            boolean flag = true;
            // The first type byte is read before the loop, and each pass reads the next one at the
            // bottom.
            blockType = umdInputStream.readByte();
            while (flag) {
                MM.sysout("" + blockType);
                switch (blockType) {
                case infoBlockType: {
                    int justGoForward = 0;
                    // Each sub-type first skips a fixed number of bytes before its payload; these
                    // counts must match the layout, or every later read drifts.
                    int infoType = umdInputStream.readUnsignedShort();
                    switch (infoType) {
                    case 0x0001: {// 类型 0x01
                        justGoForward = 2;
                        umdInputStream.skipBytes(justGoForward);
                        // The kind byte must be 0x01; any other value is rejected as not a text
                        // book.
                        int umd_type = umdInputStream.readUnsignedByte();
                        if (umd_type != 0x01) {
                            umdInputStream.close();
                            throw new Exception("It's not a text umd file!");
                        }
                        justGoForward = 2;
                        umdInputStream.skipBytes(justGoForward);
                        break;
                    }
                    case 0x0002: {// 获取title 类型02
                        StringBuffer buffer = new StringBuffer();
                        justGoForward = 1;
                        umdInputStream.skipBytes(justGoForward);
                        int length = umdInputStream.readUnsignedByte();
                        // The length byte includes five header bytes, and the rest are two-byte
                        // chars, so a length of 13 gives (13 - 5) / 2 = 4 chars. Sub-types 0x03 to
                        // 0x09 read their strings in the same way.
                        int stringLength = (length - 5) / 2;
                        for (int i = 0; i < stringLength; i++) {
                            char c = umdInputStream.readChar();
                            buffer.append(c);
                        }
                        umd.setTitle(buffer.toString());
                        break;
                    }
                    case 0x0003: {// 类型 0x03:作者
                        StringBuffer buffer = new StringBuffer();
                        justGoForward = 1;
                        umdInputStream.skipBytes(justGoForward);
                        int length = umdInputStream.readUnsignedByte();
                        int stringLength = (length - 5) / 2;
                        for (int i = 0; i < stringLength; i++) {
                            char c = umdInputStream.readChar();
                            buffer.append(c);
                        }
                        umd.setAuthor(buffer.toString());
                        break;
                    }
                    case 0x0004: {// 类型 0x04:年
                        StringBuffer buffer = new StringBuffer();
                        justGoForward = 1;
                        umdInputStream.skipBytes(justGoForward);
                        int length = umdInputStream.readUnsignedByte();
                        int stringLength = (length - 5) / 2;
                        for (int i = 0; i < stringLength; i++) {
                            char c = umdInputStream.readChar();
                            buffer.append(c);
                        }
                        umd.setYear(buffer.toString());
                        break;
                    }
                    case 0x0005: {// 类型 0x05:月
                        StringBuffer buffer = new StringBuffer();
                        justGoForward = 1;
                        umdInputStream.skipBytes(justGoForward);
                        int length = umdInputStream.readUnsignedByte();
                        int stringLength = (length - 5) / 2;
                        for (int i = 0; i < stringLength; i++) {
                            char c = umdInputStream.readChar();
                            buffer.append(c);
                        }
                        umd.setMonth(buffer.toString());
                        break;
                    }
                    case 0x0006: {// 类型 0x06:日
                        StringBuffer buffer = new StringBuffer();
                        justGoForward = 1;
                        umdInputStream.skipBytes(justGoForward);
                        int length = umdInputStream.readUnsignedByte();
                        int stringLength = (length - 5) / 2;
                        for (int i = 0; i < stringLength; i++) {
                            char c = umdInputStream.readChar();
                            buffer.append(c);
                        }
                        umd.setDay(buffer.toString());
                        break;
                    }
                    case 0x0007: {// 类型 0x07:性别
                        StringBuffer buffer = new StringBuffer();
                        justGoForward = 1;
                        umdInputStream.skipBytes(justGoForward);
                        int length = umdInputStream.readUnsignedByte();
                        int stringLength = (length - 5) / 2;
                        for (int i = 0; i < stringLength; i++) {
                            char c = umdInputStream.readChar();
                            buffer.append(c);
                        }
                        umd.setGender(buffer.toString());
                        break;
                    }
                    case 0x0008: {// 类型 0x08:出版社
                        StringBuffer buffer = new StringBuffer();
                        justGoForward = 1;
                        umdInputStream.skipBytes(justGoForward);
                        int length = umdInputStream.readUnsignedByte();
                        int stringLength = (length - 5) / 2;
                        for (int i = 0; i < stringLength; i++) {
                            char c = umdInputStream.readChar();
                            buffer.append(c);
                        }
                        umd.setPublisher(buffer.toString());
                        break;
                    }
                    case 0x0009: {// 类型 0x09 vendor卖方
                        StringBuffer buffer = new StringBuffer();
                        justGoForward = 1;
                        umdInputStream.skipBytes(justGoForward);
                        int length = umdInputStream.readUnsignedByte();
                        int stringLength = (length - 5) / 2;
                        for (int i = 0; i < stringLength; i++) {
                            char c = umdInputStream.readChar();
                            buffer.append(c);
                        }
                        umd.setVendor(buffer.toString());
                        break;
                    }
                    case 0x000A: {// 类型 0x0A
                        justGoForward = 2;
                        umdInputStream.skipBytes(justGoForward);
                        int contentId = umdInputStream.readInt();
                        umd.setContentId(contentId);
                        break;
                    }
                    case 0x000B: {// 类型 0x0B 文章长度
                        justGoForward = 2;
                        umdInputStream.skipBytes(justGoForward);
                        int contentlen = umdInputStream.readInt();
                        // The stored value is halved, as each char of text takes two bytes, so
                        // 2000 becomes 1000.
                        umd.setContentLength(contentlen / 2);
                        break;
                    }
                    case 0x000C: {// 类型 0x0C 文件长度
                        justGoForward = 2;
                        umdInputStream.skipBytes(justGoForward);
                        int fileSize = umdInputStream.readInt();
                        umd.setFileSize(fileSize);
                        // This record ends the header loop: continue jumps to the loop test with
                        // flag false, so no further type byte or block is read.
                        flag = false;
                        continue;
                    }
                    case 0x0081: {// 类型 0x81
                        justGoForward = 2;
                        umdInputStream.skipBytes(justGoForward);
                        int randomx = umdInputStream.readInt();
                        justGoForward = 1;
                        umdInputStream.skipBytes(justGoForward);
                        int randomy = umdInputStream.readInt();
                        // Records 0x81 to 0x87 repeat an int twice around a separator byte, and a
                        // mismatch marks the file as invalid. Next comes a length that includes
                        // nine header bytes.
                        if (randomx != randomy) {
                            umdInputStream.close();
                            throw new Exception("It's not a umd file!");
                        }
                        int j = umdInputStream.readInt();
                        // The body is skipped in four-byte units: a length of 25 gives (25 - 9) /
                        // 4 = 4 units, or 16 bytes.
                        int blocklen = (j - 9) / 4;
                        umdInputStream.skipBytes(blocklen * 4);
                        break;
                    }
                    case 0x0082: {// 类型 0x82
                        justGoForward = 3;
                        umdInputStream.skipBytes(justGoForward);
                        int randomx = umdInputStream.readInt();
                        justGoForward = 1;
                        umdInputStream.skipBytes(justGoForward);
                        int randomy = umdInputStream.readInt();
                        if (randomx != randomy) {
                            umdInputStream.close();
                            throw new Exception("It's not a umd file!");
                        }
                        int j = umdInputStream.readInt();
                        // The cover is the body of length minus nine, bounded by the file size
                        // before it is allocated and read in full.
                        byte[] data = new byte[checkLength(j - 9, file)];
                        umdInputStream.readFully(data);
                        umd.setCovers(data);
                        break;
                    }
                    case 0x0083: {// 类型 0x83
                        justGoForward = 2;
                        umdInputStream.skipBytes(justGoForward);

                        int randomx = umdInputStream.readInt();
                        justGoForward = 1;
                        umdInputStream.skipBytes(justGoForward);
                        int randomy = umdInputStream.readInt();
                        if (randomx != randomy) {
                            umdInputStream.close();
                            throw new Exception("It's not a umd file!");
                        }
                        // Each chapter offset is a four-byte int, so a length of 49 gives (49 - 9)
                        // / 4 = 10 chapters. Each offset is halved to become a char position in
                        // the joined text.
                        umd.setChapterNumber(checkLength(
                                umdInputStream.readInt() - 9, file) / 4);
                        int[] intsTemp = new int[umd.getChapterNumber()];
                        for (int i = 0; i < intsTemp.length; i++) {
                            intsTemp[i] = umdInputStream.readInt() / 2;
                        }
                        umd.setOffsets(intsTemp);
                        break;
                    }
                    case 0x0084: {// 类型 0x84
                        justGoForward = 2;
                        umdInputStream.skipBytes(justGoForward);
                        int ranx = umdInputStream.readInt();
                        justGoForward = 1;
                        umdInputStream.skipBytes(justGoForward);
                        int rany = umdInputStream.readInt();
                        if (ranx != rany) {
                            umdInputStream.close();
                            throw new Exception("It's not a umd file!");
                        }
                        // The length of this record is read and not used; one title is read for
                        // each chapter counted by record 0x83, so that record must come first or
                        // no titles are read.
                        umdInputStream.readInt();
                        ArrayList<String> titles = new ArrayList<String>();
                        for (int i = 0; i < umd.getChapterNumber(); i++) {
                            // The length byte counts bytes, and each char takes two, so 10 gives 5
                            // chars.
                            int titleLen = umdInputStream.readUnsignedByte() / 2;
                            StringBuffer sBuffer = new StringBuffer();
                            for (int j = 0; j < titleLen; j++) {
                                char c = umdInputStream.readChar();
                                sBuffer.append(c);
                            }
                            titles.add(sBuffer.toString());
                        }
                        umd.setChapterTitles(titles);
                        break;
                    }
                    case 0x0087: {// 类型 0x87
                        justGoForward = 4;
                        umdInputStream.skipBytes(justGoForward);
                        int ranx = umdInputStream.readInt();
                        justGoForward = 1;
                        umdInputStream.skipBytes(justGoForward);
                        int rany = umdInputStream.readInt();
                        if (ranx != rany) {
                            umdInputStream.close();
                            throw new Exception("It's not a umd file!");
                        }
                        // The body, minus nine header bytes, is skipped.
                        int len = umdInputStream.readInt() - 9;
                        umdInputStream.skipBytes(len);
                        break;
                    }
                    case 0x00F1: {// 类型 0xF1
                        // Record 0xF1 moves forward 18 bytes in total.
                        justGoForward = 2;
                        umdInputStream.skipBytes(justGoForward);
                        justGoForward = 16;
                        umdInputStream.skipBytes(justGoForward);
                        break;
                    }

                    default:
                        // An unknown sub-type stops the loop after one more type byte is read at
                        // the bottom.
                        flag = false;
                        break;
                    }
                    break;
                }
                case contentBlockType: {
                    // The first int is skipped; the second is the block length including nine
                    // header bytes, and the rest is the compressed payload.
                    umdInputStream.readInt();
                    int allLen = (umdInputStream.readInt() - 9);
                    byte[] data = new byte[checkLength(allLen, file)];
                    umdInputStream.readFully(data);
                    ByteArrayOutputStream unZippedOutputStream = new ByteArrayOutputStream();
                    InflaterOutputStream infOut = new InflaterOutputStream(
                            unZippedOutputStream);
                    try {
                        infOut.write(data);
                    } finally {
                        // Closing the inflater finishes inflation and flushes it into
                        // unZippedOutputStream, so toByteArray below sees all of the output.
                        infOut.close();
                    }

                    String[] strings = new String[umd.getChapterNumber()];
                    UMDInputStream inputStream = new UMDInputStream(
                            new ByteArrayInputStream(
                                    unZippedOutputStream.toByteArray()));
                    // Each block is decoded and appended, so the text of a chapter may span
                    // several blocks.
                    bufferContent.append(inputStream.toUnicodeString());
                    inputStream.close();
                    break;
                }
                default:
                    flag = false;
                    break;
                }
                blockType = umdInputStream.readByte();
            }
        } catch (EOFException e) {
        } catch (Exception exception) {
            // Other errors propagate, while an EOFException ends the loop normally and keeps the
            // text read so far. The finally block stores the text and closes the stream in all
            // cases.
            throw exception;
        } finally {
            umd.setContent(bufferContent.toString());
            if (null != umdInputStream) {
                umdInputStream.close();
                umdInputStream = null;
            }
        }
        String contentTemp = umd.getContent();
        int[] offset = umd.getOffsets();
        ArrayList<String> chapterContents = new ArrayList<String>();
        // Chapter m spans from its offset up to the next offset, and the last one spans to the
        // end. Offsets [0, 120, 300] on 500 chars give [0,120), [120,300) and [300,500). Offsets
        // must rise and stay within the text, or substring throws.
        for (int m = 0; m < offset.length; m++) {
            int begain = offset[m];
            if (m == offset.length - 1)
                chapterContents.add(contentTemp.substring(begain));
            else
                chapterContents.add(contentTemp.substring(begain,
                        offset[m + 1]));
        }
        umd.setChapterContents(chapterContents);
        // The joined text is dropped once each chapter holds its own slice.
        umd.setContent(null);
        return umd;
    }

    /**
     * Rejects a negative length or one larger than the whole file, so an allocation is never
     * bigger than the file; otherwise the value is returned unchanged.
     */
    private static int checkLength(int length, File file) throws Exception {
        if (length < 0 || length > file.length()) {
            throw new Exception("It's not a umd file!");
        }
        return length;
    }
}
