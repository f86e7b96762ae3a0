package com.zenvivel.mmbookreader;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import app.reader2.ScreenBrightness;
import com.pelvetor.docinreaderx3.DocinActivity;
import com.zenvivel.mmbookreader.view.BookButtonsView;
import reader.listener.ReaderEventListener;
import logging.Logger2;
import app.util.ReaderPrefs;
import app.gesture2.ReaderSettings;

/**
 * NewApi lint checks are turned off for the whole class. Calls here that need a higher API level
 * than the app's minimum are not flagged, so check the level by hand when adding view calls.
 */
@SuppressLint("NewApi")
public class MMBookReader extends DocinActivity implements DialogInterface.OnCancelListener, ReaderEventListener {

    /**
     * setReadingBg reads TopBar, BottomBar, BottomBarFont, BottomBarTTS, BottomBarTurnPage and
     * BottomBarAutoTurn from this field without any null check. The field and all six bars must
     * exist before that method runs.
     */
    public BookButtonsView mBookButtonsView;

    /**
     * This must be set before setReadingBg runs. That method reads the manual flag and the day and
     * night levels from it first.
     */
    private ReaderPrefs mDocinPluginSpUtil;
    /**
     * This must be set before setReadingBg runs. In manual mode it receives the stored level, and
     * when following the system it receives -1. The follow-system branch also reads from it, for
     * the log.
     */
    private ScreenBrightness mBrightnessSetting;

    // Applies the brightness choice, then the bar, theme and page-turn button styles of the given theme (0..3).
    private void setReadingBg(int progress) {
        // The brightness part runs on every call, whatever the theme. Choosing a theme therefore
        // also re-applies the brightness setting.
        if (mDocinPluginSpUtil.isManualBrightness()) {//手动调节
            // Brightness starts at 0 and exactly one stored value is added to it, so the result is
            // just that value. For example, a stored night progress of 40 gives 40, and a stored
            // day progress of 0 gives 0.
            int brightness = 0;
            // The day or night level is picked from the night flag in ReaderSettings, not from
            // progress. Passing 3 while that flag is off still applies the stored day level, and
            // passing 0 while it is on applies the night level.
            if (ReaderSettings.getInstance().isNightMode()) {//夜间模式
                brightness += mDocinPluginSpUtil.getNightBrightnessProgress();
            } else {//日间模式
                brightness += mDocinPluginSpUtil.getDayBrightnessProgress();
            }
            String tag = "brightness";
            String msg = "手动: " + brightness;
            Logger2.log(tag, msg);

            mBookButtonsView.BottomBarFont.setBtnSystemLightSettingBg(R.drawable.reader_drawable_brightness_ic);
            // The stored level is handed on unchanged, with no clamping in this method. Its range
            // is whatever the preference holds, and it is kept apart from the -1 used by the
            // follow-system branch only if the stored levels are never -1.
            mBrightnessSetting.setScreenBrightness(brightness);
        } else {//跟随系统
            String tag = "brightness";
            // This reads the current level before the -1 below replaces it. The log therefore
            // shows the value that was in effect before this call, not the one that results from
            // it.
            String msg = "跟随系统: " + mBrightnessSetting.getScreenBrightness();
            Logger2.log(tag, msg);

            // Both this icon and the -1 passed just below mark the follow-system state. The manual
            // branch pairs the other icon with the stored level. Keep each icon with its value, or
            // the button will show the wrong mode.
            mBookButtonsView.BottomBarFont.setBtnSystemLightSettingBg(R.drawable.reader_drawable_system_brightness_ic);
            // 设置窗口的亮度值
            mBrightnessSetting.setScreenBrightness(-1);
        }

        // Brightness is applied above for every progress value, before this switch runs. A value
        // outside 0..3 still changes brightness and the brightness icon, but it leaves the bars,
        // theme circles, mode button and turn-page buttons as they were.
        switch (progress) {
            case 0://白天模式
                mBookButtonsView.BottomBar.setBtnModeBg(R.drawable.reader_drawable_dayshift);
                mBookButtonsView.TopBar.
                        setBackground(getResources().getDrawable(R.drawable.reader_bg_top_black_bar));
                mBookButtonsView.BottomBar.
                        setBackground(getResources().getDrawable(R.drawable.reader_bg_bottom_black_bar));
                // BottomBarFont gets its own font-bar drawable in every theme. BottomBarTTS,
                // BottomBarTurnPage and BottomBarAutoTurn share the theme's bottom-bar drawable
                // with BottomBar.
                mBookButtonsView.BottomBarFont.
                        setBackground(getResources().getDrawable(R.drawable.reader_bg_font_black_bar));
                mBookButtonsView.BottomBarTTS.
                        setBackground(getResources().getDrawable(R.drawable.reader_bg_bottom_black_bar));
                mBookButtonsView.BottomBarTurnPage.
                        setBackground(getResources().getDrawable(R.drawable.reader_bg_bottom_black_bar));
                mBookButtonsView.BottomBarAutoTurn.
                        setBackground(getResources().getDrawable(R.drawable.reader_bg_bottom_black_bar));
                // Exactly one of the four theme circles gets a _selected_ drawable, the one that
                // matches progress. Every case sets all four circles, which clears the selection
                // left by the previous theme.
                mBookButtonsView.BottomBarFont.setIvReadingThemeWhiteBg(R.drawable.reader_drawable_white_circle_selected_ic);
                mBookButtonsView.BottomBarFont.setIvReadingThemePaperBg(R.drawable.reader_drawable_paper_circle_ic);
                mBookButtonsView.BottomBarFont.setIvReadingThemeGreenBg(R.drawable.reader_drawable_green_circle_ic);
                mBookButtonsView.BottomBarFont.setIvReadingThemeNightBg(R.drawable.reader_drawable_night_circle_ic);
                // Each theme sets its own split-line color. Every case sets it, so no color from
                // the previous theme stays behind.
                mBookButtonsView.BottomBarFont.setSplitLineBg(getResources().getColor(R.color.reader_color_day_bar_split_line));

                // The animation type decides which of the four turn-page buttons looks active.
                // Type 0 sends the pressed drawable to the Cover setter, 1 to the Simulate setter,
                // 2 to the Slide setter and 3 to the Vertical setter. This numbering does not
                // follow the order in which the buttons are set here, so keep it when adding a
                // type. The same mapping is repeated in all four theme cases, and any change must
                // be made in each of them.
                switch (ReaderSettings.getInstance().getAnimationType()) {
                    // A type outside 0..3 matches no case. The turn-page buttons then keep
                    // whatever drawables and colors they had before this call, including those of
                    // a different theme. The same is true in every theme case.
                    case 0:
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSlideBg(getResources().getDrawable(R.drawable.turn_page_slide_white_ic_button));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingCoverBg(getResources().getDrawable(R.drawable.turn_page_cover_white_ic_button_pressed));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSimulateBg(getResources().getDrawable(R.drawable.turn_page_cover_white_ic_button));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingVerticalBg(getResources().getDrawable(R.drawable.turn_page_vertical_white_ic_button));

                        // In the white theme the active button's text gets
                        // reader_item_pressed_color, and the other three get
                        // reader_pop_font_color. Each case sets all four buttons, so nothing is
                        // left over from an earlier type or theme.
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSlideTextColor(getResources().getColor(R.color.reader_pop_font_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingCoverTextColor(getResources().getColor(R.color.reader_item_pressed_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSimulateTextColor(getResources().getColor(R.color.reader_pop_font_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingVerticalTextColor(getResources().getColor(R.color.reader_pop_font_color));
                        break;
                    case 1:
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSlideBg(getResources().getDrawable(R.drawable.turn_page_slide_white_ic_button));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingCoverBg(getResources().getDrawable(R.drawable.turn_page_cover_white_ic_button));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSimulateBg(getResources().getDrawable(R.drawable.turn_page_cover_white_ic_button_pressed));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingVerticalBg(getResources().getDrawable(R.drawable.turn_page_vertical_white_ic_button));

                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSlideTextColor(getResources().getColor(R.color.reader_pop_font_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingCoverTextColor(getResources().getColor(R.color.reader_pop_font_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSimulateTextColor(getResources().getColor(R.color.reader_item_pressed_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingVerticalTextColor(getResources().getColor(R.color.reader_pop_font_color));
                        break;
                    case 2:
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSlideBg(getResources().getDrawable(R.drawable.turn_page_slide_white_ic_button_pressed));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingCoverBg(getResources().getDrawable(R.drawable.turn_page_cover_white_ic_button));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSimulateBg(getResources().getDrawable(R.drawable.turn_page_cover_white_ic_button));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingVerticalBg(getResources().getDrawable(R.drawable.turn_page_vertical_white_ic_button));

                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSlideTextColor(getResources().getColor(R.color.reader_item_pressed_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingCoverTextColor(getResources().getColor(R.color.reader_pop_font_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSimulateTextColor(getResources().getColor(R.color.reader_pop_font_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingVerticalTextColor(getResources().getColor(R.color.reader_pop_font_color));
                        break;
                    case 3:
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSlideBg(getResources().getDrawable(R.drawable.turn_page_slide_white_ic_button));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingCoverBg(getResources().getDrawable(R.drawable.turn_page_cover_white_ic_button));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSimulateBg(getResources().getDrawable(R.drawable.turn_page_cover_white_ic_button));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingVerticalBg(getResources().getDrawable(R.drawable.turn_page_vertical_white_ic_button_pressed));

                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSlideTextColor(getResources().getColor(R.color.reader_pop_font_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingCoverTextColor(getResources().getColor(R.color.reader_pop_font_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSimulateTextColor(getResources().getColor(R.color.reader_pop_font_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingVerticalTextColor(getResources().getColor(R.color.reader_item_pressed_color));
                        break;
                }
                // Without this break the white theme would fall through into the paper case, and
                // its settings would be overwritten.
                break;
            case 1://护眼模式
                mBookButtonsView.BottomBar.setBtnModeBg(R.drawable.reader_drawable_dayshift);
                mBookButtonsView.TopBar.
                        setBackground(getResources().getDrawable(R.drawable.reader_bg_top_paper_bar));
                mBookButtonsView.BottomBar.
                        setBackground(getResources().getDrawable(R.drawable.reader_bg_bottom_paper_bar));
                mBookButtonsView.BottomBarFont.
                        setBackground(getResources().getDrawable(R.drawable.reader_bg_font_paper_bar));
                mBookButtonsView.BottomBarTTS.
                        setBackground(getResources().getDrawable(R.drawable.reader_bg_bottom_paper_bar));
                mBookButtonsView.BottomBarTurnPage.
                        setBackground(getResources().getDrawable(R.drawable.reader_bg_bottom_paper_bar));
                mBookButtonsView.BottomBarAutoTurn.
                        setBackground(getResources().getDrawable(R.drawable.reader_bg_bottom_paper_bar));
                mBookButtonsView.BottomBarFont.setIvReadingThemeWhiteBg(R.drawable.reader_drawable_white_circle_ic);
                mBookButtonsView.BottomBarFont.setIvReadingThemePaperBg(R.drawable.reader_drawable_paper_circle_selected_ic);
                mBookButtonsView.BottomBarFont.setIvReadingThemeGreenBg(R.drawable.reader_drawable_green_circle_ic);
                mBookButtonsView.BottomBarFont.setIvReadingThemeNightBg(R.drawable.reader_drawable_night_circle_ic);
                mBookButtonsView.BottomBarFont.setSplitLineBg(getResources().getColor(R.color.reader_color_paper_bar_split_line));

                // Each theme case reads the animation type from ReaderSettings at call time. The
                // buttons show the type only as it was when this method last ran.
                switch (ReaderSettings.getInstance().getAnimationType()) {
                    case 0:
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSlideBg(getResources().getDrawable(R.drawable.turn_page_slide_paper_ic_button));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingCoverBg(getResources().getDrawable(R.drawable.turn_page_cover_paper_ic_button_pressed));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSimulateBg(getResources().getDrawable(R.drawable.turn_page_cover_paper_ic_button));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingVerticalBg(getResources().getDrawable(R.drawable.turn_page_vertical_paper_ic_button));

                        // In the paper theme the text colors run the other way from the white
                        // theme. The active button's text gets reader_paper_font_color, and the
                        // other three get reader_item_pressed_color. The active button is still
                        // the one whose drawable ends in _pressed.
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSlideTextColor(getResources().getColor(R.color.reader_item_pressed_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingCoverTextColor(getResources().getColor(R.color.reader_paper_font_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSimulateTextColor(getResources().getColor(R.color.reader_item_pressed_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingVerticalTextColor(getResources().getColor(R.color.reader_item_pressed_color));
                        break;
                    case 1:
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSlideBg(getResources().getDrawable(R.drawable.turn_page_slide_paper_ic_button));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingCoverBg(getResources().getDrawable(R.drawable.turn_page_cover_paper_ic_button));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSimulateBg(getResources().getDrawable(R.drawable.turn_page_cover_paper_ic_button_pressed));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingVerticalBg(getResources().getDrawable(R.drawable.turn_page_vertical_paper_ic_button));

                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSlideTextColor(getResources().getColor(R.color.reader_item_pressed_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingCoverTextColor(getResources().getColor(R.color.reader_item_pressed_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSimulateTextColor(getResources().getColor(R.color.reader_paper_font_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingVerticalTextColor(getResources().getColor(R.color.reader_item_pressed_color));
                        break;
                    case 2:
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSlideBg(getResources().getDrawable(R.drawable.turn_page_slide_paper_ic_button_pressed));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingCoverBg(getResources().getDrawable(R.drawable.turn_page_cover_paper_ic_button));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSimulateBg(getResources().getDrawable(R.drawable.turn_page_cover_paper_ic_button));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingVerticalBg(getResources().getDrawable(R.drawable.turn_page_vertical_paper_ic_button));

                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSlideTextColor(getResources().getColor(R.color.reader_paper_font_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingCoverTextColor(getResources().getColor(R.color.reader_item_pressed_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSimulateTextColor(getResources().getColor(R.color.reader_item_pressed_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingVerticalTextColor(getResources().getColor(R.color.reader_item_pressed_color));
                        break;
                    case 3:
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSlideBg(getResources().getDrawable(R.drawable.turn_page_slide_paper_ic_button));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingCoverBg(getResources().getDrawable(R.drawable.turn_page_cover_paper_ic_button));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSimulateBg(getResources().getDrawable(R.drawable.turn_page_cover_paper_ic_button));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingVerticalBg(getResources().getDrawable(R.drawable.turn_page_vertical_paper_ic_button_pressed));

                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSlideTextColor(getResources().getColor(R.color.reader_item_pressed_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingCoverTextColor(getResources().getColor(R.color.reader_item_pressed_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSimulateTextColor(getResources().getColor(R.color.reader_item_pressed_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingVerticalTextColor(getResources().getColor(R.color.reader_paper_font_color));
                        break;
                }
                break;
            case 2://绿色模式
                mBookButtonsView.BottomBar.setBtnModeBg(R.drawable.reader_drawable_dayshift);
                mBookButtonsView.TopBar.
                        setBackground(getResources().getDrawable(R.drawable.reader_bg_top_green_bar));
                mBookButtonsView.BottomBar.
                        setBackground(getResources().getDrawable(R.drawable.reader_bg_bottom_green_bar));
                mBookButtonsView.BottomBarFont.
                        setBackground(getResources().getDrawable(R.drawable.reader_bg_font_green_bar));
                mBookButtonsView.BottomBarTTS.
                        setBackground(getResources().getDrawable(R.drawable.reader_bg_bottom_green_bar));
                mBookButtonsView.BottomBarTurnPage.
                        setBackground(getResources().getDrawable(R.drawable.reader_bg_bottom_green_bar));
                mBookButtonsView.BottomBarAutoTurn.
                        setBackground(getResources().getDrawable(R.drawable.reader_bg_bottom_green_bar));
                mBookButtonsView.BottomBarFont.setIvReadingThemeWhiteBg(R.drawable.reader_drawable_white_circle_ic);
                mBookButtonsView.BottomBarFont.setIvReadingThemePaperBg(R.drawable.reader_drawable_paper_circle_ic);
                mBookButtonsView.BottomBarFont.setIvReadingThemeGreenBg(R.drawable.reader_drawable_green_circle_selected_ic);
                mBookButtonsView.BottomBarFont.setIvReadingThemeNightBg(R.drawable.reader_drawable_night_circle_ic);
                mBookButtonsView.BottomBarFont.setSplitLineBg(getResources().getColor(R.color.reader_color_green_bar_split_line));

                switch (ReaderSettings.getInstance().getAnimationType()) {
                    case 0:
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSlideBg(getResources().getDrawable(R.drawable.turn_page_slide_green_ic_button));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingCoverBg(getResources().getDrawable(R.drawable.turn_page_cover_green_ic_button_pressed));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSimulateBg(getResources().getDrawable(R.drawable.turn_page_cover_green_ic_button));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingVerticalBg(getResources().getDrawable(R.drawable.turn_page_vertical_green_ic_button));

                        // The green theme follows the paper pattern. The active button's text gets
                        // reader_green_font_color, and the other three get
                        // reader_item_pressed_color.
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSlideTextColor(getResources().getColor(R.color.reader_item_pressed_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingCoverTextColor(getResources().getColor(R.color.reader_green_font_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSimulateTextColor(getResources().getColor(R.color.reader_item_pressed_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingVerticalTextColor(getResources().getColor(R.color.reader_item_pressed_color));
                        break;
                    case 1:
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSlideBg(getResources().getDrawable(R.drawable.turn_page_slide_green_ic_button));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingCoverBg(getResources().getDrawable(R.drawable.turn_page_cover_green_ic_button));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSimulateBg(getResources().getDrawable(R.drawable.turn_page_cover_green_ic_button_pressed));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingVerticalBg(getResources().getDrawable(R.drawable.turn_page_vertical_green_ic_button));

                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSlideTextColor(getResources().getColor(R.color.reader_item_pressed_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingCoverTextColor(getResources().getColor(R.color.reader_item_pressed_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSimulateTextColor(getResources().getColor(R.color.reader_green_font_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingVerticalTextColor(getResources().getColor(R.color.reader_item_pressed_color));
                        break;
                    case 2:
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSlideBg(getResources().getDrawable(R.drawable.turn_page_slide_green_ic_button_pressed));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingCoverBg(getResources().getDrawable(R.drawable.turn_page_cover_green_ic_button));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSimulateBg(getResources().getDrawable(R.drawable.turn_page_cover_green_ic_button));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingVerticalBg(getResources().getDrawable(R.drawable.turn_page_vertical_green_ic_button));

                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSlideTextColor(getResources().getColor(R.color.reader_green_font_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingCoverTextColor(getResources().getColor(R.color.reader_item_pressed_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSimulateTextColor(getResources().getColor(R.color.reader_item_pressed_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingVerticalTextColor(getResources().getColor(R.color.reader_item_pressed_color));
                        break;
                    case 3:
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSlideBg(getResources().getDrawable(R.drawable.turn_page_slide_green_ic_button));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingCoverBg(getResources().getDrawable(R.drawable.turn_page_cover_green_ic_button));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSimulateBg(getResources().getDrawable(R.drawable.turn_page_cover_green_ic_button));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingVerticalBg(getResources().getDrawable(R.drawable.turn_page_vertical_green_ic_button_pressed));

                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSlideTextColor(getResources().getColor(R.color.reader_item_pressed_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingCoverTextColor(getResources().getColor(R.color.reader_item_pressed_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSimulateTextColor(getResources().getColor(R.color.reader_item_pressed_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingVerticalTextColor(getResources().getColor(R.color.reader_green_font_color));
                        break;
                }
                break;
            case 3://夜间模式
                // Only the night theme uses the nightshift icon on the mode button. Themes 0, 1
                // and 2 all use dayshift.
                mBookButtonsView.BottomBar.setBtnModeBg(R.drawable.reader_drawable_nightshift);
                mBookButtonsView.TopBar.
                        setBackground(getResources().getDrawable(R.drawable.reader_bg_top_night_bar));
                mBookButtonsView.BottomBar.
                        setBackground(getResources().getDrawable(R.drawable.reader_bg_bottom_night_bar));
                mBookButtonsView.BottomBarFont.
                        setBackground(getResources().getDrawable(R.drawable.reader_bg_font_night_bar));
                mBookButtonsView.BottomBarTTS.
                        setBackground(getResources().getDrawable(R.drawable.reader_bg_bottom_night_bar));
                mBookButtonsView.BottomBarTurnPage.
                        setBackground(getResources().getDrawable(R.drawable.reader_bg_bottom_night_bar));
                mBookButtonsView.BottomBarAutoTurn.
                        setBackground(getResources().getDrawable(R.drawable.reader_bg_bottom_night_bar));
                mBookButtonsView.BottomBarFont.setIvReadingThemeWhiteBg(R.drawable.reader_drawable_white_circle_ic);
                mBookButtonsView.BottomBarFont.setIvReadingThemePaperBg(R.drawable.reader_drawable_paper_circle_ic);
                mBookButtonsView.BottomBarFont.setIvReadingThemeGreenBg(R.drawable.reader_drawable_green_circle_ic);
                mBookButtonsView.BottomBarFont.setIvReadingThemeNightBg(R.drawable.reader_drawable_night_circle_selected_ic);
                mBookButtonsView.BottomBarFont.setSplitLineBg(getResources().getColor(R.color.reader_color_night_bar_split_line));

                switch (ReaderSettings.getInstance().getAnimationType()) {
                    case 0:
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSlideBg(getResources().getDrawable(R.drawable.turn_page_slide_night_ic_button));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingCoverBg(getResources().getDrawable(R.drawable.turn_page_cover_night_ic_button_pressed));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSimulateBg(getResources().getDrawable(R.drawable.turn_page_cover_night_ic_button));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingVerticalBg(getResources().getDrawable(R.drawable.turn_page_vertical_night_ic_button));

                        // The night theme follows the white pattern. The active button's text gets
                        // reader_item_pressed_color, and the other three get
                        // reader_night_font_color.
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSlideTextColor(getResources().getColor(R.color.reader_night_font_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingCoverTextColor(getResources().getColor(R.color.reader_item_pressed_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSimulateTextColor(getResources().getColor(R.color.reader_night_font_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingVerticalTextColor(getResources().getColor(R.color.reader_night_font_color));
                        break;
                    case 1:
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSlideBg(getResources().getDrawable(R.drawable.turn_page_slide_night_ic_button));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingCoverBg(getResources().getDrawable(R.drawable.turn_page_cover_night_ic_button));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSimulateBg(getResources().getDrawable(R.drawable.turn_page_cover_night_ic_button_pressed));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingVerticalBg(getResources().getDrawable(R.drawable.turn_page_vertical_night_ic_button));

                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSlideTextColor(getResources().getColor(R.color.reader_night_font_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingCoverTextColor(getResources().getColor(R.color.reader_night_font_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSimulateTextColor(getResources().getColor(R.color.reader_item_pressed_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingVerticalTextColor(getResources().getColor(R.color.reader_night_font_color));
                        break;
                    case 2:
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSlideBg(getResources().getDrawable(R.drawable.turn_page_slide_night_ic_button_pressed));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingCoverBg(getResources().getDrawable(R.drawable.turn_page_cover_night_ic_button));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSimulateBg(getResources().getDrawable(R.drawable.turn_page_cover_night_ic_button));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingVerticalBg(getResources().getDrawable(R.drawable.turn_page_vertical_night_ic_button));

                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSlideTextColor(getResources().getColor(R.color.reader_item_pressed_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingCoverTextColor(getResources().getColor(R.color.reader_night_font_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSimulateTextColor(getResources().getColor(R.color.reader_night_font_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingVerticalTextColor(getResources().getColor(R.color.reader_night_font_color));
                        break;
                    case 3:
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSlideBg(getResources().getDrawable(R.drawable.turn_page_slide_night_ic_button));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingCoverBg(getResources().getDrawable(R.drawable.turn_page_cover_night_ic_button));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSimulateBg(getResources().getDrawable(R.drawable.turn_page_cover_night_ic_button));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingVerticalBg(getResources().getDrawable(R.drawable.turn_page_vertical_night_ic_button_pressed));

                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSlideTextColor(getResources().getColor(R.color.reader_night_font_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingCoverTextColor(getResources().getColor(R.color.reader_night_font_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingSimulateTextColor(getResources().getColor(R.color.reader_night_font_color));
                        mBookButtonsView.BottomBarTurnPage.setBtnReadingVerticalTextColor(getResources().getColor(R.color.reader_item_pressed_color));
                        break;
                }
                break;
        }
    }
}
