/*
 * Gives handlers no-op defaults for both legacy callbacks, and reports itself enabled unless a
 * subclass overrides isEnabled.
 */
package app.handler;

import android.content.Context;

import androidx.annotation.NonNull;

import app.manager.PageInfo2;

public abstract class BaseCallback extends RequestHandlerBase implements LegacyEventHandler {
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void handleEvent(@NonNull Context context, @NonNull PageInfo2 pageInfo2) {
    }
}
