// Stand-in for the image-loading library's transformation type (its engine is not in the tree):
// the members that net.melvinor.IdentityTransformation implements.
package transform;

import android.content.Context;

import java.security.MessageDigest;

import engine.LoadData;

public interface Transformation<T> {

    /** Adds what identifies this transformation to the key of the disk cache. */
    void updateDiskCacheKey(MessageDigest messageDigest);

    /** Returns the resource transformed for an outWidth x outHeight target. */
    LoadData<T> transform(Context context, LoadData<T> resource, int outWidth, int outHeight);
}
