/*
 * Lets Glide read one ByteBuffer more than once: the factory wraps each buffer in a rewinder whose
 * rewindAndGet moves the position back to zero and returns the same buffer.
 */
package buffer;

import androidx.annotation.NonNull;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import com.bumptech.glide.load.data.DataRewinder;

public class ByteBufferResource implements DataRewinder<ByteBuffer> {
    public final ByteBuffer buffer;

    public ByteBufferResource(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    /**
     * The cast to Buffer binds the call to Buffer.position(int), so the result also runs on Java 8
     * runtimes, which lack ByteBuffer's own override. The limit is left as it is.
     */
    @Override // com.bumptech.glide.load.data.DataRewinder
    @NonNull
    public ByteBuffer rewindAndGet() {
        ((Buffer) this.buffer).position(0);
        return this.buffer;
    }

    /**
     * The buffer is owned by the caller, so cleanup has nothing to release.
     */
    @Override // com.bumptech.glide.load.data.DataRewinder
    public void cleanup() {
    }

    public static class ByteBufferResourceFactory implements DataRewinder.Factory<ByteBuffer> {
        @Override // com.bumptech.glide.load.data.DataRewinder.Factory
        @NonNull
        public Class<ByteBuffer> getDataClass() {
            return ByteBuffer.class;
        }

        @Override // com.bumptech.glide.load.data.DataRewinder.Factory
        @NonNull
        public DataRewinder<ByteBuffer> build(ByteBuffer byteBuffer) {
            return new ByteBufferResource(byteBuffer);
        }
    }
}
