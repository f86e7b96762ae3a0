/*
 * Shows the details of one book from the pirate search results, with a download button for each
 * format it has links for. onCreate fills the text from the book in the intent, or else from the
 * top search-history record. It then collects per-format link lists and builds the buttons, whose
 * clicks start CaldanexDownLoadService. Every onResume starts LoadCoverThread, which loads the
 * cover off the main thread and hands it to handler to update the cover view. Back and the arrow
 * button both return to CatalogActivity with the search keyword.
 */
package com.pelvetor.catalog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvetor.util.L;
import com.pelvetor.zlibrary.ui.android.R;

import java.util.ArrayList;
import java.util.HashMap;

public class FinalActivity extends Activity {
	public static final int SET_IMG = 0;
	public static final int SET_NO_COVER = 1;
	public static final int ERROR = 3;
	private int bookID=0;
	/**
	 * Static, so the book chosen by the latest onCreate is shared by every instance and read later
	 * by the download and button code.
	 */
	private static MatchBook matchBook=null;
	private TextView headTitleInBookCover;
	private String name = "";
	private String author = "";
	private String intro = "";
	private String thumb = "";
	private ImageView bookCover;
	private TextView bookTitle;
	private TextView bookAuthor;
	private TextView bookSize;
	private TextView bookType;
	private TextView headTitle;
	private TextView commentView;
	private Context mContext;
	
	private int screenWidth=0;
	private int screenHeight=0;
	
	private ArrayList<MatchBook> pirateSearchedList = new ArrayList<MatchBook>();//整个搜索结果列表（非分页）
	
	private ArrayList<Links> tempTXTLinksList = new ArrayList<Links>();
	private ArrayList<Links> tempPDFLinksList = new ArrayList<Links>();
	private ArrayList<Links> tempEPUBLinksList = new ArrayList<Links>();
	private ArrayList<Links> tempPPTLinksList = new ArrayList<Links>();
	private ArrayList<Links> tempDocLinksList = new ArrayList<Links>();
	private ArrayList<Links> tempDocsLinksList = new ArrayList<Links>();
	private ArrayList<Links> tempRarLinksList = new ArrayList<Links>();
	private ArrayList<Links> tempZipLinksList = new ArrayList<Links>();
	/**
	 * Replaced by the book's own map in getDownLoadURL; generateDownLoadButtons shows only formats
	 * that are keys of it.
	 */
	private HashMap<String,ArrayList<Links>> tempLinkHashMap  = new HashMap<String,ArrayList<Links>> ();
	
	/**
	 * A format's position in this list equals the id of its button in btnArray, and that is how a
	 * click finds its format.
	 */
	private ArrayList<String> btnList = new ArrayList<String>();// click button response for download ,to transfer the downloaded format 
	private Button[] btnArray = null;
	
	private Button backButton;
	private Button moreCommentButton;
	private Button back2ShelfButton;
	
	private String keyWord;
	
	private TableLayout tableLayout;

	/**
	 * Built on the main thread along with the activity, so messages from LoadCoverThread are
	 * handled there and may touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			L.l("---------------get msg------------msg.what----: "+msg.what);
			switch (msg.what) {
			case SET_IMG:
				Drawable pic = (Drawable) msg.obj;
				bookCover.setBackgroundDrawable(pic);
				
				break;
				
			// Without a cover image, the fallback drawable is shown and the book name is written
			// over it.
			case SET_NO_COVER:
				Drawable picForNull = (Drawable) msg.obj;
				bookCover.setBackgroundDrawable(picForNull);
				headTitleInBookCover.setVisibility(View.VISIBLE);
				headTitleInBookCover.setText(name);
				break;
			case ERROR:
				Toast.makeText(mContext, "网络状况不好，请稍后再试", Toast.LENGTH_LONG).show();
				break;

			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, so the title bar is removed before the layout is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		screenWidth=getWindowManager().getDefaultDisplay().getWidth();
		screenHeight=getWindowManager().getDefaultDisplay().getHeight();
		// Runs before any view is filled, because name, author, intro and thumb are set only
		// there; if no book is found they keep their empty defaults.
		getBookDetailInfo();
		setContentView(R.layout.pirate_download_page);
		// The click handlers and returnPreActivity check mContext before acting, so they do
		// nothing until this point.
		mContext=this;
		//findview and set text
		headTitle = (TextView) findViewById(R.id.pirate_bookname_final);// head of install or download
		headTitle.setText(name);
		
		bookCover = (ImageView) findViewById(R.id.pirate_book_cover);// cover
		headTitleInBookCover = (TextView)findViewById(R.id.pirate_title_in_book_cover);// text on cover
		
		bookTitle = (TextView) findViewById(R.id.pirate_item_title);//name
		bookTitle.setText(name);
		
		bookAuthor = (TextView) findViewById(R.id.pirate_item_author);//author
		bookAuthor.setText("作者： "+author);
		bookSize=(TextView) findViewById(R.id.pirate_item_size);// size
		bookType=(TextView) findViewById(R.id.pirate_item_type);// format
		
		//back to preActivity
		backButton = (Button) findViewById(R.id.pirate_arrow_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				returnPreActivity();
			}
		});
		
		back2ShelfButton=(Button) findViewById(R.id.pirate_final2shelf);
		back2ShelfButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent=new Intent();
		        intent.setAction("back2Shelves");
		        intent.putExtra("backFromWitchActivity", 7);
		        sendBroadcast(intent);
		        finish();
			}
		});
		
		//set download urls and download buttons
		getDownLoadURL();
		// Called after getDownLoadURL so the per-format lists a click reads are already filled,
		// and after screenWidth is measured because the button size depends on it.
		generateDownLoadButtons(SearchData4Caldanex.bookFormat);
		
		//comments
		moreCommentButton=(Button) findViewById(R.id.pirate_comment_btn);
		moreCommentButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(mContext!=null){
					Intent intent=new Intent();
					intent.setClass(mContext, PirateCommentListViewActivity.class);
					// Passes bookID, which stays 0 when no book was found, and then closes this
					// screen.
					intent.putExtra("bookid", bookID);
					startActivity(intent);
					finish();
				}
			}
		});
		
		commentView = (TextView) findViewById(R.id.pirate_item_summary);//summary
		commentView.setText(intro);
		
	}
	
	/**
	 * Reads the newest search record without removing it and takes the book at its clicked
	 * position in the full, non-paged result list. It is also the only place keyWord is set, so
	 * returning after an intent-supplied book sends a null keyword.
	 */
	private MatchBook getSearchHistory()
	{
		MatchBook matchBook;
		if(SearchData4Caldanex.searthHistory.size()<1)
		{
			matchBook=null;
		}else{
			SearchData4Caldanex.SearchRecord nowRecord=SearchData4Caldanex.searthHistory.peek();
			keyWord=nowRecord.keyWord;
			int clickedPosition=nowRecord.position;
			L.l("-----------history------- keyWord: "+keyWord+"   --clickedPosition: "+clickedPosition);
			pirateSearchedList = SearchData4Caldanex.getPirateSearchedList4All();
			L.l("  --------pirateSearchedList size---: "+pirateSearchedList.size());
			matchBook = pirateSearchedList.get(clickedPosition);
		}
		return matchBook;
	}

	/**
	 * An intent "match" extra wins, and the search history is consulted only when that extra is
	 * absent. With neither, the method returns early, leaving bookID 0 and every text field empty.
	 */
	private void getBookDetailInfo() {
		matchBook = (MatchBook) getIntent()
				.getSerializableExtra("match");// get the data of intent
		if (matchBook==null) {
			matchBook=getSearchHistory();
			if(matchBook==null)
			{
				return;
			}
		}
		bookID = matchBook.getId();
		name = matchBook.getName();		
		author = matchBook.getAuthor();
		// Null, an empty string and the literal text "null" all fall back to the default author
		// label.
		if ("".equals(author) || "null".equals(author) || author == null)
			author = "网络";
		intro = matchBook.getIntro();
		thumb=matchBook.getThumb();
	}

	@Override
	protected void onResume() {
		super.onResume();
		String newMessageInfo="点击查看书友评论";
	    moreCommentButton.setText(Html.fromHtml(newMessageInfo));
		// A new thread starts on every resume, so coming back to this screen loads the cover
		// again.
		new LoadCoverThread(thumb).start();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	//collect the download urls of each format
	private void getDownLoadURL() {
		// Formats missing from the book's map keep their empty initial lists. A null map also
		// leaves them empty, and then generateDownLoadButtons builds no buttons.
		if (matchBook != null) {
			tempLinkHashMap = matchBook.getLinkHashMap();
			if (tempLinkHashMap!=null) {

				if (tempLinkHashMap.containsKey("txt")) {
					tempTXTLinksList = tempLinkHashMap.get("txt");
					L.l("---------txt-----len--: "+tempTXTLinksList.size());
				}
				if (tempLinkHashMap.containsKey("pdf")) {
					tempPDFLinksList = tempLinkHashMap.get("pdf");
					L.l("---------pdf-----len--: "+tempPDFLinksList.size());
				}
				if (tempLinkHashMap.containsKey("epub")) {
					tempEPUBLinksList = tempLinkHashMap.get("epub");
					L.l("---------epub-----len--: "+tempEPUBLinksList.size());
				}
				if (tempLinkHashMap.containsKey("ppt")) {
					tempPPTLinksList = tempLinkHashMap.get("ppt");
					L.l("---------ppt-----len--: "+tempPPTLinksList.size());
				}
				if (tempLinkHashMap.containsKey("doc")) {
					tempDocLinksList = tempLinkHashMap.get("doc");
				}
				if (tempLinkHashMap.containsKey("zip")) {
					tempZipLinksList = tempLinkHashMap.get("zip");
				}
				if (tempLinkHashMap.containsKey("rar")) {
					tempRarLinksList = tempLinkHashMap.get("rar");
				}

			}
		}
	}

	//Generate the download buttons
	private void generateDownLoadButtons(String[] nameArray) {
		if (matchBook != null && tempLinkHashMap != null) {
			// Buttons follow the order of SearchData4Caldanex.bookFormat, keeping only the formats
			// present in the map.
			for (int i = 0; i < nameArray.length; i++) {
				if (tempLinkHashMap.containsKey(nameArray[i])) {						
					btnList.add(nameArray[i]);// content the right format
				}
			}
			if (btnList.size()!=0) {// get download url success
				btnArray = new Button[btnList.size()];// for the gotten format
				//set buttons attribute
				TableRow.LayoutParams lpButton = new TableRow.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				float textSize=0f;
				// The button size depends on the exact screen size in pixels, and the division is
				// done first. A 320x480 screen gets 320/4*3 = 240 wide, 720x1184 gets 720/5*4 =
				// 576, and a 480-wide screen falls to the default 96*4 = 384.
				if(screenWidth==320&&screenHeight==480)
				{
					lpButton.width=screenWidth/4*3;
					lpButton.height=35;
					textSize=12f;
				}
				else if(screenWidth==720&&screenHeight==1184)
				{
					lpButton.width=screenWidth / 5 * 4;
					lpButton.height=70;
					textSize=16f;;
				}
				else
				{
					lpButton.width=screenWidth / 5 * 4;
					lpButton.height=55;
					textSize=15f;
				}
				for (int i = 0; i < btnArray.length; i++) {					
					btnArray[i] = new Button(this);
					btnArray[i].setGravity(Gravity.CENTER);
					btnArray[i].setTextSize(textSize);
					btnArray[i].setTextColor(getResources().getColor(R.color.black));
					btnArray[i].setText("点击下载 "+btnList.get(i));
					// The id is the index into btnList and btnArray that MyOnClickListener uses,
					// so each id must stay equal to its button's position.
					btnArray[i].setId(i);//set id
					btnArray[i].setBackgroundResource(R.drawable.pirate_download_btn_selection);
					// All buttons share one LayoutParams object, so they all get the same size.
					btnArray[i].setLayoutParams(lpButton);
					btnArray[i].setOnClickListener(new MyOnClickListener());
				}

				TableRow[] tableRows = new TableRow[btnArray.length];// put right buttons together
				TableLayout.LayoutParams lpTableRow = new TableLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				// The left margin centres each row's button: on a 720-wide screen, (720-576)/2 =
				// 72.
				lpTableRow.setMargins((screenWidth-lpButton.width)/2, 15, 0, 0);
				
				// add button to tablerow
				for (int i = 0; i < tableRows.length; i++) {
					tableRows[i] = new TableRow(this);
					tableRows[i].setLayoutParams(lpTableRow);
					// Each row holds exactly one button, so the downloads stack vertically in
					// format order.
					tableRows[i].addView(btnArray[i]);
				}
				tableLayout = (TableLayout) findViewById(R.id.pirate_download_tablelayout);//find tablelayout
				// add all the tablelayout together
				for (int i = 0; i < tableRows.length; i++) {
					tableLayout.addView(tableRows[i]);
				}
			}
		}
	}

	/**
	 * Maps the clicked button's format to its link list and starts CaldanexDownLoadService with the
	 * book, the format, all of its URLs and the cover URL. A format not matched below sends an
	 * empty URL array.
	 */
	class MyOnClickListener implements View.OnClickListener {
		// Click the button response for download
		public void onClick(View btn) {
			ArrayList<Links> tempLinksList = new ArrayList<Links>();
			int clickID = btn.getId(); // judege clickID accounting , get the
										// button format
			String formatStr = btnList.get(clickID);
			Button button = btnArray[clickID];

			
			if (formatStr.equals("txt")) {
				tempLinksList = tempTXTLinksList;
			} else if (formatStr.equals("pdf")) {
				tempLinksList = tempPDFLinksList;
			} else if (formatStr.equals("epub")){
					tempLinksList = tempEPUBLinksList;
			} else if (formatStr.equals("ppt")){
				tempLinksList = tempPPTLinksList;
			} else if (formatStr.equals("doc")){
				tempLinksList = tempDocLinksList;
			} else if (formatStr.equals("docs")){
				tempLinksList = tempDocsLinksList;
			} else if (formatStr.equals("zip")){
				tempLinksList = tempZipLinksList;
			} else if (formatStr.equals("rar")){
				tempLinksList = tempRarLinksList;
			} 
			L.l("---clickID: "+clickID+"   -------------formatStr: "+formatStr);
			//start the download service
			if (tempLinksList != null) {
				String[] urlArray = new String[tempLinksList.size()];
				for (int i = 0; i < tempLinksList.size(); i++) {
					urlArray[i] = tempLinksList.get(i).getUrl();
				}
				Intent caldanexService = new Intent();
				caldanexService.putExtra("match",matchBook);
				caldanexService.putExtra("format", formatStr);
				caldanexService.putExtra("url_array", urlArray);
				caldanexService.putExtra("img_url",thumb);
				caldanexService.setClass(mContext,CaldanexDownLoadService.class);
				startService(caldanexService);
				Toast.makeText(FinalActivity.this.getApplicationContext(), "已经下载,点击将重新下载", Toast.LENGTH_LONG).show();
			}
		}
	}


	/**
	 * Runs the blocking cover load off the main thread and passes the drawable on through handler,
	 * since views may not be touched here.
	 */
	class LoadCoverThread extends Thread {

		private String urlStr;

		public LoadCoverThread(String url) {
			urlStr = url;
		}

		public void run() {
			Drawable pic = AsyncImageLoader.loadImageFromUrl(urlStr);
			Message msg = new Message();
			if (pic == null) 
			{
				msg.what = SET_NO_COVER;
				Drawable picForNull=getResources().getDrawable(R.drawable.docinshelves_unknown_cover);;
				msg.obj = picForNull;
			} else 
			{
				msg.what = SET_IMG;
				msg.obj = pic;
			}
			handler.sendMessage(msg);
		}
	}


	/**
	 * Hardware back takes the same path as the arrow button.
	 */
	@Override
	public void onBackPressed() {
		returnPreActivity();
	}
	
	/**
	 * Does nothing until onCreate has set mContext. After finish, super.onBackPressed also runs
	 * its default handling.
	 */
	private void returnPreActivity() {
		if(mContext!=null){
			Intent intent=new Intent();
			intent.putExtra("keyword", keyWord);
			intent.setClass(mContext, com.pelvetor.catalog.CatalogActivity.class);
			startActivity(intent);
			finish();
			super.onBackPressed();
		}
	}

}
