/*
 * Caches load paths for each data, resource and transcode class triple. When a triple has no path,
 * a shared sentinel is stored, so that case is remembered too. Lookups reuse one mutable key
 * passed between calls through an atomic reference, while keys stored in the map are new objects.
 */
package app.registry;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.bumptech.glide.util.MultiClassKey;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import com.bumptech.glide.load.engine.DecodePath;
import com.bumptech.glide.load.engine.LoadPath;

public class LoadPathCache
{
    /**
     * Stored in place of a null path. If get returns this, the triple was cached with no path. If
     * get returns null, the triple was never cached.
     */
    public static final LoadPath<?, ?, ?> NO_PATHS_SIGNAL =
            new LoadPath<>(Object.class,
                    Object.class,
                    Object.class,
                    Collections.singletonList(new DecodePath<>(Object.class, Object.class, Object.class,
                            Collections.emptyList(), new com.bumptech.glide.load.resource.transcode.UnitTranscoder<>(),null)),
                    null);
    public final ArrayMap<MultiClassKey, LoadPath<?, ?, ?>> cache = new ArrayMap();

    public final AtomicReference<MultiClassKey> lastDataTypeWrapperRef = new AtomicReference();


    @Nullable
    public <Data, TResource, Transcode> LoadPath<Data, TResource, Transcode> get(Class<Data> dataClass, Class<TResource> resourceClass, Class<Transcode> transcodeClass)
    {
        MultiClassKey key = getKey(dataClass, resourceClass, transcodeClass);
        LoadPath group;
        synchronized (this.cache) {
            group = this.cache.get(key);
        }
        // Hands the key back so the next lookup can reuse it.
        this.lastDataTypeWrapperRef.set(key);
        return group;
    }

    public final MultiClassKey getKey(Class<?> dataClass, Class<?> resourceClass, Class<?> transcodeClass)
    {
        // Taking the spare key with getAndSet(null) means two threads never change the same key. A
        // thread that finds it taken builds a new one.
        MultiClassKey key = this.lastDataTypeWrapperRef.getAndSet(null);
        if (key == null) {
            key = new MultiClassKey();
        }
        key.set(dataClass, resourceClass, transcodeClass);
        return key;
    }

    public void put(Class<?> dataClass, Class<?> resourceClass, Class<?> transcodeClass, @Nullable LoadPath<?, ?, ?> group)
    {
        synchronized (this.cache) {
            // A new key is stored because the lookup key is changed on later calls and would
            // corrupt the map entry.
            this.cache.put(new MultiClassKey(dataClass, resourceClass, transcodeClass), group == null ? NO_PATHS_SIGNAL : group);
        }
    }

    public boolean isEmptyGroup(@Nullable LoadPath<?, ?, ?> result){
        return NO_PATHS_SIGNAL.equals(result);
    }
}
