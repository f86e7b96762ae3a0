/*
 * Prepares an embedded Jetty directory tree on storage, serves a bundled upload web page from it
 * while a dialog is shown, and tears it down when the dialog closes. Showing the dialog starts a
 * background thread that builds the directories, copies config resources and records the app
 * version code. That thread then hands back to the UI thread, which copies the web assets,
 * rewrites the page's upload URL with the device IP and port, and starts the upload service
 * through its delegate. Dismissing the dialog stops the service, deletes the copied web root and
 * notifies the book and font delegates. The static directory field and the IP must be set before
 * the dialog is shown.
 */
package com.pelvetor.newshelf.wifi;

import com.pelvetor.zlibrary.ui.android.R;
import app.plugin.PluginFileUtils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;

import com.pelvetor.newshelf.wifi.upload.ijetty.Installer;
import com.pelvetor.newshelf.wifi.upload.ijetty.log.AndroidLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

import org.eclipse.jetty.util.IO;
import org.eclipse.jetty.util.log.Log;

import util.Logger2;

/**
 * Registered as both show and dismiss listener on the same dialog, so one instance owns the server
 * lifecycle for that dialog.
 */
public class WiFiWindowStateListener implements DialogInterface.OnDismissListener,
		DialogInterface.OnShowListener {
	private static final String TAG = "ijetty";

	/**
	 * Must be an Activity, because the setup thread casts it to post work back to the UI thread.
	 */
	private Context mContext = null;
	/**
	 * Spliced into the upload URL, so it must be set before the dialog is shown; if it is left
	 * empty, the page gets a URL with no host.
	 */
	private String mobieWiFiIP = "";
	private String REAL_UPLOADURL = "";
	private String HTML_PATH = "";

	private WiFiUploadBookDelegate mWiFiBookDelegate;
	private WiFiUploadFontDelegate mWiFiFontDelegate;
	private WiFiUploadServiceDelegate mWiFiServiceDelegate;

	/**
	 * Static root of the Jetty tree, shared by all instances; it stays null until
	 * setWiFiUploadPath runs, and every method here that reads it needs it set.
	 */
	public static File __JETTY_DIR;

	public static final String __PORT = "org.mortbay.ijetty.port";
	public static final String __PORT_DEFAULT = "12123";

	public static final String __NIO = "org.mortbay.ijetty.nio";
	public static final boolean __NIO_DEFAULT = true;

	public static final String __SSL = "org.mortbay.ijetty.ssl";
	public static final boolean __SSL_DEFAULT = false;

	public static final String __WORK_DIR = "work";
	public static final String __TMP_DIR = "tmp";
	public static final String __WEBAPP_DIR = "webapps";
	public static final String __ROOTAPP_DIR = "ROOT";
	public static final String __ETC_DIR = "etc";
	public static final String __CONTEXTS_DIR = "contexts";

	public static final String __CONSOLE_PWD = "org.mortbay.ijetty.console";
	public static final String __CONSOLE_PWD_DEFAULT = "admin";

	/**
	 * Placeholder text in the bundled HTML that replaceContentToFile swaps for the real upload
	 * URL.
	 */
	public static final String VIRTUAL_UPLOADURL = "http://192.168.2.97/demo";

	/**
	 * Same port as the string default above, used when building the upload URL.
	 */
	public static final int IPPORT = 12123;

	/**
	 * Runs the file work off the UI thread, then posts startHttpServer back to it; the version
	 * file is written before that post, and startHttpServer depends on that.
	 */
	public class ProgressThread extends Thread {

		@Override
		public void run() {

			// Read before the version file is rewritten below; when true, the etc files are
			// overwritten even if they exist.
			boolean newversion = isUpdateNeeded();

			if (!__JETTY_DIR.exists()) {
				boolean mkdir = __JETTY_DIR.mkdirs();
				Logger2.log(TAG, "Made " + __JETTY_DIR + ": " + mkdir);
			}

			// remove work dir
			File workdir = new File(__JETTY_DIR, __WORK_DIR);
			// The work directory is deleted on every start, while tmp, webapps, etc and contexts
			// are only created when absent.
			if (workdir.exists()) {
				Installer.delete(workdir);
				Logger2.log(TAG, "removed work dir");
			}
			File tmpdir = new File(__JETTY_DIR, __TMP_DIR);
			if (!tmpdir.exists()) {
				boolean mkdir = tmpdir.mkdirs();
				Logger2.log(TAG, "Made " + tmpdir + ": " + mkdir);
			} else
				Logger2.log(TAG, tmpdir + " exists");
			File webappsdir = new File(__JETTY_DIR, __WEBAPP_DIR);
			if (!webappsdir.exists()) {
				boolean mkdir = webappsdir.mkdirs();
				Logger2.log(TAG, "Made " + webappsdir + ": " + mkdir);
			} else
				Logger2.log(TAG, webappsdir + " exists");
			File etcdir = new File(__JETTY_DIR, __ETC_DIR);
			if (!etcdir.exists()) {
				boolean mkdir = etcdir.mkdirs();
				Logger2.log(TAG, "Made " + etcdir + ": " + mkdir);
			} else
				Logger2.log(TAG, etcdir + " exists");

			// Each of the three etc files is copied from a raw resource when missing or when an
			// update is needed; a failed copy is logged and skipped, and setup continues.
			File webdefaultxml = new File(etcdir, "webdefault.xml");
			if (!webdefaultxml.exists() || newversion) {
				try {
					InputStream is = mContext.getResources()
							.openRawResource(R.raw.webdefault);
					OutputStream os = null;
					try {
						os = new FileOutputStream(webdefaultxml);
						IO.copy(is, os);
					} finally {
						IO.close(is);
						IO.close(os);
					}
					Logger2.log(TAG, "Loaded webdefault.xml");
				} catch (Exception e) {
					e.printStackTrace();
					Logger2.log(TAG, "Error loading webdefault.xml");
				}
			}

			File realmprops = new File(etcdir, "realm.properties");
			if (!realmprops.exists() || newversion) {
				try {
					InputStream is = mContext.getResources()
							.openRawResource(R.raw.realmproperties);
					OutputStream os = null;
					try {
						os = new FileOutputStream(realmprops);
						IO.copy(is, os);
					} finally {
						IO.close(is);
						IO.close(os);
					}
					Logger2.log(TAG, "Loaded realm.properties");
				} catch (Exception e) {
					e.printStackTrace();
					Logger2.log(TAG, "Error loading realm.properties");
				}
			}

			File keystore = new File(etcdir, "keystore");
			if (!keystore.exists() || newversion) {
				try {
					InputStream is = mContext.getResources()
							.openRawResource(R.raw.keystore);
					OutputStream os = null;
					try {
						os = new FileOutputStream(keystore);
						IO.copy(is, os);
					} finally {
						IO.close(is);
						IO.close(os);
					}
					Logger2.log(TAG, "Loaded keystore");
				} catch (Exception e) {
					e.printStackTrace();
					Logger2.log(TAG, "Error loading keystore");
				}
			}

			File contextsdir = new File(__JETTY_DIR, __CONTEXTS_DIR);
			if (!contextsdir.exists()) {
				boolean mkdir = contextsdir.mkdirs();
				Logger2.log(TAG, "Made " + contextsdir + ": " + mkdir);
			} else
				Logger2.log(TAG, contextsdir + " exists");

			// make note of current version of app installed
			try {
				// Storing the current version code makes the later isUpdateNeeded check return
				// false, unless the write failed.
				PackageInfo pi = mContext.getPackageManager().getPackageInfo(
						mContext.getPackageName(), 0);
				if (pi != null) {
					setStoredJettyVersion(pi.versionCode);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// get rid of the update marker file if present
			File updatemarker = new File(__JETTY_DIR, ".update");
			// The marker is removed here so that the check in startHttpServer does not still see a
			// pending update.
			if (updatemarker.exists()) {
				updatemarker.delete();
			}

			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// 启动HTTP服务
					startHttpServer();
				}

			});
		}
	}

	static {
		// Runs once when the class loads, before any Jetty class is used, so the system properties
		// and Android logging are in place first.
		Logger2.log(TAG, "static code block");
		System.setProperty("java.net.preferIPv6Addresses", "false");
		System.setProperty("org.eclipse.jetty.xml.XmlParser.Validating",
				"false");

		System.setProperty("org.eclipse.jetty.util.log.class",
				"org.mortbay.ijetty.AndroidLog");
		Log.setLog(new AndroidLog());
	}

	public WiFiWindowStateListener(Context context) {
		Logger2.log(TAG, "context: " + context);

		this.mContext = context;
	}

	/**
	 * Copies an asset folder recursively: names containing a dot are treated as files and
	 * overwritten, and other names are treated as subfolders. For example, path docinWiFi with
	 * entry js recurses into docinWiFi/js with target <targetPath>/js/. If the asset list cannot
	 * be read, the method returns without copying anything.
	 */
	private void copyAssets(String path, String targetPath) {
		String fileName[];
		try {
			fileName = mContext.getResources().getAssets().list(path);
		} catch (IOException e1) {
			return;
		}

		File file = new File(targetPath);
		if (!file.exists()) {
			if (!file.mkdirs()) {
				Logger2.log(TAG, "cannot create directory.");
			}
		}
		for (int i = 0; i < fileName.length; ++i) {
			try {
				String elemStr = fileName[i];
				if (elemStr.contains(".")) {
					File outFile = new File(file, elemStr);
					if (outFile.exists()) {
						outFile.delete();
					}
					InputStream is;
					// An empty path means the asset root, so no slash prefix is added.
					if (path.length() != 0)
						is = mContext.getAssets().open(
								path + "/" + fileName[i]);
					else
						is = mContext.getAssets().open(fileName[i]);

					FileOutputStream fos = new FileOutputStream(outFile);
					byte[] bytes = new byte[1024];
					int len;
					while ((len = is.read(bytes)) > 0) {
						fos.write(bytes, 0, len);
					}
					is.close();
					fos.close();
				} else {
					if (path.length() == 0)
						copyAssets(elemStr, targetPath + "/" + elemStr + "/");
					else
						copyAssets(path + "/" + elemStr, targetPath + "/"
								+ elemStr + "/");
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the file as text with a newline after every line, including the last one; a missing
	 * or unreadable file yields an empty string or only the lines read so far.
	 */
	private String read(String path) {
		@SuppressWarnings("resource")
		BufferedReader br = null;
		String line = null;
		File file = new File(path);
		StringBuffer buf = new StringBuffer();
		try {
			br = new BufferedReader(new FileReader(file));
			while ((line = br.readLine()) != null) {
				buf.append(line + "\n");
			}

			br.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
		}
		return buf.toString();
	}

	/**
	 * Runs on the UI thread after the setup thread finishes. It recreates the web root, copies the
	 * page assets into it, and rewrites the page's upload URL.
	 */
	private void startHttpServer() {
		File webapps = new File(__JETTY_DIR, __WEBAPP_DIR);
		if (!webapps.exists())
			webapps.mkdirs();

		File targetPath = new File(webapps, __ROOTAPP_DIR);
		if (!targetPath.exists())
			targetPath.mkdirs();

		copyAssets("docinWiFi", targetPath.getAbsolutePath());

		HTML_PATH = __JETTY_DIR.getAbsolutePath()
				+ "/webapps/ROOT/docinWifi.html";

		Logger2.log(TAG, "path: " + HTML_PATH);

		REAL_UPLOADURL = "http://" + getMobieWiFiIP() + ":" + IPPORT
				+ "/UploadServlet";

		replaceContentToFile(HTML_PATH, VIRTUAL_UPLOADURL, REAL_UPLOADURL);

		// This passes only when the version file now matches the installed version code and the
		// marker is gone, so a failed version write keeps the upload service from starting.
		if (!isUpdateNeeded()) {
			if (mWiFiServiceDelegate != null)
				mWiFiServiceDelegate.startWifiUploadService();
		}
	}

	/**
	 * Overwrites the whole file; returns true only if writing and closing both succeeded.
	 */
	private boolean write(String content, String path) {
		boolean flag = false;
		BufferedWriter output = null;
		File file = new File(path);
		try {
			output = new BufferedWriter(new FileWriter(file));
			output.write(content);
			output.flush();
			output.close();
			flag = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * Reads the int written by setStoredJettyVersion with the same object-stream format, and
	 * returns -1 when the directory or file is missing or the read fails.
	 */
	public int getStoredJettyVersion() {
		if (!__JETTY_DIR.exists())
			return -1;

		int version = -1;
		File verfile = new File(__JETTY_DIR, "version.code");
		if (!verfile.exists())
			return -1;

		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(verfile));
			version = in.readInt();
		} catch (Exception e) {
			version = -1;
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return version;
	}

	/**
	 * Decides whether setup should refresh files: yes when no stored version exists (-1 or 0),
	 * when it differs from the installed version code, or when the .update marker exists. For
	 * example, with stored 5 and installed 6 it returns true, and with 6 and 6 and no marker it
	 * returns false. If the package lookup throws or returns null, it also returns true.
	 */
	public boolean isUpdateNeeded() {
		boolean rc = true;

		// Can't get last version we started with, so
		// don't know if an update is needed. This is
		// a first installation.
		int v = getStoredJettyVersion();
		if (v <= 0)
			return true;

		// get the current version
		try {
			PackageInfo pi = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0);
			if (pi != null) {
				if (pi.versionCode != v)
					return true;
				// apk upgraded
				else {
					// still think an update is needed
					// if the update marker file is present
					File f = new File(__JETTY_DIR, ".update");
					if (f.exists())
						return true; // marker file present to
					// favour an update
					else
						return false; // versions are same, no
					// marker file, no update

				}
			}
		} catch (Exception e) {
			// if the app has NO version, act like a jetty
			// update is needed
			return true;
		}
		return rc;
	}

	/**
	 * With no service delegate set, the method returns at once, so nothing is cleaned up and
	 * neither upload delegate is notified.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {// 窗口关闭
		if (mWiFiServiceDelegate == null)
			return;

		mWiFiServiceDelegate.stopWifiUploadService();

		// The directories are created first so that the recursive delete always has a target; only
		// the ROOT folder is removed, and the rest of the tree stays.
		File webapps = new File(__JETTY_DIR, __WEBAPP_DIR);
		if (!webapps.exists())
			webapps.mkdirs();

		File targetPath = new File(webapps, __ROOTAPP_DIR);
		if (!targetPath.exists())
			targetPath.mkdirs();

		// 清空Html代码
		PluginFileUtils.deleteRecursively(targetPath);
		// Called after the web root is removed, so the uploads are reported finished only once
		// serving has stopped.
		if (mWiFiBookDelegate != null)
			mWiFiBookDelegate.allBookUploadFinished();

		if (mWiFiFontDelegate != null)// 字体更新压缩包的回调
			mWiFiFontDelegate.allFontUploadFinished();
	}

	/**
	 * Reads the whole file, replaces every match and writes it back; String.replaceAll treats
	 * oldContent as a regular expression.
	 */
	public void replaceContentToFile(String fileUrlString, String oldContent,
			String newContent) {
		String content = read(fileUrlString);
		content = content.replaceAll(oldContent, newContent);

		write(content, fileUrlString);
	}

	/**
	 * Does nothing if the Jetty directory does not exist yet; write errors are only printed.
	 */
	public void setStoredJettyVersion(int version) {
		if (!__JETTY_DIR.exists())
			return;
		File verfile = new File(__JETTY_DIR, "version.code");
		ObjectOutputStream uniOOSt = null;
		try {
			uniOOSt = new ObjectOutputStream(new FileOutputStream(verfile));
			uniOOSt.writeInt(version);
			uniOOSt.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (uniOOSt != null)
					uniOOSt.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sets the shared static root and creates it if needed; this must be called before the dialog
	 * is shown.
	 */
	public void setWiFiUploadPath(String WiFiUploadPath) {
		__JETTY_DIR = new File(WiFiUploadPath);
		if (!__JETTY_DIR.exists()) {
			__JETTY_DIR.mkdirs();
		}
	}

	/**
	 * Returns at once; the real work runs on a new thread each time, so every show repeats the
	 * setup.
	 */
	public void setupJetty() {// 准备工作
		Thread progressThread = new ProgressThread();
		progressThread.start();
	}

	private void iJettyOnResume() {
		setupJetty();
	}

	public String getMobieWiFiIP() {
		return mobieWiFiIP;
	}

	/**
	 * Showing the dialog triggers the whole setup chain that ends with the upload service
	 * starting.
	 */
	@Override
	public void onShow(DialogInterface dialog) {// 窗口显示
		iJettyOnResume();
	}

	public void setMobieWiFiIP(String mobieWiFiIP) {
		this.mobieWiFiIP = mobieWiFiIP;
	}

	public void setWiFiUploadDelegate(WiFiUploadBookDelegate WiFiUploadDelegate) {
		mWiFiBookDelegate = WiFiUploadDelegate;
	}

	public void setWiFiUploadFontDelegate(
			WiFiUploadFontDelegate WiFiUploadFontDelegate) {
		mWiFiFontDelegate = WiFiUploadFontDelegate;
	}

	public void setWiFiUploadServiceDelegate(
			WiFiUploadServiceDelegate WiFiUploadServiceDelegate) {
		this.mWiFiServiceDelegate = WiFiUploadServiceDelegate;
	}
}
