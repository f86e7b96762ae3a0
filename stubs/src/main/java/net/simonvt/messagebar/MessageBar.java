// Replacement for MessageBar (net.simonvt.messagebar, not served by the registry): a bar at the bottom of the
// activity that shows a message with an action icon for a few seconds; messages shown meanwhile wait their turn.
package net.simonvt.messagebar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.LinkedList;

public class MessageBar {
    private static final long DURATION = 5000;

    private final LinearLayout container;
    private final TextView messageView;
    private final ImageView actionView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LinkedList<Message> queue = new LinkedList<Message>();
    private Message current;

    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            current = null;
            container.setVisibility(View.GONE);
            showNext();
        }
    };

    public MessageBar(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER_VERTICAL);
        container.setBackgroundColor(0xE0222222);
        int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
        container.setPadding(pad, pad, pad, pad);
        messageView = new TextView(activity);
        messageView.setTextColor(Color.WHITE);
        container.addView(messageView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        actionView = new ImageView(activity);
        container.addView(actionView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        container.setVisibility(View.GONE);
        content.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /**
     * The token is ignored and the action icon gets no click handler in this stub, unlike
     * MessageBar, whose action button hands the token to its message-click listener.
     */
    public void show(String message, String actionMessage, int actionIcon, Parcelable token) {
        final Message m = new Message(message, actionMessage, actionIcon);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            enqueue(m);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    enqueue(m);
                }
            });
        }
    }

    private void enqueue(Message m) {
        queue.add(m);
        if (current == null) {
            showNext();
        }
    }

    private void showNext() {
        current = queue.poll();
        if (current == null) {
            return;
        }
        messageView.setText(current.message);
        if (current.actionIcon != 0) {
            actionView.setImageResource(current.actionIcon);
            // The action text only becomes the icon's content description here, whereas MessageBar
            // shows it as the action button's text beside the icon.
            actionView.setContentDescription(current.actionMessage);
            actionView.setVisibility(View.VISIBLE);
        } else {
            actionView.setVisibility(View.GONE);
        }
        container.setVisibility(View.VISIBLE);
        container.bringToFront();
        handler.postDelayed(hide, DURATION);
    }

    private static final class Message {
        final String message;
        final String actionMessage;
        final int actionIcon;

        Message(String message, String actionMessage, int actionIcon) {
            this.message = message;
            this.actionMessage = actionMessage;
            this.actionIcon = actionIcon;
        }
    }
}
