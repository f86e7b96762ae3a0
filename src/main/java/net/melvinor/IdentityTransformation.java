/*
 * Provides a Glide Transformation that returns the given resource untouched. getInstance casts the
 * single shared INSTANCE to any type parameter, which works because no method depends on T.
 */
package net.melvinor;

import android.content.Context;

import androidx.annotation.NonNull;

import java.security.MessageDigest;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;

public final class IdentityTransformation<T> implements Transformation<T> {

    public static final Transformation<?> INSTANCE = new IdentityTransformation<>();

    @NonNull
    public static <T> IdentityTransformation<T> getInstance() {
        return (IdentityTransformation<T>) INSTANCE;
    }

    /**
     * Writes nothing into the digest, so this transformation adds no bytes to the disk cache key.
     */
    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
    }

    @NonNull
    @Override
    public Resource<T> transform(@NonNull Context context, @NonNull Resource<T> resource, int i, int i1) {
        return resource;
    }
}
