package app.registry;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import t.d_2;

public class EncoderRegistry
{
    public final List<EncoderEntry<?>> encoders = new ArrayList();

    /**
     * Appends to the list, so duplicates are allowed and earlier registrations take precedence in
     * lookups.
     */
    public synchronized <Z> void register(@NonNull Class<Z> dataClass, @NonNull d_2<Z> encoder)
    {
        this.encoders.add(new EncoderEntry<>(dataClass, encoder));
    }

    @Nullable
    public synchronized <Z> d_2<Z> getEncoder(@NonNull Class<Z> dataClass)
    {
        // The first entry whose class equals dataClass or is one of its supertypes wins. Returns
        // null when none matches.
        for (EncoderEntry<?> entry : this.encoders) {
            if (entry.handles(dataClass)) {
                return (d_2)entry.encoder;
            }
        }
        return null;
    }

    public static final class EncoderEntry<T>
    {
        public final Class<T> dataClass;
        public final d_2<T> encoder;

        public EncoderEntry(@NonNull Class<T> dataClass, @NonNull d_2<T> encoder)
        {
            this.dataClass = dataClass;
            this.encoder = encoder;
        }

        public boolean handles(@NonNull Class<?> dataClass) {
            return this.dataClass.isAssignableFrom(dataClass);
        }
    }
}
