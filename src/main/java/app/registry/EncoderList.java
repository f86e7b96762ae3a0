package app.registry;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import t.f_2;

public final class EncoderList
{
    public final List<f_2> encoders = new ArrayList();

    public synchronized void add(@NonNull f_2 encoder) {
        this.encoders.add(encoder);
    }

    /**
     * Returns the backing list itself, not a copy, so later add calls show up in it.
     */
    @NonNull
    public synchronized List<f_2> getAll() {
        return this.encoders;
    }
}
