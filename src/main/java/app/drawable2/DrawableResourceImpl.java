/*
 * Concrete Drawable resource whose create factory returns null for a null drawable instead of
 * throwing.
 */
package app.drawable2;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.Resource;

public final class DrawableResourceImpl extends DrawableResource<Drawable>{

	public DrawableResourceImpl(Drawable drawable){
		super(drawable);
	}

	@Nullable
	public static Resource<Drawable> create(@Nullable Drawable drawable) {
		if (drawable != null) {
			return new DrawableResourceImpl(drawable);
		}
		return null;
	}

	@NonNull
	@Override
	public Class<Drawable> getResourceClass() {
		// Reports the drawable's runtime class, which may be a subclass of Drawable.
		return (Class<Drawable>) drawable.getClass();
	}

	@Override
	public int getSize() {
		// Estimates four bytes per pixel from the intrinsic size, so 100x50 gives 20000. Sizes of
		// -1 or 0 can make the product zero or negative, and the floor of 1 replaces those
		// results.
		return Math.max(1, drawable.getIntrinsicWidth() * drawable.getIntrinsicHeight() * 4);
	}

	@Override
	public void recycle() {
		//NO OP
	}
}
