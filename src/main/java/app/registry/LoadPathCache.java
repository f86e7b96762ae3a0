package app.registry;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import r0.g_2;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import w.h_2;
import w.s_2;

public class LoadPathCache
{
    /**
     * Stored for triples known to have no paths, so a cached miss differs from an absent key,
     * which returns null.
     */
    public static final s_2<?, ?, ?> NO_PATHS_SIGNAL =
            new s_2<>(Object.class,
                    Object.class,
                    Object.class,
                    Collections.singletonList(new h_2<>(Object.class, Object.class, Object.class,
                            Collections.emptyList(), new j0.g_2(),null)),
                    null);
    public final ArrayMap<g_2, s_2<?, ?, ?>> cache = new ArrayMap();

    /**
     * One spare key kept between calls so lookups need not allocate.
     */
    public final AtomicReference<g_2> lastDataTypeWrapperRef = new AtomicReference();


    @Nullable
    public <Data, TResource, Transcode> s_2<Data, TResource, Transcode> get(Class<Data> dataClass, Class<TResource> resourceClass, Class<Transcode> transcodeClass)
    {
        g_2 key = getKey(dataClass, resourceClass, transcodeClass);
        s_2 group;
        synchronized (this.cache) {
            group = this.cache.get(key);
        }
        // The key is handed back for reuse only after the map read is done.
        this.lastDataTypeWrapperRef.set(key);
        return group;
    }

    public final g_2 getKey(Class<?> dataClass, Class<?> resourceClass, Class<?> transcodeClass)
    {
        // getAndSet(null) hands the spare to one caller only, so two threads never mutate the same
        // key.
        g_2 key = this.lastDataTypeWrapperRef.getAndSet(null);
        if (key == null) {
            key = new g_2();
        }
        key.b(dataClass, resourceClass, transcodeClass);
        return key;
    }

    public void put(Class<?> dataClass, Class<?> resourceClass, Class<?> transcodeClass, @Nullable s_2<?, ?, ?> group)
    {
        synchronized (this.cache) {
            // Always a fresh key, because the spare one is mutated by later lookups. Null is
            // stored as the sentinel.
            this.cache.put(new g_2(dataClass, resourceClass, transcodeClass), group == null ? NO_PATHS_SIGNAL : group);
        }
    }

    public boolean isEmptyGroup(@Nullable s_2<?, ?, ?> result){
        return NO_PATHS_SIGNAL.equals(result);
    }
}
