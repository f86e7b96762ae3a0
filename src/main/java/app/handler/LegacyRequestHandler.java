/*
 * Deprecated callback that receives an Android context together with an AppComponent and a
 * ReaderState.
 */
package app.handler;

import android.content.Context;

import androidx.annotation.NonNull;

import app.manager.AppComponent;
import app.manager.ReaderState;

@Deprecated
public interface LegacyRequestHandler {
    void handleRequest(@NonNull Context context, @NonNull AppComponent appComponent, @NonNull ReaderState readerState);
}
