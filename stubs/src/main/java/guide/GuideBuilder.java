// Stand-in for a first-use guide overlay library that no registry serves: it lays a layer over
// the activity that shows, for each target view, a tip layout placed by the target's
// ViewPositioner and a highlight drawn by its ShapeRenderer. A tap dismisses the guide step by
// step: each tap removes the current step's tip, and the last tap ends the guide.
package guide;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import highlight.GuideListeners;
import shape.ShapeRenderer;

public class GuideBuilder {

    /** Margins of a tip layout inside the overlay, in pixels. */
    public static class Offset {
        public float left;
        public float top;
        public float right;
        public float bottom;
    }

    /** A target: its view, its bounds in the overlay, and how its tip is shown. */
    public static class TargetInfo {
        public int viewId;
        public int layoutId;
        public RectF bounds;
        public ViewPositioner positioner;
        public ShapeRenderer shape;
    }

    /**
     * Places a tip: left and top are the target's position in the overlay, targetRect its bounds.
     */
    public interface ViewPositioner {
        void position(float left, float top, RectF targetRect, Offset offset);
    }

    private final Activity activity;
    private final List<TargetInfo> targets = new ArrayList<TargetInfo>();
    private final List<View> stepViews = new ArrayList<View>();
    private boolean overlayEnabled = true;
    private FrameLayout layer;
    private GuideListeners.OnFinish onFinish;
    private GuideListeners.OnStepDismissed onStepDismissed;

    public GuideBuilder(Activity activity) {
        this.activity = activity;
    }

    public GuideBuilder addTarget(int viewId, int layoutId, ViewPositioner positioner, ShapeRenderer shape) {
        TargetInfo info = new TargetInfo();
        info.viewId = viewId;
        info.layoutId = layoutId;
        info.positioner = positioner;
        info.shape = shape;
        targets.add(info);
        return this;
    }

    /** With the overlay off, the screen is not dimmed around the targets. */
    public GuideBuilder setOverlayEnabled(boolean enabled) {
        overlayEnabled = enabled;
        return this;
    }

    /** Measures the targets that are on screen; a target whose view is missing is dropped. */
    public GuideBuilder build() {
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        int[] rootPos = new int[2];
        root.getLocationInWindow(rootPos);
        List<TargetInfo> missing = new ArrayList<TargetInfo>();
        for (TargetInfo info : targets) {
            View view = activity.findViewById(info.viewId);
            if (view == null) {
                missing.add(info);
                continue;
            }
            int[] pos = new int[2];
            view.getLocationInWindow(pos);
            float left = pos[0] - rootPos[0];
            float top = pos[1] - rootPos[1];
            info.bounds = new RectF(left, top, left + view.getWidth(), top + view.getHeight());
        }
        targets.removeAll(missing);
        return this;
    }

    public GuideBuilder setOnFinish(GuideListeners.OnFinish listener) {
        onFinish = listener;
        return this;
    }

    public GuideBuilder setOnStepDismissed(GuideListeners.OnStepDismissed listener) {
        onStepDismissed = listener;
        return this;
    }

    public void show() {
        if (layer != null) {
            return;
        }
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        layer = new FrameLayout(activity);
        if (overlayEnabled && root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.argb(0x99, 0, 0, 0));
            for (TargetInfo info : targets) {
                info.shape.drawShape(bitmap, info);
            }
            ImageView dim = new ImageView(activity);
            dim.setImageBitmap(bitmap);
            layer.addView(dim, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (TargetInfo info : targets) {
            Offset offset = new Offset();
            info.positioner.position(info.bounds.left, info.bounds.top, info.bounds, offset);
            View tip = inflater.inflate(info.layoutId, layer, false);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = (int) offset.left;
            params.topMargin = (int) offset.top;
            params.rightMargin = (int) offset.right;
            params.bottomMargin = (int) offset.bottom;
            layer.addView(tip, params);
            stepViews.add(tip);
        }
        layer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
        root.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Dismisses the current step; after the last one the guide finishes. */
    public void next() {
        if (layer == null) {
            return;
        }
        if (!stepViews.isEmpty()) {
            layer.removeView(stepViews.remove(0));
        }
        if (onStepDismissed != null) {
            onStepDismissed.onDismissed();
        }
        if (stepViews.isEmpty() && onFinish != null) {
            onFinish.onFinished();
        }
    }

    public void dismiss() {
        if (layer != null && layer.getParent() instanceof ViewGroup) {
            ((ViewGroup) layer.getParent()).removeView(layer);
        }
        layer = null;
        stepViews.clear();
    }
}
