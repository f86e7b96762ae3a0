/*
 * Builds and places popup windows for an upload feature: a radio-button menu that turns each
 * choice into a numeric type and a localized title, and a single-line text bar submitted with the
 * keyboard's search action. A caller first builds a popup with showMenu or setUploadEditPop, which
 * store the inflated view and the PopupWindow in shared fields. It then calls showBelowAnchor or
 * showAboveAnchor, which add a dimming mask view to the anchor's root FrameLayout and show the
 * popup at a computed point. The dismiss listener installed at build time removes that mask, so
 * mask and popup go away together. Calling a show method before building does nothing, because
 * popupWindow is still null.
 */
package com.pelvetor.uploader;

import com.pelvetor.zlibrary.ui.android.R;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import inpututil.KeyboardUtils;

public class UploadPopupManager {

    /**
     * Static, so it is shared by every instance and starts at 0; only calcPopupPosition adds it as
     * vertical spacing.
     */
    public static int anchorGap;
    public boolean dismissible = true;
    public Activity activity;
    public View contentView;
    /**
     * Mask added by the most recent show call; the dismiss listener set at build time removes it
     * from its root view.
     */
    public View maskView;
    public PopupWindow popupWindow;

    public UploadPopupManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Index 0 is the width and index 1 is the height, in pixels, taken from the display metrics.
     */
    public static int[] getScreenSize(Context context) {
        int[] size = new int[2];
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        size[0] = dm.widthPixels;
        size[1] = dm.heightPixels;
        return size;
    }

    /**
     * Puts the popup below the anchor when it fits vertically and above it otherwise, left-aligned
     * with the anchor when it fits horizontally and right-aligned otherwise. Example: screen
     * 1080x1920, anchor at (900,100) sized 100x50, menu 300x200: the bottom is 150 and 150+200
     * fits, but 900+300 exceeds 1080, so x=1000-300=700 and y=150+anchorGap. popupWindow must
     * already be built.
     */
    public final Point calcPopupPosition(View anchor) {
        Point p = new Point();
        int[] location = new int[2];
        // These are window coordinates, while the fit tests below compare them against the full
        // display size.
        anchor.getLocationInWindow(location);

        int anchorLeft = location[0];
        int anchorTop = location[1];

        int anchorRight = anchorLeft + anchor.getWidth();
        int anchorBottom = anchorTop + anchor.getHeight();

        int menuWidth = popupWindow.getWidth();
        int menuHeight = popupWindow.getHeight();

        int[] screenSize = getScreenSize(this.activity);

        if (anchorBottom + menuHeight <= screenSize[1]) {
            if (anchorLeft + menuWidth <= screenSize[0]) {
                p.x = anchorLeft;
                p.y = anchorBottom + anchorGap;
            } else {
                p.x = anchorRight - menuWidth;
                p.y = anchorBottom + anchorGap;
            }
        } else {
            if (anchorLeft + menuWidth <= screenSize[0]) {
                p.x = anchorLeft;
                p.y = anchorTop - menuHeight - anchorGap;
            } else {
                p.x = anchorRight - menuWidth;
                p.y = anchorTop - menuHeight - anchorGap;
            }
        }
        return p;
    }

    /**
     * When centered, the popup's horizontal middle lines up with the anchor's middle and its top
     * sits at the anchor's bottom edge, with no gap. Example: anchor left 100, width 200, popup
     * width 100 gives x=100+100-50=150. Measured sizes are used, so the anchor must have been
     * measured.
     */
    public final Point calcAnchorPosition(View anchor, boolean center) {
        if (!center) {
            return calcPopupPosition(anchor);
        }
        Point p = new Point();
        int[] location = new int[2];
        anchor.getLocationInWindow(location);

        int anchorLeft = location[0];
        int anchorTop = location[1];

        int anchorWidth = anchor.getMeasuredWidth();
        int anchorHeight = anchor.getMeasuredHeight();

        p.x = anchorLeft + anchorWidth / 2 - popupWindow.getWidth() / 2;
        p.y = anchorTop + anchorHeight;
        return p;
    }

    /**
     * The result is truncated, not rounded: 50dp at density 2.75 is 137.5, which becomes 137.
     */
    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) ((float) dp * density);
    }

    /**
     * Does nothing when no popup has been built or it is not showing.
     */
    public final void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public static UploadPopupManager create(Activity activity) {
        return new UploadPopupManager(activity);
    }

    public void showMenu(final MenuItemListener listener) {

        // Each build replaces contentView and popupWindow, so a popup built earlier can no longer
        // be dismissed through this object.
        contentView = LayoutInflater.from(this.activity).inflate(R.layout.layout_upload_menu_content, null);
        popupWindow = new PopupWindow(this.contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.update();
        popupWindow.setFocusable(true);
        // With focus and outside touch enabled, plus the background set below, a tap outside
        // closes the popup and runs the dismiss listener.
        popupWindow.setOutsideTouchable(true);

        RadioGroup radioGroup = contentView.findViewById(R.id.radioGroup);

        ColorDrawable colorDrawable = new ColorDrawable(0x55000000);
        popupWindow.setBackgroundDrawable(colorDrawable);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The mask was added to the anchor's root view, so its own root view is that same
                // FrameLayout.
                if (maskView != null) {
                    FrameLayout fl = (FrameLayout) maskView.getRootView();
                    fl.removeView(maskView);
                }
            }
        });


        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int menuType;
                String menuTitle;
                // Button 1 maps to type 2 (local file), button 2 to 1 (network URL), button 3 to 4
                // and button 4 to 3. Any other id falls back to type 1 with an empty title.
                switch (checkedId) {
                    case R.id.radioButton1:
                        menuType = 2;
                        menuTitle = activity.getString(R.string.uploader_from_local_file);
                        break;
                    case R.id.radioButton2:
                        menuType = 1;
                        menuTitle = activity.getString(R.string.uploader_from_network_url);
                        break;
                    case R.id.radioButton3:
                        menuType = 4;
                        menuTitle = activity.getString(R.string.uploader_from_aliyun_cloud_drive);
                        break;
                    case R.id.radioButton4:
                        menuType = 3;
                        menuTitle = activity.getString(R.string.uploader_from_qiniu_cloud_storage);
                        break;
                    default:
                        menuType = 1;
                        menuTitle = "";
                        break;
                }
                // The popup is dismissed before the listener is called.
                dismiss();
                listener.onMenuSelected(menuType, menuTitle);
            }
        });
    }

    public void setUploadEditPop(final UploadEditListener listener) {
        contentView = LayoutInflater.from(this.activity).inflate(R.layout.layout_upload_menu_content_edit_text, null);
        // A fixed 50dp-high bar that spans the full width.
        popupWindow = new PopupWindow(this.contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(activity, 50));
        popupWindow.update();
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        // Fully transparent, so only the mask view dims the screen behind this bar.
        ColorDrawable colorDrawable = new ColorDrawable(0x00000000);
        popupWindow.setBackgroundDrawable(colorDrawable);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (maskView != null) {
                    FrameLayout fl = (FrameLayout) maskView.getRootView();
                    fl.removeView(maskView);
                    // onDismiss is only reported when a mask exists, meaning the bar was shown
                    // through a show method.
                    if (listener != null) {
                        listener.onDismiss();
                    }
                }
            }
        });

        TextView cancelBtn = contentView.findViewById(R.id.cancelBtn);
        final EditText editText = contentView.findViewById(R.id.editText);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the search action submits. Blank or whitespace-only text returns false, so
                // the event is not consumed. With a null listener the keyboard is hidden, but the
                // bar stays open and the event is still consumed.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    String message = editText.getText().toString().trim();
                    if (!TextUtils.isEmpty(message)) {
                        KeyboardUtils.hideSoftInput(editText);
                        if (listener != null) {
                            dismiss();
                            listener.onTextSubmit(message);
                        }
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * The mask covers everything from the popup's top down to the bottom of the root. Example:
     * root height 2000 and pos.y 300 give a mask 1700 high with a top margin of 300.
     */
    public void showBelowAnchor(final View anchorView) {
        if (popupWindow != null) {
            Point pos = calcAnchorPosition(anchorView, true);

            // The anchor's root view must be a FrameLayout, or this cast throws.
            FrameLayout fl = (FrameLayout) anchorView.getRootView();
            maskView = new View(activity);
            maskView.setBackgroundColor(0x55000000);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    fl.getMeasuredHeight() - pos.y);
            params.leftMargin = 0;
            params.topMargin = pos.y;
            fl.addView(maskView, params);
            popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, pos.x, pos.y);
        }
    }

    /**
     * Lifts the centered position by the anchor's height, so the popup's top lines up with the
     * anchor's top and covers the anchor. Example: anchor top 400, height 100, pos.y 500: the
     * popup and mask both start at y=400.
     */
    public void showAboveAnchor(final View anchorView, final boolean dismissAfterKeyboard) {
        if (popupWindow != null) {
            Point pos = calcAnchorPosition(anchorView, true);
            int anchorHeight = anchorView.getMeasuredHeight();

            FrameLayout fl = (FrameLayout) anchorView.getRootView();
            maskView = new View(activity);
            maskView.setBackgroundColor(0x55000000);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    fl.getMeasuredHeight() - pos.y + anchorHeight);
            params.leftMargin = 0;
            params.topMargin = pos.y - anchorHeight;

            fl.addView(maskView, params);
            popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, pos.x, pos.y - anchorHeight);

        }
    }

    /**
     * Same effect as dismissPopup; the popup's dismiss listener then removes the mask.
     */
    public void dismiss() {
        dismissPopup();
    }

    public interface MenuItemListener {
        void onMenuSelected(int type, String title);
    }

    public interface UploadEditListener {
        void onTextSubmit(String title);

        void onDismiss();
    }
}
