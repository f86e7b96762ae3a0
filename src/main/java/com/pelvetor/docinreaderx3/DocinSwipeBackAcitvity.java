package com.pelvetor.docinreaderx3;

import swipe.SwipeBack;

/** A reader-layer screen that closes on a swipe to the right from its left edge. */
@SwipeBack
public class DocinSwipeBackAcitvity extends DocinActivity {
}
