/*
 * Builds a one-message list through SystemMsgAdapter inside a bare Robolectric activity and lays
 * it out at a fixed size. It then checks the first row's title, content and read-state icon. Last,
 * it checks that a click on the row reaches the adapter's item listener with position 0. The
 * listener writes into a one-element array because an anonymous class can only capture effectively
 * final locals.
 */
package com.pelvetor.newshelf.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pelvetor.docinreaderx3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.model3.UserMessage;

/** The system message list (a BaseQuickAdapter) shows each message and reports the row that is tapped. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OutsideSystemMsgListTest {

    @Test
    public void listShowsMessageAndReportsTappedRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UserMessage message = new UserMessage();
        message.title = "Welcome";
        message.content = "Your shelf is ready";
        // The time is given as a decimal string of the current epoch milliseconds.
        message.time = String.valueOf(System.currentTimeMillis());
        message.msgType = UserMessage.MSG_TYPE_TEXT;
        List<UserMessage> data = new ArrayList<>();
        data.add(message);

        SystemMsgAdapter adapter = new SystemMsgAdapter(R.layout.item_docin_system_msg_layout, data);
        // The -1 start value stays if the click never reaches the listener, so the final check
        // fails instead of passing by chance.
        final int[] tapped = {-1};
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter a, View view, int position) {
                tapped[0] = position;
            }
        });
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // The exact 480 by 800 measure and layout are needed because the RecyclerView creates and
        // binds its rows only during layout; without them getChildAt(0) has no row to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        View row = list.getChildAt(0);
        assertEquals("Welcome", ((TextView) row.findViewById(R.id.tv_system_msg_item_title)).getText().toString());
        assertEquals("Your shelf is ready",
                ((TextView) row.findViewById(R.id.tv_system_msg_item_content)).getText().toString());
        // The message's read state is left at its default, and for such a message the read-state
        // icon is expected to show.
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_system_msg_item_readstate).getVisibility());
        row.performClick();
        assertEquals(0, tapped[0]);
    }
}
