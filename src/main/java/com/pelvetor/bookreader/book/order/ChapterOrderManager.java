/*
 * Runs the paid chapter and whole-book ordering flow against ReadOrderPresenter, and reports
 * outcomes through OrderCallback and a ReaderListener. A purchase method stores book, chapter,
 * price and order type in fields, then calls startPurchase. startPurchase checks login, forces a
 * server login and checks phone binding, which sets the shared orderToken. It then loads price
 * info, and finally a confirm dialog dispatches on orderType. A fetched chapter body is rewritten
 * as a body fragment and written to filePath through a temporary file. The purchasing and
 * downloading flags decide whether loadBookInfo resumes a buy or fetch instead of opening the
 * dialog.
 */
package com.pelvetor.bookreader.book.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.obletec.sdk.ObleTec;
import com.pelvetor.bookshop.launch.ActivityTransition;
import com.pelvetor.bookshop.view.NormalProgressDialog1;
import com.pelvetor.broadcast.DocinLotteryBroadcastSender;
import com.pelvetor.cloud.CloudSettings;
import com.pelvetor.cloud.account.CloudAccount;
import com.pelvetor.comtools.DialogUtils;
import com.pelvetor.comtools.Logger;
import com.pelvetor.comtools.ToastUtils2;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.hereader.ReadOrderPresenter;
import com.pelvetor.hereader.ReaderCallbacks;
import com.pelvetor.hereader.ReaderListenerAdapter;
import com.pelvetor.hereader.model.BookChapter;
import com.pelvetor.hereader.model.BookInfo;
import com.pelvetor.hereader.ui.BindPhoneNoticeDialog;
import com.pelvetor.oauth.activity.LoginActivity;
import com.pelvetor.zlibrary.ui.android.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

/**
 * One instance holds one order at a time; each purchase method overwrites the shared fields before
 * starting.
 */
public class ChapterOrderManager {


	/**
	 * 章节订购的token，由checkBindPhone的返回结果设置
	 */
	public static String orderToken = "";
	/**
	 * 订购回调
	 */
	OrderCallback callback;
	/**
	 * 页面存放位置
	 */
	public String filePath;

	/**
	 * These are compile-time constants, so they can serve as case labels in the OK-button switch
	 * on orderType: 0 buys and fetches the chapter here, 1 runs a chapter order and 2 subscribes
	 * to the whole book.
	 */
	private final int modeDefault = 0;
	private final int modeChapter = 1;
	/**
	 * 整本订购
	 */
	private final int modeBook = 2;
	/**
	 * 订购类型，0：默认订阅 1：单章订购 2：整本订购
	 */
	public int orderType;
	/**
	 * Rebuilt every time showPurchaseDialog runs.
	 */
	private String dialogMessage = "";

	/**
	 * Set by the purchase methods and may be null, so every use is null-checked.
	 */
	private ReaderCallbacks.ReaderListener listener;

	private String bookId;

	/**
	 * Blank means no price yet, and loadBookInfo then asks the server before going on.
	 */
	private String priceInfo;
	private String bookName;
	private String chapterId;
	private String chapterName;
	private int chapterIndex;
	/**
	 * 订购请求器
	 */
	private ReadOrderPresenter requestor;
	/**
	 * dismissProgress only ever looks at index 0 of this list.
	 */
	private List<NormalProgressDialog1> progressDialogs;

	/**
	 * 书籍信息
	 */
	private PurchaseInfo bookInfo;

	/**
	 * Read by loadBookInfo to resume a buy or a fetch instead of showing the dialog; completion
	 * and error handlers clear them.
	 */
	private boolean purchasing = false;
	private boolean downloading = false;


	/**
	 * 购买并获取章节
	 */
	public void buyAndFetchChapter() {
		// 订购
		requestor = new ReadOrderPresenter(DocinApplication.getInstance().getLastActivity());
		// Every handler below first clears purchasing and dismisses the progress dialog, whatever
		// the outcome.
		requestor.loadChapterInfo(bookId, chapterId, "", "", "", chapterName, new ReaderListenerAdapter() {
			@Override
			public void onNoteAdded(BookChapter chapter) {
				// 设置状态
				purchasing = false;
				// 停止进度条
				dismissProgress();

				// A saved chapter reports onStatus with the index; a null chapter or a failed
				// write reports onChapterResult with 0.
				if (chapter != null) {
					// 写入文件
					// 订购成功的回调
					if (saveChapterFile(chapter)) {
						callback.onStatus(chapterIndex);
					} else {
						callback.onChapterResult(0, chapterIndex);
					}
				} else {
					Toast.makeText(DocinApplication.getInstance()
							.getLastActivity(), "没有获取到章节内容", Toast.LENGTH_SHORT)
							.show();
					// 订购返回的回调
					callback.onChapterResult(0, chapterIndex);
				}
			}

			// Codes not listed here show no toast, but every error still ends with
			// onChapterResult(0, chapterIndex).
			@Override
			public void onError(int errCode, String desc) {
				// 设置状态
				purchasing = false;
				// 停止进度条
				dismissProgress();

				// 错误提示
				if (errCode == 2016) {
					Toast.makeText(DocinApplication.getInstance()
							.getLastActivity(), "章节未购买", Toast.LENGTH_SHORT)
							.show();
				} else if (errCode == 2013) {
					Toast.makeText(DocinApplication.getInstance()
							.getLastActivity(), "图书已下架", Toast.LENGTH_SHORT)
							.show();
				} else if (errCode == 800415) {
					Toast.makeText(DocinApplication.getInstance()
							.getLastActivity(), "图书不存在", Toast.LENGTH_SHORT)
							.show();
				} else if (errCode == 90010) {
					// When bookInfo has status 1, the book is marked purchased so later reads of
					// bookInfo see it.
					if (bookInfo != null && bookInfo.status == 1) {
						bookInfo.purchased = true;
						ToastUtils2.showToastWithDuration(DocinApplication.getInstance()
								.getLastActivity(), "该书籍已购买", 0);
					} else {
						ToastUtils2.showToastWithDuration(DocinApplication.getInstance()
								.getLastActivity(), "该章已购买", 0);
					}
				} else if (errCode == -1) {
					Toast.makeText(DocinApplication.getInstance()
							.getLastActivity(), "请求失败", Toast.LENGTH_SHORT)
							.show();
				} else if ((errCode == -1003) || (errCode == -1002)) {
					Toast.makeText(DocinApplication.getInstance()
							.getLastActivity(), "网络问题，请重试", Toast.LENGTH_SHORT)
							.show();
				}
				// 订购返回的回调
				callback.onChapterResult(0, chapterIndex);
			}

			@Override
			public void onLoadStart() {
				// 设置状态
				purchasing = false;
				// 停止进度条
				dismissProgress();

				// This path shows the cancelled-payment toast and sends nothing to callback.
				Toast.makeText(
						DocinApplication.getInstance().getLastActivity(),
						"取消支付", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onLoadEnd() {
				// 设置状态
				purchasing = false;
				// 停止进度条
				dismissProgress();
			}

		});
	}

	/**
	 * 获取已订购的章节
	 */
	private void fetchChapter() {
		// 订购
		requestor = new ReadOrderPresenter(DocinApplication.getInstance().getLastActivity());
		// Handles results like buyAndFetchChapter, but it clears downloading instead, leaves the
		// progress dialog alone and shows no toasts.
		requestor.loadChapterInfoAfterRecharge(bookId, chapterId, "", "", "", chapterName,
				new ReaderListenerAdapter() {
					@Override
					public void onNoteAdded(BookChapter chapter) {
						// 设置状态
						downloading = false;

						if (chapter != null) {
							// 写入文件
							// 回调
							if (saveChapterFile(chapter)) {
								callback.onStatus(chapterIndex);
							} else {
								callback.onChapterResult(0, chapterIndex);
							}
						} else {
							// 失败，回调
							callback.onChapterResult(0, chapterIndex);
						}
					}

					@Override
					public void onError(int errCode, String desc) {
						// 设置状态
						downloading = false;

						// 回调
						callback.onChapterResult(0, chapterIndex);
					}

					@Override
					public void onLoadStart() {
						// 设置状态
						downloading = false;
					}

					@Override
					public void onLoadEnd() {
						// 设置状态
						downloading = false;
					}
				});
	}

	/**
	 * 保存章节的内容
	 *
	 * @return true only when the chapter file was written
	 */
	private boolean saveChapterFile(BookChapter chapter) {
		// Page content that is null or lacks either body tag yields false, and no file is written.
		String pageContent = chapter.getPageContent();
		Logger.log(pageContent != null);

		// 取出内容
		String htmlData = pageContent != null ? extractBody(pageContent) : null;
		Logger.log(htmlData != null);
		if (htmlData == null) {
			return false;
		}

		String text;
		// Markup, or text right after a plain body tag, is wrapped as is. Otherwise the text is taken
		// to start inside the body tag's attributes and the rest of that tag is dropped: "class=x>Hi"
		// becomes "<body>Hi</body>".
		if (htmlData.trim().startsWith("<") || pageContent.contains("<body>" + htmlData)
				|| pageContent.contains("<BODY>" + htmlData)) {
			String start = "<body>";
			String end = "</body>";
			text = start + htmlData + end;
		} else {
			String data = "<body " + htmlData + "</body>";
			// 直接取<body>之后的内容
			int index = data.indexOf(">");
			if (index != -1) {
				String start = "<body>";
				String end = data.substring(index + 1);
				text = start + end;
			} else {
				text = data;
			}
		}

		// 文件
		File targetFile = new File(filePath);
		// filePath must contain a '/'. The parent is everything before the last one, so
		// "/a/b/c.html" gives "/a/b".
		String parent = filePath.substring(0, filePath.lastIndexOf("/"));
		File parentFile = new File(parent);
		if (!parentFile.exists()) {
			parentFile.mkdirs();
		}

		// 写入
		File tempFile = new File(filePath + ".temp");
		FileWriter fw = null;
		BufferedWriter bw = null;
		try {
			// Text goes to filePath plus ".temp" with the platform default charset, so the result
			// is renameTo's answer. An IOException yields false.
			fw = new FileWriter(tempFile);
			bw = new BufferedWriter(fw);
			bw.write(text);
			bw.flush();

			return tempFile.renameTo(targetFile);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (bw != null) {
					bw.close();
				}
				if (fw != null) {
					fw.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private String extractBody(String content) {
		String result = null;
		// Upper-case tags are tried first and each tag is looked up on its own, so mixed-case
		// pairs still match.
		int startBody = content.indexOf("<BODY");
		if (startBody == -1) {
			startBody = content.indexOf("<body");
		}

		int endBody = content.indexOf("</BODY>");
		if (endBody == -1) {
			endBody = content.indexOf("</body>");
		}

		if ((startBody != -1) && (endBody != -1)) {
			// Adding 6 skips "<body" and the next character. "<body>Hi</body>" gives "Hi", while
			// "<body class=x>Hi</body>" gives "class=x>Hi", which saveChapterFile then cuts down.
			startBody += 6;

			result = content.substring(startBody, endBody);
		} else {
			// If either tag is missing, this toast shows and null is returned.
			Toast.makeText(DocinApplication.getInstance().getLastActivity(),
					"文件已损坏", Toast.LENGTH_SHORT).show();
		}

		return result;
	}

	/**
	 * 是否已登陆
	 *
	 * @return true:登陆 false:没有登陆
	 */
	private boolean isLoggedIn() {
		// Logged-in state is the result of refreshing the account session built on the last
		// activity.
		CloudAccount account = new CloudAccount(DocinApplication.getInstance().getLastActivity());
		boolean isLogin = account.refreshSession();
		return isLogin;
	}

	/**
	 * 进入订购页面
	 */
	protected void showPurchaseDialog(final Context context) {
		// The book name is shown when bookInfo has status 1, or when there is no bookInfo and
		// orderType is the book mode; otherwise the chapter name is shown.
		if ((bookInfo != null && bookInfo.status == 1)
				|| (bookInfo == null && orderType == modeBook)) {
			dialogMessage = "点击确定开始订购\n书籍名称：" + bookName + "\n" + priceInfo;
		} else {
			dialogMessage = "点击确定开始订购\n章节名称：" + chapterName + "\n"
					+ priceInfo;
		}
		// context is cast to Activity, so callers must pass one.
		final Dialog dialog = DialogUtils.showTwoButtonDialog(
				new DialogUtils.DialogButtonListener() {

					@Override
					public void onOKBtn(Dialog dialog) {
						dialog.dismiss();
						// modeDefault buys on this instance and reports to callback, while the
						// other two hand results to listener through a new presenter.
						switch (orderType) {
							// 默认订阅
							case modeDefault:
								buyAndFetchChapter();
								break;
							// 订阅单章
							case modeChapter:
								new ReadOrderPresenter(context).checkAgentOrder2(bookId,
										chapterId, chapterName, listener);
								break;
							// 订阅整本书
							case modeBook:
								new ReadOrderPresenter(context).subscribeDownload(bookId, listener);
								break;
							default:
								break;
						}
					}

					// The second button cancels like the close icon and then opens the phone
					// binding page.
					@Override
					public void onCancelBtn(Dialog dialog) {
						// 状态
						purchasing = false;

						dialog.dismiss();

						// 取消进度条
						dismissProgress();

						if (listener != null) {
							listener.onLoadStart();
						}

						new ReadOrderPresenter(context).openBindPhonePage();
					}
				}, (Activity) context, "确认订购", dialogMessage, "确定", "更换手机号");
		// Back and outside taps do nothing, so the two buttons and the close icon are the only
		// ways to close it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);

		ImageView closeView = (ImageView) dialog.findViewById(R.id.iv_commondialog_close);
		closeView.setVisibility(View.VISIBLE);
		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 状态
				purchasing = false;

				dialog.dismiss();

				// 取消进度条
				dismissProgress();

				if (listener != null) {
					listener.onLoadStart();
				}
			}
		});
	}

	/**
	 * 加载书籍定价信息，有定价信息时直接订购
	 */
	private void loadBookInfo(final Context context) {
		// A known bookInfo overrides the price, and bookName is filled from its author field.
		if (bookInfo != null) {
			priceInfo = bookInfo.priceText;
			bookName = bookInfo.author;
		}
		// A blank price triggers a server lookup first. With a price already known, it goes
		// straight to buying or the dialog, and this branch never checks downloading.
		if((priceInfo == null || priceInfo.trim().length() < 1)) {
			new ReadOrderPresenter(context).loadContentInfo(bookId, new ReaderListenerAdapter() {
				@Override
				public void onChapterChanged(BookInfo bookInfo) {
					if (bookInfo != null) {
						priceInfo = bookInfo.getChargeDesc();
						if (ChapterOrderManager.this.bookInfo != null) {
							// The charge mode is trimmed and parsed as an integer, so non-numeric
							// text throws NumberFormatException inside this callback.
							ChapterOrderManager.this.bookInfo.status = Integer.valueOf(bookInfo
									.getChargeMode().trim());
						}
					}

					// If there is still no price after the lookup, nothing further happens.
					if ((priceInfo != null) && (priceInfo.length() > 0)) {
						if (purchasing) { // 继续订阅
							buyAndFetchChapter();
						} else if (downloading) { // 继续下载
							fetchChapter();
						} else { // 展示对话框
							showPurchaseDialog(context);
						}
					}
				}

				@Override
				public void onError(int errCode, String desc) {
					// 设置状态
					downloading = false;
					purchasing = false;

					// 停止进度条
					dismissProgress();

					// 完成后回调
					if (listener != null) {
						listener.onError(errCode, desc);
					}
					if (callback != null) {
						callback.onChapterResult(errCode, chapterIndex);
					}

					// 错误提示
					Toast.makeText(context, "获取书籍信息失败", Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			if (purchasing) { // 继续订阅
				buyAndFetchChapter();
			} else { // 展示对话框
				showPurchaseDialog(context);
			}
		}
	}

	/**
	 * 绑定手机号
	 */
	private void showPhoneBindDialog(final Context context) {
		// Closing only shows a toast and the bind button opens the binding page; neither resets
		// state or calls back.
		BindPhoneNoticeDialog.createBindPhoneDialog((Activity) context, new BindPhoneNoticeDialog.Callback2() {

			@Override
			public void onCloseClick(Dialog dialog) {
				Toast.makeText(context, "取消绑定手机号码", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onBindClick(Dialog dialog) {
				new ReadOrderPresenter(context).openBindPhonePage();
			}
		});
	}

	/**
	 * 开始购买
	 */
	private void startPurchase(final Context context) {
		// 判断是否已经登陆
		if (!isLoggedIn()) {
			// 设置状态
			purchasing = false;

			// 取消进度条
			dismissProgress();

			// 完成后回调
			if (listener != null) {
				// Not logged in: state is cleared, listener gets onLoadEnd, callback gets 0, and
				// the login screen slides in.
				listener.onLoadEnd();
			}
			if (callback != null) {
				callback.onChapterResult(0, chapterIndex);
			}

			// 没有登陆，跳转到登陆页面
			Intent intent = new Intent(context, LoginActivity.class);
			ActivityTransition.startSlideInAlt(intent, (Activity) context);
		} else {
			// Arguments are evaluated left to right, so fetchToken refreshes cachedToken before
			// getToken and getHereadToken hash it.
			new DocinLotteryBroadcastSender(context).send();

			// 强制登陆
			new ReadOrderPresenter(context).forceLogin(TokenProvider.fetchToken(), TokenProvider.getToken(),
					TokenProvider.getHereadToken(), new ReaderListenerAdapter() {

				@Override
				public void onLoadingChanged(boolean loading) {
					super.onLoadingChanged(loading);
					// A forced login that succeeds moves on to the phone binding check. Its
					// success stores the returned number as orderToken and then continues in
					// loadBookInfo.
					new ReadOrderPresenter(context).checkBindPhone(new ReaderListenerAdapter() {
						@Override
						public void onProgressChanged(long order) {
							super.onProgressChanged(order);
							orderToken = order + "";
							//检测成功后跳转到loadBookInfo中
							loadBookInfo(context);
						}

						@Override
						public void onError(int errCode, String desc) {
							super.onError(errCode, desc);
							// While downloading, an error only clears that flag. Otherwise code
							// 200 opens the binding prompt instead of calling back, and other
							// codes reach callback.
							if (downloading) { // 下载
								downloading = false;
							} else { // 订阅
								if (listener != null) {
									listener.onLoadEnd();
								}
								// 设置状态
								purchasing = false;
								// 停止进度条
								dismissProgress();

								if (errCode == 200) {

									showPhoneBindDialog(DocinApplication
											.getInstance()
											.getLastActivity());

								} else {
									// 回调
									if (callback != null) {
										callback.onChapterResult(errCode, chapterIndex);
									}
								}
							}
						}

						@Override
						public void onLoadEnd() {
							// 设置状态
							downloading = false;
							purchasing = false;

							// 停止进度条
							dismissProgress();
						}
					});
				}

				@Override
				public void onError(int errCode, String desc) {
					super.onError(errCode, desc);
					if (listener != null) {
						listener.onError(errCode, desc);
					}
					if (callback != null) {
						callback.onChapterResult(errCode, chapterIndex);
					}

					// 设置状态
					purchasing = false;
					// 停止进度条
					dismissProgress();

					// 错误提示
					if (errCode == -1) {
						Toast.makeText(context, "网络请求失败", Toast.LENGTH_SHORT).show();
					}
				}

				// The end of the forced login reports -10086 to callback, unlike the 0 used on
				// other paths.
				@Override
				public void onLoadEnd() {
					// 设置状态
					purchasing = false;
					// 停止进度条
					dismissProgress();

					// 回调
					if (callback != null) {
						callback.onChapterResult(-10086, chapterIndex);
					}
				}
			});
		}
	}

	/**
	 * 整本订购
	 */
	public void purchaseBook(Context context, String bookId, String bookName, String price, ReaderCallbacks.ReaderListener listener) {
		Logger.log((priceInfo == null) || (priceInfo.length() < 1));

		this.bookId = bookId;
		this.bookName = bookName;
		this.listener = listener;
		// price is an integer string in hundredths, split into units and two decimal digits:
		// "1234" gives 12.34 and "5" gives 0.05. Non-numeric text throws NumberFormatException.
		this.priceInfo = "本书原价："
				+ (Integer.valueOf(price) / 100)
				+ "."
				+ (Integer.valueOf(price) % 100 / 10)
				+ (Integer.valueOf(price) % 100 % 10) + "元/本";
		this.orderType = modeBook;
		startPurchase(context);
	}

	/**
	 * 整本订购， 有价格
	 */
	public void purchaseBookWithPrice(Context context, String bookId, String name, String priceInfo, ReaderCallbacks.ReaderListener listener) {
		Logger.log(this.priceInfo == null || this.priceInfo.length() < 1);
		this.bookId = bookId;
		this.bookName = name;
		this.listener = listener;
		// The given price text is shown as is, with no formatting.
		this.priceInfo = priceInfo;
		this.orderType = modeBook;
		startPurchase(context);
	}

	/**
	 * 购买章节
	 */
	public void purchaseChapter(Context context, String bookId, String chapterId, String chapterName, String price, ReaderCallbacks.ReaderListener listener) {
		Logger.log((priceInfo == null) || (priceInfo.length() < 1));

		this.bookId = bookId;
		this.chapterId = chapterId;
		this.chapterName = chapterName;
		this.listener = listener;
		// Formatted as in purchaseBook, with a per-chapter suffix; modeChapter's order call needs
		// the chapterId and chapterName set above.
		this.priceInfo = "本书原价："
				+ (Integer.valueOf(price) / 100)
				+ "."
				+ (Integer.valueOf(price) % 100 / 10)
				+ (Integer.valueOf(price) % 100 % 10) + "元/章";
		this.orderType = modeChapter;

		startPurchase(context);
	}

	/**
	 * 获取书籍信息
	 */
	public void fetchBookInfo(String bookId, final OrderCallback callback) {
		// Only bookId is stored. Results go to the callback passed in, not the field: a null book
		// goes to onFailure with -1.
		this.bookId = bookId;
		// 获取信息
		new ReadOrderPresenter(DocinApplication.getInstance().getLastActivity()).loadContentInfo(bookId, new ReaderListenerAdapter() {
			@Override
			public void onChapterChanged(BookInfo bookInfo) {
				super.onChapterChanged(bookInfo);

				// 基本信息
				if (callback != null) {
					if (bookInfo != null) {
						callback.onBookResult(bookInfo.getChargeMode(), bookInfo.getChargeDesc(), bookInfo.getTotalChapterCount());
					} else {
						callback.onFailure(-1, "获取书籍信息失败");
					}
				}
			}

			@Override
			public void onError(int errCode, String desc) {
				super.onError(errCode, desc);
				callback.onFailure(errCode, desc);
			}
		});
	}

	/**
	 * 计算请求的参数
	 *
	 * @param isPay 拼在签名串末尾的参数
	 * @return 签名后的字符串
	 */
	public String signRequest(String isPay) {
		// 取出参数
		String contentId = ObleTec.getInstance().getUserID();
		// Without a refreshed session the session part is empty. Parts are joined with "&" as
		// session, user, orderToken and isPay, so no session and no isPay give "&user&token&"
		// before encoding.
		CloudAccount account = new CloudAccount(DocinApplication.getInstance().getLastActivity());
		String sessionId = "";
		if (account.refreshSession()) {
			sessionId = account.sessionToken;
		}

		// 判空
		isPay = (isPay == null || isPay.length() < 1) ? "" : isPay;

		// 拼出参数，Session ID&用户ID&订购token&isPay
		String contentToDealWith = sessionId + "&" + contentId + "&" + orderToken + "&"+ isPay;

		// 放入字段
		String sign = CloudSettings.hecodeCipher.encode(contentToDealWith);
		return sign;
	}

	/**
	 * 隐藏所有进度框
	 */
	private void dismissProgress() {
		// Only the first dialog is handled: it is dismissed and removed if showing, and stays in
		// the list if already hidden.
		if (progressDialogs != null && progressDialogs.size() > 0) {
			NormalProgressDialog1 progressDialog = progressDialogs.get(0);
			if (progressDialog != null) {
				// The lock is DocinApplication.class, shared with any other code synchronizing on
				// that class.
				synchronized (DocinApplication.class) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
						progressDialogs.remove(0);
					}
				}
			}
		}
	}

}
