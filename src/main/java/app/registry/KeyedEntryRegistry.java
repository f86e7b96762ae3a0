/*
 * Groups decoders into named buckets and answers lookups by walking the buckets in a priority
 * order. Adding to a bucket creates it and appends it to the order if it is new. setBucketOrder
 * puts the given names first and keeps the other known names behind them. Lookups go through the
 * buckets in order and collect each entry whose data class accepts the requested data class and
 * whose resource class fits the requested one.
 */
package app.registry;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.bumptech.glide.load.ResourceDecoder;

public class KeyedEntryRegistry
{
    /**
     * Entries for each bucket name, kept in insertion order within the bucket.
     */
    public final Map<String, List<BucketEntry<?, ?>>> registered = new HashMap();
    /**
     * Lookup order of bucket names. It may hold names that have no entries yet.
     */
    public final List<String> bucketOrder = new ArrayList();

    public synchronized <T, R> void add2(@NonNull String bucket, @NonNull ResourceDecoder<T, R> factory, @NonNull Class<T> dataClass, @NonNull Class<R> resourceClass)
    {
        List<BucketEntry<?, ?>> entries = getBucket(bucket);
        entries.add(new BucketEntry<>(dataClass, resourceClass, factory));
    }

    @NonNull
    public synchronized <T, R> List<ResourceDecoder<T, R>> getTranscoders(@NonNull Class<T> dataClass, @NonNull Class<R> resourceClass)
    {
        List<ResourceDecoder<T, R>> result = new ArrayList();
        for (String bucket : this.bucketOrder) {
            List<BucketEntry<?, ?>> entries = this.registered.get(bucket);
            // setBucketOrder can add a name before anything is added under it, so a missing list
            // is skipped.
            if (entries == null) {
                continue;
            }
            for (BucketEntry<?, ?> entry : entries) {
                if (entry.matches(dataClass, resourceClass)) {
                    result.add((ResourceDecoder<T, R>) entry.transcoder);
                }
            }
        }
        return result;
    }

    @NonNull
    public final synchronized List<BucketEntry<?, ?>> getBucket(@NonNull String bucket)
    {
        // The contains check keeps each name in the order only once.
        if (!this.bucketOrder.contains(bucket)) {
            this.bucketOrder.add(bucket);
        }
        List<BucketEntry<?, ?>> entries = this.registered.get(bucket);
        if (entries == null) {
            entries = new ArrayList();

            this.registered.put(bucket, entries);
        }
        return entries;
    }

    @NonNull
    public synchronized <T, R> List<Class<R>> getResourceClasses(@NonNull Class<T> dataClass, @NonNull Class<R> resourceClass)
    {
        List<Class<R>> result = new ArrayList();
        for (String bucket : this.bucketOrder) {
            List<BucketEntry<?, ?>> entries = this.registered.get(bucket);
            if (entries == null) {
                continue;
            }
            for (BucketEntry<?, ?> entry : entries) {
                // Each resource class is listed once, at the position of its first match.
                if ((entry.matches(dataClass, resourceClass)) && (!result.contains(entry.resourceClass))){
                    result.add((Class<R>) entry.resourceClass);
                }
            }
        }
        return result;
    }

    public synchronized void setBucketOrder(@NonNull List<String> bucketOrder)
    {
        // For example, an order of [a, b, c] with a new order of [c, x] gives [c, x, a, b].
        // Earlier buckets that are not named keep their relative order at the end.
        List<String> previousBucketOrder = new ArrayList(this.bucketOrder);
        this.bucketOrder.clear();
        this.bucketOrder.addAll(bucketOrder);
        for (String bucket: previousBucketOrder) {
            if (!bucketOrder.contains(bucket)) {
                this.bucketOrder.add(bucket);
            }
        }
    }

    public static class BucketEntry<T, R>
    {
        public final Class<T> dataClass;
        public final Class<R> resourceClass;
        public final ResourceDecoder<T, R> transcoder;

        public BucketEntry(@NonNull Class<T> dataClass, @NonNull Class<R> resourceClass,ResourceDecoder<T, R> transcoder)
        {
            this.dataClass = dataClass;
            this.resourceClass = resourceClass;
            this.transcoder = transcoder;
        }

        public boolean matches(@NonNull Class<?> dataClass, @NonNull Class<?> resourceClass) {
            // The entry's data class must be a supertype of the requested data class, and the
            // requested resource class a supertype of the entry's. For example, an
            // InputStream-to-Bitmap entry matches a request for FileInputStream to Object.
            return (this.dataClass.isAssignableFrom(dataClass)) && (resourceClass.isAssignableFrom(this.resourceClass));
        }
    }
}
