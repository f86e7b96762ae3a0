package com.pelvetor.reader.base.base;

import androidx.fragment.app.Fragment;

/**
 * A fragment told when it really comes into view and leaves it: onFragmentResume runs when it is
 * resumed and not hidden (also when a hidden one is shown again), onFragmentPause when it is
 * paused or hidden while in view. Tabs that are shown and hidden in place rely on this.
 */
public abstract class BetterLifecycleFragment extends Fragment {

    private boolean inView;
    private boolean resumedOnce;

    /**
     * @param first     true the first time the fragment comes into view
     * @param fromHidden true when it comes into view because it was shown again, not resumed
     */
    public void onFragmentResume(boolean first, boolean fromHidden) {
    }

    public void onFragmentPause() {
    }

    private void enter(boolean fromHidden) {
        if (!inView) {
            inView = true;
            boolean first = !resumedOnce;
            resumedOnce = true;
            onFragmentResume(first, fromHidden);
        }
    }

    private void leave() {
        if (inView) {
            inView = false;
            onFragmentPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            enter(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        leave();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            leave();
        } else if (isResumed()) {
            enter(true);
        }
    }
}
