/*
 * Deprecated callback that receives an Android context and a PageInfo2 object.
 */
package app.handler;

import android.content.Context;

import androidx.annotation.NonNull;

import app.manager.PageInfo2;

@Deprecated
public interface LegacyEventHandler {
    void handleEvent(@NonNull Context context, @NonNull PageInfo2 pageInfo2);
}
