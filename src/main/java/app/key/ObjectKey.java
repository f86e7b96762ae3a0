package app.key;

import androidx.annotation.NonNull;

import java.security.MessageDigest;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.util.Preconditions;

/**
 * A {@link Key} wrapping an object: equality and hash code follow the object, and the cache key
 * is built from its {@link Object#toString()}.
 */
public final class ObjectKey implements Key {
    public final Object value;

    public ObjectKey(@NonNull Object object) {
        // A null object is rejected here, so equals and hashCode can use value directly.
        this.value = Preconditions.checkNotNull(object);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ObjectKey) {
            ObjectKey other = (ObjectKey) o;
            return value.equals(other.value);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Two values with the same toString() give the same disk key, even when equals() says they
        // differ.
        messageDigest.update(value.toString().getBytes(CHARSET));
    }

    @Override
    public String toString() {
        return "ObjectKey{" + "object=" + value + '}';
    }
}
