package buffer;

import androidx.annotation.NonNull;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import rewind.Rewinder;

public class ByteBufferResource implements Rewinder<ByteBuffer> {
    public final ByteBuffer buffer;

    public ByteBufferResource(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    @Override // rewind.Rewinder
    @NonNull
    public ByteBuffer rewindAndGet() {
        ((Buffer) this.buffer).position(0);
        return this.buffer;
    }

    @Override // rewind.Rewinder
    public void recycle() {
    }

    public static class ByteBufferResourceFactory implements Rewinder.Factory<ByteBuffer> {
        @Override // rewind.Rewinder.Factory
        @NonNull
        public Class<ByteBuffer> getResourceClass() {
            return ByteBuffer.class;
        }

        @Override // rewind.Rewinder.Factory
        @NonNull
        public Rewinder<ByteBuffer> build(ByteBuffer byteBuffer) {
            return new ByteBufferResource(byteBuffer);
        }
    }
}
