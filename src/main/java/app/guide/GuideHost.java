/*
 * Gives a guide flow its anchor view and highlight overlay, and declares callbacks for step shown,
 * step dismissed, overlay clicked or attached, and guide finished.
 */
package app.guide;

import android.view.View;

import zhy.com.highlight.view.HightLightView;

public interface GuideHost {
    View getAnchorView();

    HightLightView getHighlightView();

    interface OnFinish {
        void onFinished();
    }

    interface OnStepDismissed {
        void onDismissed();
    }

    interface OnStepShown {
        void onShown();
    }

    interface OnHighlightClick {
        void onClicked(HightLightView view);
    }

    interface OnHighlightAttached {
        void onAttached(HightLightView gd, View view1, View view2);
    }
}
