/*
 * Base Glide resource wrapping a non-null Drawable. get gives each caller a fresh Drawable from
 * the constant state when one exists, so one caller changing bounds or alpha does not affect the
 * others. When there is no constant state, it falls back to the shared instance. initialize
 * prepares the underlying bitmap, or a GIF's first frame, for drawing.
 */
package app.drawable2;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.Initializable;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.util.Preconditions;

public abstract class DrawableResource<T extends Drawable> implements Resource<T>, Initializable {

	public final T drawable;

	public DrawableResource(T drawable){
		this.drawable = Preconditions.checkNotNull(drawable);
	}

	@NonNull
	@Override
	public final T get() {
		final T result;
		Drawable.ConstantState constantState = drawable.getConstantState();
		if (constantState != null) {
			result = (T) constantState.newDrawable();
		} else {
			result = drawable;
		}

		return result;
	}

	@Override
	public void initialize() {
		if (drawable instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			bitmapDrawable.getBitmap().prepareToDraw();
		} else if (drawable instanceof GifDrawable) {
			((GifDrawable) drawable).getFirstFrame().prepareToDraw();
		}
	}
}
