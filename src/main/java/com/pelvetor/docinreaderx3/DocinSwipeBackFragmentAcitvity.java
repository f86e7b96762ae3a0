package com.pelvetor.docinreaderx3;

import androidx.fragment.app.FragmentActivity;

import swipe.SwipeBack;

/** A screen that hosts fragments and closes on a swipe to the right from its left edge. */
@SwipeBack
public class DocinSwipeBackFragmentAcitvity extends FragmentActivity {
}
