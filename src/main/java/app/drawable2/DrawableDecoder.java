package app.drawable2;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import decode.LoadOptions;
import decode.ModelLoader;

import resource.LoadData;

/**
 * Passes drawables through unchanged. The requested width, height and options are ignored.
 */
public class DrawableDecoder implements ModelLoader<Drawable, Drawable> {

	@Nullable
	@Override
	public LoadData<Drawable> decode(@NonNull Drawable source, int width, int height, @NonNull LoadOptions options) {
		return DrawableResourceImpl.create(source);
	}

	@Override
	public boolean handles(@NonNull Drawable source, @NonNull LoadOptions options) {
		// Accepts every source, so this loader matches any drawable.
		return true;
	}
}
