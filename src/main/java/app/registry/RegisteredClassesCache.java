/*
 * Caches the list of registered classes for a model and data class pair, reusing one lookup key
 * across calls. A null result means the pair was never cached.
 */
package app.registry;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import com.bumptech.glide.util.MultiClassKey;

public class RegisteredClassesCache
{
    public final AtomicReference<MultiClassKey> keyRef = new AtomicReference();

    public final ArrayMap<MultiClassKey, List<Class<?>>> classes = new ArrayMap();

    @Nullable
    public List<Class<?>> getRegisteredClasses(@NonNull Class<?> modelClass, @NonNull Class<?> dataClass)
    {
        // getAndSet(null) gives this thread sole use of the spare key. If another thread holds it,
        // a new key is built, and after the lookup the key is handed back for reuse.
        MultiClassKey key = this.keyRef.getAndSet(null);
        if (key == null) {
            key = new MultiClassKey(modelClass, dataClass);
        } else {
            key.set(modelClass, dataClass);
        }
        List result;
        synchronized (this.classes) {
            result = this.classes.get(key);
        }
        this.keyRef.set(key);

        return result;
    }

    public void putRegisteredClasses(@NonNull Class<?> modelClass, @NonNull Class<?> dataClass,
                                     @NonNull List<Class<?>> registeredClasses)
    {
        synchronized (this.classes) {
            // A new key is stored, so reused lookup keys never change map entries.
            this.classes.put(new MultiClassKey(modelClass, dataClass), registeredClasses);
        }
    }
}
