package buffer;

import androidx.annotation.NonNull;

import app.concurrent.Preconditions;

import engine.LoadData;

public class ByteArrayResource implements LoadData<byte[]> {
    public final byte[] data;

    public ByteArrayResource(byte[] bArr) {
        this.data = Preconditions.checkNotNull(bArr);
    }

    @Override // resource.LoadData
    @NonNull
    public Class<byte[]> getResourceClass() {
        return byte[].class;
    }

    @Override // resource.LoadData
    @NonNull
    public byte[] get() {
        return this.data;
    }

    @Override // resource.LoadData
    public int getSize() {
        return this.data.length;
    }

    @Override // resource.LoadData
    public void recycle() {
    }
}
