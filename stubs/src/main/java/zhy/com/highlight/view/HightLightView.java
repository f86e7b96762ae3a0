// Replacement for the guide-highlight library's HightLightView (zhy.com.highlight, not served by the
// registry): the layer that a guide lays over the screen; the code only passes it around.
package zhy.com.highlight.view;

import android.content.Context;
import android.widget.FrameLayout;

public class HightLightView extends FrameLayout {
    public HightLightView(Context context) {
        super(context);
    }
}
