/*
 * Maps data classes to encoders in registration order. getEncoder returns the first entry whose
 * class is the requested class or a supertype of it, or null if there is none.
 */
package app.registry;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.load.Encoder;

public class EncoderRegistry
{
    public final List<EncoderEntry<?>> encoders = new ArrayList();

    public synchronized <Z> void register(@NonNull Class<Z> dataClass, @NonNull Encoder<Z> encoder)
    {
        this.encoders.add(new EncoderEntry<>(dataClass, encoder));
    }

    @Nullable
    public synchronized <Z> Encoder<Z> getEncoder(@NonNull Class<Z> dataClass)
    {
        // The first match wins, so order matters. If an Object encoder is registered before a
        // String one, a String lookup returns the Object encoder.
        for (EncoderEntry<?> entry : this.encoders) {
            if (entry.handles(dataClass)) {
                return (Encoder)entry.encoder;
            }
        }
        return null;
    }

    public static final class EncoderEntry<T>
    {
        public final Class<T> dataClass;
        public final Encoder<T> encoder;

        public EncoderEntry(@NonNull Class<T> dataClass, @NonNull Encoder<T> encoder)
        {
            this.dataClass = dataClass;
            this.encoder = encoder;
        }

        public boolean handles(@NonNull Class<?> dataClass) {
            return this.dataClass.isAssignableFrom(dataClass);
        }
    }
}
