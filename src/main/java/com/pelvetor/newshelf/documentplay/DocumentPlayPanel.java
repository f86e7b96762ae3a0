/*
 * Shows a bottom dialog for reading a queue of documents aloud through the shared TtsEngine, with
 * play/pause, previous/next, a page seek bar, a playlist panel and a settings panel. beginDialog
 * builds the views, attaches a DocumentPlayController as the engine listener, then initData loads
 * the app-wide play list and picks the current document. Play requests go through playDocument,
 * which records the document as BookShelfHelper.cachedState, persists its page, and speaks its
 * next page right away or after DocumentPlayLoader loads it. The panel, the controller and
 * DocinApplication.mAllPlayDocument share the same PlayDocument objects, so flags such as pending
 * and state set here are visible to all of them. Cancelling the dialog writes the list back, saves
 * the playing state and detaches the panel's callbacks from the controller.
 */
package com.pelvetor.newshelf.documentplay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.R;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.xmly.receiver.HeadphoneButtonReceiver;
import com.hwangjr.rxbus.RxBus;

import java.util.ArrayList;

import app.cache.BookShelfHelper;
import app.document.DocumentInfo;
import app.document.DocumentQueue;
import app.document.PlayDocument;
import app.listener.BookActionListener;
import app.listener.BookEventListener;
import app.listener.BookIndexListener;
import app.listener.BookStateListener;
import playlist.DocumentPlayListPanel;
import playsupport.DocumentPlayLoader;
import android.text.style.ImageSpan;
import app.play.PlaySettings;
import app.plugin.TtsResourceChecker;
import app.download3.PreviewLauncher;
import reader.db.ReadRecordStore;
import app.tts2.DocumentPlayController;
import app.tts2.TtsEngine;
import util.AppContext;
import util.ToastUtil;

/**
 * Click, seek and cancel events of the dialog all arrive at this one object, which keeps the
 * current document and the list in sync with the engine's controller.
 */
public class DocumentPlayPanel implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, DialogInterface.OnCancelListener {

    /**
     * Of these values, only POSITION_PREVIEW changes behaviour in this class: initData then adopts
     * the document given to setCurrentDocument and starts playing it at once.
     */
    public static final int POSITION_SHELF = 0;
    public static final int POSITION_DOCUMENT = 1;
    public static final int POSITION_SUBCRIBE = 2;
    public static final int POSITION_PREVIEW = 3;

    /**
     * Hosts the dialog, the download dialog, the headphone receiver and the document opened from
     * the title.
     */
    private final Activity ACTIVITY;
    private final AlertDialog DIALOG;
    private final int mPosition;
    private boolean isInit;

    private TextView mTvDocumentTitle;
    private ImageView mIvDocumentPlayOrPause;
    private SeekBar mSeekBarDocumentProgress;
    private TextView mTvDocumentProgress;
    private boolean isAutoChangeNext;
    private HeadphoneButtonReceiver mHeadphoneButtonReceiver;

    /**
     * Listener shared with TtsEngine; every use casts it to DocumentPlayController, and onCancel
     * sets it back to null.
     */
    private TtsEngine.TtsListener mTTSListener;
    /**
     * Document shown and controlled by the panel; null means the empty-list UI is showing.
     */
    private PlayDocument mCurrDocument;
    /**
     * Set only by setCurrentDocument; onClick compares against it so tapping the title does not
     * reopen the document being previewed.
     */
    private PlayDocument mCurrPreViewDocument;

    /**
     * Used only in initData to read the stored play list and its current entry.
     */
    private DocumentQueue mPlayDocumentListContainer;
    private final DocumentPlayListPanel mDocumentPlayListPanel;
    /**
     * After initData this is the same list object as DocinApplication.mAllPlayDocument, so adds
     * and removes here change the app-wide list directly.
     */
    private ArrayList<PlayDocument> mPlayDocumentList = new ArrayList<PlayDocument>();

    private final DocumentPlaySettingPanel mDocumentPlaySettingPanel;

    /**
     * Creates the dialog and sub-panels without showing anything; the view fields stay null until
     * beginDialog runs initView, so the UI methods here need beginDialog first.
     */
    public DocumentPlayPanel(Activity activity, int position) {
        this.ACTIVITY = activity;
        this.DIALOG = new AlertDialog.Builder(activity, R.style.dialog).create();
        this.mPosition = position;
        this.mDocumentPlayListPanel = new DocumentPlayListPanel(activity);
        this.mDocumentPlaySettingPanel = new DocumentPlaySettingPanel(activity);
    }

    /**
     * Matches by docId, not by object, so a copy of a list entry still finds its slot; for
     * duplicate ids the first match wins. Returns -1 for a null document, an empty list or no
     * match, e.g. ids [a, b, c] and a document with id b gives 1.
     */
    private int getDocumentPositionInList(PlayDocument document) {

        if (document == null || isDocumentListEmpty()) {

            return -1;
        }


        for (int i = 0, size = mPlayDocumentList.size(); i < size; i++) {
            PlayDocument documentInList = mPlayDocumentList.get(i);

            if (TextUtils.equals(document.docId, documentInList.docId)) {

                return i;
            }
        }

        return -1;
    }

    /**
     * Needs initView and initDocumentTTS to have run, since it touches the seek bar, title and
     * mTTSListener.
     */
    private void initData() {

        PlayDocument lastDocument = BookShelfHelper.cachedState;
        // The store is read whenever the app-wide list is empty, including after every entry was
        // deleted earlier.
        if (DocinApplication.getInstance().mAllPlayDocument.size() == 0) {
            mPlayDocumentListContainer = ReadRecordStore.getInstance().getPlayList();
            DocinApplication.getInstance().mAllPlayDocument = mPlayDocumentListContainer.documents;
            BookShelfHelper.cachedState = mPlayDocumentListContainer.current;
        }
        mPlayDocumentList = DocinApplication.getInstance().mAllPlayDocument;


        if (mPlayDocumentList.size() > 0) {

            // In preview mode mCurrDocument was set by setCurrentDocument, so it must be non-null
            // here; it is then swapped for the object the controller or the list already holds,
            // keeping one shared instance per document.
            if (mPosition == POSITION_PREVIEW) {

                PlayDocument documentPlayingOrPending = null;

                boolean isDifferent = true;
                boolean speaking = TtsEngine.getInstance().isSpeaking();
                // While the engine is speaking the same docId, the controller's instance wins so
                // its page position is kept.
                if (speaking && mTTSListener != null && mTTSListener instanceof DocumentPlayController) {
                    DocumentPlayController controller = (DocumentPlayController) mTTSListener;

                    PlayDocument document = controller.getDocument();
                    if (TextUtils.equals(document.docId, mCurrDocument.docId)) {

                        documentPlayingOrPending = document;
                        mCurrDocument = documentPlayingOrPending;

                        isDifferent = false;
                    }
                }


                if (isDifferent) {

                    boolean isFound = false;

                    for (PlayDocument document : mPlayDocumentList) {

                        if (TextUtils.equals(document.docId, mCurrDocument.docId)) {

                            documentPlayingOrPending = document;
                            mCurrDocument = documentPlayingOrPending;
                            isFound = true;

                            break;
                        }
                    }

                    // An unknown preview document goes to the head of the list, both in memory and
                    // in the store.
                    if (isFound == false) {

                        mPlayDocumentList.add(0, mCurrDocument);
                        ReadRecordStore.getInstance().insertPlayDocument(mCurrDocument);
                    }
                }

                // The document cached before this dialog opened is no longer the one being played,
                // so it is unmarked.
                if (lastDocument != null && TextUtils.equals(lastDocument.docId, mCurrDocument.docId) == false) {
                    lastDocument.pending = false;
                }

            } else {

                // Outside preview, the document being spoken wins, then the cached one, then the
                // first list entry.
                if (TtsEngine.getInstance().isSpeaking()) {

                    if (mTTSListener != null && mTTSListener instanceof DocumentPlayController) {

                        DocumentPlayController controller = (DocumentPlayController) mTTSListener;

                        PlayDocument document = controller.getDocument();
                        mCurrDocument = document;
                    }

                } else {

                    mCurrDocument = BookShelfHelper.cachedState;
                }

                if (mCurrDocument == null) {

                    mCurrDocument = mPlayDocumentList.get(0);
                }
            }

        } else {

            // Empty list in preview mode: the preview document becomes the only entry; otherwise
            // the empty UI is shown.
            if (mPosition == POSITION_PREVIEW) {

                mPlayDocumentList.add(0, mCurrDocument);
                ReadRecordStore.getInstance().insertPlayDocument(mCurrDocument);

            } else {

                showDocumentNoneUI();
            }
        }

        if (mCurrDocument != null) {

            updateUIInit(mCurrDocument);
        }

        // Preview always starts playing; playDocument only refreshes the UI if this document is
        // already pending and being spoken.
        if (mPosition == POSITION_PREVIEW) {

            playDocument(mCurrDocument);
        }

        // Listeners are replaced on each initData run, so the list panel always calls back into
        // this dialog instance.
        mDocumentPlayListPanel.setOnChangeDocumentPlayListener(new BookEventListener() {

            @Override
            public void onBookEvent(PlayDocument document) {

                // state is the 1-based page number, so 1 restarts the chosen document from its
                // first page.
                document.state = 1;
                document.release();

                playDocument(document);
            }
        });

        // A null document means the whole list was cleared. Otherwise the entry with the same
        // docId is removed and the entry now at index is played; an index past the end wraps to 0,
        // e.g. removing the last of 3 with index 2 leaves size 2, so entry 0 plays. An index of -1
        // only removes.
        mDocumentPlayListPanel.setOnDataChangeListener(new BookIndexListener() {

            @Override
            public void onBookIndexChanged(PlayDocument document, int index) {

                if (document == null) {

                    mPlayDocumentList.clear();
                    stopTTS();
                    showDocumentNoneUI();
                    return;
                }


                PlayDocument documentToBeDeleted = null;

                for (PlayDocument documentInList : mPlayDocumentList) {

                    if (TextUtils.equals(documentInList.docId, document.docId)) {

                        documentToBeDeleted = documentInList;

                        break;
                    }
                }

                if (documentToBeDeleted != null) {

                    mPlayDocumentList.remove(documentToBeDeleted);
                }


                if (mPlayDocumentList.size() == 0) {

                    stopTTS();
                    showDocumentNoneUI();

                    return;
                }

                if (index == -1) {

                    return;
                }

                PlayDocument documentToPlay;

                if (index >= mPlayDocumentList.size()) {

                    documentToPlay = mPlayDocumentList.get(0);
                } else {

                    documentToPlay = mPlayDocumentList.get(index);
                }

                documentToPlay.state = 1;
                documentToPlay.release();

                playDocument(documentToPlay);
            }
        });
    }

    /**
     * If speech is already running only the listener is reattached, so playback carries on;
     * otherwise settings are loaded and the engine initialized. Exceptions are printed and
     * swallowed, so the dialog still opens.
     */
    private void initDocumentTTS() {

        try {
            if (TtsEngine.getInstance().isSpeaking()) {

                resetTTSListener();

            } else {

                PlaySettings.getInstance().load();
                resetTTSListener();
                TtsEngine.getInstance().initialize();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after the window's content view is set, since every view is looked up from it.
     */
    private void initView(Window window) {
        mTvDocumentTitle = (TextView) window.findViewById(R.id.tv_document_title);
        mIvDocumentPlayOrPause = (ImageView) window.findViewById(R.id.iv_document_play_or_pause);
        mSeekBarDocumentProgress = (SeekBar) window.findViewById(R.id.sb_document_progress);
        mSeekBarDocumentProgress.setOnSeekBarChangeListener(this);
        mTvDocumentProgress = (TextView) window.findViewById(R.id.tv_document_progress);
        // The page label is shown only while the seek bar thumb is dragged.
        mTvDocumentProgress.setVisibility(View.INVISIBLE);

        mTvDocumentTitle.setOnClickListener(this);
        mIvDocumentPlayOrPause.setOnClickListener(this);
        window.findViewById(R.id.ll_document_close).setOnClickListener(this);
        window.findViewById(R.id.ll_document_setting).setOnClickListener(this);
        window.findViewById(R.id.ll_document_list).setOnClickListener(this);
        window.findViewById(R.id.ll_document_previous).setOnClickListener(this);
        window.findViewById(R.id.ll_document_next).setOnClickListener(this);
    }

    /**
     * With no current document the first entry plays; if the current one is first or not in the
     * list a toast is shown; otherwise the previous entry plays from page 1, e.g. current at index
     * 2 plays index 1.
     */
    private void onTTSLastPageButton() {
        int index;

        if (isDocumentListEmpty()) {

            ToastUtil.show("暂无文档");

        } else {

            PlayDocument document;
            if (mCurrDocument == null) {

                document = mPlayDocumentList.get(0);
                document.state = 1;
                document.release();

                playDocument(document);

            } else {

                document = mCurrDocument;
                index = getDocumentPositionInList(document);
                if (index == -1 || index - 1 < 0) {

                    ToastUtil.show("已到首篇");
                } else {

                    index = index - 1;

                    document = mPlayDocumentList.get(index);
                    document.state = 1;
                    document.release();

                    playDocument(document);
                }
            }
        }
    }

    /**
     * Mirror of the previous-button logic: with ids [a, b, c] and current c (index 2), index + 1
     * equals the size, so only a toast is shown.
     */
    private void onTTSNextPageButton() {
        int index;

        if (isDocumentListEmpty()) {

            ToastUtil.show("暂无文档");

        } else {

            PlayDocument document;
            if (mCurrDocument == null) {

                document = mPlayDocumentList.get(0);
                document.state = 1;
                document.release();

                playDocument(document);

            } else {

                document = mCurrDocument;
                index = getDocumentPositionInList(document);
                if (index == -1 || index + 1 >= mPlayDocumentList.size()) {

                    ToastUtil.show("已到末篇");
                } else {

                    index = index + 1;

                    document = mPlayDocumentList.get(index);
                    document.state = 1;
                    document.release();

                    playDocument(document);
                }
            }
        }
    }

    /**
     * Central play path used by buttons, list callbacks, auto-advance and preview start.
     */
    private void playDocument(final PlayDocument document) {

        // The cache is updated before any check, so it holds the requested document even when it
        // is null.
        BookShelfHelper.cachedState = document;

        // While speaking, the controller's document is treated as current, since it may have
        // advanced since the panel last looked.
        if (TtsEngine.getInstance().isSpeaking() && mTTSListener != null && mTTSListener instanceof DocumentPlayController) {

            DocumentPlayController controller = (DocumentPlayController) mTTSListener;

            PlayDocument documentPlayingOrPending = controller.getDocument();
            mCurrDocument = documentPlayingOrPending;
        }


        // Same document already pending and being spoken: only the UI is refreshed, so playback is
        // not restarted.
        if (document != null && document.pending == true && TtsEngine.getInstance().speaking == true && TextUtils.equals(mCurrDocument.docId, document.docId)) {

            updateUI(document);

        } else {

            // Switching to another document restarts it at page 1 and stops and reinitializes the
            // engine so the old audio ends; the old document's pending mark is cleared.
            if (document != null && mCurrDocument != null && TextUtils.equals(document.docId, mCurrDocument.docId) == false) {

                document.state = 1;
                document.release();

                if (TtsEngine.getInstance().isSpeaking()) {

                    try {
                        TtsEngine.getInstance().stop();
                        TtsEngine.getInstance().needsResume = false;
                        TtsEngine.getInstance().initialize();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (mCurrDocument != null) {

                    mCurrDocument.clearPending();
                }

            }

            mCurrDocument = document;

            if (mCurrDocument == null) {

                ToastUtil.show("未获取到文档");

            } else {

                mCurrDocument.clearPending();

                // Makes sure a controller exists before the cast on the next line.
                resetTTSListener();
                ((DocumentPlayController) mTTSListener).setDocument(mCurrDocument);

                document.pending = true;
                // Saves the page to start from, so the store matches the document about to play.
                ReadRecordStore.getInstance().updateCurrentPage(document.docId, document.state);

                mDocumentPlayListPanel.refresh();

                updateUI(mCurrDocument);

                isAutoChangeNext = false;
                startDocumentTTSService();

                // Documents whose pages are already loaded are spoken at once; otherwise the
                // loader fetches them and speaking starts in onBookChecked.
                if (document.hasPages()){

                    TtsEngine.getInstance().speak(document.nextPage());
                    RxBus.get().post("DOCUMENT TTS PLAY STOP", 0);

                } else {

                    DocumentPlayLoader.load(document, new BookStateListener() {

                        @Override
                        public void onNameChanged(String name) {

                            // The loader reports a message this way; it is shown and playback
                            // stops.
                            ToastUtil.show(name);

                            stopTTS();
                        }

                        @Override
                        public void onBookChecked(PlayDocument loadedDocument, boolean isOnlineDocument) {

                            // The loaded document may be a different object, so its sid and
                            // modifyTime are copied onto the list entry with the same docId.
                            if (isOnlineDocument) {

                                if (isDocumentListEmpty() == false) {

                                    for (PlayDocument documentInList : mPlayDocumentList) {

                                        if (TextUtils.equals(documentInList.docId, loadedDocument.docId)) {

                                            documentInList.sid = loadedDocument.sid;
                                            documentInList.modifyTime = loadedDocument.modifyTime;

                                            break;
                                        }
                                    }
                                }
                            }

                            if (document.hasPages()) {

                                TtsEngine.getInstance().speak(document.nextPage());
                                RxBus.get().post("DOCUMENT TTS PLAY STOP", 0);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Reuses the panel's listener, else the engine's, else registers a new controller; the
     * engine's listener is assumed to be a DocumentPlayController. The play-document callback is
     * replaced every time, so only this panel receives it.
     */
    private void resetTTSListener() {

        if (mTTSListener == null) {

            mTTSListener = TtsEngine.getInstance().getListener();
        }

        if (mTTSListener == null) {

            mTTSListener = new DocumentPlayController();
            TtsEngine.getInstance().setOnTTSListener(mTTSListener);
        }

        ((DocumentPlayController) mTTSListener).setOnPlayDocumentListener(new BookActionListener() {

            @Override
            public void onBookOpen(PlayDocument document) {

                // The controller reports a document here and the panel moves on to the list entry
                // after it; at the end of the list or when the document is not in it, a toast is
                // shown and playback stops.
                if (isDocumentListEmpty()) {

                    ToastUtil.show("播放列表为空");
                    stopTTS();
                    showDocumentNoneUI();

                    return;
                }

                mCurrDocument = document;

                int index = getDocumentPositionInList(document);
                if (index == -1 || index + 1 >= mPlayDocumentList.size()) {

                    ToastUtil.show("播放完毕");
                    stopTTS();

                } else {

                    index = index + 1;
                    PlayDocument nextDocument = mPlayDocumentList.get(index);
                    nextDocument.state = 1;
                    nextDocument.release();

                    isAutoChangeNext = true;
                    playDocument(nextDocument);
                }
            }

            // Copies sid and modifyTime for online documents, then moves the seek bar to the
            // document's page, e.g. state 5 gives progress 4.
            @Override
            public void onBookToggled(PlayDocument document, boolean isOnlineDocument) {

                if (isOnlineDocument) {

                    if (isDocumentListEmpty() == false) {

                        for (PlayDocument documentInList : mPlayDocumentList) {

                            if (TextUtils.equals(documentInList.docId, document.docId)) {

                                documentInList.sid = document.sid;
                                documentInList.modifyTime = document.modifyTime;

                                break;
                            }
                        }
                    }
                }


                mCurrDocument = document;

                int index = document.state - 1;
                if (index < 0) {

                    index = 0;
                } else if (index > document.pageCount) {

                    index = document.pageCount;
                }
                mSeekBarDocumentProgress.setProgress(index);
            }

            // A message from the controller is shown and playback stops.
            @Override
            public void onTagChanged(String tag) {

                ToastUtil.show(tag);

                stopTTS();
            }
        });
    }
    /**
     * Treats a null list the same as an empty one, so callers need no separate null check.
     */
    private boolean isDocumentListEmpty() {

        if (mPlayDocumentList == null || mPlayDocumentList.size() == 0) {

            return true;
        } else {

            return false;
        }
    }

    /**
     * Clearing mCurrDocument makes the play, previous and next handlers fall back to the first
     * list entry or do nothing.
     */
    private void showDocumentNoneUI() {

        mCurrDocument = null;

        mSeekBarDocumentProgress.setProgress(0);
        mSeekBarDocumentProgress.setEnabled(false);

        mTvDocumentTitle.setTextColor(AppContext.getColor(R.color.color_ff999999));

        String playString = "播放列表暂无文档。阅读文档点击 按钮可加入列表播放。";
        SpannableString spannableStringBuilder = new SpannableString(playString);
        Drawable drawable = AppContext.getResources().getDrawable(R.drawable.ic_document_add);
        //这里设置了drawable的宽高
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        // the icon takes the place of the blank at index 15
        ImageSpan span = new ImageSpan(drawable);

        spannableStringBuilder.setSpan(span,15,16,1);
        mTvDocumentTitle.setText(spannableStringBuilder);
    }


    /**
     * Three cases: speaking pauses, paused resumes, and anything else runs the full playDocument
     * path. The icon is changed before the engine call.
     */
    private void startOrPauseTTS() {

        if (isDocumentListEmpty()) {

            ToastUtil.show("暂无文档");

        } else {

            if (mCurrDocument == null) {

                return;
            }

            if (TtsEngine.getInstance().speaking) {

                mIvDocumentPlayOrPause.setImageResource(R.drawable.ic_document_play);
                TtsEngine.getInstance().pause();

                RxBus.get().post("DOCUMENT TTS PLAY STOP", 0);

            } else {

                mIvDocumentPlayOrPause.setImageResource(R.drawable.ic_document_pause);

                if (TtsEngine.getInstance().paused) {
                    TtsEngine.getInstance().resume();

                    RxBus.get().post("DOCUMENT TTS PLAY STOP", 0);

                } else {

                    playDocument(mCurrDocument);
                }
            }
        }
    }

    /**
     * Unmarks every entry and refreshes the list panel, but keeps mCurrDocument so play can start
     * it again.
     */
    private void stopTTS() {

        RxBus.get().post("DOCUMENT TTS PLAY STOP", 0);

        TtsEngine.getInstance().stop();
        mIvDocumentPlayOrPause.setImageResource(R.drawable.ic_document_play);

        if (mPlayDocumentList != null && mPlayDocumentList.size() > 0) {

            for (PlayDocument document : mPlayDocumentList) {

                document.pending = false;
            }

            mDocumentPlayListPanel.refresh();
        }

        stopDocumentTTSService();
    }

    private void startDocumentTTSService() {

    }

    private void stopDocumentTTSService() {

    }

    /**
     * The seek bar is 0-based while state is 1-based, so max is pageCount - 1 and a one-page
     * document disables seeking. With pageCount 10, state 1 gives progress 0 and state 10 gives 9;
     * state 12 gives 10, which the SeekBar limits to its max of 9.
     */
    private void updateCommonUI(PlayDocument document) {

        mTvDocumentTitle.setTextColor(AppContext.getColor(R.color.color_ff262626));

        mTvDocumentTitle.setText(document.title);

        mSeekBarDocumentProgress.setMax(document.pageCount - 1);
        mSeekBarDocumentProgress.setEnabled(document.pageCount == 1 ? false : true);

        int index = document.state - 1;
        if (index < 0) {

            index = 0;
        } else if (index > document.pageCount) {

            index = document.pageCount;
        }
        mSeekBarDocumentProgress.setProgress(index);
    }

    /**
     * Picks the icon from the engine's current state, used when the dialog first opens.
     */
    private void updateUIInit(PlayDocument document) {

        if (TtsEngine.getInstance().speaking) {

            mIvDocumentPlayOrPause.setImageResource(R.drawable.ic_document_pause);

        } else {

            mIvDocumentPlayOrPause.setImageResource(R.drawable.ic_document_play);
        }

        updateCommonUI(document);
    }

    /**
     * Used when playback is starting, so the icon always shows pause.
     */
    private void updateUI(PlayDocument document) {

        mIvDocumentPlayOrPause.setImageResource(R.drawable.ic_document_pause);

        updateCommonUI(document);
    }

    /**
     * When TTS resources are missing the dialog is not shown: a toast appears if the plugin is
     * already downloading, else the download dialog. The content view is set after show() so the
     * AlertDialog does not overwrite it with its own layout.
     */
    public final void beginDialog() {
        if (TtsResourceChecker.getInstance().needsDownload()) {
            if (DocinApplication.getInstance().isTTSPluginDownloading) {
                ToastUtil.show("语音插件正在下载中，请稍候...");
            } else {
                TtsResourceChecker.getInstance().showDownloadDialog(ACTIVITY);
            }
            return;
        }

        DIALOG.show();

        Window window = DIALOG.getWindow();
        if (window != null) {

            window.setContentView(R.layout.document_play_dialog);
            window.setGravity(Gravity.BOTTOM);

            WindowManager.LayoutParams param = window.getAttributes();
            param.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(param);

            DIALOG.setCancelable(true);
            DIALOG.setCanceledOnTouchOutside(true);
            DIALOG.setOnCancelListener(this);

            // Order matters: initData reads the views and mTTSListener set up by the two calls
            // before it.
            initView(window);
            initDocumentTTS();
            initData();

            // Headphone buttons drive the same handlers as the on-screen buttons; the receiver is
            // released in onCancel.
            mHeadphoneButtonReceiver = new HeadphoneButtonReceiver(ACTIVITY);
            mHeadphoneButtonReceiver.setListener(new HeadphoneButtonReceiver.HeadphoneButtonListener() {
                @Override
                public void onPlayPause() {
                    startOrPauseTTS();
                }

                @Override
                public void onPrevious() {
                    onTTSLastPageButton();
                }

                @Override
                public void onNext() {
                    onTTSNextPageButton();
                }
            });
        }
    }

    /**
     * Runs when the dialog closes; speech that is still running keeps going, but the panel stops
     * receiving controller callbacks.
     */
    @Override
    public void onCancel(DialogInterface dialog) {

        // Writes the list back in case the panel holds a list object other than the app-wide one.
        DocinApplication.getInstance().mAllPlayDocument = mPlayDocumentList;

        // Only a pending document is stored as playing, after all stored flags are cleared.
        if (mCurrDocument != null && mCurrDocument.pending == true) {

            ReadRecordStore.getInstance().resetPlayingState();
            ReadRecordStore.getInstance().setPlayingState(mCurrDocument.docId, true);
        }

        // A paused engine is stopped and reinitialized, so paused speech does not survive closing
        // the dialog.
        if (TtsEngine.getInstance().paused) {

            try {
                TtsEngine.getInstance().stop();
                TtsEngine.getInstance().needsResume = false;
                TtsEngine.getInstance().initialize();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (mHeadphoneButtonReceiver != null) {
            mHeadphoneButtonReceiver.setListener(null);
            mHeadphoneButtonReceiver.unregisterMediaButton();
            mHeadphoneButtonReceiver = null;
        }

        // Detaches the callback so the controller no longer calls into this closed dialog's views.
        if (mTTSListener != null && mTTSListener instanceof DocumentPlayController) {

            ((DocumentPlayController) mTTSListener).setOnPlayDocumentListener(null);
            mTTSListener = null;
        }
    }

    @Override
    public void onClick(View v) {
        // The title cancels the dialog and opens the current document, unless it is the document
        // already being previewed.
        int id = v.getId();
        if (id == R.id.tv_document_title) {

            DIALOG.cancel();

            if (mCurrDocument == null || ACTIVITY == null) {

                return;
            }

            if (mCurrPreViewDocument != null && TextUtils.equals(mCurrDocument.docId, mCurrPreViewDocument.docId)) {

                // this document is already being previewed

            } else {

                BookMetaInfo.openDocument(ACTIVITY, mCurrDocument.docId, 1, new PreviewLauncher.DefaultPreviewLauncher());
            }

        } else if (id == R.id.ll_document_close) {

            DIALOG.cancel();

        } else if (id == R.id.ll_document_setting) {

            mDocumentPlaySettingPanel.beginDialog();

        } else if (id == R.id.ll_document_list) {

            // Before handing over the list, only the current document is marked pending, both in
            // memory and in the store.
            mDocumentPlayListPanel.show();

            if (isDocumentListEmpty() == false) {

                ReadRecordStore.getInstance().resetPlayingState();
                for (PlayDocument document : mPlayDocumentList) {

                    document.pending = false;

                    if (TextUtils.equals(mCurrDocument.docId, document.docId)) {

                        document.pending = true;
                        ReadRecordStore.getInstance().setPlayingState(document.docId, true);
                    }
                }
            }

            mDocumentPlayListPanel.setDocuments(mPlayDocumentList);

        } else if (id == R.id.iv_document_play_or_pause) {

            startOrPauseTTS();

        } else if (id == R.id.ll_document_previous) {

            onTTSLastPageButton();

        } else if (id == R.id.ll_document_next) {

            onTTSNextPageButton();
        }
    }

    /**
     * Progress is 0-based, so the label adds 1, e.g. progress 4 of a 10-page document reads 5/10.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        if (seekBar == mSeekBarDocumentProgress) {

            if (fromUser) {

                mTvDocumentProgress.setText((seekBar.getProgress() + 1) + "/" + mCurrDocument.pageCount);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

        mTvDocumentProgress.setVisibility(View.VISIBLE);
        mTvDocumentProgress.setText((seekBar.getProgress() + 1) + "/" + mCurrDocument.pageCount);
    }

    /**
     * Seeking sets state to the chosen 1-based page, stops any running speech, and always reloads
     * through the loader before speaking from that page.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        mTvDocumentProgress.setVisibility(View.INVISIBLE);
        mCurrDocument.state = seekBar.getProgress() + 1;
        mCurrDocument.pending = true;
        mIvDocumentPlayOrPause.setImageResource(R.drawable.ic_document_pause);

        resetTTSListener();
        ((DocumentPlayController) mTTSListener).setDocument(mCurrDocument);

        if (TtsEngine.getInstance().isSpeaking()) {

            try {
                TtsEngine.getInstance().stop();
                TtsEngine.getInstance().needsResume = false;
                TtsEngine.getInstance().initialize();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        final PlayDocument document = mCurrDocument;
        isAutoChangeNext = false;
        DocumentPlayLoader.load(document, new BookStateListener() {

            @Override
            public void onNameChanged(String name) {

                ToastUtil.show(name);

                stopTTS();
            }

            @Override
            public void onBookChecked(PlayDocument loadedDocument, boolean isOnlineDocument) {

                if (isOnlineDocument) {

                    if (isDocumentListEmpty() == false) {

                        for (PlayDocument documentInList : mPlayDocumentList) {

                            if (TextUtils.equals(documentInList.docId, loadedDocument.docId)) {

                                documentInList.sid = loadedDocument.sid;
                                documentInList.modifyTime = loadedDocument.modifyTime;

                                break;
                            }
                        }
                    }
                }

                if (document.hasPages()) {

                    TtsEngine.getInstance().speak(document.nextPage());
                }
            }
        });
    }

    /**
     * A document can be held by the cache, the panel, the controller and the app-wide list; every
     * holder with this docId is updated, and only the list entry is saved to the store. One object
     * referenced by several holders is updated more than once.
     */
    public void refreshRealDocumentId(DocumentInfo info) {
        String documentId = info.document_id;

        PlayDocument playingCache = BookShelfHelper.cachedState;
        if (playingCache != null && playingCache.docId.equals(documentId)) playingCache.updateFrom(info);

        PlayDocument currDoc = mCurrDocument;
        if (currDoc != null && currDoc.docId.equals(documentId)) {
            mCurrDocument.updateFrom(info);
        }


        if (TtsEngine.getInstance().isSpeaking() && mTTSListener != null && mTTSListener instanceof DocumentPlayController) {
            DocumentPlayController playController = (DocumentPlayController) mTTSListener;
            PlayDocument playDoc = playController.getDocument();
            if (TextUtils.equals(playDoc.docId, documentId)) {
                playDoc.updateFrom(info);
            }
        }


        ArrayList<PlayDocument> playDocList = DocinApplication.getInstance().mAllPlayDocument;
        if (playDocList != null && playDocList.size() > 0) {
            for (PlayDocument pd : playDocList) {
                if (pd.docId.equals(documentId)) {
                    pd.updateFrom(info);
                    ReadRecordStore.getInstance().updatePlayDocument(pd);
                    break;
                }
            }
        }
    }

    /**
     * Needed before beginDialog in preview mode; the current and preview fields share one
     * converted object, and a null info changes nothing.
     */
    public void setCurrentDocument(DocumentInfo info) {
        if (info != null) {
            mCurrPreViewDocument = mCurrDocument = info.convertPlayDocument();
        }
    }

}
