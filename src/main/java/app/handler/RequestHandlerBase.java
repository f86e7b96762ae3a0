/*
 * Implements the deprecated request callback as an empty method, so subclasses override only what
 * they need.
 */
package app.handler;

import android.content.Context;

import androidx.annotation.NonNull;

import app.manager.AppComponent;
import app.manager.ReaderState;

public abstract class RequestHandlerBase implements LegacyRequestHandler {
    @Override
    public void handleRequest(@NonNull Context context, @NonNull AppComponent appComponent, @NonNull ReaderState readerState) {
    }
}
