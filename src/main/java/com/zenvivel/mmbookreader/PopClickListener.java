/*
 * Handles taps on the reader's text-selection popup, turning each button id into an action on the
 * note held in currentMark: highlight colours, delete, copy, note editing, read-aloud, in-book
 * search, sharing and dictionary lookup. The actions live in the inner ReaderActions, and most
 * finish with clearPopup, which hides and drops reader.popup and discards the static Ciba engine.
 * Lookups run online through the popup or through the local Ciba engine, whose results arrive
 * through cibaQueryResult and are posted to the main thread. PluginDownloadReceiver follows the
 * dictionary plugin download, updating the popup's progress and rerunning the lookup once it
 * succeeds. currentMark must be set before any button is handled.
 */
package com.zenvivel.mmbookreader;

import com.pelvetor.zlibrary.ui.android.R;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.newshelf.plugin.DocinPluginActivity;
import com.pelvetor.newshelf.plugin.PluginDownloader;
import com.kingsoft.iciba.sdk2.KSCibaEngine;
import com.kingsoft.iciba.sdk2.interfaces.IKSCibaQueryResult;

import app.cloud.CloudSettings;
import app.common.util.ActivityTransition;
import app.download6.DownloadTask2;
import app.plugin.DictResourceChecker;
import app.reader.data.Note;
import app.share.WeChatShare;
import app.util.AppUtils;
import app.util.ReaderPrefs;
import app.util.StringUtils2;
import app.util.VerifyDialogs;
import util.AppContext;
import util.Logger2;
import util.NetworkUtils;
import util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class PopClickListener implements View.OnClickListener {

    /**
     * Filled by casting the constructor's Context, so the listener must be built from an
     * MMBookReader; setReader can replace it later.
     */
    MMBookReader reader;

	/**
	 * Shared by all instances; initCibaEngine creates it only while it is null, and clearPopup,
	 * translateText and the receiver stop and null it so the next lookup builds a fresh one.
	 */
	private static KSCibaEngine cibaEngine = null;

	/**
	 * The selection every action works on: content is the selected text, and a localId of -1 makes
	 * highlightWithColor and addNote treat it as not yet stored.
	 */
	public Note currentMark;
	/**
	 * Both this adapter and resultData are rebuilt by shareText each time the share dialog opens;
	 * addShareItem needs both to exist first.
	 */
	public SimpleAdapter resultAdapter;

	public ArrayList<HashMap<String, Object>>resultData;

	/**
	 * Created when the class loads, so it posts to the looper of the thread that first loads this
	 * class; dictionary callbacks use it to reach the popup.
	 */
	public static Handler mainHandler = new Handler();

    private ReaderActions actions = new ReaderActions();

    private ReaderPrefs pluginPrefs;

    /**
     * Characters trimLeadingChars replaces at the front of a keyword; the ideographic, no-break
     * and zero-width spaces are listed because String.trim only removes characters at or below
     * U+0020.
     */
    private String trimChars = "\r\n\t \u3000\u00a0\u200b";
    private String trimReplacement = " ";

    /**
     * Receives Ciba search results, which may arrive off the UI thread; null results are ignored,
     * and the post to mainHandler keeps popup updates on the handler's thread.
     */
    private IKSCibaQueryResult cibaQueryResult = new IKSCibaQueryResult() {

		@Override
		public void searchResult(final String arg) {
			if (arg != null) {
				Logger2.debug("translate", "翻译结果: " + arg);
				mainHandler.post(new Runnable() {

					@Override
					public void run() {
						// clearPopup may have hidden or dropped the popup while the search ran, so
						// a late result is discarded.
						if (reader.popup == null || !reader.popup.isShowing()) {
							return;
						}

						reader.popup.showDictResult(arg);
						}
					});
				}
			}
	};

	
	/**
	 * Availability is checked up front so the engine exists before the first lookup; when the
	 * plugin is unavailable the engine stays null and translateText goes online instead.
	 */
	public  PopClickListener(Context mContext){

		reader=(MMBookReader) mContext;
		pluginPrefs = DocinApplication.getInstance().getDocinPluginSpUtil();

        AppUtils.updateKingsoftAvailability();

        if (DocinApplication.getInstance().isKingsoftAvailable)
            initCibaEngine();
	}

	/**
	 * An existing engine is kept; if construction or installEngine throws, the trace is printed
	 * and the field reset to null, so every caller checks for null before searching.
	 */
	private static void initCibaEngine() {
		if (cibaEngine == null) {
			try {
				cibaEngine = new KSCibaEngine(AppContext.getContext());
				cibaEngine.installEngine(CloudSettings.cibaPluginDir + "/Dict", 65683698);
			}
			catch(Exception e) {
				e.printStackTrace();
				cibaEngine = null;
			}
		}
	}

	/**
	 * Appends one row under the "image" and "title" keys that the SimpleAdapter maps to the row
	 * views, then refreshes the list.
	 */
	private void addShareItem(int imgid, String title) {
		HashMap<String, Object>hash = new HashMap<String, Object>();
		hash.put("image", imgid);
		hash.put("title", title);
		resultData.add(hash);
		resultAdapter.notifyDataSetChanged();
	}

	/**
	 * Scans from the start while characters are in trimChars; for two ideographic spaces followed
	 * by "abc", each is swapped for a plain space, the scan stops at "a", and trim returns "abc".
	 */
	public String trimLeadingChars(String text) {
        int i = 0;
        while (i < text.length()) {
            if (trimChars.indexOf(text.charAt(i)) >= 0) {
                // The swap keeps the length unchanged, so the ++i inside the substring call moves
                // the index to the next original character.
                text = text.substring(0, i) + trimReplacement + text.substring(++i, text.length());
            } else {
                break;
            }
        }
        // trim removes the substituted spaces plus trailing characters at or below U+0020; listed
        // characters after the first kept one stay.
        return text.trim();
    }
	
	@Override
	public void onClick(View view) {

        // Colour and delete buttons act on the note directly, while each sp_ button first marks
        // itself in the popup via highlightButton; unlisted ids do nothing.
        switch (view.getId()) {
            case R.id.digest_delete:
                actions.removeHighlight();
                break;
            // Each colour id passes its own fixed int, which highlightWithColor stores as the
            // note's lineColor.
            case R.id.digest_color2:
                actions.highlightWithColor(15364109);
                break;
            case R.id.digest_color4:
                actions.highlightWithColor(7902272);
                break;
            case R.id.digest_color5:
                actions.highlightWithColor(12130921);
                break;
            case R.id.digest_color1:
                actions.highlightWithColor(16531001);
                break;
            case R.id.digest_color3:
                actions.highlightWithColor(3245467);
                break;
            case R.id.id_btn_selection_dict_install:
                actions.togglePluginDictionary();
                break;
            case R.id.sp_copy:
                reader.popup.highlightButton(view.getId());
                actions.copyText();
                break;

            case R.id.sp_dict:
                reader.popup.highlightButton(view.getId());
                actions.translateText();

                break;
            case R.id.sp_note:
                reader.popup.highlightButton(view.getId());
                actions.addNote();

                break;
            case R.id.sp_read:
                reader.popup.highlightButton(view.getId());
                actions.startTts();
                break;
            case R.id.sp_search:
                reader.popup.highlightButton(view.getId());
                actions.searchText();

                break;
            case R.id.sp_share:
                reader.popup.highlightButton(view.getId());
                actions.shareText();
                break;
            default:
                break;

        }
	}

    /**
     * Returns at once without a reader; otherwise releases the data source and hides and empties
     * the popup before nulling it, stops any running search so no result targets a vanished popup,
     * then asks the page view to redraw through postInvalidate.
     */
    private void clearPopup() {
		if (reader == null) return;

		if (reader.dataSourceImp != null)
			reader.dataSourceImp.release();
		if (reader.popup != null) {
			reader.popup.hide();
			reader.popup.setSelectedText("");
			reader.popup = null;
		}
		if (null != cibaEngine) {
			cibaEngine.stopCurrentWordSearch();
			cibaEngine = null;
		}
		reader.docinReadView2.postInvalidate();
	}

    /**
     * Null or empty content is left to each caller; searchText passes it straight to
     * trimLeadingChars.
     */
    private String getSelectedText() {
        return currentMark.content;
    }

	/**
	 * On OK, the progress text is set to -1 only when connected and the popup is visible, but the
	 * download starts either way; cancel only closes the dialog.
	 */
	private void showWifiDownloadDialog() {
		//提示弹出
		VerifyDialogs.showOkCancelDialog(new VerifyDialogs.DialogButtonListener() {

			@Override
			public void onOKBtn(Dialog dialog) {
				dialog.dismiss();

				if (NetworkUtils.isNetworkConnected(reader)) {
					if (reader.popup != null && reader.popup.isShowing()) {
						reader.popup.setInstallProgressText(-1);
					}
				}

				PluginDownloader.getInstance(reader).downloadCiba(true);
			}

			@Override
			public void onCancelBtn(Dialog dialog) {
				dialog.dismiss();
			}
		}, reader, "温馨提示", "当前处于非WiFi环境下，确定继续下载？", "继续", "取消");
	}

	public void setReader(MMBookReader reader) {
		this.reader = reader;
	}

    /**
     * Holds one method per popup button; each reads currentMark and the reader's book, and most
     * end with clearPopup.
     */
    private class ReaderActions {
        void highlightWithColor(int color) {
            // An unstored mark gets the popup cleared first; in both cases the colour and a sync
            // flag of 1 are written through updateNote and the book cache is cleared.
            if (currentMark.localId == -1) {
                clearPopup();
            }

            currentMark.lineColor = color;
            currentMark.syncFlag = 1;
            reader.mBook.getPageTurner().updateNote(currentMark);
            reader.mBook.clearCache();
        }

        void copyText() {
            String text = getSelectedText();
            // An empty selection returns without closing the popup.
            if (TextUtils.isEmpty(text)) {
                return;
            }

            ClipboardManager myClipboard;
            myClipboard = (ClipboardManager) (reader
                    .getSystemService(Context.CLIPBOARD_SERVICE));

            // Copies, logs and shows the text in a long toast, then closes the popup.
            myClipboard.setText(text);
            Logger2.log(text);

            ToastUtil.showLong("[" + text + "]" + "\n已保存到剪贴板");
            clearPopup();
        }

        void translateText() {
            String text = StringUtils2.trimTrailingPunctuation(getSelectedText());

            // Availability is refreshed on every lookup, so a plugin change since the constructor
            // is noticed.
            AppUtils.updateKingsoftAvailability();

            // Without the plugin the popup does the lookup online, and the early return skips
            // repositionPopup.
            if (!DocinApplication.getInstance().isKingsoftAvailable) {
                reader.popup.setSelectedText(text);
                reader.popup.requestOnlineTranslate();
                return;
            } else {
                // Any previous engine is stopped and dropped, so each local lookup starts from a
                // new engine.
                if (null != cibaEngine) {
                    cibaEngine.stopCurrentWordSearch();
                    cibaEngine = null;
                }

                // A true result shows the install view and translate state (false, true) instead
                // of searching; togglePluginDictionary treats the same result as the dictionary
                // being absent.
                if (DictResourceChecker.getInstance().checkCibaDict()) {
                    reader.popup.setInstallViewVisible(true);
                    reader.popup.showTranslateState(false, true);
                } else {
                    if (cibaEngine == null) {
                        initCibaEngine();
                    }

                    // An empty selection leaves the popup as it is; if initCibaEngine failed, the
                    // search state is shown but no query is sent.
                    if (!TextUtils.isEmpty(text)) {
                        reader.popup.setInstallViewVisible(false);
                        reader.popup.showTranslateState(true, false);
                        reader.popup.setSelectedText(text);
                        if (cibaEngine != null) {
                            cibaEngine.startSearchWord(text, 2, cibaQueryResult);
                        }
                    }
                }
            }
            reader.popup.repositionPopup();
        }

        /**
         * The cached task under "114" marks a download already running; one is started only when
         * the dictionary check is true and no such task exists, so taps during a download just
         * reposition.
         */
        void togglePluginDictionary() {
            DownloadTask2 downloadTask = DocinApplication.getInstance().getPluginDownloadTaskFromCache("114");
            boolean isCibaMissing = DictResourceChecker.getInstance().checkCibaDict();

            if (isCibaMissing && downloadTask == null) {

                //提示弹出
                if (NetworkUtils.isMobileNetwork(reader)) {
                    showWifiDownloadDialog();
                    return;
                } else {
                    if (NetworkUtils.isNetworkConnected(reader)) {
                        if (reader.popup != null && reader.popup.isShowing()) {
                            reader.popup.setInstallProgressText(-1);
                        }
                    }
                    PluginDownloader.getInstance(reader).downloadCiba(true);
                }
            }

            // Every other path blocks automatic plugin downloads from here on.
            pluginPrefs.setAutoDownloadPluginBlocked(true);
            reader.popup.repositionPopup();

        }

        /**
         * The popup is cleared even with no text; the note is deleted only when currentMark has
         * content.
         */
        void removeHighlight() {
            clearPopup();
            if (TextUtils.isEmpty(getSelectedText())) {
                return;
            }

            reader.mBook.getPageTurner().deleteNote(currentMark);
        }

        /**
         * An unstored mark is added first so the editor works on a stored note; the existing
         * noteText is passed in and the result returns under NoteRequestCode.
         */
        void addNote() {
            if (TextUtils.isEmpty(getSelectedText())) {
                return;
            }

            if (currentMark.localId == -1) {
                reader.mBook.getPageTurner().addNote(currentMark);
            }

            clearPopup();
            Intent intent = new Intent(reader, InputNoteActivity.class);
            intent.putExtra("note", currentMark.noteText);
            ActivityTransition.startActivityForResultWithAnim(intent, reader, MMBookReader.NoteRequestCode);

            reader.mBook.clearCache();
        }

        /**
         * Reading aloud starts at the selection's startLocation before the popup closes.
         */
        void startTts() {
            reader.startAllTTSFromLocation(currentMark.startLocation);
            clearPopup();
            reader.mBook.clearCache();
        }

        /**
         * Stops reading aloud, strips leading blanks from the keyword and sends it with the
         * current page index; results return under OpenSearchRequestCode.
         */
        void searchText() {
            reader.stopAllTTS();
            String currentSearchKeyWord = getSelectedText();
            String keywordWithoutBlankSpace = trimLeadingChars(currentSearchKeyWord);

            Intent searchIntent = new Intent(reader, SearchActivity.class);
            searchIntent.putExtra("searchKeyWord", keywordWithoutBlankSpace);
            searchIntent.putExtra("BookCurrentPageIndex", reader.getCurrentPageIndex());

            reader.startActivityForResult(searchIntent, MMBookReader.OpenSearchRequestCode);

            clearPopup();
        }

        /**
         * A null or empty selection only shows a toast; otherwise a non-cancelable dialog opens,
         * so only its cancel button or an item tap closes it.
         */
        void shareText() {
            final String text = getSelectedText();

            if (text == null || "".equals(text)) {
                ToastUtil.showShort("请选择分享内容");
            } else {
                final AlertDialog dlg = new AlertDialog.Builder(reader).create();
                dlg.setCancelable(false);
                dlg.show();

                Window window = dlg.getWindow();
                // 设置窗口的内容页面,activity_share.xml文件中定义view内容
                window.setContentView(R.layout.activity_share);

                Button shareCancel = (Button) dlg.findViewById(R.id.share_btn_cancel);
                shareCancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        clearPopup();
                        dlg.dismiss();
                    }
                });

                ListView listview = (ListView) dlg.findViewById(R.id.share_listview);
                // Data and adapter are recreated per dialog and two entries are added, giving
                // positions 0 and 1.
                resultData = new ArrayList<HashMap<String, Object>>();
                resultAdapter = new SimpleAdapter(reader, resultData,
                        R.layout.share_listitem, new String[] { "image", "title" },
                        new int[] { R.id.share_image, R.id.sharelist_text });
                listview.setAdapter(resultAdapter);

                addShareItem(R.drawable.share_sinaweibo, "新浪微博");
                addShareItem(R.drawable.share_weixin, "朋友圈");

                listview.setItemsCanFocus(true);
                listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                // 注册一个点击监听器
                listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {
                        // Position 0 opens ShareActivity on channel 2 when the checked package is
                        // installed, else a toast; position 1 shares to the timeline with the
                        // text, suffix and ShareActivity.url, toasting when that call returns
                        // false.
                        clearPopup();
                        if (position == 0) { // 新浪微薄
                            if (AppUtils.getPackageInfoSafe("com.sina.weibo") != null) {
                                Intent intent = new Intent(reader, ShareActivity.class);
                                intent.putExtra("channel", 2);
                                intent.putExtra("content", text);
                                ActivityTransition.startActivityWithAnim(intent, reader);
                            } else {
                                //未安装微博应用
                                AppContext.runOnUiThread(new Runnable() {
                                    public void run() {
                                        ToastUtil.showShort("尚未安装微博应用");
                                    }
                                });
                            }
                        }
                        if (position == 1) { // 分享到朋友圈
                            if (!WeChatShare.shareTextToTimeline(reader,
                                    text + "--来自墨香阅读 " + ShareActivity.url)) {
                                reader.runOnUiThread(new Runnable() {
                                    public void run() {
                                        ToastUtil.showShort("尚未安装微信应用");
                                    }
                                });
                            }

                        }
                        if (position == 4) {
                            if (!WeChatShare.shareTextToSession(reader,
                                    text + "--来自墨香阅读 " + ShareActivity.url)) {
                                reader.runOnUiThread(new Runnable() {
                                    public void run() {
                                        ToastUtil.showShort("尚未安装微信应用");
                                    }
                                });
                            }

                        }

                        if (position == 5) {
                            Intent intent = new Intent(reader, ShareActivity.class);
                            intent.putExtra("channel", 5);
                            intent.putExtra("content", text);
                            ActivityTransition.startActivityWithAnim(intent, reader);
                        }

                        // 对话框消失
                        dlg.dismiss();
                    }
                });

                // The selection popup closes as soon as the dialog is up, so the later clearPopup
                // calls find reader.popup already null.
                clearPopup();
            }
        }
    }

	/**
	 * Handles only PLUGIN_DOWNLOAD_ACTION broadcasts with extras for "cibaplugin"; the three flags
	 * pick in-progress, success or failure, and a paused download matches none of them.
	 */
	public class PluginDownloadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger2.debug("dictdownload", "action: " + intent.getAction());

			if (intent.getAction().equals(DocinPluginActivity.PLUGIN_DOWNLOAD_ACTION)) {
				Bundle bundle = intent.getExtras();

				if (bundle != null) {
					String pluginType = bundle.getString("pluginName");
					boolean isPluginPause = bundle.getBoolean("isPluginPause");
					boolean isPluginLoading = bundle.getBoolean("isPluginLoading");
					boolean isPluginDownloadSuccess = bundle.getBoolean("isDownloadSuccess");

					Logger2.debug("dictdownload", "pluginName: " + pluginType);
					Logger2.debug("dictdownload", "isPluginLoading: " + isPluginLoading);

					if ("cibaplugin".equals(pluginType)) {
						// 进行中.
						if (!isPluginPause && isPluginLoading && !isPluginDownloadSuccess) {
							int cibaProgress = bundle.getInt("cibapluginPercent");
							Logger2.debug("dictdownload", "percent: " + cibaProgress);

							// Progress shows only while the popup is visible; a percent of 40 sets
							// both the bar and its text to 40.
							if (reader != null && reader.popup != null && reader.popup.isShowing()) {
								reader.popup.setInstallProgress(cibaProgress);
								reader.popup.setInstallProgressText(cibaProgress);
							}
						}

						// 下载成功.
						else if (!isPluginLoading && !isPluginPause && isPluginDownloadSuccess) {
							// The downloading flag is cleared whether or not a popup shows; the
							// engine is rebuilt and the lookup rerun only when one does.
							DocinApplication.getInstance().isCiBaPluginDownloading = false;

							// 隐藏进度条.
							if (reader != null && reader.popup != null &&reader.popup.isShowing()) {
								if (null != cibaEngine) {
									cibaEngine.stopCurrentWordSearch();
									cibaEngine = null;
								}

								initCibaEngine();

								reader.popup.setInstallViewVisible(false);
								reader.popup.showTranslateState(true, true);

								// Reruns the lookup for the current selection as translateText's
								// local path would, skipping empty text or a failed engine.
								String text = StringUtils2.trimTrailingPunctuation(getSelectedText());

								if (!TextUtils.isEmpty(text)) {
									reader.popup.setSelectedText(text);
									if (cibaEngine != null) {
										cibaEngine.startSearchWord(text, 2, cibaQueryResult);
									}
								}
							}
						}

						// 下载失败.
						else if (!isPluginLoading && !isPluginPause && !isPluginDownloadSuccess) {
							// On failure the flag is cleared and a visible popup offers the
							// install button again.
							DocinApplication.getInstance().isCiBaPluginDownloading = false;

							if (reader != null
									&& reader.popup != null &&reader.popup.isShowing()) {
								reader.popup.showInstallButton();
							}
						}
					}
				}
			}
		}
	}
}
