/*
 * Shows a search box over a transparent backdrop, fetches keyword suggestions from BookStoreApi as
 * the user types, and passes the chosen keyword to ThirdSearchResultListActivity. Each text change
 * bumps requestSeq and starts a suggestion request. The network callback fills a Message that the
 * handler applies on the activity's looper, dropping any reply that does not carry the latest
 * sequence. Picking a suggestion or pressing search/Enter hides the keyboard, starts the result
 * page with a slide-in transition and finishes this activity; the left button or a tap on the
 * transparent area just finishes it.
 */
package com.pelvetor.bookshop.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.pelvetor.bookshop.launch.ActivityTransition;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.network.BookStoreApi;
import com.pelvetor.network.NetCallback;
import com.pelvetor.zlibrary.ui.android.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 第三方的快速搜索页面
 * 
 */
public class ThirdQuickSearchActivity extends Activity implements View.OnClickListener,
        OnItemClickListener {

    private LinearLayout leftButton; // 左边的按钮
    private AutoCompleteTextView searchContent; // 搜索内容
    private ImageView ivDeleteContent; // 删除输入框内容
    private View transparentArea; // 透明区域
    private BookStoreApi netWorker; // 获取服务器数据

    /**
     * Replaced by the latest suggestion response and null until the first one arrives; it must
     * stay the list the current adapter wraps.
     */
    private ArrayList<String> relativeKeywords;

    /**
     * Counter of suggestion requests, raised once per text change. A SUCCESS message is applied
     * only when its arg1 equals the current value, so a late reply for "ab" (seq 1) arriving after
     * the one for "abc" (seq 2) is discarded.
     */
    private int requestSeq;

    private ArrayAdapter<String> relativeAdapter;
    private InputMethodManager inputManager; // 软键盘服务

    private Intent intent; // 意图

    /**
     * Message codes for the handler; they only need to differ from each other.
     */
    private final int SUCCESS = 1;
    private final int ERROR = 2;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SUCCESS:
                // A stale reply is skipped, so the dropdown follows the newest text rather than
                // the slowest request.
                if (msg.arg1 != requestSeq) {
                    break;
                }
                relativeKeywords = (ArrayList<String>) msg.obj;
                // A new adapter is built around the received list, so relativeKeywords and the
                // adapter are always replaced together.
                relativeAdapter = new ArrayAdapter<String>(ThirdQuickSearchActivity.this,
                        R.layout.bs_item_search_relative_search_list, R.id.tv_relative_item,
                        relativeKeywords);

                searchContent.setAdapter(relativeAdapter);
                relativeAdapter.notifyDataSetChanged();
                break;

            // Failures change nothing, so any earlier suggestions stay in the dropdown.
            case ERROR:
                break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_quick_search);

        // 控件相关
        prepareForUi();

        // Network client shared through the application instance; every suggestion request goes
        // through it.
        netWorker = DocinApplication.getInstance().bsNetWoker;

        inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

        searchContent.addTextChangedListener(new KeywordWatcher());
        searchContent.setOnEditorActionListener(new SearchActionListener());

        // The dropdown opens only from two typed characters on, but KeywordWatcher still sends a
        // request for shorter text.
        searchContent.setThreshold(2); // 只显示2个字以后的联想词

        // 进入页面时弹出软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // Registered with the application here and removed in onDestroy, so the two calls must
        // stay paired.
        DocinApplication.getInstance().addActivity(this);
    }

    // 活动布局
    private void prepareForUi() {
        leftButton = (LinearLayout) findViewById(R.id.ll_left_button);
        searchContent = (AutoCompleteTextView) this.findViewById(R.id.autotv_search);
        ivDeleteContent = (ImageView) this.findViewById(R.id.iv_delete_content);
        transparentArea = findViewById(R.id.transparent_area);

        // Starts hidden; KeywordWatcher shows it once the box holds text.
        ivDeleteContent.setVisibility(View.INVISIBLE); // 输入文字时，显示此按钮

        // 设置监听
        leftButton.setOnClickListener(this);
        ivDeleteContent.setOnClickListener(this);
        searchContent.setOnItemClickListener(this);
        transparentArea.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VdsAgent.onItemClick(this, parent, view, position, id);
        // 先隐藏掉输入法
        if (inputManager.isActive() && getCurrentFocus() != null) {
            // The window token comes from the focused view, which is why both the active check and
            // the null focus check come first.
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }

        intent = new Intent(this, ThirdSearchResultListActivity.class);
        // The clicked suggestion becomes the keyword extra that the result page reads in
        // prepareForData and searches at once.
        intent.putExtra(ThirdSearchResultListActivity.SEARCH_KEYWORD, (String) parent.getItemAtPosition(position));
        ActivityTransition.startSlideIn(intent, this);
        // Finishing removes this page from the back stack, so returning from the results does not
        // land here.
        finish();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
        case R.id.ll_left_button: // 左边的按钮
            this.finish();
            break;

        case R.id.iv_delete_content: // 删除搜索框内容
            // Clearing the text fires KeywordWatcher, which hides this icon again and sends a
            // request for the empty string.
            searchContent.setText("");
            break;

        case R.id.transparent_area:// 透明的页面
            this.finish();
            break;

        default:
            break;
        }
    }

    @Override
    protected void onDestroy() {
        DocinApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /**
     * 关键字联想监听类
     * 
     */
    private class KeywordWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s.toString())) {
                ivDeleteContent.setVisibility(View.INVISIBLE);
            } else {
                ivDeleteContent.setVisibility(View.VISIBLE);
            }

            // The message is taken now but filled and sent only inside the callback, so each
            // request owns exactly one message.
            final Message message = handler.obtainMessage();
            // The incremented value is captured for this request; later edits raise requestSeq
            // further and make this reply stale.
            final int seq = ++requestSeq;

            netWorker.searchSource(new NetCallback.StringListErrCallback() {

                @Override
                public void onData(ArrayList<String> keywords) {
                    // Carried in the message, so handleMessage builds the adapter from this
                    // response's list.
                    message.obj = keywords;
                    message.arg1 = seq;
                    message.what = SUCCESS;
                    handler.sendMessage(message);
                }

                @Override
                public void onError(String code) {
                    // Error replies carry no sequence, and the handler ignores ERROR anyway.
                    message.what = ERROR;
                    message.obj = code;
                    handler.sendMessage(message);
                }
            }, "relativekeywords", "1",
                    searchContent.getText().toString().trim());
        }
    }

    /**
     * 搜索事件监听类
     * 
     */
    private class SearchActionListener implements OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView arg0, int action, KeyEvent arg2) {
            // Accepts both the keyboard's search action and a hardware Enter key.
            if (action == EditorInfo.IME_ACTION_SEARCH || arg2 != null
                    && arg2.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                // For Enter, only the ACTION_DOWN event searches; other actions are consumed, so
                // one key press cannot start two searches.
                if (arg2 != null && arg2.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }
                searchContent.dismissDropDown();

                // Whitespace alone counts as empty because the text is trimmed first.
                if (TextUtils.isEmpty(searchContent.getText().toString().trim())) { // 无效值
                    Toast toast = Toast.makeText(ThirdQuickSearchActivity.this, "请输入搜索内容",
                            Toast.LENGTH_SHORT);
                    // makeText returns a Toast, so the instanceof test holds and the toast is
                    // shown through VdsAgent.showToast.
                    if (!(toast instanceof Toast)) {
                        toast.show();
                    } else {
                        VdsAgent.showToast(toast);
                    }
                } else { // 正确则隐藏软键盘，然后跳转
                    // 先隐藏掉输入法
                    if (inputManager.isActive() && getCurrentFocus() != null) {
                        inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }

                    intent = new Intent(ThirdQuickSearchActivity.this,
                            ThirdSearchResultListActivity.class);
                    intent.putExtra(ThirdSearchResultListActivity.SEARCH_KEYWORD,
                            searchContent.getText().toString().trim());
                    ActivityTransition.startSlideIn(intent, ThirdQuickSearchActivity.this);
                    finish();
                }
                return true;
            }

            // Returning false leaves every other editor action to the default handling.
            return false;
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Umeng page and duration tracking, paired with the calls in onPause.
        MobclickAgent.onPageStart("ThirdQuickSearchActivity"); // 统计页面
        MobclickAgent.onResume(this);                          // 统计时长
    }
    
    @Override
    public void onPause() {   
        super.onPause();
        MobclickAgent.onPageEnd("ThirdQuickSearchActivity"); 
        MobclickAgent.onPause(this);
    }
}
