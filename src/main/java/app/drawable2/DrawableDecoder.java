/*
 * Glide decoder that passes an already-decoded Drawable through, wrapping it as a Resource via
 * DrawableResourceImpl. It accepts every source and ignores the requested width, height and
 * options.
 */
package app.drawable2;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;

public class DrawableDecoder implements ResourceDecoder<Drawable, Drawable> {

	@Nullable
	@Override
	public Resource<Drawable> decode(@NonNull Drawable source, int width, int height, @NonNull Options options) {
		return DrawableResourceImpl.create(source);
	}

	@Override
	public boolean handles(@NonNull Drawable source, @NonNull Options options) {
		return true;
	}
}
