/*
 * Drop-down menu that lists the given strings under an anchor view. The three-argument constructor
 * inflates the list and fills it. show then attaches the click handler, sizes and configures the
 * window, and opens it below the anchor. Handlers extend the inner MyPopWindowOnitemClick, which
 * forwards each click and then closes this window.
 */
package com.pelvetor.bookshop.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.pelvetor.zlibrary.ui.android.R;

/**
 * Popwindow中的自定义类
 * 
 */
public class MyPopWindow extends PopupWindow {
	private Context mContext;
	private ListView listView;
	private View parentContent;

	public MyPopWindow(Context context, String[] adapterStrArr, View parent) {
		super(context);
		mContext = context;
		// The inflated root must itself be a ListView, or this cast fails.
		listView = (ListView) LayoutInflater.from(context).inflate(
				R.layout.my_popwindow_list, null);
		parentContent = parent;

		initView(listView, adapterStrArr);
	}
	
	public MyPopWindow(Context context) {
		super(context);
	}

	private void initView(ListView listView, String[] adapterStrArr) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
				R.layout.my_popwindow_list_item, R.id.tv_list_item,
				adapterStrArr);
		listView.setAdapter(adapter);
	}

	public void show(MyPopWindowOnitemClick onItemClick) {

		listView.setOnItemClickListener(onItemClick);
		float scale = mContext.getResources().getDisplayMetrics().density;

		// Converts 100 dp to pixels; at density 2.0 the width is 200 px.
		setWidth((int) (100 * scale));
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setTouchable(true);
		setFocusable(true); // 设置焦点
		setBackgroundDrawable(new BitmapDrawable()); // 设置为空以支持返回
		// Together with the background set above, a touch outside the window closes it.
		setOutsideTouchable(true);
		setContentView(listView);
		showAsDropDown(parentContent);
	}

	/**
	 * The class is not static, so each handler needs an enclosing MyPopWindow instance, and
	 * dismiss closes that window.
	 */
	public abstract class MyPopWindowOnitemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// The callback runs before the window closes.
			onHeadItemClick(arg0, arg1, arg2, arg3);
			dismiss();
		}

		public abstract void onHeadItemClick(AdapterView<?> arg0, View arg1,
				int arg2, long arg3);

	}

}
