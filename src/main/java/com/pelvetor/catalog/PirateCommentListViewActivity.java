/*
 * Shows the comments for one book in pages of ten, fetched on a background MyThread and handed to
 * the main thread through handler. getBookComment fetches the total and per-page counts and then
 * the page. It posts code 0 for a first page with comments, 1 when there are none, 2 for a later
 * page and 3 on any failure, and handleMessage builds or extends the list accordingly. The worker
 * writes cmntCount, everyTimeSearchCmntCount and commentsTempList, which the handler then reads,
 * while commentsList is only touched on the main thread.
 */
package com.pelvetor.catalog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvetor.util.L;
import com.pelvetor.zlibrary.ui.android.R;

import java.util.ArrayList;

public class PirateCommentListViewActivity extends Activity {

	private ArrayList<BookComment> commentsTempList = new ArrayList<BookComment>();
	private ArrayList<BookComment> commentsList = new ArrayList<BookComment>();
	
	private RelativeLayout headbarLayout;
	private ListView commentListView;
	private CommentsAdapter commentAdapter;
	private Context mContext;

	private Button back2ShelfButton;
	private Button backButton;

	private ProgressBar progressBar;
	
	private TextView searchResultTextView;
	
	private View footView;

	private TextView noCommentTextView;

	private int bookid = 0;
	private int param_p = 1;
	private int cmntCount = 0;

	private final int MORE_INFO = 10;// 每页加载的评论条数
	/**
	 * Next page to request on load more; page 1 is fetched in onCreate, so this starts at 2.
	 */
	private int pageNumber = 2;
	
	/**
	 * Type codes passed to the worker: getBookComment treats 0 as the first page and any other
	 * value as a later one.
	 */
	private final int FIRST_CMNT = 0;
	private final int MORE_CMNT = 2;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pirate_book_comment);
		headbarLayout = (RelativeLayout)findViewById(R.id.pirate_comment_titlebar);

		mContext = PirateCommentListViewActivity.this;
		
		progressBar = (ProgressBar) this
				.findViewById(R.id.pirate_comment_result_progressbar);

		progressBar.setContentDescription("努力加载中...请稍后...");
		
		footView = LayoutInflater.from(mContext).inflate(
				R.layout.pirate_list_footview, null);
		
		searchResultTextView = (TextView)this.findViewById(R.id.pirate_comment_result);

		// 未传入 bookid 时从历史记录中取
		bookid = getIntent().getIntExtra("bookid", -1);
		// A missing extra reads as -1 and 0 is treated the same way; both fall back to the latest
		// search record.
		if (bookid == 0 || bookid == -1) {
			bookid = getHistoryBookID();
		}
		progressBar.setVisibility(ProgressBar.VISIBLE);
		new MyThread(bookid, param_p, MORE_INFO,FIRST_CMNT).start();
		noCommentTextView = (TextView) findViewById(R.id.pirate_no_comment);
		backButton = (Button) findViewById(R.id.comment_arrow_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnPreActivity();
			}
		});

		back2ShelfButton = (Button) findViewById(R.id.comment_back_to_shelves);
		back2ShelfButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction("back2Shelves");
				// Returns to the shelves through a broadcast rather than an activity start, then
				// closes this screen.
				intent.putExtra("backFromWitchActivity", 8);
				sendBroadcast(intent);
				PirateCommentListViewActivity.this.finish();
			}
		});
		commentListView = (ListView) findViewById(R.id.pirate_comment_list);
		// The footer is added before any adapter is set and stays hidden until a full page
		// arrives.
		commentListView.addFooterView(footView);

		footView.setVisibility(View.GONE);
		commentListView.setOnItemClickListener(new MyOnItemClickListener());
	}

	private int getHistoryBookID() {
		int id = 0;
		SearchData4Caldanex.SearchRecord temp = SearchData4Caldanex.searthHistory.peek();
		// With no search record the id stays 0.
		if (temp != null) {
			id = temp.bookId;
		}
		L.l("-----------history------- bookId: " + id);
		return id;
	}

	// 显示评论列表
	private void generateCommentsListView() {

		// Reads the field the worker assigned before posting its message, not msg.obj.
		for (int i = 0; i < commentsTempList.size(); i++) {
			commentsList.add(commentsTempList.get(i));
		}

		if(commentsList!=null){
			headbarLayout.setVisibility(RelativeLayout.VISIBLE);
			searchResultTextView.setText("共有"+cmntCount+"条评论");
		}
		
		commentAdapter = new CommentsAdapter(mContext, commentsList);
		commentListView.setAdapter(commentAdapter);
		L.l("-=====---------------everyTimeSearchCmntCount: "
				+ everyTimeSearchCmntCount);
		// A page of exactly ten suggests more may exist, so the footer is offered; a shorter page
		// means the list is complete.
		if (everyTimeSearchCmntCount == 10) {
			L.l("-=====---------------addFooterView: ");
			footView.setVisibility(View.VISIBLE);

		}
	}

	private int everyTimeSearchCmntCount = 0;

	private void getBookComment(int p, int psize, int bookid, int type) {
		commentsTempList = new ArrayList<BookComment>();
		Message msg = new Message();

		// countResult[0] is the total number of comments and countResult[1] the number in this
		// page; a null result is reported as code 3.
		final int[] countResult = SearchData4Caldanex.getBookCmntsCount(p,
				psize, bookid, type);
		if (countResult == null) {
			msg.what = 3;
			L.l("---------------error----------------");
			handler.sendMessage(msg);
		} else {
			try {
				cmntCount = countResult[0];
				everyTimeSearchCmntCount = countResult[1];
				L.l("评论的总数量----------cmntCount: " + cmntCount
						+ " everyTimeSearchCmntCount: "
						+ everyTimeSearchCmntCount);
				commentsTempList = SearchData4Caldanex.getBookComment(p,
						psize, bookid, type);
				msg.obj = commentsTempList;
				// A null page means the comment request failed after the count succeeded.
				if (commentsTempList == null) {
					msg.what = 3;
				} else if (type == 0) {
					if (cmntCount == 0) {
						msg.what = 1;
					} else {
						msg.what = 0;
					}
				}else{
					msg.what = 2;
				}
				handler.sendMessage(msg);
			} catch (Exception e) {
				// A fresh message is sent because msg may already carry what and obj from the
				// partial attempt.
				Message err = new Message();
				err.what = 3;
				handler.sendMessage(err);
				return;
			}
		}
	}

	class MyOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			L.l("position: " + position + "-------param_p--： " + param_p
					+ "   BB: " + commentListView.getCount());
			// 点击了最后一项，同时当前列表项中数据量等于一页数据量，那么加载更多评论
			if (position == commentListView.getCount() - 1
					&& everyTimeSearchCmntCount == 10) {

				// commentListView.getCount() counts the footer view, so the last position is the
				// footer row. pageNumber is post-incremented, so the first tap asks for page 2 and
				// the next for 3.
				int page = pageNumber++;
				L.l("----page: " + page);
				new MyThread(bookid, page, MORE_INFO,MORE_CMNT).start();
			}
		}
	}

	/**
	 * Created with the no-argument Handler constructor while the activity is being constructed, so
	 * messages are handled on the main thread, where views may be touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			L.l("---------------get msg------------msg.what----: " + msg.what);
			switch (msg.what) {
			case 0:
				generateCommentsListView();
				progressBar.setVisibility(ProgressBar.GONE);
				break;
			case 1:
				noCommentTextView.setVisibility(TextView.VISIBLE);
				progressBar.setVisibility(ProgressBar.GONE);
				break;
			case 2:

				// The worker attached the page it fetched to the message.
				@SuppressWarnings("unchecked")
				ArrayList<BookComment> fetched = (ArrayList<BookComment>) msg.obj;
				// Appending to commentsList, which the adapter reads, and then notifying makes the
				// new rows appear below the existing ones.
				for (int i = 0; i < fetched.size(); i++) {
					commentsList.add(fetched.get(i));
				}
				commentAdapter.notifyDataSetChanged();
				if (everyTimeSearchCmntCount != 10) {
					// 已经加载完所有评论
					footView.setVisibility(View.GONE);
				}
				progressBar.setVisibility(ProgressBar.GONE);
				break;
			case 3:
				Toast.makeText(mContext, "网络状况不好，请稍后再试", Toast.LENGTH_LONG)
						.show();
				progressBar.setVisibility(ProgressBar.GONE);
				break;
			default:
				break;
			}
		}
	};

	class MyThread extends Thread {
		private Message msg = new Message();
		private int page;
		private int psize;
		private int bookid;
		private int type;

		/**
		 * This constructor leaves bookid and type at 0, so a thread built with it requests a first
		 * page for book 0.
		 */
		public MyThread(int page, int psize) {
			super();
			this.page = page;
			this.psize = psize;
		}

		public MyThread(int bookid, int page, int psize,int type) {
			this.bookid = bookid;
			this.page = page;
			this.psize = psize;
			this.type = type;
		}

		@Override
		public void run() {
			// The network fetch runs here, off the main thread; results reach the UI only through
			// handler.
			getBookComment(page, psize, bookid,type);
		}
	}

	public final class ViewHolder {
		public TextView commentName;
		public TextView commentContent;
		public TextView commentSource;
	}

	public class CommentsAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		private ArrayList<BookComment> list;

		/**
		 * Built with commentsList itself, so getCount, which reads the outer field, and getView,
		 * which reads list, see the same items.
		 */
		public CommentsAdapter(Context context, ArrayList<BookComment> fileList) {
			this.mInflater = LayoutInflater.from(context);
			this.list = fileList;
		}

		@Override
		public int getCount() {
			return commentsList.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Returns the position, not the comment.
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new holder is made on each call but is replaced by the tagged one for a recycled
			// row; either way its fields are looked up again on every call.
			ViewHolder myHolder = new ViewHolder();

			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.pirate_comment_list_item, null);
				convertView.setTag(myHolder);
			} else {
				myHolder = (ViewHolder) convertView.getTag();
			}

			String name = list.get(position).getUser();
			String content = list.get(position).getContent();
			// Joins the prefix, the source, a space and the time into one line.
			String source = "评论来源:" + list.get(position).getSource() + " "
					+ list.get(position).getTime();

			myHolder.commentName = (TextView) convertView
					.findViewById(R.id.comment_name);
			myHolder.commentName.setText(name);

			myHolder.commentContent = (TextView) convertView
					.findViewById(R.id.comment_content);

			myHolder.commentContent.setText(content);
			myHolder.commentSource = (TextView) convertView
					.findViewById(R.id.comment_from);

			myHolder.commentSource.setText(source);

			return convertView;
		}
	}

	
	@Override
	public void onBackPressed() {
		returnPreActivity();
	}

	/**
	 * The back key and the back button both come here: FinalActivity is started with the current
	 * search history under match, and this activity finishes.
	 */
	private void returnPreActivity() {
		Intent intent = new Intent();
		intent.setClass(mContext, FinalActivity.class);
		intent.putExtra("match", SearchData4Caldanex.getSearchHistory());
		startActivity(intent);
		finish();
	}

	
}
