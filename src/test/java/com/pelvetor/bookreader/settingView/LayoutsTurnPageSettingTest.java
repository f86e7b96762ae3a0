/*
 * Builds the reader's turn-page setting bar under a plain Application and checks that each view id
 * it uses resolves to a view of the expected type.
 */
package com.pelvetor.bookreader.settingView;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvetor.zlibrary.ui.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import util.AppContext;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LayoutsTurnPageSettingTest {

    /** The bar inflates layout 2131427434 by number and casts its views; the nav-bar spacer's parent must be a LinearLayout. */
    @Test
    public void turnPageBarFindsTheViewsOfItsNumberedLayout() {
        Context context = RuntimeEnvironment.getApplication();
        AppContext.init(context);
        ReaderBottomBarTurnPageSetting bar = new ReaderBottomBarTurnPageSetting(context);

        // The four turn-page buttons must each be TextViews, and the settings container must be a
        // LinearLayout.
        assertTrue(bar.findViewById(R.id.bt_bottombar_turnpage_cover) instanceof TextView);
        assertTrue(bar.findViewById(R.id.bt_bottombar_turnpage_simulate) instanceof TextView);
        assertTrue(bar.findViewById(R.id.bt_bottombar_turnpage_slide) instanceof TextView);
        assertTrue(bar.findViewById(R.id.bt_bottombar_turnpage_vertical) instanceof TextView);
        assertTrue(bar.findViewById(R.id.ll_bookreader_bottombar_turnpage_setting) instanceof LinearLayout);
        assertTrue(bar.findViewById(R.id.readerNavBar).getParent() instanceof LinearLayout);
    }
}
