/*
 * Shows a fixed list of chapter titles that the launching intent passes as a string list under
 * CATALOGUE_ARRAY, with nothing fetched. initView hides the list behind a progress bar. onResume
 * binds the titles and swaps the list back into view.
 */
package com.pelvetor.bookshop.activity;

import com.pelvetor.zlibrary.ui.android.R;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import app.common.util.ActivityTransition;

import util.ActivityStyler;

public class BookCataloguePublishActivity extends BookshopBaseActivity
		implements View.OnClickListener {

	/**
	 * Extra key whose value must be an ArrayList of strings.
	 */
	public static final String CATALOGUE_ARRAY = "catalogue_array";
	private TextView title;
	private ImageView rightButton;
	private ImageView leftButton;
	private ListView lvCatalogue;
	private ArrayList<String> catalogueList;
	private ProgressBar progress;

	// 初始化view
	@Override
	public void initView() {
		ActivityStyler.setupWindow(this);
		ActivityStyler.setupTitleBar(this);

		leftButton = (ImageView) findViewById(R.id.topbar_left_bt);
		title = (TextView) findViewById(R.id.topbar_title_tv);

		rightButton = (ImageView) findViewById(R.id.topbar_right_bt);
		rightButton.setVisibility(View.GONE);

		lvCatalogue = (ListView) findViewById(R.id.lv_book_catalogue_publish);

		progress = (ProgressBar) findViewById(R.id.pb_publish_book);
		progress.setVisibility(View.VISIBLE);
		lvCatalogue.setVisibility(View.INVISIBLE);

		leftButton.setOnClickListener(this);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_catalogue_publish;
	}

	@Override
	public void onClick(View v) {
		// Compared by view id; only the back button is wired to this listener.
		if (v.getId() == R.id.topbar_left_bt) {
			ActivityTransition.finishActivity(this);
		} 
	}

	// 初始化数据
	@Override
	public void onResume() {
		super.onResume();
		title.setText("目录");
		
		// Re-read and re-bound on every resume, so each resume rebuilds the adapter from the same
		// intent.
		catalogueList = getIntent().getStringArrayListExtra(CATALOGUE_ARRAY);
		lvCatalogue.setAdapter(new ArrayAdapter<String>(this, R.layout.catalogue_on_sale_item, R.id.tv_catalogue_item_on_sale, catalogueList));
		progress.setVisibility(View.INVISIBLE);
		lvCatalogue.setVisibility(View.VISIBLE);
	}

}
