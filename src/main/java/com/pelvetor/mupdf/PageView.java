/*
 * Shows one document page as a zoomable Android view group: a full-page bitmap, an optional
 * sharper bitmap for the visible region when zoomed, and a transparent overlay on top that paints
 * search hits, link boxes, text selection, saved digest underlines and freehand ink. Pages arrive
 * on one of two paths: setPage renders through the subclass's drawPage in an AsyncTask, while
 * prepareLoad followed by loadPage hands a MuPDFCore.Render to the core and receives the page size
 * and bitmap through callbacks. In preview mode the page index equal to the core's page count
 * shows an inflated share or purchase panel instead of content. Subclasses supply links, text,
 * rendering and markup.
 */
package com.pelvetor.mupdf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvetor.bookstore.fragment.preview.PreViewActivity;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.R;
import com.pelvetor.oauth.activity.BookShareActivity;
import com.pelvetor.uploader.UploaderActivity;
import com.hwangjr.rxbus.RxBus;

import app.util.StringUtils2;

import app.bookstore.api.ApiRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import network.NetworkStatus;

import app.model3.UserStats;

import app.book.net.ShareInfoRequest;

import util.ToastUtil;
import util.AppContext;

import image.ImageLoader2;

import app.server.ServerConfig;

/**
 * Children are mEntire (full page), mPatch (zoomed region), mSearchView (overlay), an optional
 * busy spinner and the preview share panel; onLayout stretches all of them except the patch and
 * the spinner over the whole view.
 */
public abstract class PageView extends ViewGroup {
	/**
	 * Static and rewritten by every constructor according to the night-mode flag, so all instances
	 * share whichever mode the most recently built view saw.
	 */
	private static int BACKGROUND_COLOR = NetworkStatus.dayBackgroundColor;
	private static int TEXT_COLOR = NetworkStatus.dayTextColor;
	/**
	 * The 0x80 alpha makes highlight fills half transparent, so the page text stays readable
	 * underneath.
	 */
	private static final int HIGHLIGHT_COLOR = 0x802572AC;
	private static final int LINK_COLOR = 0x80AC7225;
	private static final int BOX_COLOR = 0xFF4444FF;
	private static final int INK_COLOR = 0xffff0000;
	private static final float INK_THICKNESS = 10.0f;
	/**
	 * Milliseconds the spinner stays invisible before showing, so renders that finish quickly
	 * never flash it.
	 */
	private static final int PROGRESS_DIALOG_DELAY = 200;
	public final Context mContext;
	public Point mParentSize;
	/**
	 * Compared in onLayout against the current size to decide whether the patch can be positioned
	 * at mPatchArea or must be dropped.
	 */
	private Point mPatchViewSize; // Height and width of patch variable view
	private Rect mPatchArea;
	private boolean mIsBlank;
	private boolean mHighlightLinks;
	private ImageView mEntire; // Image rendered at minimum zoom
	private BitmapHolder mEntireBmh;
	private ImageView mPatch;
	private BitmapHolder mPatchBmh;
	private ProgressBar mBusyIndicator;
	private final Handler mHandler = new Handler();
	/**
	 * Last render whose bitmap was shown; loadContentPage compares it by reference with
	 * targetRender to skip loads already done.
	 */
	private MuPDFCore.Render currentRender;
	/**
	 * Most recently requested render; results for any other render are ignored in loadComplete.
	 */
	private MuPDFCore.Render targetRender;
	public final MuPDFCore mCore;
	private AsyncTask<Void, Void, LinkInfo[]> mGetLinkInfo;
	private AsyncTask<Void, Void, TextChar[][]> mGetText;
	public LinkInfo[] mLinks;
	public RectF mSelectBox;
	public TextChar[] hkTextRects;
	public TextChar[] hkRectsInFile;
	private TextChar[][] mText;
	public RectF mItemSelectBox;
	public ArrayList<ArrayList<PointF>> mDrawing;
	private View mSearchView;
	private View mUploaderLayout;
	private View shareView;
	private RectF[] mSearchBoxes;
	public int mPageNumber;
	/**
	 * Page size after fitting into mParentSize; mSourceScale maps page units to this size.
	 */
	public Point mSize; // Size of page at minimum zoom
	public float mSourceScale;
	private AsyncTask<Void, Void, Bitmap> mDrawEntire;
	private AsyncTask<PatchInfo, Void, PatchInfo> mDrawPatch;
	private Paint mPaint;
	private boolean mIsMark;
	private String mBookId;
	private String mUserId;
	private List<DigestPDF> mDigestPDFs;
	public int mSelectedDigestIndex = -1;
	private Bitmap mMarkBm, mNoteIconBm;
	private MuPDFActivity muPDFActivity;
    private UserStats uploaderInfo;

    private ImageView mIconUploader;
    private TextView mTvUploader;
    private TextView mTvUploaderDocCount;

    /**
     * Also pulls the book id, user id and the mark and note bitmaps from the current reader
     * activity through setPdfCore.
     */
    public PageView(Context c, final MuPDFCore core, Point parentSize) {
		super(c);
		mContext = c;
		mCore = core;
		mParentSize = parentSize;
		if(NetworkStatus.nightMode){
			BACKGROUND_COLOR = NetworkStatus.nightBackgroundColor;
			TEXT_COLOR = NetworkStatus.nightTextColor;
		}else{
			BACKGROUND_COLOR = NetworkStatus.dayBackgroundColor;
			TEXT_COLOR = NetworkStatus.dayTextColor;
		}
		setBackgroundColor(BACKGROUND_COLOR);
		mEntireBmh = new BitmapHolder();
		mPatchBmh = new BitmapHolder();
		setPdfCore();
	}
    /**
     * Builds the panel at most once per view and only in preview mode; mCore.lastPageType picks
     * one of four layouts, and each button posts an RxBus event whose tag is the page type and
     * whose int tells the buttons apart (0 or 1).
     */
    private void createShareView() {
        if (shareView == null && mCore.isPreView) {
            if (TextUtils.equals(mCore.lastPageType, "TYPE_PREVIEW_PURCHARSE")) {
                shareView = LayoutInflater.from(mContext).inflate(R.layout.preview_pay_doc_layout, null);
                ((TextView) shareView.findViewById(R.id.tv_pay_remind)).setTextColor(TEXT_COLOR);
                TextView buyBtn = (TextView) shareView.findViewById(R.id.btn_pay_doc);
                // Without a positive price the button keeps the text given in its layout.
                if(mCore.docCurrentPrice > 0) {
                    buyBtn.setText(mCore.docCurrentPrice + "豆点购买");
                }
                buyBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                RxBus.get().post("TYPE_PREVIEW_PURCHARSE", 0);
                            }
                        });
            } else if (TextUtils.equals(mCore.lastPageType, "TYPE_PREVIEW_PURCHARSE_READ")) {
                shareView = LayoutInflater.from(mContext).inflate(R.layout.preview_pay_read_doc_layout, null);
                ((TextView) shareView.findViewById(R.id.tv_remind)).setTextColor(TEXT_COLOR);
                ((TextView) shareView.findViewById(R.id.btn_see_all_preface)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RxBus.get().post("TYPE_PREVIEW_PURCHARSE_READ", 0);
                    }
                });
            } else if (TextUtils.equals(mCore.lastPageType, "TYPE_PREVIEW_PURCHARSE_READ_DOWNLOAD")) {
                shareView = LayoutInflater.from(mContext).inflate(R.layout.preview_pay_read_download_doc_layout, null);
                ((TextView) shareView.findViewById(R.id.tv_download_fail_reason)).setTextColor(TEXT_COLOR);
                ((TextView) shareView.findViewById(R.id.btn_see_all_preface)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RxBus.get().post("TYPE_PREVIEW_PURCHARSE_READ_DOWNLOAD", 0);
                    }
                });
                ((TextView) shareView.findViewById(R.id.btn__download_local)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RxBus.get().post("TYPE_PREVIEW_PURCHARSE_READ_DOWNLOAD", 1);
                    }
                });
            } else {
                shareView = LayoutInflater.from(mContext).inflate(R.layout.doc_share_layout, null);
                // The sold-count row is hidden for commercial kit documents.
                shareView.findViewById(R.id.linear_sold_user_count).setVisibility(mCore.isCommercialKitDocument ? View.GONE : View.VISIBLE);
                TextView soldTV = (TextView) shareView.findViewById(R.id.tv_sold_user_count);
                soldTV.setTextColor(TEXT_COLOR);
                shareView.findViewById(R.id.btn_read_all).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RxBus.get().post("TYPE_PREVIEW_NORMAL", 0);
                    }
                });
                shareView.findViewById(R.id.btn_download).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RxBus.get().post("TYPE_PREVIEW_NORMAL", 1);
                    }
                });
            }
            // Every layout is expected to contain all six share rows; each one shares the same
            // listener, which tells them apart by view id.
            LinearLayout shareToWeiXin = (LinearLayout) shareView.findViewById(R.id.ll_share_weixin);
            LinearLayout shareToMoments = (LinearLayout) shareView.findViewById(R.id.ll_share_weixin_moments);
            LinearLayout shareToQQ = (LinearLayout) shareView.findViewById(R.id.ll_share_qq);
            LinearLayout shareToWeibo = (LinearLayout) shareView.findViewById(R.id.ll_share_weibo);
            LinearLayout shareToQzone = (LinearLayout) shareView.findViewById(R.id.ll_share_qzone);
            LinearLayout copyUrl = (LinearLayout) shareView.findViewById(R.id.ll_share_copy_url);
            shareToWeiXin.setOnClickListener(shareListener);
            shareToMoments.setOnClickListener(shareListener);
            shareToQQ.setOnClickListener(shareListener);
            shareToWeibo.setOnClickListener(shareListener);
            shareToQzone.setOnClickListener(shareListener);
            copyUrl.setOnClickListener(shareListener);
            shareView.setBackgroundColor(BACKGROUND_COLOR);
            addView(shareView);

            // These lookups go through this group after the panel was added, so they find the
            // uploader widgets inside the inflated layout.
            mUploaderLayout = findViewById(R.id.ly_uploader);
            mIconUploader = (ImageView) findViewById(R.id.icon_uploader);
            mTvUploader = (TextView) findViewById(R.id.tv_uploader);
            mTvUploaderDocCount = (TextView) findViewById(R.id.tv_uploader_doc_cout);
            // May do nothing yet if uploader info has not arrived; setUploaderInfo fills the
            // widgets in later.
            renderUploaderInfo();
            mUploaderLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the uploader's page only once setUser_id has supplied a non-empty id.
                    if (!StringUtils2.isEmpty(user_id)) {
                        UploaderActivity.onNewInstance(getContext(), user_id);
                    }
                }
            });
        }
    }
	private String user_id;
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	/**
	 * Passes the clicked row's resource id on as the share channel, which reaches
	 * BookShareActivity unchanged.
	 */
	private View.OnClickListener shareListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			getShareInfo(v.getId());
		}
	};
	/**
	 * Silently does nothing when the core has no share data; otherwise requests share info for the
	 * document and starts the share activity with the returned link and summary.
	 */
	private void getShareInfo(final int shareChannelId){
		final PreViewActivity.ShareData shareData = mCore.shareData;
		if (shareData == null){
			return ;
		}
		final ShareInfoRequest request = new ShareInfoRequest();
		request.setBookId(mCore.documentId);
		request.setFrom(shareData.type);
		request.setListener(new ApiRequest.RequestListener() {
			@Override
			public void onError(final ApiRequest.ErrorCode2 errorType) {
				// Both callbacks switch to the UI thread before showing a toast or starting an
				// activity.
				AppContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A missing file gets its own message; every other error gets the generic
						// share failure message.
						if (errorType==ApiRequest.ErrorCode2.FileNotExist){
							ToastUtil.show("此书已下架");
						} else{
							ToastUtil.show("分享失败");
						}
					}
				});
			}

			public void onLocalData() {

			}

			@Override
			public void onFinish() {
				AppContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A finished request without a link is reported as a failure rather than
						// opening an empty share screen.
						if (TextUtils.isEmpty(request.getUrl2())){
							ToastUtil.show("分享失败");
						} else {
							Intent intent=new Intent(mContext, BookShareActivity.class);
							intent.putExtra("coverUri", shareData.coverUrl);
							intent.putExtra("bookTitle", shareData.title);
							intent.putExtra("bookSummary", request.getSummary());
							intent.putExtra("bookUrl", request.getUrl2());
							intent.putExtra("shareChannel", shareChannelId);
							intent.putExtra("isDocument", true);
							mContext.startActivity(intent);
						}
					}
				});
			}
		});
		request.start();
	}
	/**
	 * Requires prepareLoad first so targetRender is set; in preview the index equal to the page
	 * count is reserved for the share panel.
	 */
	public void loadPage(){
		if (mCore.isPreView && targetRender.pageIndex == mCore.countPages()){
			loadSharePage();
		} else {
			loadContentPage();
		}
	}

	private void loadContentPage() {
		// Reference comparison: addHq installs a fresh clone, so a zoom always counts as a new
		// request.
		if (targetRender != currentRender) {
			mCore.loadPage(targetRender, new MuPDFCore.OnRenderListener() {

				@Override
				public void onError(MuPDFCore.Render render) {
					loadError(render);
				}

				@Override
				public void onFinish(MuPDFCore.Render render, Bitmap bm) {
					loadComplete(render, bm);
				}

				@Override
				public void getPageSize(MuPDFCore.Render render, PointF size) {
					setPageSize(render, size);
				}

				@Override
				public String getPageURL(MuPDFCore.Render render) {
					// The real document id is preferred whenever one is set, with the plain
					// document id as fallback.
					String docid;
					if (TextUtils.isEmpty(mCore.realDocumentId)) {
						docid = mCore.documentId;
					} else {
						docid = mCore.realDocumentId;
					}
					int pageSize = render.pageIndex;
					// For example, document "123" at index 4 gives the base URL followed by
					// page_123_4.docin?sid= and the session id.
					String pageURL = String.format("%spage_%s_%d.docin?sid=%s", ServerConfig.getInstance().getFlashBaseUrl(), docid, pageSize,mCore.documentSid);
					Log.i("TAG", "pageUrl=" + pageURL);
					return pageURL;
				}

				@Override
				public String getHeadURL(MuPDFCore.Render render) {
					String docid;
					if (TextUtils.isEmpty(mCore.realDocumentId)) {
						docid = mCore.documentId;
					} else {
						docid = mCore.realDocumentId;
					}
					// Integer division groups pages per head file; with 10 pages per head, index
					// 25 maps to head 2.
					int headPageNo = render.pageIndex / NetworkStatus.pagesPerHead;
					String headURL = String.format("%shead_%s_%d.docin?sid=%s", ServerConfig.getInstance().getFlashBaseUrl(), docid, headPageNo,mCore.documentSid);
					Log.i("TAG", "headUrl=" + headURL);
					return headURL;
				}
			});
		}
	}
	/**
	 * Called only in preview mode, so createShareView always leaves a panel here; mEntire must
	 * already exist, which prepareLoad ensures.
	 */
	private void loadSharePage() {
		createShareView();
		if (shareView!=null){
			shareView.setVisibility(GONE);
		}
		if (shareView!=null&&mCore.isPreView&&targetRender.pageIndex==mCore.countPages()){
			setLastPageDownloadBtn();
		}
		// The share panel fills the parent, so the page size is taken as the parent size, giving a
		// scale of 1.
		PointF size = new PointF(mParentSize.x, mParentSize.y);
		setPageSize(targetRender, size);
		removeView(mBusyIndicator);
		mBusyIndicator = null;
		mEntire.setVisibility(GONE);
		shareView.setVisibility(VISIBLE);
		// Transparent so the panel's own background shows instead of the page background.
		setBackgroundColor(Color.TRANSPARENT);
	}
    /**
     * Counts below 10000 are printed plainly; larger ones become tens of thousands with the suffix
     * character, e.g. 20000 gives "2", 12345 gives "1.2", and 19999 rounds to "2.0" before the
     * suffix.
     */
    @SuppressLint("DefaultLocale")
    private static String parseCount(int cout) {
        int w = cout / 10000;
        int l = cout % 10000;
        if (w > 0) {
            if (l == 0) {
                return String.format("%d万", w);
            } else {
                return String.format("%.1f万", cout * 1.0f / 10000);
            }
        } else {
            return String.valueOf(cout);
        }
    }

	/**
	 * Cancels every pending background task before clearing state, so a late result cannot paint
	 * old content onto a reused view.
	 */
	private void reinit() {
		// Cancel pending render task
		if (mDrawEntire != null) {
			mDrawEntire.cancel(true);
			mDrawEntire = null;
		}
		if (mDrawPatch != null) {
			mDrawPatch.cancel(true);
			mDrawPatch = null;
		}
		if (mGetLinkInfo != null) {
			mGetLinkInfo.cancel(true);
			mGetLinkInfo = null;
		}
		if (mGetText != null) {
			mGetText.cancel(true);
			mGetText = null;
		}
		mIsBlank = true;
		mPageNumber = 0;

		// Keeps measurement working before any page size is known by falling back to the parent
		// size.
		if (mSize == null)
			mSize = mParentSize;

		if (shareView != null) {
			shareView.setVisibility(View.GONE);
		}
		if (mEntire != null) {
			mEntire.setImageBitmap(null);
			mEntireBmh.setBm(null);
		}

		if (mPatch != null) {
			mPatch.setImageBitmap(null);
			mPatchBmh.setBm(null);
		}
		mPatchViewSize = null;
		mPatchArea = null;

		mSearchBoxes = null;
		mLinks = null;
		mSelectBox = null;
		hkTextRects = null;
		hkRectsInFile = null;
		mText = null;
		mItemSelectBox = null;
		// Nulled as well as cleared so getDigestPDFs reloads from storage for the next page.
		if (mDigestPDFs != null) {
			mDigestPDFs.clear();
			mDigestPDFs = null;
		}
	}
    /**
     * Called both when the panel is built and when uploader info arrives, so whichever happens
     * second fills the widgets.
     */
    private void renderUploaderInfo() {
        if (mUploaderLayout == null) {
            return;
        }
        if (uploaderInfo != null) {
            mUploaderLayout.setVisibility(View.VISIBLE);
            ImageLoader2.load(getContext(), uploaderInfo.getUser_photo(), mIconUploader);
            mTvUploader.setText(uploaderInfo.getUser_nickname());
            mTvUploaderDocCount.setText(String.format("%s篇文档", parseCount(uploaderInfo.getDoc_count())));
        }
    }

	/**
	 * Only the full-page render is cancelled here; link lookup and ink from an earlier page are
	 * not reset.
	 */
	public void setPage(int page, PointF size) {
		if (mDrawEntire != null) {
			mDrawEntire.cancel(true);
			mDrawEntire = null;
		}
		mIsBlank = false;
		refreshSearchView();
		mPageNumber = page;
		mIsMark = false;
		// Digests and bookmarks are loaded only outside preview and only when the reader activity
		// was found.
		if (!mCore.isPreView && muPDFActivity != null) {
			getDigestPDFs();
			if (muPDFActivity.hasMarkInPage(mPageNumber)) {
				mIsMark = true;
			}
		}
		createShareView();
		if (shareView != null) {
			shareView.setVisibility(View.GONE);
		}

		if (shareView != null && mCore.isPreView && page == mCore.countPages()) {
			setLastPageDownloadBtn();
		}

		if (mEntire == null) {
			mEntire = new OpaqueImageView(mContext);
			mEntire.setScaleType(ImageView.ScaleType.FIT_CENTER);
			addView(mEntire);
		}

		// Fit-inside scale: with a 1080x1920 parent and a 612x792 page the factors are 1.765 and
		// 2.424, so 1.765 wins and mSize becomes 1080x1397.
		mSourceScale = Math.min((float) mParentSize.x / size.x,
				(float) mParentSize.y / size.y);
		mSize = new Point((int) (size.x * mSourceScale),
				(int) (size.y * mSourceScale));
		mEntire.setImageBitmap(null);
		mEntireBmh.setBm(null);
		// Link rectangles are fetched off the UI thread and painted once they arrive.
		mGetLinkInfo = new AsyncTask<Void, Void, LinkInfo[]>() {

			@Override
			public LinkInfo[] doInBackground(Void... v) {
				return getLinkInfo();
			}

			@Override
			public void onPostExecute(LinkInfo[] v) {
				mLinks = v;
				invalidate();
			}
		};

		mGetLinkInfo.execute();

		mDrawEntire = new AsyncTask<Void, Void, Bitmap>() {

			@Override
			public void onPreExecute() {
				setBackgroundColor(BACKGROUND_COLOR);
				if (shareView != null) {
					shareView.setVisibility(View.GONE);
				}
				mEntire.setImageBitmap(null);
				mEntireBmh.setBm(null);

				// The spinner is added invisible and made visible only after the delay, and only
				// if no result has removed it first.
				if (mBusyIndicator == null) {
					mBusyIndicator = new ProgressBar(mContext);
					mBusyIndicator.setIndeterminate(true);
					mBusyIndicator.setIndeterminateDrawable(AppContext.getContext().getDrawable(R.drawable.vd_loading));
					mBusyIndicator.setBackgroundResource(R.drawable.bg_transparent);
					addView(mBusyIndicator);
					mBusyIndicator.setVisibility(INVISIBLE);
					mHandler.postDelayed(new Runnable() {
						public void run() {
							if (mBusyIndicator != null)
								mBusyIndicator.setVisibility(VISIBLE);
						}
					}, PROGRESS_DIALOG_DELAY);
				}
			}

			@Override
			public Bitmap doInBackground(Void... v) {
				// Renders the whole page at fitted size, with the patch covering the full page.
				return drawPage(mSize.x, mSize.y, 0, 0, mSize.x, mSize.y);
			}

			@Override
			public void onPostExecute(Bitmap bm) {
				removeView(mBusyIndicator);
				mBusyIndicator = null;
				if (shareView != null) {
					shareView.setVisibility(View.GONE);
				}
				// In preview the index equal to the page count shows the share panel instead of
				// the bitmap.
				if (mPageNumber == mCore.countPages() && mCore.isPreView) {
					mEntire.setVisibility(View.GONE);
					shareView.setVisibility(View.VISIBLE);
				} else {
					mEntire.setVisibility(VISIBLE);
					mEntire.setImageBitmap(bm);
					mEntireBmh.setBm(bm);
				}
				setBackgroundColor(Color.TRANSPARENT);
			}
		};

		mDrawEntire.execute();

		if (mSearchView == null) {
			mPaint = new Paint();
			// Overlay drawn above the page bitmaps; it holds no content of its own and reads this
			// view's fields on every draw.
			mSearchView = new View(mContext) {
				@Override
				public void onDraw(final Canvas canvas) {
					super.onDraw(canvas);
					// Work out current total scale factor
					// from source to view
					final float scale = mSourceScale * (float) getWidth()
							/ (float) mSize.x;
					// Search boxes and selected text rects are drawn unscaled, while links, the
					// item box and ink are multiplied by scale.
					if (!mIsBlank && mSearchBoxes != null) {
						mPaint.setColor(HIGHLIGHT_COLOR);
						for (RectF rect : mSearchBoxes) {
							if (rect != null)
								canvas.drawRect(rect.left * 1.0f, rect.top * 1.0f,
										rect.right * 1.0f, rect.bottom * 1.0f, mPaint);
						}
					}
					if (!mIsBlank && mLinks != null && mHighlightLinks) {
						mPaint.setColor(LINK_COLOR);
						for (LinkInfo link : mLinks) {
							canvas.drawRect(link.rect.left * scale,
									link.rect.top * scale, link.rect.right
											* scale, link.rect.bottom * scale,
									mPaint);
						}
					}
					if (mSelectBox != null ) {
						mPaint.setColor(HIGHLIGHT_COLOR);
						// hkTextRects comes from mCore.hkselect and is set together with
						// mSelectBox in selectText.
						for (TextChar textChar : hkTextRects) {
							canvas.drawRect(textChar.left * 1.0f, textChar.top * 1.0f,
									textChar.right * 1.0f, textChar.bottom * 1.0f, mPaint);
						}
					}
					if (mItemSelectBox != null) {
						mPaint.setStyle(Paint.Style.STROKE);
						mPaint.setColor(BOX_COLOR);
						canvas.drawRect(mItemSelectBox.left * scale, mItemSelectBox.top * scale,
								mItemSelectBox.right * scale, mItemSelectBox.bottom * scale, mPaint);
					}

					if (mDigestPDFs != null && mDigestPDFs.size() > 0) {
						mPaint.setStyle(Paint.Style.FILL);
						for (DigestPDF digestPDF : mDigestPDFs) {
							// OR-ing in 0xff000000 forces the stored color fully opaque whatever
							// alpha it carried.
							mPaint.setColor(0xff000000 | digestPDF.lineColor);
							List<RectF> rects = digestPDF.lines;
							int size = rects.size();
							TextChar[] tcs = new TextChar[size];
							for (int i = 0; i < size; i++) {
								tcs[i] = new TextChar(rects.get(i));
							}
							// The core converts the rects to view coordinates and leaves them in
							// mCore.transformRects, which must be read right after this call.
							mCore.transformRects(tcs, mPageNumber, getWidth(), getHeight());
							for (int i = 0; i < size; i++) {
								RectF rectF = mCore.transformRects[i];
								// Each digest line is drawn as a 2 px underline along its bottom
								// edge.
								canvas.drawRect(rectF.left * 1.0f, (rectF.bottom - 2) * 1.0f,
										rectF.right * 1.0f, rectF.bottom * 1.0f, mPaint);
								// The note icon is a 20x20 square centred on the bottom-right
								// corner of the last line, drawn only when the digest has note
								// text.
								if (!TextUtils.isEmpty(digestPDF.noteContent) && i == rects.size()-1 && mNoteIconBm != null) {
									canvas.drawBitmap(mNoteIconBm, null, new RectF((rectF.right - 10) * 1.0f, (rectF.bottom - 10) * 1.0f,
											(rectF.right + 10) * 1.0f, (rectF.bottom + 10) * 1.0f), mPaint);
								}
							}
						}
					}

					if (mDrawing != null) {
						Path drawPath = new Path();
						for (ArrayList<PointF> points : mDrawing) {
							// Single-point strokes are skipped because a path needs at least two
							// points.
							if (points.size() >= 2) {
								Iterator<PointF> iter = points.iterator();
								PointF p = iter.next();
								float mX = p.x * scale, mY = p.y * scale;
								drawPath.moveTo(mX, mY);
								while (iter.hasNext()) {
									p = iter.next();
									float x = p.x * scale, y = p.y * scale;
									// Smooths the stroke: each previous point becomes the control
									// point and the curve ends halfway to the next point; the
									// final lineTo reaches the last point.
									drawPath.quadTo(mX, mY, (x + mX) / 2,
											(y + mY) / 2);
									mX = x;
									mY = y;
								}
								drawPath.lineTo(mX, mY);
							}
						}
						mPaint.setAntiAlias(true);
						mPaint.setDither(true);
						mPaint.setStrokeJoin(Paint.Join.ROUND);
						mPaint.setStrokeCap(Paint.Cap.ROUND);
						mPaint.setStyle(Paint.Style.STROKE);
						// Ink width grows with zoom, so a 10-unit stroke at scale 2 is 20 px wide.
						mPaint.setStrokeWidth(scale * INK_THICKNESS);
						mPaint.setColor(INK_COLOR);
						canvas.drawPath(drawPath, mPaint);


					}
				}
			};

			addView(mSearchView);
		}
		requestLayout();
	}
	/**
	 * Loaded lazily for the current book, page and user, and never null: without a book id or
	 * stored data it returns an empty list.
	 */
	public List<DigestPDF> getDigestPDFs() {
		if (mDigestPDFs == null && !TextUtils.isEmpty(mBookId)) {
			mDigestPDFs = DigestPDF.DAOOpearator.getDigestPDFList(mBookId,
					mPageNumber, mUserId);
		}
		if (mDigestPDFs == null) {
			mDigestPDFs = new ArrayList<DigestPDF>();
		}
		return mDigestPDFs;
	}
	/**
	 * Same fit-inside scale as setPage; the render is asked for the whole page, the patch spanning
	 * the full fitted size.
	 */
	public void setPageSize(MuPDFCore.Render render, PointF size) {
		mSourceScale = Math.min((float) mParentSize.x / size.x,
				(float) mParentSize.y / size.y);
		mSize = new Point((int) (size.x * mSourceScale),
				(int) (size.y * mSourceScale));
		render.pageW = mSize.x;
		render.pageH = mSize.y;
		render.patchX = 0;
		render.patchY = 0;
		render.patchW = render.pageW;
		render.patchH = render.pageH;
	}
	public void loadError(final MuPDFCore.Render render){

	};
	/**
	 * Drops any result whose render is no longer the target, so a slow earlier request cannot
	 * replace a newer page or zoom.
	 */
	public void loadComplete(final MuPDFCore.Render render, final Bitmap bitmap){
		if (targetRender == render) {

			currentRender = render;

			removeView(mBusyIndicator);
			mBusyIndicator = null;
			if (shareView != null) {
				shareView.setVisibility(View.GONE);
			}

			mEntire.setVisibility(View.VISIBLE);
			mEntire.setImageBitmap(bitmap);
			mEntireBmh.setBm(bitmap);

			setBackgroundColor(Color.TRANSPARENT);

		}
	};

	public abstract LinkInfo[] getLinkInfo();

	public void setUploaderInfo(UserStats userInfo) {
		this.uploaderInfo = userInfo;
		renderUploaderInfo();
	}

	public void setLinkHighlighting(boolean f) {
		mHighlightLinks = f;
		refreshSearchView();
	}

	public int getPage() {
		return mPageNumber;
	}

	/**
	 * Tells the framework that nothing behind this view needs drawing.
	 */
	@Override
	public boolean isOpaque() {
		return true;
	}

	public void setSearchBoxes(RectF searchBoxes[]) {
		mSearchBoxes = searchBoxes;
		refreshSearchView();
	}

	/**
	 * Disabled in preview; the dividing by 1 leaves coordinates merely shifted to be relative to
	 * this view.
	 */
	public void selectText(float x0, float y0, float x1, float y1) {
		if (mCore.isPreView) {
			return;
		}
		float x0_source = (x0 - getLeft()) / 1;
		float y0_source = (y0 - getTop()) / 1;
		float x1_source = (x1 - getLeft()) / 1;
		float y1_source = (y1 - getTop()) / 1;
		// Only the vertical order is normalized; the two x values follow the y order rather than
		// being sorted.
		if (y0_source <= y1_source) {
			mSelectBox = new RectF(x0_source, y0_source, x1_source, y1_source);
		} else {
			mSelectBox = new RectF(x1_source, y1_source, x0_source, y0_source);
		}
		hkTextRects = mCore
				.hkselect(mSelectBox, mPageNumber,getWidth(),getHeight());
		// Read right after hkselect, which leaves the selected rects in file coordinates on the
		// core.
		hkRectsInFile = mCore.tRectsInFile;
		refreshSearchView();
	}

	public abstract TextChar[][] getText();

	public void processSelectedText(RectF selRect, TextProcessor processor) {
		// Page text is fetched once and cached until reinit clears it.
		if (mText == null) {
			mText = getText();
		}
		new TextSelector(mText, selRect).select(processor);
	}

	public void deselectText() {
		mSelectBox = null;
		hkTextRects = null;
		hkRectsInFile = null;
		refreshSearchView();
	}

	public void setMarkVisibility(boolean isMark) {
		mIsMark = isMark;
		invalidate();
	}

	public void setItemSelectBox(RectF rect) {
		mItemSelectBox = rect;
		refreshSearchView();
	}

	public void setLastPageDownloadBtn() {
		// Only the normal preview layout has a download button; its label follows the document's
		// download state.
		if (shareView != null && TextUtils.equals(mCore.lastPageType, "TYPE_PREVIEW_NORMAL")) {
			TextView downloadBtn = (TextView)  shareView.findViewById(R.id.btn_download);
			switch(mCore.documentState) {
				case DOWNLOADED:
					downloadBtn.setText("阅读");
					break;
				case DOWNLOADING:
					downloadBtn.setText("下载中");
					break;
				default:
					downloadBtn.setText("下载");
			}
		}
	}

	/**
	 * Converts view coordinates back to page units so strokes stay aligned when zoom changes; each
	 * call starts a new stroke.
	 */
	public void startDraw(float x, float y) {
		// Work out current total scale factor from source to view
		final float scale = mSourceScale * (float) getWidth()
				/ (float) mSize.x;
		float pX = (x - getLeft()) / scale;
		float pY = (y - getTop()) / scale;
		if (mDrawing == null)
			mDrawing = new ArrayList<ArrayList<PointF>>();
		ArrayList<PointF> arc = new ArrayList<PointF>();
		arc.add(new PointF(pX, pY));
		mDrawing.add(arc);
	}
	public abstract void addMarkup(final PointF[] quadPoints, Annotation.Type type);
	public void continueDraw(float x, float y) {
		final float scale = mSourceScale * (float) getWidth()
				/ (float) mSize.x;
		float pX = (x - getLeft()) / scale;
		float pY = (y - getTop()) / scale;

		// Points arrive only after startDraw has begun a stroke; otherwise they are ignored.
		if (mDrawing != null && mDrawing.size() > 0) {
			ArrayList<PointF> points = mDrawing.get(mDrawing.size() - 1);
			points.add(new PointF(pX, pY));
			refreshSearchView();
		}
	}
	public void cancelDraw() {
		mDrawing = null;
		refreshSearchView();
	}

	/**
	 * Copies each stroke into its own array, in drawing order, in page units.
	 */
	public PointF[][] getDraw() {
		if (mDrawing == null)
			return null;

		PointF[][] path = new PointF[mDrawing.size()][];

		for (int i = 0; i < mDrawing.size(); i++) {
			ArrayList<PointF> arc = mDrawing.get(i);
			path[i] = arc.toArray(new PointF[arc.size()]);
		}

		return path;
	}
	public abstract Bitmap drawPage(int sizeX, int sizeY, int patchX, int patchY,
			int patchWidth, int patchHeight);
	public abstract Bitmap updatePage(BitmapHolder h, int sizeX, int sizeY,
									  int patchX, int patchY, int patchWidth, int patchHeight);
	/**
	 * The handler callbacks removed here include the delayed spinner reveal, but only when a
	 * spinner still exists.
	 */
	public void releaseResources() {
		reinit();

		if (mBusyIndicator != null) {
			removeView(mBusyIndicator);
			mBusyIndicator = null;
			mHandler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Unlike the render path, this spinner appears immediately without the delay.
	 */
	public void blank(int page) {
		reinit();
		mPageNumber = page;
		if (mBusyIndicator == null) {
			mBusyIndicator = new ProgressBar(mContext);
			mBusyIndicator.setIndeterminate(true);
			mBusyIndicator.setIndeterminateDrawable(AppContext.getContext().getDrawable(R.drawable.vd_loading));
			mBusyIndicator.setBackgroundResource(R.drawable.bg_transparent);
			addView(mBusyIndicator);
		}

		setBackgroundColor(BACKGROUND_COLOR);
	}

	/**
	 * Re-renders into the existing full-page holder and then refreshes the zoomed patch; addHq
	 * needs targetRender from prepareLoad.
	 */
	public void update() {
		// Cancel pending render task
		if (mDrawEntire != null) {
			mDrawEntire.cancel(true);
			mDrawEntire = null;
		}

		if (mDrawPatch != null) {
			mDrawPatch.cancel(true);
			mDrawPatch = null;
		}

		mDrawEntire = new AsyncTask<Void, Void, Bitmap>() {

			@Override
			public Bitmap doInBackground(Void... v) {
				return updatePage(mEntireBmh, mSize.x, mSize.y, 0, 0,
						mSize.x, mSize.y);
			}

			@Override
			public void onPostExecute(Bitmap bm) {
				if (shareView != null) {
					shareView.setVisibility(View.GONE);
				}
				if (mPageNumber == mCore.countPages() && mCore.isPreView) {
					mEntire.setVisibility(View.GONE);
					shareView.setVisibility(View.VISIBLE);
				} else {
					mEntire.setVisibility(View.VISIBLE);
					// A null result keeps the bitmap already shown.
					if (bm != null) {
						mEntire.setImageBitmap(bm);
						mEntireBmh.setBm(bm);
					}
				}
				invalidate();

			}
		};

		mDrawEntire.execute();

		addHq(true);
	}

	public void removeHq() {
		// Stop the drawing of the patch if running
		if (mDrawPatch != null) {
			mDrawPatch.cancel(true);
			mDrawPatch = null;
		}

		mPatchViewSize = null;
		mPatchArea = null;

		if (mPatch != null) {
			mPatch.setImageBitmap(null);
			mPatchBmh.setBm(null);
		}

	}

	/**
	 * viewArea is in parent coordinates, so its size reflects zoom and its position reflects
	 * scrolling.
	 */
	public void addHq(boolean update) {
		Rect viewArea = new Rect(getLeft(), getTop(), getRight(), getBottom());
		// A high quality patch is only needed when the view is not shown
		// at its minimum zoom size
		if (viewArea.width() != mSize.x || viewArea.height() != mSize.y) {
			Point patchViewSize = new Point(viewArea.width(), viewArea.height());
			// Patch example: a 2160x2794 view at (-500,-200) in a 1080x1920 parent intersects to
			// (0,0,1080,1920) and offsets to (500,200,1580,2120) in view coordinates.
			Rect patchArea = new Rect(0, 0, mParentSize.x, mParentSize.y);

			// If the viewArea's vertical or horizontal extent is entirely
			// offscreen, then there is nothing to do
			if (!patchArea.intersect(viewArea)) {
				return;
			}
			// Offset patch area to be relative to the view top left
			patchArea.offset(-viewArea.left, -viewArea.top);

			// A complete redraw is needed whenever the visible region or the zoomed size differs
			// from the stored ones.
			boolean completeRedraw = !(patchArea.equals(mPatchArea) && patchViewSize
					.equals(mPatchViewSize));

			// Nothing to do if the patch is unchanged and no update was requested
			if (!completeRedraw && !update) {
				return;
			}

			// Stop the drawing of the patch if running
			if (mDrawPatch != null) {
				mDrawPatch.cancel(true);
				mDrawPatch = null;
			}

			if (completeRedraw) {
				// Clear patch
				mPatchBmh.drop();
				mPatchBmh = new BitmapHolder();
			}

			if (mPatch == null) {
				mPatch = new OpaqueImageView(mContext);
				mPatch.setScaleType(ImageView.ScaleType.FIT_CENTER);
				addView(mPatch);
				if (mSearchView != null) {
					// Keeps the overlay above the newly added patch so highlights and ink stay
					// visible.
					mSearchView.bringToFront();
				}
			}
			// The clone becomes the new target, so loadPage sees a render different from
			// currentRender and loads the visible region at zoomed size.
			MuPDFCore.Render renderHq = targetRender.clone();
			renderHq.patchX = patchArea.left;
			renderHq.patchY = patchArea.top;
			renderHq.patchW = patchArea.width();
			renderHq.patchH = patchArea.height();
			renderHq.pageW = patchViewSize.x;
			renderHq.pageH = patchViewSize.y;
			targetRender = renderHq;
			loadPage();

		}
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// Full-size children are stretched over the view; only the patch and spinner get their own
		// bounds.
		int w = right - left;
		int h = bottom - top;

		if (mEntire != null) {
			mEntire.layout(0, 0, w, h);
		}
		if (shareView != null) {
			shareView.layout(0, 0, w, h);
		}
		if (mSearchView != null) {
			mSearchView.layout(0, 0, w, h);
		}

		if (mPatchViewSize != null) {
			// A size change means the view was zoomed since the patch was made, so the patch no
			// longer matches and is dropped.
			if (mPatchViewSize.x != w || mPatchViewSize.y != h) {
				// Zoomed since patch was created
				mPatchViewSize = null;
				mPatchArea = null;
				if (mPatch != null) {
					mPatch.setImageBitmap(null);
					mPatchBmh.setBm(null);
				}
			} else {
				mPatch.layout(mPatchArea.left, mPatchArea.top,
						mPatchArea.right, mPatchArea.bottom);
			}
		}

		if (mBusyIndicator != null) {
			int bw = mBusyIndicator.getMeasuredWidth();
			int bh = mBusyIndicator.getMeasuredHeight();
			// The spinner is centred using the size measured in onMeasure.
			mBusyIndicator.layout((w - bw) / 2, (h - bh) / 2, (w + bw) / 2,
					(h + bh) / 2);
		}
	}

	/**
	 * Only a reader activity supplies book and user ids and bitmaps; otherwise mBookId stays null,
	 * so no digests load and neither mark nor note icon is drawn.
	 */
	private void setPdfCore() {
		Activity activity=DocinApplication.getInstance().getLastActivity();
		if (activity instanceof MuPDFActivity) {
			MuPDFActivity muPDFActivity = (MuPDFActivity) activity;
			mBookId = "" + muPDFActivity.bookId;
			mUserId = MuPDFActivity.getCurrentUserUid();
			mNoteIconBm = MuPDFActivity.sNoteIconBm;
			mMarkBm = MuPDFActivity.sMarkBm;
			this.muPDFActivity = muPDFActivity;
		}
	}

	@Override
	public void onMeasure(int wSpec, int hSpec) {
		if(mSize == null)
			mSize = mParentSize;
		// Without a size from the parent the fitted page size is used.
		int w = MeasureSpec.getMode(wSpec) == MeasureSpec.UNSPECIFIED ? mSize.x
				: MeasureSpec.getSize(wSpec);
		int h = MeasureSpec.getMode(hSpec) == MeasureSpec.UNSPECIFIED ? mSize.y
				: MeasureSpec.getSize(hSpec);
		setMeasuredDimension(w, h);

		if (mBusyIndicator != null) {
			// Caps the spinner at half the smaller parent side; OR-ing AT_MOST with the size
			// builds the measure spec directly.
			int mm = Math.min(mParentSize.x, mParentSize.y) / 2;
			mBusyIndicator.measure(MeasureSpec.AT_MOST | mm,
					MeasureSpec.AT_MOST | mm);
		}
		if (shareView!=null){
			shareView.measure(MeasureSpec.makeMeasureSpec(w,MeasureSpec.EXACTLY),MeasureSpec.makeMeasureSpec(h,MeasureSpec.EXACTLY));
		}
	}

	public void refreshSearchView() {
		if (mSearchView != null)
			mSearchView.invalidate();
	}

	@Override
	public void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Drawn after the children so the bookmark sits on top, at the top right inset by 10 dp.
		if (mIsMark && !mCore.isPreView && mMarkBm != null) {
			canvas.drawBitmap(mMarkBm, getWidth() - mMarkBm.getWidth()
					- AppContext.dpToPx(10.0f), 0, null);
		}
	}

	/**
	 * Must run before loadPage: registers with the core, sets targetRender, resets per-page flags
	 * and builds mEntire and the overlay.
	 */
	public void prepareLoad(MuPDFCore.Render render) {
		mCore.addPageView(this);

		targetRender = render;

		mIsBlank = false;
		refreshSearchView();
		mPageNumber = render.pageIndex;
		mIsMark = false;
		if (!mCore.isPreView && muPDFActivity != null) {
			getDigestPDFs();
			if (muPDFActivity.hasMarkInPage(mPageNumber)) {
				mIsMark = true;
			}
		}

		if (mEntire == null) {
			mEntire = new OpaqueImageView(mContext);
			mEntire.setScaleType(ImageView.ScaleType.FIT_CENTER);
			addView(mEntire);
		}
		mEntire.setImageBitmap(null);
		mEntireBmh.setBm(null);
		if (mSearchView == null) {
			mPaint = new Paint();
			mSearchView = new View(mContext) {
				@Override
				public void onDraw(final Canvas canvas) {
					super.onDraw(canvas);
					// Work out current total scale factor
					// from source to view
					final float scale = mSourceScale * (float) getWidth()
							/ (float) mSize.x;
					if (!mIsBlank && mSearchBoxes != null) {
						mPaint.setColor(HIGHLIGHT_COLOR);
						for (RectF rect : mSearchBoxes) {
							if (rect != null)
								canvas.drawRect(rect.left * 1.0f, rect.top * 1.0f,
										rect.right * 1.0f, rect.bottom * 1.0f, mPaint);
						}
					}
					if (!mIsBlank && mLinks != null && mHighlightLinks) {
						mPaint.setColor(LINK_COLOR);
						for (LinkInfo link : mLinks) {
							canvas.drawRect(link.rect.left * scale,
									link.rect.top * scale, link.rect.right
											* scale, link.rect.bottom * scale,
									mPaint);
						}
					}
					if (mSelectBox != null ) {
						mPaint.setColor(HIGHLIGHT_COLOR);
						for (TextChar tc : hkTextRects) {
							canvas.drawRect(tc.left * 1.0f, tc.top * 1.0f,
									tc.right * 1.0f, tc.bottom * 1.0f, mPaint);
						}
					}
					if (mItemSelectBox != null) {
						mPaint.setStyle(Paint.Style.STROKE);
						mPaint.setColor(BOX_COLOR);
						canvas.drawRect(mItemSelectBox.left * scale, mItemSelectBox.top * scale,
								mItemSelectBox.right * scale, mItemSelectBox.bottom * scale, mPaint);
					}

					if (mDigestPDFs != null && mDigestPDFs.size() > 0) {
						mPaint.setStyle(Paint.Style.FILL);
						for (DigestPDF digestPDF : mDigestPDFs) {
							mPaint.setColor(0xff000000 | digestPDF.lineColor);
							List<RectF> rects = digestPDF.lines;
							int size = rects.size();
							TextChar[] tcs = new TextChar[size];
							for (int i = 0; i < size; i++) {
								tcs[i] = new TextChar(rects.get(i));
							}
							mCore.transformRects(tcs, mPageNumber, getWidth(), getHeight());
							for (int i = 0; i < size; i++) {
								RectF rectF = mCore.transformRects[i];
								canvas.drawRect(rectF.left * 1.0f, (rectF.bottom - 2) * 1.0f,
										rectF.right * 1.0f, rectF.bottom * 1.0f, mPaint);
								if (!TextUtils.isEmpty(digestPDF.noteContent) && i == rects.size()-1 && mNoteIconBm != null) {
									canvas.drawBitmap(mNoteIconBm, null, new RectF((rectF.right - 10) * 1.0f, (rectF.bottom - 10) * 1.0f,
											(rectF.right + 10) * 1.0f, (rectF.bottom + 10) * 1.0f), mPaint);
								}
							}
						}
					}

					if (mDrawing != null) {
						Path drawPath = new Path();
						for (ArrayList<PointF> points : mDrawing) {
							if (points.size() >= 2) {
								Iterator<PointF> iter = points.iterator();
								PointF p = iter.next();
								float mX = p.x * scale, mY = p.y * scale;
								drawPath.moveTo(mX, mY);
								while (iter.hasNext()) {
									p = iter.next();
									float x = p.x * scale, y = p.y * scale;
									drawPath.quadTo(mX, mY, (x + mX) / 2,
											(y + mY) / 2);
									mX = x;
									mY = y;
								}
								drawPath.lineTo(mX, mY);
							}
						}
						mPaint.setAntiAlias(true);
						mPaint.setDither(true);
						mPaint.setStrokeJoin(Paint.Join.ROUND);
						mPaint.setStrokeCap(Paint.Cap.ROUND);
						mPaint.setStyle(Paint.Style.STROKE);
						mPaint.setStrokeWidth(scale * INK_THICKNESS);
						mPaint.setColor(INK_COLOR);
						canvas.drawPath(drawPath, mPaint);
					}
				}
			};

			addView(mSearchView);
		}
		requestLayout();
	}

}
