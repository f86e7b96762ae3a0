/*
 * Builds the app's modal dialogs and runs the phone and image-captcha verification flow. Each show
 * method creates an AlertDialog from a themed context, shows it, then replaces its content with an
 * inflated layout and wires the buttons either to dismiss or to a DialogButtonListener. In the
 * phone flow, the send button of showPhoneVerifyDialog opens showImageVerifyDialog, which loads a
 * captcha image. Submitting that captcha calls sendPhoneVerifyCode, which requests an SMS code
 * and, on success, starts the countdown on the first dialog's send button; that dialog's submit
 * then calls bindPhone off the UI thread. The countdown lives in static fields shared by all
 * dialogs, so only one runs at a time.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.text.InputType;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.R;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.reader.base.widget.PhoneEditText;

import java.util.Timer;
import java.util.TimerTask;

import app.account.UserAccountManager;
import app.cache.BookShelfHelper;
import app.bookstore.api.BookStoreApi;
import app.bookstore.api.Callback2;
import download2.DownloadListener.DownloadFailReason;
import app.image.BitmapCallback;
import app.model2.ChapterItem;
import app.share.DocinRemoteHelper;
import app.share.platform.QqShareTask;
import app.share.platform.SinaShareTask;
import app.share.platform.WeixinFriendsShareTask;
import app.share.platform.WeixinShareTask;
import executor.BackgroundExecutor;
import util.AppContext;
import util.ToastUtil;

public class VerifyDialogs {

    /**
     * Seconds left in the resend countdown, shared by every dialog. It is reset to 60 on each
     * start and left at -1 when a countdown finishes, because the final tick decrements after
     * cancelling.
     */
    public static int secondsLeft = 60;
    /**
     * The task that is ticking now. It is kept so that a new countdown can cancel it and so that
     * the task can cancel itself through getCountdownTask().
     */
    public static TimerTask timerTask;
    /**
     * Created on first use and reused after that; cancelling a TimerTask leaves the Timer able to
     * schedule new tasks.
     */
    public static Timer timer;

    /**
     * Disables the button and ticks once a second on the Timer thread, starting at once; each tick
     * moves to the UI thread before touching the button. Trace: tick 0 shows 60, tick 1 shows 59,
     * and so on until tick 59 shows 1. Tick 60 reads 0, re-enables the button with the resend
     * label and cancels the task, about 60 seconds after the call. With a null button the counter
     * still runs.
     */
    public static void startCountdown(final Button button) {
        if (button != null) {
            button.setEnabled(false);
        }
        // A countdown started from an earlier dialog stops here, so only one task ticks the
        // shared counter.
        if (timerTask != null) {
            timerTask.cancel();
        }
        timerTask = new TimerTask() {

            public void run() {
                AppContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getSecondsLeft() <= 0) {
                            if (button != null) {
                                button.setEnabled(true);
                                button.setText("重新发送");
                            }
                            getCountdownTask().cancel();
                        } else {
                            if (button != null) {
                                button.setText(getSecondsLeft() + "秒");
                            }
                        }
                        // Runs on every tick, including the final one, so the counter drops from
                        // 60 to 59 right after the first label.
                        decrementSeconds();
                    }
                });
            }
        };
        // Reset before scheduling, because the first tick runs with zero delay and must read 60.
        secondsLeft = 60;
        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * Requests a new captcha image from the API, passing the device id as the token parameter.
     * Both callbacks post to the UI thread before touching the ImageView, and a null view is
     * tolerated. The bitmap from onResult replaces the loading placeholder set in onStart.
     */
    public static void loadCaptcha(final ImageView captchaView) {
        DocinRemoteHelper.loadBitmapAsync(AppConfig2.API_URL + "servlet/getctime?from=sendmsg&token=" + DeviceIdHelper.getInstance().getDeviceId(), new BitmapCallback() {

            @Override
            public void onStart() {
                AppContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show("获取图文验证码失败");
                        if (captchaView != null) {
                            captchaView.setImageResource(R.drawable.captcha_loading);
                        }
                    }
                });
            }

            @Override
            public void onResult(final Bitmap bitmap) {
                AppContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (captchaView != null) {
                            captchaView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    /**
     * One-button notice with the close icon hidden; its button only dismisses. Returns null
     * without showing anything when the activity is null or finishing.
     */
    @SuppressLint("InflateParams")
    public static Dialog showInfoDialog(Activity activity, String title, String content, String ok) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.verify_alert_dialog));
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();
        // show() comes before setContentView because AlertDialog installs its own layout when
        // first shown, which would replace a view set earlier; every dialog here keeps this order.
        dialog.show();
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_common_alert, null);
        TextView titleTV = (TextView) view.findViewById(R.id.id_dialog_title);
        TextView contentTV = (TextView) view.findViewById(R.id.id_dialog_content);
        TextView okTV = (TextView) view.findViewById(R.id.tv_common_onebtndialog_ok_btn);
        ImageView close = (ImageView) view.findViewById(R.id.id_close);
        close.setVisibility(View.GONE);
        titleTV.setText(title);
        contentTV.setText(content);
        okTV.setText(ok);
        okTV.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        close.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        return dialog;
    }

    /**
     * Callbacks for the listener-driven dialogs. Each receives the dialog, because those buttons
     * do not dismiss it themselves, so the listener decides whether to close it.
     */
    public static interface DialogButtonListener {

        void onOKBtn(Dialog dialog);

        void onCancelBtn(Dialog dialog);
    }

    /**
     * Only the OK text is wired, to listener.onOKBtn, and onCancelBtn is never called here. The
     * dialog closes through onOKBtn or through cancel, since it is cancelable.
     */
    @SuppressLint("InflateParams")
    public static Dialog showConfirmDialog(final DialogButtonListener listener, final Activity activity, String title, String content, String content2, String ok) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.verify_alert_dialog));
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();
        dialog.show();
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_common_confirm, null);
        TextView titleTV = (TextView) view.findViewById(R.id.id_dialog_title);
        TextView contentTV = (TextView) view.findViewById(R.id.id_confirm_content);
        TextView content2TV = (TextView) view.findViewById(R.id.id_dialog_content2);
        TextView okTV = (TextView) view.findViewById(R.id.id_dialog_ok);
        titleTV.setText(title);
        contentTV.setText(content);
        content2TV.setText(content2);
        okTV.setText(ok);
        okTV.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onOKBtn(dialog);
            }
        });
        dialog.setContentView(view);
        return dialog;
    }

    /**
     * Used by the captcha dialog's submit button; passes every argument to sendPhoneVerifyCode
     * unchanged.
     */
    public static void sendVerifyCode(final Activity activity, final Dialog dialog, final String phone, final String captcha, final TextView errorView, final EditText etCaptcha, final ImageView imgCaptcha, final Button btnSend,
            final DownloadFailReason reason) {
        sendPhoneVerifyCode(activity, dialog, phone, captcha, errorView, etCaptcha, imgCaptcha, btnSend, reason);
    }

    /**
     * Shows the image-captcha layout and returns the live dialog, so callers can look up its
     * views. Touches outside the dialog do not close it, and tapping the input hides any earlier
     * error line.
     */
    @SuppressLint("InflateParams")
    public static Dialog showCaptchaDialog(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.verify_alert_dialog));
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        dialog.show();
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_image_captcha, null);
        final EditText etCaptcha = (EditText) view.findViewById(R.id.id_et_captcha);
        final TextView errorView = (TextView) view.findViewById(R.id.id_tv_error);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        // Clearing this flag lets the soft keyboard open for the EditText inside an AlertDialog.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        etCaptcha.setText("");
        etCaptcha.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                errorView.setVisibility(View.GONE);
            }
        });
        return dialog;
    }

    /**
     * Shows three lines of text with no buttons wired, so it can only be closed by cancelling it.
     */
    @SuppressLint("InflateParams")
    public static Dialog showThreeLineDialog(Activity activity, String line1, String line2, String line3) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.verify_alert_dialog));
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        dialog.show();
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_three_line, null);
        TextView line1TV = (TextView) view.findViewById(R.id.id_dialog_content1);
        TextView line2TV = (TextView) view.findViewById(R.id.id_dialog_line2);
        TextView line3TV = (TextView) view.findViewById(R.id.id_dialog_content3);
        line1TV.setText(line1);
        line2TV.setText(line2);
        line3TV.setText(line3);
        dialog.setContentView(view);
        return dialog;
    }

    /**
     * Offers four share targets. Each click builds its share task with the user address from a
     * fresh account sync, then dismisses the dialog.
     */
    public static Dialog showShareDialog(Activity activity, final String sharePrice) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.verify_alert_dialog));
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();
        dialog.show();
        View view = LayoutInflater.from(activity).inflate(R.layout.pop_share, null);
        View sinaShare = view.findViewById(R.id.id_iv_new_share_sina);
        View weixinShare = view.findViewById(R.id.id_iv_new_share_weixin);
        View cancel = view.findViewById(R.id.id_tv_new_share_cancel);
        View weixinFriendShare = view.findViewById(R.id.id_iv_new_share_weixin_friends);
        View qqShare = view.findViewById(R.id.id_iv_new_share_qq_friends);
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        weixinFriendShare.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                UserAccountManager userManager = new UserAccountManager(AppContext.getContext());
                // syncUserInfo() runs on every click. When it returns false the address falls back
                // to an empty string, and the share still goes ahead.
                String userAddress = userManager.syncUserInfo() ? userManager.userAddress : "";
                new WeixinFriendsShareTask(userAddress, sharePrice).share();
                dialog.dismiss();
            }
        });
        sinaShare.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                UserAccountManager userManager = new UserAccountManager(AppContext.getContext());
                String userAddress = userManager.syncUserInfo() ? userManager.userAddress : "";
                new SinaShareTask(userAddress, sharePrice).share();
                dialog.dismiss();
            }
        });
        weixinShare.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                UserAccountManager userManager = new UserAccountManager(AppContext.getContext());
                String userAddress = userManager.syncUserInfo() ? userManager.userAddress : "";
                new WeixinShareTask(userAddress, sharePrice).share();
                dialog.dismiss();
            }
        });
        qqShare.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                UserAccountManager userManager = new UserAccountManager(AppContext.getContext());
                String userAddress = userManager.syncUserInfo() ? userManager.userAddress : "";
                new QqShareTask(userAddress, sharePrice).share();
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        return dialog;
    }

    /**
     * Two-button dialog with the close icon hidden; both buttons go to the listener, which must
     * dismiss the dialog itself.
     */
    @SuppressLint("InflateParams")
    public static Dialog showOkCancelDialog(final DialogButtonListener listener, Activity activity, String title, String content, String ok, String cancel) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.verify_alert_dialog));
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();
        dialog.show();
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_common_ok_cancel, null);
        TextView titleTV = (TextView) view.findViewById(R.id.id_ok_cancel_title);
        TextView contentTV = (TextView) view.findViewById(R.id.id_ok_cancel_content);
        TextView okTV = (TextView) view.findViewById(R.id.id_ok_cancel_ok);
        TextView cancelTV = (TextView) view.findViewById(R.id.id_dialog_cancel);
        ImageView close = (ImageView) view.findViewById(R.id.id_ok_cancel_close);
        close.setVisibility(View.GONE);
        titleTV.setText(title);
        contentTV.setText(content);
        okTV.setText(ok);
        cancelTV.setText(cancel);
        okTV.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onOKBtn(dialog);
            }
        });
        cancelTV.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onCancelBtn(dialog);
            }
        });
        close.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        return dialog;
    }

    /**
     * Same as showOkCancelDialog except the close icon is visible; tapping it dismisses without
     * calling the listener.
     */
    public static Dialog showOkCancelDialogWithIcon(final DialogButtonListener listener, Activity activity, String title, String content, String ok, String cancel) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.verify_alert_dialog));
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();
        dialog.show();
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_common_ok_cancel, null);
        TextView titleTV = (TextView) view.findViewById(R.id.id_ok_cancel_title);
        TextView contentTV = (TextView) view.findViewById(R.id.id_ok_cancel_content);
        TextView okTV = (TextView) view.findViewById(R.id.id_ok_cancel_ok);
        TextView cancelTV = (TextView) view.findViewById(R.id.id_dialog_cancel);
        ImageView close = (ImageView) view.findViewById(R.id.id_ok_cancel_close);
        close.setVisibility(View.VISIBLE);
        titleTV.setText(title);
        contentTV.setText(content);
        okTV.setText(ok);
        cancelTV.setText(cancel);
        okTV.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onOKBtn(dialog);
            }
        });
        cancelTV.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onCancelBtn(dialog);
            }
        });
        close.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        return dialog;
    }

    /**
     * Reuses the ok/cancel layout and reveals its phone-verification block. The first button only
     * dismisses, the second submits the phone number and SMS code, and the send button opens the
     * image-captcha step that leads to the SMS request.
     */
    public static Dialog showPhoneVerifyDialog(final Activity activity, String title, String content, String ok, String cancel, final DownloadFailReason reason) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.verify_alert_dialog));
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();
        dialog.show();
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_common_ok_cancel, null);
        TextView titleTV = (TextView) view.findViewById(R.id.id_ok_cancel_title);
        TextView contentTV = (TextView) view.findViewById(R.id.id_ok_cancel_content);
        TextView okTV = (TextView) view.findViewById(R.id.id_ok_cancel_ok);
        TextView cancelTV = (TextView) view.findViewById(R.id.id_dialog_cancel);
        ImageView close = (ImageView) view.findViewById(R.id.id_ok_cancel_close);
        close.setVisibility(View.GONE);
        LinearLayout verifyLayout = (LinearLayout) view.findViewById(R.id.id_verify_phone_layout);
        verifyLayout.setVisibility(View.VISIBLE);
        final PhoneEditText phone = (PhoneEditText) view.findViewById(R.id.id_et_phone_num);
        final EditText codeEditText = (EditText) view.findViewById(R.id.id_et_code);
        final Button sendButton = (Button) view.findViewById(R.id.id_btn_send);
        titleTV.setText(title);
        contentTV.setText(content);
        okTV.setText(ok);
        cancelTV.setText(cancel);
        // Brings up a numeric keyboard for the SMS code; the parse below still rejects any
        // non-digits that get in.
        codeEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        okTV.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The second button submits the entered phone number and code
        cancelTV.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                final String phoneText = phone.getPhoneText();
                String codeText = codeEditText.getText().toString().trim();
                // Validation stops at the first failure: phone format first, then an empty code,
                // then a code that does not parse as a number.
                if (!AppUtils.validatePhoneNumber(phoneText, true)) {
                    return;
                }
                if (TextUtils.isEmpty(codeText)) {
                    ToastUtil.show("请输入验证码");
                    return;
                }
                int code;
                try {
                    // Example: "12a", or a code too long to fit in an int, throws here and shows
                    // the digits-only toast without calling the server.
                    code = Integer.parseInt(codeText);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    ToastUtil.show("验证码只能包含数字");
                    return;
                }
                final int finalCode = code;
                // bindPhone is a network call, so it runs on the background executor, and its
                // result is handled back on the UI thread.
                BackgroundExecutor.getInstance().execute(new Runnable() {

                    @Override
                    public void run() {
                        // 1 = bind phone, 2 = verify phone
                        int actionType = DownloadFailReason.NotBindPhone.equals(reason) ? 1 : DownloadFailReason.VerifyPhone.equals(reason) ? 2 : 1;
                        // A null result means the request failed; otherwise getIndex() carries the
                        // status code checked below.
                        final ChapterItem result = BookStoreApi.getInstance().bindPhone(phoneText, finalCode, actionType);
                        final int finalActionType = actionType;
                        AppContext.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // Status 0 dismisses and toasts success; 1 to 4 and 6 toast a
                                // specific error and keep the dialog open; 5 opens the phone error
                                // dialog. Any other value does nothing.
                                if (result == null) {
                                    if (finalActionType == 1) {
                                        ToastUtil.show("绑定失败");
                                    } else {
                                        ToastUtil.show("验证失败");
                                    }
                                } else {
                                    int code = result.getIndex();
                                    if (code == 0) {
                                        dialog.dismiss();
                                        if (finalActionType == 1) {
                                            ToastUtil.show("绑定成功");
                                        } else {
                                            ToastUtil.show("验证成功");
                                        }
                                        // After success, the book whose id is stored in the
                                        // application's bookDownloadLimitId is looked up on the
                                        // shelf and its download started again. A book that is not
                                        // on the shelf is skipped.
                                        BookMetaInfo bookInfo = BookShelfHelper.findBookByDocumentId(DocinApplication.getInstance().bookDownloadLimitId);
                                        if (bookInfo != null) {
                                            BookShelfHelper.downloadBook(bookInfo);
                                        }
                                    } else if (code == 1) {
                                        ToastUtil.show("手机号格式不正确");
                                    } else if (code == 2) {
                                        ToastUtil.show("验证码错误");
                                    } else if (code == 3) {
                                        ToastUtil.show("验证码已过期");
                                    } else if (code == 4) {
                                        ToastUtil.show("验证码输入次数过多，请明天再试！");
                                    } else if (code == 5) {
                                        // Passes 1 or 2, so showPhoneErrorDialog shows the
                                        // already-bound text when binding and the contact-support
                                        // text when verifying.
                                        showPhoneMessage(activity, finalActionType);
                                    } else if (code == 6) {
                                        ToastUtil.show("未知错误");
                                    }
                                }
                            }
                        });
                    }
                });
            }
        });
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // Reads the phone number at click time, so later edits to the field are used.
        sendButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                String phoneText = phone.getPhoneText();
                showImageVerifyDialog(activity, phoneText, sendButton, reason);
            }
        });
        return dialog;
    }

    /**
     * Title-only variant with two listener-driven buttons and no close icon.
     */
    public static Dialog showTwoButtonDialog(final DialogButtonListener listener, Activity activity, String title, String ok, String cancel) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.verify_alert_dialog));
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();
        dialog.show();
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_common_two_button, null);
        TextView titleTV = (TextView) view.findViewById(R.id.id_ok_cancel_title);
        TextView okTV = (TextView) view.findViewById(R.id.id_ok_cancel_ok);
        TextView cancelTV = (TextView) view.findViewById(R.id.id_dialog_cancel);
        titleTV.setText(title);
        okTV.setText(ok);
        cancelTV.setText(cancel);
        okTV.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onOKBtn(dialog);
            }
        });
        cancelTV.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onCancelBtn(dialog);
            }
        });
        dialog.setContentView(view);
        return dialog;
    }

    /**
     * Reloads the captcha; a caller that wants the loading placeholder shown sets it first.
     */
    public static void refreshCaptcha(ImageView captchaView) {
        loadCaptcha(captchaView);
    }

    /**
     * Unless the reason is VerifyImgCode, the phone must pass validation or nothing opens; with
     * VerifyImgCode the phone is not checked and may be empty. Also returns early when the captcha
     * dialog could not be shown.
     */
    public static void showImageVerifyDialog(final Activity activity, final String phone, final Button sendButton, final DownloadFailReason reason) {
        if (!DownloadFailReason.VerifyImgCode.equals(reason) && !AppUtils.validatePhoneNumber(phone, true)) {
            return;
        }
        AppUtils.hideKeyboard(activity);
        final Dialog captchaDialog = showCaptchaDialog(activity);
        if (captchaDialog == null) {
            return;
        }
        // Reveals the part of the captcha layout used by the phone flow.
        captchaDialog.findViewById(R.id.captcha_phone_bind_group).setVisibility(View.VISIBLE);
        final EditText etCaptcha = (EditText) captchaDialog.findViewById(R.id.id_et_captcha);
        final ImageView imgCaptcha = (ImageView) captchaDialog.findViewById(R.id.id_iv_captcha);
        final TextView errorView = (TextView) captchaDialog.findViewById(R.id.id_tv_error);
        TextView tipView = (TextView) captchaDialog.findViewById(R.id.id_tv_captcha_tip);
        Button sendButton2 = (Button) captchaDialog.findViewById(R.id.id_btn_captcha_ok);
        // The placeholder is set right after the async load starts; the bitmap arrives later on
        // the UI thread and replaces it.
        loadCaptcha(imgCaptcha);
        errorView.setVisibility(View.GONE);
        imgCaptcha.setImageResource(R.drawable.captcha_loading);
        imgCaptcha.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                errorView.setVisibility(View.GONE);
                imgCaptcha.setImageResource(R.drawable.captcha_loading);
                refreshCaptcha(imgCaptcha);
            }
        });
        sendButton2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                String captcha = etCaptcha.getText().toString().trim();
                if (TextUtils.isEmpty(captcha)) {
                    ToastUtil.show("请输入验证码");
                    return;
                }
                AppUtils.hideDialogKeyboard(activity, captchaDialog);
                // Passes the phone dialog's sendButton rather than this dialog's submit button, so
                // the countdown runs on the button the user pressed first.
                sendVerifyCode(activity, captchaDialog, phone, captcha, errorView, etCaptcha, imgCaptcha, sendButton, reason);
            }
        });
    }

    /**
     * The int is the reason value that showPhoneErrorDialog checks.
     */
    public static void showPhoneMessage(Activity activity, int notBindPhone) {
        showPhoneErrorDialog(activity, notBindPhone);
    }

    /**
     * Only reason 1 picks the already-registered text; any other value, such as 2 or -1, gets the
     * contact-support text. Nothing is shown when the activity is gone.
     */
    public static void showPhoneErrorDialog(Activity activity, int reason) {
        String content;
        if (reason == 1) {
            content = "此手机号已注册或已绑定示例账号，请选择新的手机号进行绑定。";
        } else {
            content = "此手机号异常，请您与客服联系。\n企业QQ：800000000";
        }
        Dialog infoDialog = showInfoDialog(activity, "温馨提示", content, "知道了");
        if (infoDialog == null) {
            return;
        }
        TextView contentView = (TextView) infoDialog.findViewById(R.id.id_dialog_content);
        contentView.setText(content);
    }

    /**
     * Maps the reason to a request type and asks the server to send an SMS code along with the
     * captcha the user typed; both results are handled on the UI thread.
     */
    public static void sendPhoneVerifyCode(final Activity activity, final Dialog dialog, String phone, String captcha, final TextView errorView, final EditText etCaptcha, final ImageView imgCaptcha, final Button btnSend,
            DownloadFailReason reason) {
        // 3 = bind phone, 4 = verify phone, 5 = image code only
        final int finalType;
        // Type 3 also covers any other reason, including null, because equals is called on the
        // constant.
        if (DownloadFailReason.NotBindPhone.equals(reason)) {
            finalType = 3;
        } else if (DownloadFailReason.VerifyPhone.equals(reason)) {
            finalType = 4;
        } else if (DownloadFailReason.VerifyImgCode.equals(reason)) {
            finalType = 5;
        } else {
            finalType = 3;
        }
        BookStoreApi.getInstance().requestPhoneVerificationCode(phone, captcha, finalType, new Callback2.CodeCallback() {

            @Override
            public void onCode(int arg0, String arg1, int arg2) {
                AppContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // Type 5 only checks the image code, so no SMS was sent and no countdown
                        // starts.
                        if (finalType == 5) {
                            ToastUtil.show("验证成功");
                        } else {
                            ToastUtil.show("验证码已发送，请查看手机");
                            restartCountdown(btnSend);
                        }
                    }
                });
            }

            @Override
            public void onError(final String error) {
                AppContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Default toast for the literal "error" reply, for code 0 and for any code
                        // without its own text.
                        String toast = "发送验证码失败";
                        int code = 0;
                        if ("error".equals(error)) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        } else {
                            // Any reply other than "error" is read as an integer status code.
                            code = Integer.parseInt(error);
                            if (code == 1) {
                                toast = "手机号格式不正确";
                            } else if (code == 2) {
                                toast = "该手机号已注册";
                            } else if (code == 3) {
                                toast = "短信发送过于频繁，请明天再试";
                            } else if (code == 4) {
                                toast = "未知错误";
                            } else if (code == 5) {
                                // Code 5 shows the support dialog, with reason -1, in place of a
                                // toast; the check further down suppresses the toast.
                                showPhoneMessage(activity, -1);
                            } else if (code == 6) {
                                // Code 6 keeps the captcha dialog open: the error line shows, the
                                // input is cleared and a new image loads so the user can try
                                // again.
                                toast = "图文验证码错误";
                                if (errorView != null) {
                                    errorView.setVisibility(View.VISIBLE);
                                    etCaptcha.setText("");
                                    refreshCaptcha(imgCaptcha);
                                }
                            } else if (code == 7) {
                                toast = "短信发送过于频繁，请稍后再试";
                            } else if (code == 8) {
                                toast = "该手机号已绑定";
                            }
                        }
                        // Example: reply "3" dismisses the captcha dialog and shows the
                        // too-frequent toast, while reply "6" leaves the dialog open.
                        if (code != 6) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                        if (code != 5 && !TextUtils.isEmpty(toast)) {
                            ToastUtil.show(toast);
                        }
                    }
                });
            }
        });
    }

    /**
     * Starts again from 60 even while a countdown is running, because startCountdown cancels the
     * earlier task.
     */
    public static void restartCountdown(Button sendButton) {
        startCountdown(sendButton);
    }

    public static int getSecondsLeft() {
        return secondsLeft;
    }

    /**
     * Post-decrement returns the value before the change: with secondsLeft at 60 it returns 60 and
     * leaves 59. The tick ignores the returned value.
     */
    public static int decrementSeconds() {
        return secondsLeft--;
    }

    /**
     * The tick calls this to cancel itself; it returns whichever task was stored last.
     */
    public static TimerTask getCountdownTask() {
        return timerTask;
    }
}
