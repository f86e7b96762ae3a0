package app.key;

import androidx.annotation.NonNull;

import java.security.MessageDigest;

import com.bumptech.glide.load.Key;

/** A {@link Key} that adds nothing to a cache key. */
public final class EmptySignature implements Key {
    /**
     * There is one shared instance. updateDiskCacheKey writes nothing, so it leaves any digest
     * unchanged.
     */
    public static final EmptySignature INSTANCE = new EmptySignature();

    @NonNull
    public static EmptySignature obtain() {
        return INSTANCE;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Do nothing.
    }

    @Override
    public String toString() {
        return "EmptySignature";
    }
}
