/*
 * Runs a bottom-docked dialog for text-to-speech playback settings: speed, language, voice sex, a
 * stop-after-play checkbox and a sleep timer with fixed durations. beginDialog shows the dialog
 * and sets its layout. initView then binds the widgets, and initData loads the stored values from
 * the PlaySettings singleton into them before the change listeners are attached. Each user change
 * writes back to PlaySettings, and speed, language and sex changes also pass through
 * ttsSettingChange to the TtsEngine. The timer keeps its deadline in PlaySettings and drives the
 * shared CountdownHelper, so a running timer's countdown shows again when the panel is reopened.
 */
package com.pelvetor.newshelf.documentplay;

import com.pelvetor.zlibrary.ui.android.R;
import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import app.util.CountdownHelper;
import app.tts2.TtsEngine;
import time.TimeFormatUtil;
import util.AppContext;
import app.play.PlaySettings;

public class DocumentPlaySettingPanel implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private final Activity ACTIVITY;
    /**
     * Created once per panel with the transparent style. The widget fields below stay null until
     * beginDialog has set the layout and run initView.
     */
    private final AlertDialog DIALOG;

    // UI references.
    private SeekBar mSpeedSeekBar;

    private RadioGroup mLanguageRadioGroup;
    private RadioButton mChineseRadioButton;
    private RadioButton mCantoneseRadioButton;

    private RadioGroup mSexRadioGroup;
    private RadioButton mFemaleRadioButton;
    private RadioButton mMaleRadioButton;

    private TextView mTimeCloseTv;
    private TextView mTime10Tv;
    private TextView mTime20Tv;
    private TextView mTime30Tv;
    private TextView mTime60Tv;
    private TextView mTime90Tv;
    private TextView mTimeShowTv;
    private CheckBox mTimeCheckBox;

    private Button mCloseBtn;

    /**
     * Marker drawables for the timer options. initData loads them and sets their bounds, because
     * setCompoundDrawables uses a drawable's existing bounds and draws nothing sized without them.
     */
    private Drawable mUnCheckedDrawable;
    private Drawable mCheckedDrawable;


    public DocumentPlaySettingPanel(Activity activity) {

        this.ACTIVITY = activity;

        DIALOG = new AlertDialog.Builder(activity, R.style.transparent_dialog).create();

    }

    /**
     * Copies the persisted settings into the widgets and restores the timer state. It needs
     * initView to have run first, since every widget field is used here.
     */
    private void initData() {
        mChineseRadioButton.setButtonDrawable(R.drawable.tts_option_radio);
        mCantoneseRadioButton.setButtonDrawable(R.drawable.tts_option_radio);
        mFemaleRadioButton.setButtonDrawable(R.drawable.tts_option_radio);
        mMaleRadioButton.setButtonDrawable(R.drawable.tts_option_radio);

        mSpeedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress 0..17 maps to speed 8..25 by adding 8, so progress 4 gives speed 12.
                // Saving only when tracking stops applies one change per drag instead of one per
                // step.
                PlaySettings.getInstance().setSpeed(seekBar.getProgress() + 8);
                ttsSettingChange();
            }
        });

        int speed = PlaySettings.getInstance().getSpeed();
        mSpeedSeekBar.setMax(17);
        // This is the inverse of the mapping above: a stored speed of 12 shows as progress 4. The
        // max of 17 together with the +8 offset makes the top speed 25.
        mSpeedSeekBar.setProgress(speed - 8);

        int langCode = PlaySettings.getInstance().getLanguage();
        int sexCode = PlaySettings.getInstance().getVoiceSex();

        // Language code 0 checks the zh button and any other value checks the yue button. The
        // radio group listeners aren't attached yet, so these setChecked calls neither write back
        // nor reinitialize the engine.
        if(langCode == 0){
            mChineseRadioButton.setChecked(true);
        } else {
            mCantoneseRadioButton.setChecked(true);
        }

        // Sex code 0 checks the male button and any other value checks the female one, matching
        // the codes onCheckedChanged writes.
        if(sexCode == 0){
            mMaleRadioButton.setChecked(true);
        } else {
            mFemaleRadioButton.setChecked(true);
        }

        mTimeCheckBox.setChecked(PlaySettings.getInstance().isStopAfterPlay());
        // Attached after the initial setChecked, so loading the stored value doesn't trigger a
        // write.
        mTimeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PlaySettings.getInstance().setStopAfterPlay(isChecked);
            }
        });


        mUnCheckedDrawable = AppContext.getResources().getDrawable(R.drawable.tts_option_unchecked);
        mCheckedDrawable = AppContext.getResources().getDrawable(R.drawable.tts_option_checked);
        mUnCheckedDrawable.setBounds(0, 0, mUnCheckedDrawable.getMinimumWidth(), mUnCheckedDrawable.getMinimumHeight());
        mCheckedDrawable.setBounds(0, 0, mCheckedDrawable.getMinimumWidth(), mCheckedDrawable.getMinimumHeight());


        //判断是否有持久化的计时数据
        long endTime = PlaySettings.getInstance().getTimerDeadline();

        // A deadline of -1 means none is stored, and a deadline already past is treated the same
        // way. For a live deadline with, say, 5 minutes left, the countdown restarts with 300000
        // ms and minute -1, so the stored minutes and deadline are left untouched.
        if(endTime != -1 && endTime > System.currentTimeMillis()) {
            startTimerWork(-1, endTime - System.currentTimeMillis());
        } else {
            // updateUITimingFinish also resets the stored minutes to -1, so the later
            // tagTimeTvChecked call then marks the close option.
            updateUITimingFinish();
        }

        // Runs after the timer branch, so it reads the minutes that branch left: the chosen
        // duration while a timer is live, otherwise -1.
        tagTimeTvChecked(PlaySettings.getInstance().getTimerMinutes());

    }

    private void initView(Window window) {
        mSpeedSeekBar = (SeekBar) window.findViewById(R.id.speed_seek_bar);

        mLanguageRadioGroup = (RadioGroup) window.findViewById(R.id.speech_language_group);
        mChineseRadioButton = (RadioButton) window.findViewById(R.id.speech_language_zh_radio);
        mCantoneseRadioButton = (RadioButton) window.findViewById(R.id.speech_language_yue_radio);

        mSexRadioGroup = (RadioGroup) window.findViewById(R.id.speech_sex_group);
        mFemaleRadioButton = (RadioButton) window.findViewById(R.id.speech_sex_female_radio);
        mMaleRadioButton = (RadioButton) window.findViewById(R.id.speech_sex_male_radio);

        mTimeCloseTv = (TextView) window.findViewById(R.id.speech_setting_time_close);
        mTime10Tv = (TextView) window.findViewById(R.id.speech_setting_time_10);
        mTime20Tv = (TextView) window.findViewById(R.id.speech_setting_time_20);
        mTime30Tv = (TextView) window.findViewById(R.id.speech_setting_time_30);
        mTime60Tv = (TextView) window.findViewById(R.id.speech_setting_time_60);
        mTime90Tv = (TextView) window.findViewById(R.id.speech_setting_time_90);
        mTimeShowTv = (TextView) window.findViewById(R.id.speech_setting_time_remain_tv);

        mTimeCheckBox = (CheckBox) window.findViewById(R.id.speech_setting_time_cb);

        mCloseBtn = (Button) window.findViewById(R.id.speech_setting_panel_close_btn);
        mCloseBtn.setOnClickListener(this);
    }

    /**
     * Sets all six timer options back to the unchecked marker and normal color, so
     * tagTimeTvChecked can then mark only one.
     */
    private void resetTimeTvState(){
        mTimeCloseTv.setCompoundDrawables(mUnCheckedDrawable, null, null, null);
        mTime10Tv.setCompoundDrawables(mUnCheckedDrawable, null, null, null);
        mTime20Tv.setCompoundDrawables(mUnCheckedDrawable, null, null, null);
        mTime30Tv.setCompoundDrawables(mUnCheckedDrawable, null, null, null);
        mTime60Tv.setCompoundDrawables(mUnCheckedDrawable, null, null, null);
        mTime90Tv.setCompoundDrawables(mUnCheckedDrawable, null, null, null);

        mTimeCloseTv.setTextColor(AppContext.getColor(R.color.option_normal_text));
        mTime10Tv.setTextColor(AppContext.getColor(R.color.option_normal_text));
        mTime20Tv.setTextColor(AppContext.getColor(R.color.option_normal_text));
        mTime30Tv.setTextColor(AppContext.getColor(R.color.option_normal_text));
        mTime60Tv.setTextColor(AppContext.getColor(R.color.option_normal_text));
        mTime90Tv.setTextColor(AppContext.getColor(R.color.option_normal_text));
    }

    /**
     * With minute > 0, a new timer starts: the minutes and an absolute deadline are persisted, and
     * remainTime is recomputed from the minutes (30 gives 1800000 ms), ignoring the value passed
     * in. With minute <= 0, as when initData resumes a timer, remainTime is used as given and
     * nothing is persisted.
     */
    private void startTimerWork(int minute, long remainTime){

        if (minute > 0) {
            PlaySettings.getInstance().setTimerMinutes(minute);
            remainTime = minute * 60 * 1000;

            //持久化总时间end time
            long endTime = System.currentTimeMillis() + remainTime;
            PlaySettings.getInstance().setTimerDeadline(endTime);
        }

        // Ticks every 1000 ms to refresh the remaining-time label. On finish, the label and stored
        // minutes reset and the close option is marked again.
        CountdownHelper.getInstance().setMillisInFuture(remainTime).setInterval(1000).setTickListener(new CountdownHelper.TickListener() {
            @Override
            public void onTick(long millisUntilFinished) {
                updateUIWhenTiming(millisUntilFinished);
            }
        }).setFinishListener(new CountdownHelper.FinishListener() {
            @Override
            public void onFinish() {
                updateUITimingFinish();
                tagTimeTvChecked(-1);
            }
        }).createTimer();
        CountdownHelper.getInstance().start();
    }

    /**
     * Clears the shared countdown and stores -1 as the deadline, so initData won't resume it. The
     * label and stored minutes are reset too.
     */
    private void stopTimerWork(){
        CountdownHelper.getInstance().clear();
        PlaySettings.getInstance().setTimerDeadline(-1);
        updateUITimingFinish();
    }

    /**
     * Marks only the option whose minutes match: -1 is the close option, and 10, 20, 30, 60 and 90
     * are the durations. Any other value leaves all six unchecked.
     */
    private void tagTimeTvChecked(int minute){
        resetTimeTvState();
        switch (minute){
            case -1:
                mTimeCloseTv.setCompoundDrawables(mCheckedDrawable, null, null, null);
                mTimeCloseTv.setTextColor(AppContext.getColor(R.color.option_selected_text));
                break;
            case 10:
                mTime10Tv.setCompoundDrawables(mCheckedDrawable, null, null, null);
                mTime10Tv.setTextColor(AppContext.getColor(R.color.option_selected_text));
                break;
            case 20:
                mTime20Tv.setCompoundDrawables(mCheckedDrawable, null, null, null);
                mTime20Tv.setTextColor(AppContext.getColor(R.color.option_selected_text));
                break;
            case 30:
                mTime30Tv.setCompoundDrawables(mCheckedDrawable, null, null, null);
                mTime30Tv.setTextColor(AppContext.getColor(R.color.option_selected_text));
                break;
            case 60:
                mTime60Tv.setCompoundDrawables(mCheckedDrawable, null, null, null);
                mTime60Tv.setTextColor(AppContext.getColor(R.color.option_selected_text));
                break;
            case 90:
                mTime90Tv.setCompoundDrawables(mCheckedDrawable, null, null, null);
                mTime90Tv.setTextColor(AppContext.getColor(R.color.option_selected_text));
                break;
        }
    }

    /**
     * While speech is playing, the change is only flagged through needsResume on the engine.
     * Otherwise the engine is initialized right away. A SynthesisException is printed and
     * otherwise ignored.
     */
    private void ttsSettingChange() {
        if(TtsEngine.getInstance().isSpeaking()) {

            TtsEngine.getInstance().needsResume = true;

        } else {
            try {
                TtsEngine.getInstance().initialize();
            } catch (TtsEngine.SynthesisException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the no-timer label and clears the stored minutes to -1, the value tagTimeTvChecked
     * treats as the close option.
     */
    private void updateUITimingFinish() {
        mTimeShowTv.setText("(" + "未开启" + ")");
        PlaySettings.getInstance().setTimerMinutes(-1);
    }

    private void updateUIWhenTiming(long millisUntilFinished){
        String time = TimeFormatUtil.formatCountdown(millisUntilFinished);
        // The formatted time is wrapped in an HTML font tag, so only the time shows in red inside
        // the parentheses.
        mTimeShowTv.setText(Html.fromHtml("(" + "<font color='red'>" + time + "</font>" + ")"));
    }

    /**
     * 开始弹出对话框.
     */
    public final void beginDialog() {

        DIALOG.show();

        // Config the dialog
        final Window window = DIALOG.getWindow(); // 得到对话框

        if (window != null) {
            // initView finds its widgets in this layout and initData then fills them, so both must
            // come after this call.
            window.setContentView(R.layout.dialog_document_play_setting);
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            // The dialog spans the full screen width and, with the gravity above, sits at the
            // bottom.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);

            // 设置点击背景和点击边际会销毁
            DIALOG.setCancelable(true);
            DIALOG.setCanceledOnTouchOutside(true);

            initView(window);
            initData();

            // Attached after initData, so restoring the saved choices doesn't fire
            // onCheckedChanged.
            mLanguageRadioGroup.setOnCheckedChangeListener(this);
            mSexRadioGroup.setOnCheckedChangeListener(this);

            mTimeCloseTv.setOnClickListener(this);
            mTime10Tv.setOnClickListener(this);
            mTime20Tv.setOnClickListener(this);
            mTime30Tv.setOnClickListener(this);
            mTime60Tv.setOnClickListener(this);
            mTime90Tv.setOnClickListener(this);

        }

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // One listener serves both radio groups, which are told apart by the checked button id.
        // Language codes are 0 for zh and 1 for yue. Sex codes are 0 for male and 1 for female,
        // and a sex change also sets the voice-sex-changed mark to 1. Every change then goes
        // through ttsSettingChange.
        switch (checkedId) {
            case R.id.speech_language_zh_radio:
                PlaySettings.getInstance().setLanguage(0);
                ttsSettingChange();
                break;
            case R.id.speech_language_yue_radio:
                PlaySettings.getInstance().setLanguage(1);
                ttsSettingChange();
                break;
            case R.id.speech_sex_female_radio:
                PlaySettings.getInstance().setVoiceSex(1);
                PlaySettings.getInstance().setVoiceSexChanged(1);
                ttsSettingChange();
                break;
            case R.id.speech_sex_male_radio:
                PlaySettings.getInstance().setVoiceSex(0);
                PlaySettings.getInstance().setVoiceSexChanged(1);
                ttsSettingChange();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Each duration option marks itself and then starts its timer. The 0 passed as remaining
        // time is replaced inside startTimerWork because the minutes are positive. The close
        // option stops the timer instead.
        if (v == mCloseBtn) {
            DIALOG.cancel();
        } else if (v == mTimeCloseTv) {
            tagTimeTvChecked(-1);
            stopTimerWork();
        } else if (v == mTime10Tv) {
            tagTimeTvChecked(10);
            startTimerWork(10, 0);
        } else if (v == mTime20Tv) {
            tagTimeTvChecked(20);
            startTimerWork(20, 0);
        } else if (v == mTime30Tv) {
            tagTimeTvChecked(30);
            startTimerWork(30, 0);
        } else if (v == mTime60Tv) {
            tagTimeTvChecked(60);
            startTimerWork(60, 0);
        } else if (v == mTime90Tv) {
            tagTimeTvChecked(90);
            startTimerWork(90, 0);
        }
    }
}
