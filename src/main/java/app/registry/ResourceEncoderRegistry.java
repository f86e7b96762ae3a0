/*
 * Keeps resource encoders with the data classes they handle, in the order added, under this
 * object's lock.
 */
package app.registry;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.load.ResourceEncoder;

public class ResourceEncoderRegistry
{
    public final List<ResourceEntry<?>> encoders = new ArrayList();

    public synchronized <Z> void add(@NonNull Class<Z> dataClass, @NonNull ResourceEncoder<Z> encoder)
    {
        this.encoders.add(new ResourceEntry<>(dataClass, encoder));
    }

    @Nullable
    public synchronized <Z> ResourceEncoder<Z> get(@NonNull Class<Z> dataClass)
    {
        // Scans in the order added and returns the first encoder whose class is the requested
        // class or a supertype of it, or null if none matches. A broad class added first hides
        // narrower ones added later; for example, Object added before Bitmap.
        int size = this.encoders.size();
        for (int i = 0; i < size; i++) {
            ResourceEntry<?> entry = (ResourceEntry)this.encoders.get(i);
            if (entry.handles(dataClass)) {
                return (ResourceEncoder<Z>) entry.encoder;
            }
        }
        return null;
    }

    public static final class ResourceEntry<T>
    {
        public final Class<T> dataClass;
        public final ResourceEncoder<T> encoder;

        public ResourceEntry(@NonNull Class<T> dataClass, @NonNull ResourceEncoder<T> encoder)
        {
            this.dataClass = dataClass;
            this.encoder = encoder;
        }

        public boolean handles(@NonNull Class<?> dataClass) {
            return this.dataClass.isAssignableFrom(dataClass);
        }
    }
}
