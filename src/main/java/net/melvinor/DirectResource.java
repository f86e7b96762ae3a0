/*
 * Wraps an already loaded, non-null object as a Glide Resource. It reports a fixed size of 1 and
 * does nothing on recycle, so this wrapper never releases the value.
 */
package net.melvinor;

import androidx.annotation.NonNull;

import app.concurrent.Preconditions;

import com.bumptech.glide.load.engine.Resource;

public class DirectResource<T> implements Resource<T> {

    public final T value;

    public DirectResource(@NonNull T value) {
        this.value = Preconditions.checkNotNull(value);
    }

    @Override
    @NonNull
    public Class<T> getResourceClass() {
        // The class is taken from the runtime object, so it may be a subclass of T.
        return (Class<T>) value.getClass();
    }

    @Override
    @NonNull
    public final T get() {
        return value;
    }

    @Override
    public final int getSize() {
        // The constant 1 makes every wrapped value count the same toward any size-based limit.
        return 1;
    }

    @Override
    public void recycle() {
        // Do nothing.
    }
}
