/*
 * Holds image header parsers in the order added, guarded by this object's lock. getAll returns the
 * live list itself, so callers that iterate it are outside that lock.
 */
package app.registry;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.load.ImageHeaderParser;

public final class EncoderList
{
    public final List<ImageHeaderParser> encoders = new ArrayList();

    public synchronized void add(@NonNull ImageHeaderParser encoder) {
        this.encoders.add(encoder);
    }

    @NonNull
    public synchronized List<ImageHeaderParser> getAll() {
        return this.encoders;
    }
}
