/*
 * Gates cloud sync, upload and download on login state and network type, and provides regex checks
 * for e-mail, username and password strings. Each of the three gate methods posts a Runnable to
 * the activity's UI thread. The Runnable reads login state through CloudUserControler and network
 * state through CloudTools, then writes one static flag or shows a dialog whose buttons write it
 * later. The method then returns that static flag as it stands at that moment, so a dialog choice
 * shows up in the result of a later call. The three methods share this shape and differ only in
 * their flag and wording.
 */
package com.pelvetor.cloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvetor.cloud.bean.CloudUserControler;
import com.pelvetor.oauth.activity.LoginActivity;
import com.pelvetor.zlibrary.ui.android.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CloudLoginGuide {

	/**
	 * Written only by isCloudNow's Runnable and its dialog buttons and read by its return, so it
	 * carries a choice from one call into the next.
	 */
	private static boolean isNeedCloud = false;
	/**
	 * Same role as isNeedCloud, for isUpLoadNow alone.
	 */
	private static boolean isNeedUpLoad = false;
	/**
	 * Same role as isNeedCloud, for isDownLoadNow alone.
	 */
	private static boolean isNeedDownLoad = false;

	/**
	 * 该方法只判断当前时刻联网情况
	 */
	@SuppressWarnings("deprecation")
	public static boolean isCloudNow(final Context mContext) {
		((Activity) mContext).runOnUiThread(new Runnable() {

			// mContext must be an Activity or the cast above throws ClassCastException.
			// runOnUiThread runs this at once when called on the UI thread and queues it
			// otherwise, so from a background thread the return below can happen before this body
			// runs.
			@Override
			public void run() {
				// Built anew on each call, so the login check reflects the current moment rather
				// than a cached result.
				CloudUserControler userControler = new CloudUserControler(
						mContext);
				// Three outcomes: logged in on state 2 sets the flag directly, logged in on state
				// 1 asks the user, and anything else clears the flag and shows a dialog.
				if (userControler.isLogin()) {
					// 网络状态：2=WIFI网络，1=3G/GPRS网络，其他=无可用网络
					if (CloudTools.getNetWorkState(mContext) == 2) {
						// The only case that sets the flag to true with no user input, so only
						// this case can make the current call return true by itself.
						isNeedCloud = true;
					} else if (CloudTools.getNetWorkState(mContext) == 1) {
						// This branch leaves the flag untouched, so this call returns whatever an
						// earlier call or button tap left in it.
						final AlertDialog builder = new AlertDialog.Builder(
								mContext).create();
						// The dialog is shown first and its content replaced next. The
						// findViewById lookups below search that content, so they must follow
						// setContentView.
						builder.show();
						builder.getWindow().setContentView(
								R.layout.nsf_fragment_folder_rename);
						((TextView) builder
								.findViewById(R.id.nsf_fragment_folder_title))
								.setText("同步提示");
						((TextView) builder
								.findViewById(R.id.nsf_fragment_folder_msg))
								.setText("没有可用的WIFI网络，是否使用3G/GPRS网络继续同步？");
						((TextView) builder
								.findViewById(R.id.nsf_fragment_folder_msg))
								.setVisibility(TextView.VISIBLE);
						((EditText) builder
								.findViewById(R.id.nsf_fragment_folder_rename_name))
								.setVisibility(EditText.GONE);

						// The rename layout is reused as a yes/no prompt: the title and message
						// are set, and the name field above is hidden.
						Button btnConfirm = (Button) builder
								.findViewById(R.id.nsf_fragment_folder_rename_ok);
						btnConfirm.setText(mContext
								.getString(R.string.folder_ok));
						btnConfirm
								.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										// A tap comes only after the dialog is up, so the true set
										// here is returned by a later call, not the one that
										// opened the dialog.
										isNeedCloud = true;
										builder.dismiss();
									}
								});
						Button btnCancle = (Button) builder
								.findViewById(R.id.nsf_fragment_folder_rename_cancle);
						btnCancle.setText(mContext
								.getString(R.string.folder_cancle));
						btnCancle
								.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										// Clears the flag so the next call returns false unless
										// the network state is 2 by then.
										isNeedCloud = false;
										builder.dismiss();
									}
								});

					} else
					{
						// Cleared before the dialog is built, so this call returns false even if
						// the user then opens settings.
						isNeedCloud = false;
						final AlertDialog builder = new AlertDialog.Builder(
								mContext).create();
						builder.show();
						builder.getWindow().setContentView(
								R.layout.nsf_fragment_folder_rename);
						((TextView) builder
								.findViewById(R.id.nsf_fragment_folder_title))
								.setText("暂时无可用网络，请检查网络连接！");
						((TextView) builder
								.findViewById(R.id.nsf_fragment_folder_title))
								.setVisibility(TextView.GONE);
						((TextView) builder
								.findViewById(R.id.nsf_fragment_folder_msg))
								.setText("当前无可用的网络，是否对网络进行设置？");
						((TextView) builder
								.findViewById(R.id.nsf_fragment_folder_msg))
								.setVisibility(TextView.VISIBLE);
						((EditText) builder
								.findViewById(R.id.nsf_fragment_folder_rename_name))
								.setVisibility(EditText.GONE);

						Button btnConfirm = (Button) builder
								.findViewById(R.id.nsf_fragment_folder_rename_ok);
						btnConfirm.setText(mContext
								.getString(R.string.folder_ok));
						btnConfirm
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent intent;
										// Build.VERSION.SDK is a string and is parsed here. A
										// value above 10 uses the generic wireless-settings
										// action. A value of 10 or below, such as "9", addresses
										// the settings app's component directly. A non-numeric
										// string would throw NumberFormatException.
										if (Integer.valueOf(Build.VERSION.SDK) > 10) {
											intent = new Intent(
													"android.settings.WIRELESS_SETTINGS");
										} else {
											// The explicit component names the settings package
											// and activity, and the VIEW action is added to that
											// targeted intent.
											intent = new Intent();
											ComponentName comp = new ComponentName(
													"com.android.settings",
													"com.android.settings.WirelessSettings");
											intent.setComponent(comp);
											intent.setAction("android.intent.action.VIEW");
										}
										// Confirm here only opens settings and does not touch the
										// flag, which stays cleared.
										mContext.startActivity(intent);
										// The dialog is dismissed only after the settings screen
										// has been started.
										builder.dismiss();

									}
								});
						Button btnCancle = (Button) builder
								.findViewById(R.id.nsf_fragment_folder_rename_cancle);
						btnCancle.setText(mContext
								.getString(R.string.folder_cancle));
						btnCancle
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										isNeedCloud = false;
										builder.dismiss();

									}
								});

					}

				} else {
					// Not logged in: the flag is cleared first, so this call returns false
					// whichever button is later tapped.
					isNeedCloud = false;
					final AlertDialog builder = new AlertDialog.Builder(
							mContext).create();
					builder.show();
					builder.getWindow().setContentView(
							R.layout.nsf_fragment_folder_rename);
					((TextView) builder
							.findViewById(R.id.nsf_fragment_folder_title))
							.setText("登录提示");
					((TextView) builder
							.findViewById(R.id.nsf_fragment_folder_msg))
							.setVisibility(TextView.VISIBLE);
					((TextView) builder
							.findViewById(R.id.nsf_fragment_folder_msg))
							.setText("为了更好的使用豆丁书房，建议您登录");
					((EditText) builder
							.findViewById(R.id.nsf_fragment_folder_rename_name))
							.setVisibility(EditText.GONE);

					Button btnConfirm = (Button) builder
							.findViewById(R.id.nsf_fragment_folder_rename_ok);
					// The login label is a literal string, while cancel takes its label from
					// resources as in the other dialogs.
					btnConfirm.setText("登录");
					btnConfirm.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							builder.dismiss();
							// The dialog is closed before LoginActivity starts.
							// overridePendingTransition must come right after startActivity for
							// the slide-in animation to apply to that launch.
							Intent intent = new Intent(mContext,
									LoginActivity.class);
							mContext.startActivity(intent);
							((Activity) mContext)
									.overridePendingTransition(
											R.anim.slide_left_in, R.anim.hold);

						}
					});
					Button btnCancle = (Button) builder
							.findViewById(R.id.nsf_fragment_folder_rename_cancle);
					btnCancle.setText(mContext
							.getString(R.string.folder_cancle));
					// Cancel only closes the dialog, because the flag was already cleared at the
					// start of this branch.
					btnCancle.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							builder.dismiss();

						}
					});

				}
			}
		});

		// Reads the static flag, not a value from the Runnable. Its result depends on whether the
		// Runnable has already run and on earlier dialog taps.
		return isNeedCloud;

	}


	/**
	 * 该方法只判断当前时刻上传
	 */
	@SuppressWarnings("deprecation")
	public static boolean isUpLoadNow(final Context mContext) {

		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Unlike isCloudNow, the whole body is wrapped, so a NullPointerException, for
				// example from a view id that findViewById cannot find, stops the setup. The stack
				// trace is printed and the flag keeps its last value.
				try {
					CloudUserControler userControler = new CloudUserControler(
							mContext);
				
				// Same three-way split as isCloudNow, applied to isNeedUpLoad with upload wording.
				if (userControler.isLogin()) {
					if (CloudTools.getNetWorkState(mContext)==2) {
						// Logged in on state 2 sets the upload flag directly, so this call can
						// return true without a prompt.
						isNeedUpLoad = true;
						
					} else if (CloudTools.getNetWorkState(mContext)==1){
						// In this branch the upload flag is unchanged until a button is tapped, so
						// this call returns its previous value.
						final AlertDialog builder = new AlertDialog.Builder(
								mContext).create();
						builder.show();
						builder.getWindow().setContentView(
								R.layout.nsf_fragment_folder_rename);
						((TextView) builder
								.findViewById(R.id.nsf_fragment_folder_title))
								.setText("上传提示");
						((TextView) builder
								.findViewById(R.id.nsf_fragment_folder_msg))
								.setText("没有可用的WIFI网络，是否使用3G/GPRS网络继续上传？");
						((TextView) builder
								.findViewById(R.id.nsf_fragment_folder_msg))
								.setVisibility(TextView.VISIBLE);
						((TextView) builder
								.findViewById(R.id.nsf_fragment_folder_rename_name))
								.setVisibility(EditText.GONE);

						Button btnConfirm = (Button) builder
								.findViewById(R.id.nsf_fragment_folder_rename_ok);
						btnConfirm.setText(mContext
								.getString(R.string.folder_ok));
						btnConfirm
								.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										// Takes effect for the next isUpLoadNow call, since the
										// current one has already returned.
										isNeedUpLoad = true;
										builder.dismiss();
									}
								});
						Button btnCancle = (Button) builder
								.findViewById(R.id.nsf_fragment_folder_rename_cancle);
						btnCancle.setText(mContext
								.getString(R.string.folder_cancle));
						btnCancle
								.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										isNeedUpLoad = false;
										builder.dismiss();
									}
								});
					} else
					{
						// Cleared before the settings prompt, so the current upload call returns
						// false whichever button is tapped.
						isNeedUpLoad = false;
						final AlertDialog builder = new AlertDialog.Builder(
								mContext).create();
						builder.show();
						builder.getWindow().setContentView(
								R.layout.nsf_fragment_folder_rename);
						((TextView) builder
								.findViewById(R.id.nsf_fragment_folder_title))
								.setText("暂时无可用网络，请检查网络连接！");
						((TextView) builder
								.findViewById(R.id.nsf_fragment_folder_title))
								.setVisibility(TextView.GONE);
						((TextView) builder
								.findViewById(R.id.nsf_fragment_folder_msg))
								.setText("当前无可用的网络，是否对网络进行设置？");
						((TextView) builder
								.findViewById(R.id.nsf_fragment_folder_msg))
								.setVisibility(TextView.VISIBLE);
						((TextView) builder
								.findViewById(R.id.nsf_fragment_folder_rename_name))
								.setVisibility(EditText.GONE);

						Button btnConfirm = (Button) builder
								.findViewById(R.id.nsf_fragment_folder_rename_ok);
						btnConfirm.setText(mContext
								.getString(R.string.folder_ok));
						btnConfirm
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent intent;
										// Same SDK-string parse and settings-intent choice as in
										// isCloudNow: above 10 uses the generic action, 10 or
										// below uses the explicit component.
										if (Integer.valueOf(Build.VERSION.SDK) > 10) {
											intent = new Intent(
													"android.settings.WIRELESS_SETTINGS");
										} else {
											intent = new Intent();
											ComponentName comp = new ComponentName(
													"com.android.settings",
													"com.android.settings.WirelessSettings");
											intent.setComponent(comp);
											intent.setAction("android.intent.action.VIEW");
										}
										// Opening settings leaves isNeedUpLoad false. Only a later
										// call that finds state 2, or a mobile-prompt confirm,
										// sets it to true.
										mContext.startActivity(intent);
										builder.dismiss();

									}
								});
						Button btnCancle = (Button) builder
								.findViewById(R.id.nsf_fragment_folder_rename_cancle);
						btnCancle.setText(mContext
								.getString(R.string.folder_cancle));
						btnCancle
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										isNeedUpLoad = false;
										builder.dismiss();

									}
								});

					}

				} else {
					// Logged-out path for uploads: the flag is cleared and the user is offered
					// LoginActivity or cancel.
					isNeedUpLoad = false;
					final AlertDialog builder = new AlertDialog.Builder(
							mContext).create();
					builder.show();
					builder.getWindow().setContentView(
							R.layout.nsf_fragment_folder_rename);
					((TextView) builder
							.findViewById(R.id.nsf_fragment_folder_title))
							.setText("登录提示");
					((TextView) builder
							.findViewById(R.id.nsf_fragment_folder_msg))
							.setVisibility(TextView.VISIBLE);
					((TextView) builder
							.findViewById(R.id.nsf_fragment_folder_msg))
							.setText("为了更好的使用豆丁书房，建议您登录");
					((EditText) builder
							.findViewById(R.id.nsf_fragment_folder_rename_name))
							.setVisibility(EditText.GONE);

					Button btnConfirm = (Button) builder
							.findViewById(R.id.nsf_fragment_folder_rename_ok);
					btnConfirm.setText("登录");
					btnConfirm.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Dismiss, start LoginActivity, then override the transition, in the
							// same order as isCloudNow.
							builder.dismiss();
							Intent intent = new Intent(mContext,
									LoginActivity.class);
							mContext.startActivity(intent);
							((Activity) mContext)
									.overridePendingTransition(
											R.anim.slide_left_in, R.anim.hold);

						}
					});
					Button btnCancle = (Button) builder
							.findViewById(R.id.nsf_fragment_folder_rename_cancle);
					btnCancle.setText(mContext
							.getString(R.string.folder_cancle));
					btnCancle.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							builder.dismiss();

						}
					});

				}
				} catch (NullPointerException e) {
					// Swallowing the exception keeps it from reaching the UI thread's looper. The
					// return below then reflects the flag as it was.
					e.printStackTrace();
				}

			}

		});

		// Returns the static upload flag, with the same timing caveat as isCloudNow.
		return isNeedUpLoad;
	}

	/*
	 * 该方法只判断当前时刻下载
	 */
	@SuppressWarnings("deprecation")
	public static boolean isDownLoadNow(final Context mContext) {

		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Same guard as in isUpLoadNow: a NullPointerException anywhere in the setup is
				// printed, and the download flag stays as it was.
				try {
				CloudUserControler userControler = new CloudUserControler(
						mContext);
				if (userControler.isLogin()) {
					if (CloudTools.getNetWorkState(mContext)==2) {
						// Logged in on state 2 is the only case in which this call itself sets the
						// download flag to true.
						isNeedDownLoad = true;
					} else if (CloudTools.getNetWorkState(mContext) == 1){
						// Prompt on state 1. Until a button is tapped, the current call returns
						// the download flag's previous value.
						final AlertDialog builder = new AlertDialog.Builder(
								mContext).create();
						builder.show();
						builder.getWindow().setContentView(
								R.layout.nsf_fragment_folder_rename);
						((TextView) builder
								.findViewById(R.id.nsf_fragment_folder_title))
								.setText("下载提示");
						((TextView) builder
								.findViewById(R.id.nsf_fragment_folder_msg))
								.setText("没有可用的WIFI网络，是否使用3G/GPRS网络继续下载？");
						((TextView) builder
								.findViewById(R.id.nsf_fragment_folder_msg))
								.setVisibility(TextView.VISIBLE);
						((TextView) builder
								.findViewById(R.id.nsf_fragment_folder_rename_name))
								.setVisibility(EditText.GONE);

						Button btnConfirm = (Button) builder
								.findViewById(R.id.nsf_fragment_folder_rename_ok);
						btnConfirm.setText(mContext
								.getString(R.string.folder_ok));
						btnConfirm
								.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										// Confirm allows mobile data for the next isDownLoadNow
										// call.
										isNeedDownLoad = true;
										builder.dismiss();
									}
								});
						Button btnCancle = (Button) builder
								.findViewById(R.id.nsf_fragment_folder_rename_cancle);
						btnCancle.setText(mContext
								.getString(R.string.folder_cancle));
						btnCancle
								.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										isNeedDownLoad = false;
										builder.dismiss();
									}
								});
					} else
					{
						// Cleared up front for the no-network case, matching the other two
						// methods.
						isNeedDownLoad = false;
						final AlertDialog builder = new AlertDialog.Builder(
								mContext).create();
						builder.show();
						builder.getWindow().setContentView(
								R.layout.nsf_fragment_folder_rename);
						((TextView) builder
								.findViewById(R.id.nsf_fragment_folder_title))
								.setText("暂时无可用网络，请检查网络连接！");
						((TextView) builder
								.findViewById(R.id.nsf_fragment_folder_title))
								.setVisibility(TextView.GONE);
						((TextView) builder
								.findViewById(R.id.nsf_fragment_folder_msg))
								.setText("当前无可用的网络，是否对网络进行设置？");
						((TextView) builder
								.findViewById(R.id.nsf_fragment_folder_msg))
								.setVisibility(TextView.VISIBLE);
						((TextView) builder
								.findViewById(R.id.nsf_fragment_folder_rename_name))
								.setVisibility(EditText.GONE);

						Button btnConfirm = (Button) builder
								.findViewById(R.id.nsf_fragment_folder_rename_ok);
						btnConfirm.setText(mContext
								.getString(R.string.folder_ok));
						btnConfirm
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent intent;
										// Parses the SDK string and picks the generic or the
										// explicit settings intent, as in the other no-network
										// dialogs.
										if (Integer.valueOf(Build.VERSION.SDK) > 10) {
											intent = new Intent(
													"android.settings.WIRELESS_SETTINGS");
										} else {
											intent = new Intent();
											ComponentName comp = new ComponentName(
													"com.android.settings",
													"com.android.settings.WirelessSettings");
											intent.setComponent(comp);
											intent.setAction("android.intent.action.VIEW");
										}
										mContext.startActivity(intent);
										builder.dismiss();

									}
								});
						Button btnCancle = (Button) builder
								.findViewById(R.id.nsf_fragment_folder_rename_cancle);
						btnCancle.setText(mContext
								.getString(R.string.folder_cancle));
						btnCancle
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// Dismissing before clearing gives the same result as the
										// reverse order, because both run together in one click
										// handler.
										builder.dismiss();
										isNeedDownLoad = false;
									}
								});

					}

				} else {
					// Logged-out path for downloads: the flag is cleared, so this call returns
					// false, and login is offered.
					isNeedDownLoad = false;
					final AlertDialog builder = new AlertDialog.Builder(
							mContext).create();
					builder.show();
					builder.getWindow().setContentView(
							R.layout.nsf_fragment_folder_rename);
					((TextView) builder
							.findViewById(R.id.nsf_fragment_folder_title))
							.setText("登录提示");
					((TextView) builder
							.findViewById(R.id.nsf_fragment_folder_msg))
							.setVisibility(TextView.VISIBLE);
					((TextView) builder
							.findViewById(R.id.nsf_fragment_folder_msg))
							.setText("为了更好的使用豆丁书房，建议您登录");
					((EditText) builder
							.findViewById(R.id.nsf_fragment_folder_rename_name))
							.setVisibility(EditText.GONE);

					Button btnConfirm = (Button) builder
							.findViewById(R.id.nsf_fragment_folder_rename_ok);
					btnConfirm.setText("登录");
					btnConfirm.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Closes the dialog, launches LoginActivity and applies the slide
							// animation right after startActivity.
							builder.dismiss();
							Intent intent = new Intent(mContext,
									LoginActivity.class);
							mContext.startActivity(intent);
							((Activity) mContext)
									.overridePendingTransition(
											R.anim.slide_left_in, R.anim.hold);

						}
					});
					Button btnCancle = (Button) builder
							.findViewById(R.id.nsf_fragment_folder_rename_cancle);
					btnCancle.setText(mContext
							.getString(R.string.folder_cancle));
					btnCancle.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							builder.dismiss();

						}
					});

				}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}

			}

		});

		// Returns the static download flag as it stands after the post, not a value from this
		// call's dialog.
		return isNeedDownLoad;
	}

	// 判断是否为邮箱地址
	public static boolean isEmail(String strEmail) {
		Pattern p = Pattern
				.compile("^([a-zA-Z0-9_\\-\\.\\+]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
		Matcher m = p.matcher(strEmail);
		return m.matches();
	}

	/**
	 * Accepts one or more ASCII letters, digits, underscores or hyphens: "ab_12-x" passes, while
	 * "" and "a b" fail.
	 */
	public static boolean isUsername(String Username) {
		Pattern p = Pattern.compile("^[A-Za-z0-9_-]+$");
		Matcher m = p.matcher(Username);
		return m.matches();
	}

	/**
	 * Uses the same rule as isUsername, so a password containing any other symbol, such as "pa$$",
	 * is rejected.
	 */
	public static boolean isPassword(String password) {
		Pattern p = Pattern.compile("^[A-Za-z0-9_-]+$");
		Matcher m = p.matcher(password);
		return m.matches();
	}

}
