/*
 * A header fragment for the bookshop screen that switches the host activity between a books
 * section and a documents section and routes back and search taps. It inflates its layout, binds
 * the views and handles every click itself; the center icons call clickBookChecker or
 * clickDocumentChecker, which hide or show the host's tab view, set the sliding menu touch mode,
 * change the tab manager's fragment and repaint the icons. The selection is kept in
 * isDocumentChecked and copied into the static BookShopMainActivity.isBookChecked. The host must
 * be a BookShopMainActivity, because every host access casts to it.
 */
package com.pelvetor.bookshop;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.pelvetor.bookshop.activity.QuickSearchActivity;
import com.pelvetor.bookshop.commtools.ActivityJumpManager;
import com.pelvetor.zlibrary.ui.android.R;
import com.umeng.analytics.MobclickAgent;

public class TopTitleView extends Fragment implements View.OnClickListener {

	private LinearLayout centerButton;

	public ImageView leftButton;
	
	private ImageView rightButton;

	private TextView title;

	private ImageView centerBooks;

	private ImageView centerDocument;

	/**
	 * True while the documents section is showing; onClick checks it so that tapping the icon
	 * already selected does nothing.
	 */
	private boolean isDocumentChecked;

	public static final String TAG = "TitleView";

	/**
	 * The two destinations of the left button, chosen in onClick from returnEvent.
	 */
	public enum ReturnEvent {
		RETURN_TO_BOOKSHELF, RETURN_TO_HOME
	}

	/**
	 * Read by onClick for the left button, so it needs a value from setReturnEvent before that
	 * button is tapped; a switch on a null enum throws NullPointerException.
	 */
	public ReturnEvent returnEvent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.bookshop_head_title, container,
				false);
		// Fields stay null until this runs, so the public setters below only work once the view
		// exists.
		initComponent(view);

		return view;
	}

	public void clickBookChecker() {
		// The books section hides the host's tab view; clickDocumentChecker shows it again.
		getActivity().getSupportFragmentManager().beginTransaction().hide(((BookShopMainActivity)getActivity()).mTabView).commit();
		setCenterBookSelectStatus(true);
		((BookShopMainActivity) getActivity()).slidingMenu
				.setTouchModeAbove(1);
		((BookShopMainActivity) getActivity()).mTabManager.changeTab(BookShopMainActivity.LEAST_FRAGMENT_BOOK);
		// Local flag and static host flag are set together so both always name the same section.
		isDocumentChecked = false;
		BookShopMainActivity.isBookChecked = true;
		MobclickAgent.onEvent(getActivity(), "BookShop", "书籍模块载入");
	}

	/**
	 * Mirror of clickBookChecker for documents. It shows the tab view with subscribe marked, uses
	 * touch mode 2 and records three analytics events.
	 */
	public void clickDocumentChecker() {
		getActivity().getSupportFragmentManager().beginTransaction().show(((BookShopMainActivity)getActivity()).mTabView).commit();
		setCenterBookSelectStatus(false);
		((BookShopMainActivity) getActivity()).slidingMenu
				.setTouchModeAbove(2);
		((BookShopMainActivity) getActivity()).mTabManager.changeTab("document_subscribe");
		((BookShopMainActivity) getActivity()).mTabView.setDocumentsTabSelect(0);
		isDocumentChecked = true;
		BookShopMainActivity.isBookChecked = false;
		MobclickAgent.onEvent(getActivity(), "Bookshop_Document", "文档模块载入");
		StatService.onEvent(getActivity(), "BS_Document", "文档模块载入");
		MobclickAgent.onEvent(getActivity(), "BookShop", "文档模块载入");
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_leftButton:
			// RETURN_TO_BOOKSHELF opens the bookshelf screen, while RETURN_TO_HOME asks the host's
			// menu fragment to select item 0.
			switch (returnEvent) {
			case RETURN_TO_BOOKSHELF:
				ActivityJumpManager.openBookShelf(getActivity());
				break;
			case RETURN_TO_HOME:
				((BookShopMainActivity) getActivity()).menuFragment
						.onItemChangeEvent(0);
				break;
			}
			break;
		case R.id.iv_rightButton:
			startActivity(new Intent(getActivity(),QuickSearchActivity.class));
			break;
		case R.id.iv_center_books:
			// Switches only from documents to books; when books is already selected the tap is
			// ignored.
			if (isDocumentChecked) {
				clickBookChecker();
				isDocumentChecked = false;
			}
			break;
		case R.id.iv_center_document:
			// Switches only from books to documents, mirroring the case above.
			if (!isDocumentChecked) {
				clickDocumentChecker();
				isDocumentChecked = true;
			}
			break;
		}
	}

	public void setReturnEvent(ReturnEvent returnEvent) {
		this.returnEvent = returnEvent;
	}

	/**
	 * true shows the books icon pressed and documents plain, false the reverse.
	 */
	private void setCenterBookSelectStatus(boolean isBookChecked) {
		if (isBookChecked) {
			centerBooks.setImageResource(R.drawable.center_book_down);
			centerDocument.setImageResource(R.drawable.center_document);
		} else {
			centerBooks.setImageResource(R.drawable.center_book);
			centerDocument.setImageResource(R.drawable.center_document_down);
		}
	}

	public void setTitle(String titleName) {
		title.setText(titleName);
	}

	public void showCenterCheckButton(Boolean isShow) {
		if (isShow) {
			// INVISIBLE rather than GONE keeps the hidden view's space, so the header layout does
			// not shift when title and toggle swap.
			title.setVisibility(View.INVISIBLE);
			centerButton.setVisibility(View.VISIBLE);
		} else {
			centerButton.setVisibility(View.INVISIBLE);
			title.setVisibility(View.VISIBLE);
		}
	}
	
	public void showSearchButton(boolean isShow) {
		if(isShow) {
			rightButton.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE keeps the button's slot so the title stays in place.
			rightButton.setVisibility(View.INVISIBLE);
		}
	}

	private void initComponent(View view) {
		leftButton = (ImageView) view.findViewById(R.id.iv_leftButton);
		rightButton = (ImageView) view.findViewById(R.id.iv_rightButton);
		title = (TextView) view.findViewById(R.id.tv_title);

		centerButton = (LinearLayout) view.findViewById(R.id.ll_center_button);
		centerBooks = (ImageView) view.findViewById(R.id.iv_center_books);
		centerDocument = (ImageView) view
				.findViewById(R.id.iv_center_document);

		// The fragment is the single listener, and onClick tells the four views apart by id.
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		centerBooks.setOnClickListener(this);
		centerDocument.setOnClickListener(this);
	}
}
