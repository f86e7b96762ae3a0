/*
 * Shows a plain list of catalogue entries passed in the starting Intent under CATALOGUE_ARRAY.
 * onCreate binds the views and shows the progress bar; onResume sets the header, builds an
 * ArrayAdapter over the strings and hides the progress again. The left button finishes the screen
 * through ActivityTools.
 */
package com.pelvetor.bookshop.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvetor.bookshop.BookshopBaseActivity;
import com.pelvetor.bookshop.commtools.ActivityTools;
import com.pelvetor.zlibrary.ui.android.R;

import java.util.ArrayList;

public class BookCatalogueActivity extends BookshopBaseActivity implements View.OnClickListener {
	private ProgressBar progress;
	private ImageView leftButton;
	private TextView title;
	private ImageView rightButton;
	private ListView lvCatalogue;
	private ArrayList<String> catalogueList;
	/**
	 * Intent extra key under which callers put an ArrayList of strings, one per catalogue row.
	 */
	public static final String CATALOGUE_ARRAY = "catalogue_array";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_catalogue);
		progress = (ProgressBar) findViewById(R.id.progress);
		leftButton = (ImageView) findViewById(R.id.iv_leftButton);
		title = (TextView) findViewById(R.id.tv_title);
		rightButton = (ImageView) findViewById(R.id.iv_rightButton);
		lvCatalogue = (ListView) findViewById(R.id.lv_catalogue);
		progress.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		title.setText("目录");
		title.setTextColor(getResources().getColor(R.color.bookshop_black));
		// GONE removes the right button from the header layout entirely.
		rightButton.setVisibility(View.GONE);
		leftButton.setOnClickListener(this);
		// Read again on every resume, so the adapter is rebuilt from the same Intent each time the
		// screen returns to the foreground.
		catalogueList = getIntent().getStringArrayListExtra(CATALOGUE_ARRAY);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.bookshop_catalogue_list_item,R.id.tv_catalogue_item, catalogueList);
		lvCatalogue.setAdapter(adapter);
		progress.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_leftButton:
			ActivityTools.finishCustomActivity(this);
			break;

		default:
			break;
		}
	}
}
