/*
 * Lets the user enter a name and address for an OPDS book source, then checks the address by
 * downloading it in a background task and parsing the response as an OPDS feed. Only a parsed feed
 * is accepted. It then either appends a new BookSource to the application's diySources or, when
 * started with the isUpdate extra, edits application.booksource in place. On start, the existing
 * custom sources are fetched asynchronously and stored in mDiyBookSources. They are then handed
 * through the handler to the URL field as dropdown suggestions and used to copy a logo onto the
 * saved source.
 */
package com.pelvetor.booksource.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.R;
import com.pelvetor.reader.base.base.BaseToolbarActivity;
import com.pelvetor.reader.base.base.dialog.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import app.bookstore.api.BookStoreApi;
import app.bookstore.api.Callback2;
import task.BackgroundTask;
import http.UrlConnections;
import app.util.IoUtils;
import app.model2.BookSource;
import opds.feed.Feed;
import opds.feed.OpdsParser;
import util.ToastUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * 添加自定义Opds书源
 *
 */
public class AddOpdsActivity extends BaseToolbarActivity implements View.OnClickListener,
        DialogInterface.OnCancelListener {

    private CustomEditView et_diybooksources_name;
    private CustomEditView et_diybooksources_url;
    private Button bt_diybooksources_cancel;
    private Button bt_diybooksources_addsuccess;
    private ListView popListView;


    /**
     * Fetches the existing custom source list in fillData.
     */
    private BookStoreApi worker;// 工作者

    private DocinApplication application;

    // popwindow对象
    private PopupWindow mPopWindow;
    // 历史url列表
    private List<String> urlList;
    // 自定义书源update标识
    private boolean isUpdate = false;
    // 用来更新的opds数据源
    private BookSource updateBS;

    /**
     * 获取自定义数据源
     */
    private ArrayList<BookSource> mDiyBookSources;

    /**
     * Message codes posted to handler by the fillData callbacks.
     */
    public static final int FINISH_DIY = 10;
    public static final int ERROR = 5;

    @Override
    public void initContentViews() {
        application = DocinApplication.getInstance();
        worker = BookStoreApi.getInstance();

        // findView must run before setupView, which uses the views it looks up.
        findView();
        setupView();

        // The dialog must exist before any check starts, because onPreExecute shows it without a
        // null check.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, "正在加载...");
        }
        fillData();
    }

    /**
     * 查找控件
     */
    private void findView() {
        et_diybooksources_name = findViewById(R.id.et_diybooksources_name);
        et_diybooksources_url = findViewById(R.id.et_diybooksources_url);
        bt_diybooksources_cancel = findViewById(R.id.bt_diybooksources_cancel);
        bt_diybooksources_addsuccess = findViewById(R.id.bt_diybooksources_addsuccess);
    }

    /**
     * 设置界面
     */
    private void setupView() {
        et_diybooksources_name.setHint("请输入opds书源名称");
        et_diybooksources_url.setHint("请输入opds书源网址（\"http://\"）");
        // Prefilled scheme; in update mode it is overwritten by the stored address.
        et_diybooksources_url.setText("http://");

        bt_diybooksources_cancel.setOnClickListener(this);
        bt_diybooksources_addsuccess.setOnClickListener(this);
        // When isUpdate is true, updateBS is the shared application.booksource object itself, so a
        // successful check edits it directly; if it is null the fields keep their defaults.
        isUpdate = getIntent().getBooleanExtra("isUpdate", false);
        if (isUpdate) {
            updateBS = application.booksource;
            if (updateBS != null) {
                et_diybooksources_name.setText(updateBS.name);
                et_diybooksources_url.setText(updateBS.source_url);
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_diybooksources_cancel:
                finish();
                overridePendingTransition(R.anim.activity_diy_bookcity_enter,
                        R.anim.activity_diy_bookcity_exit);

                break;
            case R.id.bt_diybooksources_addsuccess:
                // The keyboard is hidden before validation so that a toast or the loading dialog
                // is not covered.
                hideInputMethodKeyBoard();

                final String name = et_diybooksources_name.getText().toString().trim();
                final String url = et_diybooksources_url.getText().toString().trim();

                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(url)) {
                    ToastUtil.show("opds书源名称、网址不能为空");
                    return;
                }

                tryToParseOpds(url, name);

                break;

            default:
                break;
        }
    }

    /**
     * 隐藏软件盘
     */
    private void hideInputMethodKeyBoard() {
        // peekDecorView returns null before the window content exists, and the token is null until
        // the view is attached, so both are checked.
        View view = getWindow().peekDecorView();
        if (view != null && view.getWindowToken() != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** --------下拉框使用到的属性 start-------- **/
    private AdapterView.OnItemClickListener listClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row's ViewHolder, attached as a tag in getView, gives the URL text to copy into
            // the address field.
            ViewHolder holder = (ViewHolder) view.getTag();// 获取布局
            et_diybooksources_url.setText(holder.textView.getText().toString());
            mPopWindow.dismiss();
        }
    };

    private void initPopWindow() {
        // 一个自定义的布局，作为显示的内容
        View contentView = LayoutInflater.from(this).inflate(R.layout.popwindow_show_url, null);
        mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // A background drawable is set so that, together with outside touchability, a touch
        // outside the popup can dismiss it.
        mPopWindow.setBackgroundDrawable(new BitmapDrawable(getResources()));
        mPopWindow.setTouchable(true);
        mPopWindow.setOutsideTouchable(true);

        // popListView
        popListView = (ListView) contentView.findViewById(R.id.lv_popwindow_show);

        // The popup's list shows the entries of urlList.
        UrlListAdapter adapter = new UrlListAdapter(AddOpdsActivity.this, urlList);
        popListView.setAdapter(adapter);
        popListView.setOnItemClickListener(listClickListener);

    }

    public class UrlListAdapter extends BaseAdapter {

        public LayoutInflater inflater;
        public List<String> urls;

        public UrlListAdapter(Context context, List<String> urls) {
            inflater = LayoutInflater.from(context);
            this.urls = urls;
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public Object getItem(int position) {
            return urls.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row is inflated and tagged with its holder only when there is no recycled
            // view; otherwise the recycled row's holder is reused.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_show_opds_url, null);
                holder = new ViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.tv_adapter_show_url);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.textView.setText(urls.get(position));
            return convertView;
        }

    }

    public static class ViewHolder {
        public TextView textView;
    }

    /**
     * 填充历史url
     */
    private void initUrlData() {
        // Builds the suggestions in the same order as mDiyBookSources; an empty list gives an
        // empty adapter, and a null list leaves the field without suggestions.
        if (mDiyBookSources != null) {
            int size = mDiyBookSources.size();
            String[] urls = new String[size];
            for (int i = 0; i < size; i++) {
                urls[i] = mDiyBookSources.get(i).getSource_url();
            }
            ArrayAdapter<String> aa = new ArrayAdapter<String>(this, R.layout.opds_diy_dropdown_item,
                    urls);
            et_diybooksources_url.setCustomAdapter(aa);
        }
    }



    @Override
    public void onPause() {
        super.onPause();
        // Paired with onPageStart in onResume so analytics measures the visible time of this page.
        MobclickAgent.onPageEnd("书城—添加第三方书源");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("书城—添加第三方书源");
    }

    @Override
    public void onBackPressed() {
        // The custom exit animation is applied before the base class handles the back press.
        finish();
        overridePendingTransition(R.anim.activity_diy_bookcity_enter,
                R.anim.activity_diy_bookcity_exit);
        super.onBackPressed();
    }

    /**
     * Holds the running address check; only one is kept, and a new check cancels the previous one.
     */
    public BackgroundTask<String, Void, Feed> task = null;
    private LoadingDialog loadingDialog = null;

    private void tryToParseOpds(final String url, final String name) {
        // 开启任务 解析该opds地址的有效性
        if (task != null) {
            // cancel(true) also asks for the running download thread to be interrupted.
            if (!task.isCancelled()) {
                task.cancel(true);
            }
        }

        task = new BackgroundTask<String, Void, Feed>() {

            @Override
            public void onCancelled() {
                super.onCancelled();
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                loadingDialog.show();
                // The dialog can be closed with Back but not by touching outside it.
                loadingDialog.setCancelable(true);
                loadingDialog.setCanceledOnTouchOutside(false);
            }

            @Override
            public Feed doInBackground(String... params) {
                HttpURLConnection conn = null;
                InputStream in = null;

                try {
                    // The single parameter is the URL passed to execute.
                    final String u = params[0];
                    conn = UrlConnections.openConnection(u);
                    conn.setRequestProperty("User-agent", "android app openreader 1.0");
                    conn.connect();

                    final OpdsParser parser = new OpdsParser();
                    in = conn.getInputStream();

                    // The URL is passed along with the stream so the parser has the feed's base
                    // address.
                    return parser.parse(in, u);

                } catch (Exception ex) {
                    // Any network or parse failure ends in a null result, which onPostExecute
                    // reports as a wrong address.
                    ex.printStackTrace();
                } finally {
                    // Runs after a successful return as well, so the stream and connection are
                    // released in every case.
                    IoUtils.closeQuietly(in);
                    UrlConnections.disconnect(conn);
                }
                return null;
            }

            @Override
            public void onPostExecute(Feed feed) {
                super.onPostExecute(feed);
                // The dialog is dismissed before the cancel check so it never stays on screen.
                loadingDialog.dismiss();
                if (isCancelled()) return;

                if (feed != null) {
                    // A new source is appended without checking for an existing entry with the
                    // same address, so saving the same URL twice adds it twice.
                    if (!isUpdate) {
                        final BookSource bc = new BookSource();
                        bc.name = name;
                        bc.source_url = url;

                        setBookSourceLogoUrl(bc);
                        application.diySources.add(bc);
                    } else {
                        // Edits the shared object in place, so whatever holds
                        // application.booksource sees the new name and address.
                        updateBS.name = name;
                        updateBS.source_url = url;
                        setBookSourceLogoUrl(updateBS);
                    }
                    finish();
                    overridePendingTransition(R.anim.activity_diy_bookcity_enter,
                            R.anim.activity_diy_bookcity_exit);
                } else {
                    ToastUtil.show("请检查opds书源地址是否正确");
                }
                // Clearing the field lets the next tryToParseOpds skip cancelling a finished task.
                task = null;

            }
        };
        task.execute(url);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the loading dialog stops the pending check and leaves the screen.
        if (task != null) {
            task.cancel(true);
        }
        finish();
    }

    /**
     * 对自定义书源加上logo icon
     */
    public void setBookSourceLogoUrl(BookSource source) {
        // Linear scan over the fetched custom sources: each entry with an equal source_url
        // overwrites logo_icon, so the last match wins. For example, a fetched entry with URL X
        // and logo L gives the saved source with URL X the logo L. With no match, or before the
        // list has loaded, the logo is left unchanged.
        if (mDiyBookSources != null) {
            for (BookSource bookSource : mDiyBookSources) {
                if (bookSource.source_url.equals(source.source_url)) {
                    source.logo_icon = bookSource.logo_icon;
                }
            }
        }
    }

    /**
     * 拉取自定义书源数据
     */
    private void fillData() {
        worker.getCustomSourceList(new Callback2.RecordCallback() {

            @Override
            public void onRecords(ArrayList<BookSource> result) {
                // The list is stored before the message is sent, so initUrlData sees it; a null
                // result sends nothing and shows no error.
                if (null != result) {
                    mDiyBookSources = result;
                    Message msg = Message.obtain();
                    msg.what = FINISH_DIY;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onError(String message) {
                // Errors also go through the handler so that the toast is shown from the handler's
                // thread.
                Message msg = Message.obtain();
                msg.what = ERROR;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * 异步消息处理
     */
    public Handler handler = new Handler() {
        // Runs on the looper of the thread that built this activity, so view updates in
        // initUrlData happen there.
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case FINISH_DIY:// 获取自定义书源
                    // 加载自定义url
                    initUrlData();
                    break;
                case ERROR:
                    ToastUtil.show("获取数据失败");
                    break;
            }
        }
    };

    @Override
    public int getContentLayoutId() {
        // Layout inflated by BaseToolbarActivity for this screen.
        return R.layout.activity_add_opds;
    }

    @Override
    public String getToolbarTitle() {
        return "自定义书源";
    }
}
