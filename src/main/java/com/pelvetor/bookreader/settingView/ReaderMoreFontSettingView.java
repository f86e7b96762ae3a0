/*
 * Implements a full-size panel of further font settings for the reader: two font-change rows,
 * three style buttons, a WiFi font row and a close button. init inflates the layout, binds the
 * children in findView, loads the show and hide animations and sizes the status bar spacer. Every
 * click lands in onClick and is forwarded to the ReaderEventListener held in delegate. The panel
 * stores no selection of its own: the owner pushes the shown font names and the button backgrounds
 * and colours through the setters. show and hide switch visibility and, when a tint manager has
 * been supplied, the status bar tint.
 */
package com.pelvetor.bookreader.settingView;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.readystatesoftware.systembartint.SystemBarTintManager;

import com.pelvetor.docinreaderx3.R;

import java.lang.ref.WeakReference;

import reader.listener.ReaderEventListener;

import util.AppContext;

public class ReaderMoreFontSettingView extends RelativeLayout implements
		View.OnClickListener {

	/**
	 * Held weakly so this view does not keep the listener alive. Each handler below dereferences
	 * the reference itself, so setDelegate must run before the first click. Once the listener is
	 * collected, a click does nothing.
	 */
	private WeakReference<ReaderEventListener> delegate;
	private RelativeLayout mRlFontMoreSettingTitle;
	private ImageView btnMoreFontSettingClose;
	private ImageView btnChangeChineseFont;
	private ImageView btnChangeEnglishFont;
	private Button btnDefaultFontStyle;
	private Button btnFamiliareFontStyle;
	private Button btnTraditionalFontStyle;
	private TextView tvSelectedEnglishFont;
	private TextView tvSelectedChineseFont;
	private RelativeLayout rlChineseFontChange;
	private RelativeLayout rlEnglishFontChange;
	private RelativeLayout rlWiFiFont;
	private RelativeLayout readerStatusBar;

	/**
	 * Loaded once in init and reused by every show or hide call.
	 */
	public Animation mShowAction;
	public Animation mHiddenAction;

	private SystemBarTintManager tintManager;

	public ReaderMoreFontSettingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ReaderMoreFontSettingView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		// -1, -1 is MATCH_PARENT for width and height, so the inflated layout fills this view.
		// With a null root the attach flag has no effect and the layout's own root view is
		// returned.
		addView(LayoutInflater.from(context).inflate(
				R.layout.mult_view_font_more_setting, null, true), -1, -1);
		findView();
		mShowAction = AnimationUtils.loadAnimation(context, R.anim.push_right_in);
		mHiddenAction = AnimationUtils.loadAnimation(context, R.anim.push_right_out);
		// Must run after inflation, since ReaderStatusBar exists only once the layout has been
		// added.
		addStatusBar();
	}

	private void addStatusBar(){
		readerStatusBar = (RelativeLayout) findViewById(R.id.ReaderStatusBar);
		// The cast requires ReaderStatusBar's parent in the layout to be a LinearLayout; any other
		// parent throws ClassCastException. Setting the params back makes the spacer exactly as
		// tall as the status bar, for example 24px for a 24px bar.
		LinearLayout.LayoutParams linearParams=(LinearLayout.LayoutParams) readerStatusBar.getLayoutParams();
		linearParams.height=AppContext.getStatusBarHeight();
		readerStatusBar.setLayoutParams(linearParams);
	}

	private void findView() {

		mRlFontMoreSettingTitle = (RelativeLayout) findViewById(R.id.rl_font_more_setting_title);

		btnMoreFontSettingClose = (ImageView) findViewById(R.id.btnMoreFontSettingClose);
		btnChangeChineseFont = (ImageView) findViewById(R.id.btnChineseFontChange);
		btnChangeEnglishFont = (ImageView) findViewById(R.id.btnEnglishFontChange);

		btnDefaultFontStyle = (Button) findViewById(R.id.btnDefaultFontStyle);
		btnFamiliareFontStyle = (Button) findViewById(R.id.btnFamiliareFontStyle);
		btnTraditionalFontStyle = (Button) findViewById(R.id.btnTraditionalFontStyle);

		tvSelectedChineseFont = (TextView) findViewById(R.id.tvSelectedChineseFont);
		tvSelectedEnglishFont = (TextView) findViewById(R.id.tvSelectedEnglishFont);

		rlChineseFontChange = (RelativeLayout) findViewById(R.id.rl_chinese_font_change);
		rlEnglishFontChange = (RelativeLayout) findViewById(R.id.rl_english_font_change);

		rlWiFiFont = (RelativeLayout) findViewById(R.id.rl_font_wifi);

		// Every clickable child routes to this single listener, and onClick tells them apart by
		// identity.
		btnMoreFontSettingClose.setOnClickListener(this);
		btnDefaultFontStyle.setOnClickListener(this);
		btnFamiliareFontStyle.setOnClickListener(this);
		btnTraditionalFontStyle.setOnClickListener(this);
		rlChineseFontChange.setOnClickListener(this);
		rlEnglishFontChange.setOnClickListener(this);
		rlWiFiFont.setOnClickListener(this);
	}

	public void show(boolean animated) {
		// Padding is adjusted only in landscape. The left side uses the status bar height when a
		// left inset exists, and the right side uses the right inset. For example, with no left
		// inset and a right inset of 80, each row gets padding (0, 0, 80, 0). In portrait the
		// earlier padding is left as it was.
		if (AppContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			int left = AppContext.hasLeftInset() ? AppContext.getStatusBarHeight() : 0;
			int right = AppContext.hasRightInset() ? AppContext.getRightInset() : 0;
			mRlFontMoreSettingTitle.setPadding(left, 0, right, 0);
			rlChineseFontChange.setPadding(left, 0, right, 0);
			rlEnglishFontChange.setPadding(left, 0, right, 0);
		}
		// The tint manager is optional, and without setSystemBarTintManager the status bar is not
		// touched. show makes the tint transparent and hide sets it back to black.
		if (tintManager != null) {
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintColor(Color.TRANSPARENT);
		}

		if (animated) {
			this.startAnimation(mShowAction);
		}
		// isShowing reads this visibility, so it changes whether or not an animation plays.
		this.setVisibility(View.VISIBLE);
	}

	public void hide(boolean animated) {
		if (tintManager != null) {
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintColor(Color.BLACK);
		}

		if (animated) {
			this.startAnimation(mHiddenAction);
		}
		this.setVisibility(View.GONE);
	}

	private void onMoreFontSettingCloseButton() {
		// All the handlers below follow the same pattern: fetch the listener once for the null
		// check and again for the call.
		if (delegate.get() != null) {
			delegate.get().onMoreFontSettingCloseButton();
		}
	}

	private void onChangeEnglishFontButton() {
		if (delegate.get() != null) {
			delegate.get().onChangeEnglishFontButton();
		}
	}

	private void onChangeChineseFontButton() {
		if (delegate.get() != null) {
			delegate.get().onChangeChineseFontButton();
		}
	}

	private void onDefaultFontStyleButton() {
		if (delegate.get() != null) {
			delegate.get().onDefaultFontStyleButton();
		}
	}

	private void onFamiliareFontStyleButton() {
		if (delegate.get() != null) {
			delegate.get().onFamiliareFontStyleButton();
		}
	}

	private void onTraditionalFontStyleButton() {
		if (delegate.get() != null) {
			delegate.get().onTraditionalFontStyleButton();
		}
	}

	private void onClickWiFiFontButton() {
		if (delegate.get() != null) {
			delegate.get().onClickWiFiFontButton();
		}
	}

	@Override
	public void onClick(View v) {
		// Compared by reference with the fields bound in findView; any other view falls through
		// every branch and is ignored.
		if (v == btnMoreFontSettingClose) {
			onMoreFontSettingCloseButton();
		} else if (v == rlChineseFontChange) {
			onChangeChineseFontButton();
		} else if (v == rlEnglishFontChange) {
			onChangeEnglishFontButton();
		} else if (v == btnDefaultFontStyle) {
			onDefaultFontStyleButton();
		} else if (v == btnFamiliareFontStyle) {
			onFamiliareFontStyleButton();
		} else if (v == btnTraditionalFontStyle) {
			onTraditionalFontStyleButton();
		} else if (v == rlWiFiFont) {
			onClickWiFiFontButton();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consumes every touch that reaches the panel, so taps on its empty areas do not pass to
		// views behind it.
		return true;
	}

	public boolean isShowing() {
		return (this.getVisibility() == View.VISIBLE);
	}

	public void setDelegate(WeakReference<ReaderEventListener> delegate) {
		this.delegate = delegate;
	}

	public void setTvSelectedChineseFont(String chineseFont) {
		tvSelectedChineseFont.setText(chineseFont);
	}

	public void setTvSelectedEnglishFont(String englishFont) {
		tvSelectedEnglishFont.setText(englishFont);
	}

	public void setSystemBarTintManager(SystemBarTintManager tintManager) {
		this.tintManager = tintManager;
	}

	/**
	 * Takes a drawable resource id, whereas the TextColor setters take a resolved colour value
	 * rather than a resource id.
	 */
	public void setBtnDefaultFontStyleBg(int drawable) {
		btnDefaultFontStyle.setBackgroundResource(drawable);
	}

	public void setBtnDefaultFontStyleTextColor(int color) {
		btnDefaultFontStyle.setTextColor(color);
	}

	public void setBtnFamiliareFontStyleTextColor(int color) {
		btnFamiliareFontStyle.setTextColor(color);
	}

	public void setBtnFamiliareFontStyleBg(int drawable) {
		btnFamiliareFontStyle.setBackgroundResource(drawable);
	}

	public void setBtnTraditionalFontStyle(int drawable) {
		btnTraditionalFontStyle.setBackgroundResource(drawable);
	}

	public void setBtnTraditionalFontStyleTextColor(int color) {
		btnTraditionalFontStyle.setTextColor(color);
	}

}
