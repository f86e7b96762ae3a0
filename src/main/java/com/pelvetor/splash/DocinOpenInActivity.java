/*
 * An activity that receives "open with" intents, forwards them and finishes; onCreate and
 * onNewIntent both route through openIn. When the application has no last activity, it starts
 * SplashActivity in a new task and copies the intent's data onto it. Otherwise it builds the
 * DocinHomeActivity intent itself, much as SplashActivity.openShelf does: it copies the incoming
 * URI to a cached file and checks the extension against BookFileFilter.BOOK_EXTENSIONS. It then
 * looks up or adds the book and passes the result under SplashActivity's key constants.
 */
package com.pelvetor.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.R;
import com.pelvetor.home.DocinHomeActivity;
import com.umeng.analytics.MobclickAgent;

import app.files.BookFileFilter;

import app.cover.UriFileCopier;

import util.Logger;

import app.storage.BookDao;

import app.account.BookShelfService;

/**
 * 打开书籍Activity<br/>
 * 借助此类，监听来自百度的打开方式
 *
 */
public class DocinOpenInActivity extends Activity {

    private static final String TAG = "DocinOpenInActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.splash);

        Intent intent = this.getIntent();
        openIn(intent);

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        openIn(intent);
    }

    private void openIn(Intent intent) {

        Logger.debug(TAG, "openIn");

        DocinApplication application = DocinApplication.getInstance();

        // With no last activity recorded, the splash runs initialization and its own openShelf
        // then handles the forwarded data.
        if( application.getLastActivity() == null ) {

            Intent splashIntent = new Intent(this, SplashActivity.class);
            splashIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (!TextUtils.isEmpty(intent.getScheme())) {
                // FILL_IN_DATA copies only the data URI and type onto the splash intent, so the
                // extras of this intent are not forwarded on this path.
                splashIntent.fillIn(intent, Intent.FILL_IN_DATA);
            }

            this.startActivity(splashIntent);
        } else {

            // A launcher intent while the app is already running just closes this activity and
            // opens nothing.
            if (Intent.ACTION_MAIN.equals(intent.getAction())) {
                // 桌面打开
                finish();
                return;
            }

            application.clearActivity();

            Intent openIntent;

            openIntent = new Intent(this, DocinHomeActivity.class);

            String scheme = intent.getScheme();
            int schemeType = 0;
            Bundle bundle;
            // The two custom schemes set the app-wide isAutoOpenByIntent flag and schemeType 1.
            // For them the data is not turned into a file, so filepath stays empty and the home
            // screen receives only the scheme and the data string.
            if (TextUtils.equals(scheme, "docinbaidu") || TextUtils.equals(scheme, "docinbookiphone")) {
                DocinApplication.getInstance().isAutoOpenByIntent = true;
                schemeType = 1;
            } else {
                DocinApplication.getInstance().isAutoOpenByIntent = false;
            }

            String contentString = intent.getDataString();
            String filepath = "";
            boolean isTxt = false;
            long book_id = -1;
            // 如果是直接从SD卡读入的，保存至filepath
            if (intent.getData() != null) {
                if (schemeType == 0) {
                    // For any other scheme, the URI content is copied to a cached local file and
                    // that file's absolute path is used.
                    filepath = UriFileCopier.getCachedFile(intent.getData()).getAbsolutePath();
                }
                if (!TextUtils.isEmpty(filepath)) {
                    // The extension is the text after the last dot. For example, "/a/b.TXT" has
                    // its last dot at 4, so start is 5 and format is "txt". With no dot, start is
                    // 0 and the whole path is compared.
                    int start = Math.min(filepath.length(), filepath.lastIndexOf('.') + 1);
                    String format = (filepath.substring(start)).toLowerCase();
                    for (int i = 0; i < BookFileFilter.BOOK_EXTENSIONS.length; i++) {
                        if (format.equals(BookFileFilter.BOOK_EXTENSIONS[i])) {
                            isTxt = true;
                            break;
                        }
                    }
                    if (isTxt) {
                        // A lookup result of -1 means the path is not on the shelf yet, so the
                        // book is added and the new id is used instead.
                        book_id = BookDao.getInstance().getBookIdByPath(filepath);
                        if (book_id == -1) {
                            // 将book加入本地书库文件中
                            book_id = (new BookShelfService(this)).addLocalBook(this, filepath);
                        }
                    }


                }
            } else {

                // With no data URI, extras are forwarded unchanged and the method returns early,
                // skipping the bundle built below. With no extras either, the empty defaults are
                // sent.
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    openIntent.putExtras(extras);
                    startActivity(openIntent);
                    finish();
                    return;
                }
            }
            // bundle
            bundle = new Bundle();
            bundle.putString(SplashActivity.URL_SCHEME, scheme);
            bundle.putString(SplashActivity.URL_CONTENT, contentString);
            bundle.putString(SplashActivity.PATH_FILE, filepath);
            bundle.putLong(SplashActivity.PATH_FILE_ID, book_id);
            bundle.putBoolean(SplashActivity.FILE_TYPE, isTxt);
            openIntent.putExtras(bundle);
            startActivity(openIntent);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }

        // Both the splash and home branches end here, and the early returns call finish
        // themselves, so this activity closes on every path.
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page session opened under the same TAG in onResume.
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

}
