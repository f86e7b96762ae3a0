/*
 * Shows a plain list of chapter titles passed in as the string-list extra catalogue_array.
 * onCreate binds the views, hides the right button and shows the progress bar. onResume reads the
 * extra, sets an ArrayAdapter over it that draws each title into the chapter_title text view of
 * the row layout, and hides the progress bar again.
 */
package com.pelvetor.bookshop.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvetor.bookshop.launch.ActivityTransition;
import com.pelvetor.docinreaderx3.R;

import java.util.ArrayList;

public class BookPublishCatalogueActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageButton backButton, rightButton;
	private TextView titleView;
	private ListView catalogueList;
	private ProgressBar progressBar;
	private ArrayList catalogueItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_publish_catalogue);
		backButton = (ImageButton) findViewById(R.id.back_btn);
		titleView = (TextView) findViewById(R.id.title_text);
		rightButton = (ImageButton) findViewById(R.id.right_btn);
		rightButton.setVisibility(View.GONE);
		catalogueList = (ListView) findViewById(R.id.publish_catalogue_list);
		progressBar = (ProgressBar) findViewById(R.id.loading_view);
		progressBar.setVisibility(View.VISIBLE);

		// Back is the only view given a listener; the hidden right button gets none.
		backButton.setOnClickListener(this);
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		titleView.setText("");
		// Read and rebound on every resume, so the list is rebuilt each time the screen returns to
		// the foreground; the titles come only from the launching intent.
		catalogueItems = getIntent().getStringArrayListExtra("catalogue_array");
		catalogueList.setAdapter(new ArrayAdapter(this, R.layout.book_publish_catalogue_list_item, R.id.chapter_title, catalogueItems));
		progressBar.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_btn: {
			ActivityTransition.finishSlideOut(this);
		}
			break;
		default:
			break;
		}
	}
}
