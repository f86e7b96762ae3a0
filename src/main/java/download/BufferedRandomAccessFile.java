package download;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * 基于文件的随机存取随机读写类
 * <p>
 */
public final class BufferedRandomAccessFile extends RandomAccessFile {

    // using 64k buffer for block operation (increase cache hit ratio)
    private static final int BUFFER_CAPACITY = 1024 * 64;
    // the cached block of the file
    public byte[] buffer;
    // the position in file of the current buffer/read start position
    public long bufferStart;
    // the current pos of read/write
    public long filePointer;
    // the end of the valid data in the buffer
    public long bufferEnd;
    // in file the cur read postion
    public long filePosition;
    // 是否读到EOF
    public boolean reachedEof;
    // the limit of buffer, EOF if we reach it
    public long bufferLimit;
    //file being random access in path save this var
    public String path;
    // dirty reflect if Buffer had changed after  read from file or init;
    public boolean dirty;
    // written reflects if we had write to file
    public boolean written;

    /**
     * Capacity 0 means the 64 KiB default buffer is used.
     */
    public BufferedRandomAccessFile(File file, String mode) throws IOException {
        this(file, mode, 0);
    }

    /**
     * BufferedRandomAccessFile 构造方法
     *
     * @param capacity 初始化刷新因子 default =BUFFER_CAPACITY;
     */
    public BufferedRandomAccessFile(File file, String mode, int capacity) throws IOException {
        super(file, mode);
        path = file.getAbsolutePath();
        // The buffer starts empty (bufferStart == bufferEnd == 0), so the first read or write
        // reloads it through seek.
        initBuffer(capacity);
    }

    /**
     * fill buffer from origin file
     *
     * @return 读取出来的字节个数
     */
    public final int fillBuffer() throws IOException {
        int cnt = 0;
        //上次bufferStart ，bufferEnd 不确定 ，所以这里buffer读多少个 直接设置为buffer长度_
        int rem = buffer.length;
        // A single read may return fewer bytes than asked, so keep reading until the buffer is
        // full or read returns -1.
        while (rem > 0) {
            //super 是 RandomAccessFile ， 读取当前文件指针开始的流数据到buffer ，读取长度设置为 buffer 长度
            int n = super.read(buffer, cnt, rem);
            if (n < 0)
                break;
            //读取了n个 ，rem还剩rem-n 个
            cnt += n;
            rem -= n;
        }

        //假如读取出的byte 数 <0 ，则证明 读到EOF ，读到EOF 假如相应个数小于buffer总长度，则证明该buf中大于cnt的数据无效，置为EOF
        if (cnt < 0 && buffer.length > cnt) {
            reachedEof = true;
            Arrays.fill(buffer, cnt, buffer.length, (byte) (0xFF));
        }
        //cur pos in file 更新
        filePosition += cnt;
        return cnt;
    }

    public final void flushBuffer() throws IOException {
        if (dirty) {
            // Seeks only when the descriptor is not already at the buffer start.
            if (filePosition != bufferStart)
                super.seek(bufferStart);
            // Only bytes from bufferStart up to the current filePointer are written, so
            // filePointer must not move back before a flush.
            int len = (int) (filePointer - bufferStart);
            super.write(buffer, 0, len);
            //写入buffer到file后， 文件位置应该+len
            filePosition = filePointer;
            //只刷新了buffer部分点并且没有重新读取
            dirty = false;
        }
    }

    public final void initBuffer(int capacity) {
        dirty = false;
        bufferEnd = 0;
        filePointer = 0;
        bufferStart = 0;
        //size define cache size ,may too small in user mode
        buffer = capacity > BUFFER_CAPACITY ? new byte[capacity] : new byte[BUFFER_CAPACITY];
        //buffer has limit flag
        bufferLimit = BUFFER_CAPACITY;
        reachedEof = false;
        //如果没有fill buffer 前 filePosition=0；
        filePosition = 0;
    }

    /**
     * Flushes before closing so dirty buffer bytes reach the file; the nulled buffer makes any
     * later use fail.
     */
    @Override
    public void close() throws IOException {
        //falsh data to file
        try {
            flush();
        } finally {
            buffer = null;
            super.close();
        }
    }

    /**
     * @param b   要写入buffer的原数组
     * @param off 要写入buffer的offset
     * @param len 要写入buffer 的长度
     * @return 写入buffer个数
     */
    public final int writeToBuffer(byte[] b, int off, int len) throws IOException {
        //out of bufferEnd . bufferEnd is bufffer limit
        if (filePointer >= bufferEnd) {
            // At EOF with room left in the buffer, the valid region is extended to bufferLimit
            // instead of reloading from the file.
            if (reachedEof && bufferEnd < bufferLimit) {
                //we don't need fill data ,just set bufferEnd to limit
                bufferEnd = bufferLimit;
            } else {
                // reach buffer limit ,need  read file
                seek(filePointer);
                //seek 文件读取后假如没有读到 数据，假如 bufferEnd<bufferLimit ,则假如有bufferlimit
                if (filePointer == bufferEnd)
                    bufferEnd = bufferLimit;
            }
        }
        //min(bufferLimit,filePointer+len) ,假如超过buffer end ，则只写入到bufferEnd的值
        int n = Math.min(len, (int) (bufferEnd - filePointer));
        //cur buffer in file ,position
        int off2 = (int) (filePointer - bufferStart);
        //copy length n this time
        System.arraycopy(b, off, buffer, off2, n);
        // One call stops at bufferEnd; write(byte[], int, int) loops until len is consumed.
        filePointer += n;
        //return the number of bytes copied
        return n;
    }


    @Override
    public int read() throws IOException {
        // Past the valid data, -1 is returned at EOF or when a reload yields no bytes.
        if (filePointer >= bufferEnd) {
            if (reachedEof)
                return -1;
            else
                seek(filePointer);
            if (filePointer == bufferEnd)
                return -1;
        }
        byte b = buffer[(int) (filePointer - bufferStart)];
        ++filePointer;
        // Masked so the byte comes back as 0..255, never negative.
        return b & 0xFF;
    }

    @Override
    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (filePointer >= bufferEnd) {
            if (reachedEof)
                return -1;
            else
                seek(filePointer);
            if (filePointer == bufferEnd)
                return -1;
        }
        // At most the bytes left in the buffer are returned, so short reads can happen before EOF.
        int n = Math.min(len, (int) (bufferEnd - filePointer));
        int off2 = (int) (filePointer - bufferStart);
        System.arraycopy(buffer, off2, b, off, n);
        filePointer += n;
        return n;
    }

    @Override
    public void seek(long pos) throws IOException {
        // A backward move inside the buffer flushes first, since flushBuffer writes only up to
        // filePointer and would drop bytes already written past pos.
        if (pos >= bufferEnd || pos < bufferStart) {
            // read cause this seek must read from disk and flush data to file
            flushBuffer();
            // align the buffer start to a 64k boundary
            bufferStart = pos & ~0xFFFFL;

            // calculate the buffer limit of the file based on start
            bufferLimit = bufferStart + buffer.length;
            //引入缓存后我们每次读取使用 新的文件pointer 通过buffer传送到 文件缓存区域
            if (filePosition != bufferStart) {
                //我们需要跳转到第一个写入的位置
                super.seek(bufferStart);
                //更新此次的系统pointer位置
                filePosition = bufferStart;
            }

            int n = fillBuffer();
            // bufferEnd marks the valid bytes; at EOF it can be below bufferLimit.
            bufferEnd = bufferStart + n;
        } else {
            // set change ,flush first
            if (pos < filePointer)
                flushBuffer();
        }
        // Set only after any flush, because flushBuffer uses the old pointer.
        filePointer = pos;
    }

    @Override
    public void write(int b) throws IOException {
        if (filePointer >= bufferEnd) {
            // Writing past the valid data extends it by one byte.
            if (reachedEof && bufferEnd < bufferLimit) {
                bufferEnd++;
            } else {
                seek(filePointer);
                if (filePointer == bufferEnd)
                    bufferEnd++;
            }
        }
        buffer[(int) (filePointer - bufferStart)] = (byte) b;
        filePointer++;
        dirty = true;
        //written will set if we had write before now
        written = true;
    }

    @Override
    public void write(byte[] b) throws IOException {
        write(b, 0, b.length);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        while (len > 0) {
            int n = writeToBuffer(b, off, len);
            off += n;
            len -= n;
            dirty = true;
            written = true;
        }
    }

    public void flush() throws IOException {
        flushBuffer();
    }

    /**
     * this method is used to get the cur position of Buffer in the file ;
     */
    @Override
    public long getFilePointer() {
        // The logical position, which can differ from the descriptor position in filePosition.
        return filePointer;
    }

    /**
     * Unflushed writes past the end of the file are not on disk yet, so filePointer can exceed
     * super.length().
     */
    @Override
    public long length() throws IOException {
        //假如写了超过 Buffered 造成了文件扩容 ，则 用buffer的 filePointer当成长度 否则用真实文件长度
        return Math.max(filePointer, super.length());
    }
}
