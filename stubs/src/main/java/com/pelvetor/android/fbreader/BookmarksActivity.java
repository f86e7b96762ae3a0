package com.pelvetor.android.fbreader;

import android.app.Activity;

/* Stand-in for a screen of the FBReader/ZLibrary text engine (its table of contents / bookmark list), which is not rebuilt here: an empty screen. */
public class BookmarksActivity extends Activity {
}
