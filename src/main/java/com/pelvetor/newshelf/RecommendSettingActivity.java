/*
 * Shows one checkbox bound to a boolean in the private "RecommendSetting" preferences. It starts
 * checked from the stored value, which defaults to true when nothing was saved, and every toggle
 * writes the new state back at once.
 */
package com.pelvetor.newshelf;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.R;

import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.reader.base.base.BaseToolbarActivity;

public class RecommendSettingActivity extends BaseToolbarActivity {
    @Override
    public void initContentViews() {
        CheckBox checkBox = findViewById(R.id.checkbox);
        checkBox.setChecked(getCheckState());
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                updateCheckState(checked);
            }
        });
    }

    private boolean getCheckState() {
        // A missing key reads as true, so the setting counts as on until the user unchecks it.
        return DocinApplication.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getBoolean(SP_RECOMMEND_SWITCH, true);
    }

    private void updateCheckState(boolean checked) {
        // apply() writes asynchronously, so the listener does not wait for the disk.
        DocinApplication.getInstance().getSharedPreferences(SP_NAME,Context.MODE_PRIVATE).edit().putBoolean(SP_RECOMMEND_SWITCH,checked).apply();
    }

    private static final String SP_NAME = "RecommendSetting";
    private static final String SP_RECOMMEND_SWITCH = "RECOMMEND_SWITCH";

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_recommend_setting;
    }

    @Override
    public String getToolbarTitle() {
        return "推荐设置";
    }


}
