/*
 * Shows the detail page of one catalog entry and lets the user download it or navigate away. The
 * entry comes from the 'bookInfo' intent extra and is held in a static field, so a launch without
 * that extra reuses the previous entry. onCreate fills the texts, starts a background cover load
 * whose result comes back through the mainThread Handler, and wires the buttons. onResume relabels
 * the download button after checking the local file and the cached URL database. Both back paths
 * pop CatalogActivity's three history stacks together and then restart that activity.
 */
package com.pelvetor.catalog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvetor.catalog.network.CatalogBean;
import com.pelvetor.catalog.network.OPDSSAXPaser;
import com.pelvetor.reader.CacheURLSqlite;
import com.pelvetor.reader.SplashActivity;
import com.pelvetor.service.BookDownloaderServiceConnection;
import com.pelvetor.util.DocinCon;
import com.pelvetor.util.L;
import com.pelvetor.zlibrary.ui.android.R;
import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.util.HashMap;

public class CatalogBookInfoActivity extends Activity {
	/**
	 * Handler message codes. SET_IMG carries the loaded cover; SET_NO_COVER carries the
	 * placeholder and also reveals the title and type overlays.
	 */
	public static final int SET_IMG = 0x00;

	public static final int SET_NO_COVER = 0x01;

	static CatalogBean opEntry = new CatalogBean();
	private BookDownloaderServiceConnection Connection;
	/**
	 * Guards the on-screen back button so that repeated taps pop the history stacks only once.
	 */
	boolean backbtnHasClick = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (DocinCon.catchExceptionFlag) {
			MobclickAgent.onError(this);
		}
		setContentView(R.layout.opds_bookinfo);
		backbtnHasClick = false;
		if ((CatalogBean) this.getIntent().getSerializableExtra("bookInfo") != null)
			opEntry = (CatalogBean) this.getIntent().getSerializableExtra(
					"bookInfo");
		if (opEntry != null) {
			initText();
			initImg();
			setupButton();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if (opEntry != null) {
			// Expected download location is the books cache root, then the current catalog root,
			// then '<title>.<type>' with slashes in the title replaced. For example, title 'A/B'
			// and type 'epub' give '<root>/A=B.epub'.
			String localFilePath = SplashActivity.booksCachePath
					+ CatalogActivity.getCurrentOpenRoot() + "/"
					+ toFileName(opEntry.getTitle()) + "." + opEntry.getMiniType();
			File testFile = new File(localFilePath);
			CacheURLSqlite cacheURLSqlite = new CacheURLSqlite(
					getApplicationContext());
			// A download is offered only when the file is absent and the URL is not recorded in
			// the cache database. The database is closed right after the lookup.
			boolean canDownLoad = !testFile.exists()
					&& !cacheURLSqlite.ifUrlExists(opEntry.getFileHref());
			cacheURLSqlite.closeDataBase();
			Button downloadBtn = (Button) findViewById(R.id.network_download_final);
			if (canDownLoad) {// 如果能加入下载
				downloadBtn.setText("下载到书架");
				downloadBtn.setBackgroundResource(R.drawable.btn_selection_green);
			} else {
				// 不能加入下载
				downloadBtn.setText("已经下载,点击将重新下载");
				downloadBtn.setBackgroundResource(R.drawable.btn_selection);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initText() {
		TextView tv = ((TextView) findViewById(R.id.type_final));
		tv.setText(opEntry.getTitle());

		tv = (TextView) findViewById(R.id.opds_item_title);
		tv.setText(opEntry.getTitle());

		tv = (TextView) findViewById(R.id.opds_item_author);
		// A missing author or category falls back to a fixed placeholder label.
		tv.setText(opEntry.getAuthor() == null ? "未知" : opEntry.getAuthor());

		 tv = (TextView) findViewById(R.id.opds_item_category);
		 tv.setText(opEntry.getCategory() == null ? "默认分类" : opEntry.getCategory());

		// The summary takes precedence over the content, and tabs are stripped before the HTML is
		// rendered. When both are null, the summary view keeps its layout text.
		if (opEntry.getSummary() != null) {
			tv = (TextView) findViewById(R.id.opds_item_summary);
			tv.setText(Html.fromHtml(opEntry.getSummary().replace("\t", "")));
		} else if (opEntry.getContent() != null) {
			tv = (TextView) findViewById(R.id.opds_item_summary);
			tv.setText(Html.fromHtml(opEntry.getContent().replace("\t", "")));
		}
		String about = "";
		for (String keys : opEntry.getAbout().keySet()) {
			about += keys + " : " + opEntry.getAbout().get(keys) + "\n";
		}
		setupExtraLinks();
	}

	/**
	 * Loads the cover on a worker thread because loadImageFromUrl may use the network and disk.
	 * The Drawable is handed back through mainThread, since views must be touched on the UI
	 * thread.
	 */
	private void initImg() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Drawable d = AsyncImageLoader.loadImageFromUrl(opEntry
						.getCover());
				Message message = new Message();
				if (d == null) {
					message.what = SET_NO_COVER;
					Drawable d2 = CatalogBookInfoActivity.this.getResources()
							.getDrawable(R.drawable.docinshelves_unknown_cover);
					message.obj = d2;
				} else {
					message.what = SET_IMG;
					message.obj = d;
				}
				mainThread.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Created during construction of the activity, so its messages are handled on the main thread,
	 * where findViewById and view updates are allowed.
	 */
	private Handler mainThread = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SET_IMG:
				Drawable d = (Drawable) msg.obj;
				((ImageView) findViewById(R.id.opds_item_cover))
						.setBackgroundDrawable(d);
				break;
			// Without a real cover, the placeholder image is paired with the title and file type
			// shown as text.
			case SET_NO_COVER:
				Drawable d2 = (Drawable) msg.obj;
				((ImageView) findViewById(R.id.opds_item_cover))
						.setBackgroundDrawable(d2);

				TextView tvHeadTitle = (TextView) findViewById(R.id.opds_headtitle);
				tvHeadTitle.setText(opEntry.getTitle());
				tvHeadTitle.setVisibility(View.VISIBLE);

				TextView tvFileType = (TextView) findViewById(R.id.opds_bookkind);
				tvFileType.setText(opEntry.getMiniType());
				tvFileType.setVisibility(View.VISIBLE);
				break;
			}
		}

	};

	/**
	 * Builds one clickable row per entry in opEntry's about map, passing each link through
	 * OPDSSAXPaser.getCurrentUrl. Clicking a row opens CatalogActivity on that link under the row
	 * title and closes this page. With no links, both the section and its title are hidden.
	 */
	private final void setupExtraLinks() {
		HashMap<String, String> extraLinks = opEntry.getAbout();
		if (extraLinks == null || extraLinks.isEmpty()) {
			findViewById(R.id.network_book_extra_links_title)
					.setVisibility(View.GONE);
			findViewById(R.id.network_book_extra_links).setVisibility(
					View.GONE);
		} else {
			final LinearLayout extraLinkSection = (LinearLayout) findViewById(R.id.network_book_extra_links);
			LayoutInflater inflater = getLayoutInflater();
			for (String titleString : extraLinks.keySet()) {
				String urlString = extraLinks.get(titleString);
				urlString = OPDSSAXPaser.getInstance().getCurrentUrl(urlString);
				// Final copies give each listener its own link and title.
				final String keys = titleString;
				final String url = urlString;
				final View linkView = inflater.inflate(R.layout.extra_link_item,
						extraLinkSection, false);
				linkView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent i = new Intent(CatalogBookInfoActivity.this, CatalogActivity.class);
						i.setAction("catalogOpenlink");
						i.putExtra("link", url);
						i.putExtra("name", keys);
						startActivity(i);
						CatalogBookInfoActivity.this.finish();
					}
				});
				((TextView) linkView.findViewById(R.id.extra_link_title))
						.setText(titleString);
				extraLinkSection.addView(linkView);
			}
		}
	}

	private void setupButton() {
		final Button downLoad = (Button) findViewById(R.id.network_download_final);
		downLoad.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The service connection is obtained on the UI thread before the worker thread
				// starts.
				Connection = BookDownloaderServiceConnection
						.instance(CatalogBookInfoActivity.this);
				new Thread(new Runnable() {

					@Override
					public void run() {
						final String finalUrl = opEntry.getFileHref();
						final String docname = toFileName(opEntry.getTitle());
						String secondPath = CatalogActivity.getCurrentOpenRoot()
								+ "/";
						L.l("下载书籍: " + "docname: "+opEntry.getTitle()
								+ "  secondPath: " + secondPath);
						String fileString = secondPath + "=" + docname;
						final String expString = opEntry.getMiniType();

						// The URL is recorded before the flag check, so it stays registered even
						// when no new download begins.
						Connection.insertOrDeleteUrl(finalUrl, fileString,
								expString, "insert");
						int download_flag = Connection
								.getDownloadFlag(finalUrl);
						// Flags 0 and -1 start a download into the temporary cache under the same
						// catalog root. Any other flag leaves the button unchanged.
						if (download_flag == 0 || download_flag == -1) {
							Connection.beginDownload(finalUrl,
									SplashActivity.tempBookCachePath
											+ secondPath, docname, expString);
							// The relabel is posted to the UI thread because this code runs on the
							// worker thread.
							CatalogBookInfoActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									downLoad.setText("已经下载,点击将重新下载");
									downLoad.setBackgroundResource(R.drawable.btn_selection);
								}
							});
						}
					}
				}).start();

			}
		});
		Button return2ShelvesButton = (Button) findViewById(R.id.shelves_final);
		return2ShelvesButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Broadcasts a return-to-shelves request with source value 1 and closes this page
				// without touching the history stacks.
				Intent gotoMainMenu = new Intent();
				gotoMainMenu.setAction("back2Shelves");
				gotoMainMenu.putExtra("backFromWitchActivity", 1);
				sendBroadcast(gotoMainMenu);
				finish();
			}
		});

		Button returnButton = (Button) findViewById(R.id.arrow_back_to_final);
		returnButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!backbtnHasClick) {
					// Pops the three parallel stacks together so CatalogActivity reopens on the
					// previous level. Any exception is printed, and navigation still proceeds.
					try {
						CatalogActivity.NameHistory.pop();
						CatalogActivity.OpenHistory.pop();
						CatalogActivity.TypeHistory.pop();
					} catch (Exception e) {
						e.printStackTrace();
					}
					Intent i = new Intent(CatalogBookInfoActivity.this, CatalogActivity.class);
					startActivity(i);
					CatalogBookInfoActivity.this.finish();
					overridePendingTransition(R.drawable.in_from_left,
							R.drawable.out_to_right);
					backbtnHasClick = true;
				}
			}
		});
	}

	/**
	 * Replaces both kinds of slash with '=' so the title fits in one path segment. For example,
	 * 'A/B\C' gives 'A=B=C'. A null title stays null.
	 */
	private static String toFileName(String title) {
		if (title == null) {
			return null;
		}
		return title.replace('/', '=').replace('\\', '=');
	}

	/**
	 * The back key acts like the on-screen back button but without the single-use guard, and it
	 * consumes the event by returning true. Other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean out = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			try {
				CatalogActivity.NameHistory.pop();
				CatalogActivity.OpenHistory.pop();
				CatalogActivity.TypeHistory.pop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			Intent i = new Intent(this, CatalogActivity.class);
			startActivity(i);
			finish();
			overridePendingTransition(R.drawable.in_from_left, R.drawable.out_to_right);
		} else {
			out = super.onKeyDown(keyCode, event);
		}
		return out;
	}
}
