/*
 * Downloads a book over HTTP, trying each download source in order until one succeeds, and unpacks
 * it when the fetched file is a zip or rar archive. For each source the background step opens a
 * connection, follows one redirect and decides the file extension from the URLs and the source. It
 * then streams the body into a .tmp file with progress updates, checks its length and renames it
 * into place, and for an archive extracts the largest supported document next to it. filePath
 * holds the downloaded file and resultPath the document finally reported. status carries the
 * failure reason to onPostExecute, which notifies the manager's listeners and removes the task.
 */
package com.pelvetor.download2.http;

import android.text.TextUtils;

import com.pelvetor.cloud.CloudSettings;
import com.pelvetor.comtools.AppUtils;
import com.pelvetor.comtools.ArchiveExtractor;
import app.util.FileUtils;
import com.pelvetor.comtools.Logger;
import com.pelvetor.comtools.AsyncDownloadTask;
import com.pelvetor.download2.DownloadListener;
import com.pelvetor.download2.DownloadManager.ListenerAction;
import com.pelvetor.download2.DownloadSource;
import com.pelvetor.download2.DownloadTask;
import com.pelvetor.filter.DocumentFileFilter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpStatus;

public class HttpDownloadTask extends DownloadTask {

    public HttpDownloadTask(String title, ArrayList<DownloadSource> sources, String taskId) {
        super(taskId, sources, title);
    }

    /**
     * Stays Success unless a failure, cancel or pause overwrites it; onPostExecute reports a
     * failure only when it holds another value.
     */
    private DownloadListener.FailReason2 status = DownloadListener.FailReason2.Success;

	AsyncDownloadTask<Object, Integer, Boolean> task = new AsyncDownloadTask<Object, Integer, Boolean>() {
		@Override
        protected Boolean doInBackground(Object... params) {
            if(!isCancelled()) {
                File bookShelfPath = new File(CloudSettings.bookShelfPath);
                if(!bookShelfPath.exists()) {
                    bookShelfPath.mkdirs();
                }
                boolean success = false;
                // An IOException or UnzipException moves on to the next source, while a finished
                // download breaks out, so no further source is tried after it.
                for(Iterator<DownloadSource> it=sources.iterator();it.hasNext();){
                    DownloadSource source = it.next();
                    String dlUrl = source.getUrl();
                    String dlExp = extensionOf(dlUrl);
                    if(!dlExp.equals("zip")&&!dlExp.equals("rar")){
                        dlExp = source.getExtension();
                    }
                    try{
                        Logger.log("dlUrl : "+dlUrl);

                        // resolveUrl supplies both the address to connect to and the host name,
                        // which is then sent as an explicit Host header.
                        AppUtils.UrlBean bean = AppUtils.resolveUrl(dlUrl);

                        URL url1 = new URL(bean.url);
                        HttpURLConnection conn=(HttpURLConnection) url1.openConnection();
                        conn.setRequestProperty("Host",bean.hostName);
                        // Identity encoding asks for an uncompressed body, so the bytes read can
                        // be compared with getContentLength below.
                        conn.setRequestProperty("Accept-Encoding", "identity");
                        conn.setRequestProperty("User-agent", "android app openreader 1.0");

                        int statusCode = conn.getResponseCode();
                        Logger.log("status : "+statusCode);
                        boolean redirect = false;
                        // Only 302, 301 and 303 count as redirects, and only one hop is followed
                        // here; the second request carries the first response's Set-Cookie value
                        // as its Cookie header.
                        if(statusCode != HttpStatus.SC_OK){
                            if(statusCode == HttpStatus.SC_MOVED_TEMPORARILY||statusCode == HttpStatus.SC_MOVED_PERMANENTLY|| statusCode == HttpStatus.SC_SEE_OTHER)
                                redirect = true;
                        }
                        if(redirect){
                            dlUrl = conn.getHeaderField("Location");
                            // A zip or rar extension on the redirect target overrides the earlier
                            // choice, matched here without regard to case.
                            String redirectExp = extensionOf(dlUrl);
                            if(redirectExp.equalsIgnoreCase("zip")||redirectExp.equalsIgnoreCase("rar")){
                                dlExp = redirectExp;
                            }

                            String cookies = conn.getHeaderField("Set-Cookie");
                            URL url2 = new URL(dlUrl);
                            conn =(HttpURLConnection) url2.openConnection();
                            conn.setRequestProperty("Cookie", cookies);
                            statusCode = conn.getResponseCode();
                        }

                        Logger.log("statusCode : "+statusCode);
                        String connUrl = conn.getURL().toString();
                        Logger.log("conn : "+connUrl);
                        Logger.log("conn : "+dlUrl);

                        // If the connection's final URL differs from dlUrl, its extension gets the
                        // same zip or rar override.
                        if(!TextUtils.isEmpty(connUrl) && !TextUtils.equals(connUrl, dlUrl)) {
                            String urlExp = extensionOf(connUrl);
                            Logger.log("urlExp : " + urlExp);
                            if(urlExp.equalsIgnoreCase("zip")||urlExp.equalsIgnoreCase("rar")){
                                dlExp = urlExp;
                            }
                        }
                        Logger.log("dlExp : " + dlExp);
                        // Uses the same collision rule as a fresh name: name.ext, then
                        // name(1).ext, name(2).ext and so on.
                        File f = new File(CloudSettings.bookShelfPath + File.separator + HttpDownloadTask.this.fileName + "." + dlExp);
                        int i = 0;
                        while(f.exists()) {
                            i++;
                            f = new File(CloudSettings.bookShelfPath + File.separator + HttpDownloadTask.this.fileName + "(" + i + ")." + dlExp);
                        }
                        filePath = f.getAbsolutePath();
                        // resultPath starts equal to filePath and is replaced only when an archive
                        // is extracted.
                        resultPath = filePath;
                        manager.getMainListener().onPrepareToDownload(taskId);
                        manager.notifyListeners(new ListenerAction() {

                            @Override
                            public void notifyListener(DownloadListener listener) {
                                listener.onPrepareToDownload(taskId);
                            }
                        });

                        InputStream inputStream = conn.getInputStream();
                        int size = conn.getContentLength();
                        int downloadSize = 0;
                        int progress = 0;
                        // The buffer is a tenth of the content length, kept between 64 and 640
                        // bytes: 3000 bytes gives 300, 100000 gives 640, and an unknown length of
                        // -1 gives 0 and so 64.
                        int mod = Math.min(640,Math.max(64, size / 10));
                        byte[] buf = new byte[mod];
                        int len = 0;
                        File tempfile = new File(getFilePath() + ".tmp");
                        FileOutputStream fileOut = new FileOutputStream(tempfile);
                        try {
                        while (true) {
                            len = inputStream.read(buf);
                            if (len <= 0) {
                                break;
                            }
                            downloadSize += len;
                            // Float division gives the percent done, so 1500 of 3000 bytes gives
                            // 50, and progress is published only when that integer changes; a
                            // length of -1 yields negative values, which onProgressUpdate clamps
                            // to zero.
                            int newProgress = (int) ((float) downloadSize / size * 100);
                            fileOut.write(buf, 0, len);

                            if (progress != newProgress) {
                                progress = newProgress;
                                publishProgress(progress);
                            }

                            // Cancellation is checked after each chunk, and it deletes the partial
                            // temp file and returns false without changing status.
                            if (isCancelled()) {
                                tempfile.delete();
                                fileOut.close();
                                inputStream.close();
                                return false;
                            }
                        }
                        } catch (IOException e) {
                            // On a read or write error both streams are closed and the temp file
                            // is removed before rethrowing to the outer catch, which marks
                            // ConnectError and moves to the next source.
                            fileOut.close();
                            inputStream.close();
                            tempfile.delete();
                            throw e;
                        }

                        fileOut.close();
                        inputStream.close();

                        File file = new File(getFilePath());

                        // The temp file must hold at least the reported length and at least 1024
                        // bytes, and with a length of -1 only the 1024-byte floor applies; a short
                        // file returns false at once with ConnectError instead of trying other
                        // sources.
                        if (tempfile.length() < size || tempfile.length() < 1024){
                            tempfile.delete();
                            file.delete();
                            status = DownloadListener.FailReason2.ConnectError;
                            return false;
                        } else {
                            tempfile.renameTo(file);
                        }
                        Logger.log("加压文档!"+dlExp+success);

                        // An archive is unpacked into one document whose path replaces resultPath;
                        // an extraction failure sets UnzipError and continues with the next
                        // source, leaving the downloaded archive in place.
                        if(dlExp.equalsIgnoreCase("zip")||dlExp.equalsIgnoreCase("rar")){
                            if (isCancelled())
                                return false;
                            try {
                                if(dlExp.equalsIgnoreCase("zip")){
                                    resultPath = extractZip(getFilePath(),changeExtension(source.getExtension()),fileName);
                                }else if(dlExp.equalsIgnoreCase("rar")){
                                    resultPath = extractRar(getFilePath(),changeExtension(source.getExtension()),fileName);
                                }
                            } catch (UnzipException e) {
                                status = DownloadListener.FailReason2.UnzipError;
                                Logger.log("rar error");
                                continue;
                            }
                        }

                        // The response code is read again after the body and only 200 marks
                        // success, but any other code still ends the loop because of the break
                        // below.
                        int state = conn.getResponseCode();

                        Logger.log("finish status Code : "+state);
                        if (state == HttpStatus.SC_OK) {
                            success = true;
                            status = DownloadListener.FailReason2.Success;
                        } else {
                            status = DownloadListener.FailReason2.ConnectError;
                        }


                        conn.disconnect();
                        break;
                    }catch(IOException e){
                        e.printStackTrace();
                        status = DownloadListener.FailReason2.ConnectError;
                    }
                }

                if(!success) {
                    return false;
                }

                return true;
            }
            return false;
		}

        @Override
		protected void onProgressUpdate(Integer... values) {
			// Negative progress is clamped to zero, then sent to the main listener and to each
			// registered listener.
			progress = Math.max(values[0], 0);
			manager.getMainListener().onDownload(taskId, progress);
			manager.notifyListeners(new ListenerAction() {

				@Override
				public void notifyListener(DownloadListener listener) {
					listener.onDownload(taskId, progress);
				}
			});
		};

		@Override
		protected void onPostExecute(Boolean result) {
			// Success reports resultPath, which is the extracted document for archives; a failure
			// is reported only when status holds a reason other than Success, and the task is
			// removed from the manager either way.
			if (result && !isCancelled()) {
				manager.getMainListener().onDownloadFinish(taskId,getResultPath());
				manager.notifyListeners(new ListenerAction() {

					@Override
					public void notifyListener(DownloadListener listener) {
						listener.onDownloadFinish(taskId,getResultPath());
					}
				});
			} else {
				if(status != DownloadListener.FailReason2.Success) {
					manager.getMainListener().onDownloadFail(taskId,status);
					manager.notifyListeners(new ListenerAction() {

						@Override
						public void notifyListener(DownloadListener listener) {
							listener.onDownloadFail(taskId,status);
						}
					});
				}
			}
			manager.removeTask(HttpDownloadTask.this);
			manager.onTasksChanged();
		}

		@Override
		protected void onCancelled() {
			// Removes the task and announces the change, matching the end of onPostExecute.
			super.onCancelled();
			manager.removeTask(HttpDownloadTask.this);
			manager.onTasksChanged();
		}

	};


	@Override
	protected void start() {
		task.execute(0);
	}

	@Override
	public void cancel(){
		task.cancel(true);
        status = DownloadListener.FailReason2.UserCancel;
	}

	@Override
	public void pause(){
		// Unlike cancel, pause reports onDownloadFail with UserPause to the main listener
		// directly, and only to that listener.
		task.cancel(true);
        status = DownloadListener.FailReason2.UserPause;
		manager.getMainListener().onDownloadFail(taskId,status);
	}

    static String extensionOf(String dlUrl) {
        String dlExp = "";
        if (!TextUtils.isEmpty(dlUrl)) {
            int lastIndexOf = dlUrl.lastIndexOf('.');
            if (lastIndexOf != -1) {
                lastIndexOf++;
                dlExp = dlUrl.substring(lastIndexOf);
            }
        }
        return dlExp;
    }

    /**
     * Signals any extraction failure, which doInBackground turns into UnzipError before moving to
     * the next source.
     */
    static class UnzipException extends java.lang.Exception {
        private static final long serialVersionUID = 3632165693219351639L;

    }

    /**
     * Set once a free target path is chosen, and both changeExtension and the temp file name are
     * derived from it.
     */
    String filePath = "";

    String resultPath = "";

    public String getFilePath() {
        return filePath;
    }

    public String getResultPath() {
        return resultPath;
    }

    /**
     * Drops the last three characters of filePath and appends the new extension, so "/books/b.zip"
     * with "epub" becomes "/books/b.epub"; filePath is expected to end in a three-letter
     * extension.
     */
    public String changeExtension(String fileExtension){
        return filePath.substring(0, filePath.length() - 3)+fileExtension;
    }

    /**
     * Unpacks the rar into cacheDir/bookName, collects document files from that folder and one
     * level of subfolders, moves the largest supported one to unzipFileName and deletes the
     * extraction folder. An extraction error deletes the folder and throws UnzipException, and an
     * unreadable folder or the absence of any supported document also throws it.
     */
    private String extractRar(String fileName,String unzipFileName, String bookName) throws UnzipException {
        File dest = new File(CloudSettings.cacheDir);
        if(!dest.exists()) {
            dest.mkdirs();
        }

        try {
            ArchiveExtractor
                    .unrar(fileName, CloudSettings.cacheDir + "/"+bookName+"/");
        } catch (Exception e) {
            e.printStackTrace();
            FileUtils.deleteFolder(CloudSettings.cacheDir + "/"+bookName);
            throw new UnzipException();
        }
        File f = new File(CloudSettings.cacheDir + "/"+bookName);
        File[] files = f.listFiles(DocumentFileFilter.getInstance());
        if (files == null)
            throw new UnzipException();
        List<String> filepaths = new ArrayList<String>();
        File des = null;

        for (File file : files) {
            if (file.isDirectory()) {
                File[] moreFiles = file
                        .listFiles(DocumentFileFilter.getInstance());
                // Only one level of nesting is searched, and deeper folders are ignored.
                for (File moreFile : moreFiles) {
                    if (moreFile.isFile()) {
                        filepaths.add(moreFile.getAbsolutePath());
                    }
                }
            } else if (file.isFile()) {
                filepaths.add(file.getAbsolutePath());
            }
        }

        // keep the largest supported document
        for (int i = 0; i < filepaths.size(); i++) {
            if (isSupportedFormat(extensionOf(filepaths.get(i)))) {
                if (des == null)
                    des = new File(filepaths.get(i));
                else
                {
                    if (new File(filepaths.get(i)).length() > des.length())
                        des = new File(filepaths.get(i));
                }
            }
        }

        if (des != null) {
            // The chosen document is moved rather than copied, so it survives the folder deletion
            // below.
            des.renameTo(new File(unzipFileName));
        }
        else
            throw new UnzipException();
        FileUtils.deleteFolder(f.getAbsolutePath());
        return unzipFileName;
    }

    /**
     * Follows the same steps as extractRar, using ArchiveExtractor's instance unzip in place of
     * the static unrar.
     */
    private String extractZip(String fileName,String unzipFileName, String bookName)
            throws UnzipException {
        File dest = new File(CloudSettings.cacheDir);
        if(!dest.exists()) {
            dest.mkdirs();
        }
        ArchiveExtractor arch = new ArchiveExtractor();
        try {
            arch.unzip(fileName,
                    CloudSettings.cacheDir + "/"+bookName);
        } catch (Exception e) {
            e.printStackTrace();
            FileUtils.deleteFolder(CloudSettings.cacheDir + "/"+bookName);
            throw new UnzipException();
        }
        File f = new File(CloudSettings.cacheDir + "/"+bookName+"/");
        File[] files = f.listFiles(DocumentFileFilter.getInstance());
        if (files == null)
            throw new UnzipException();
        List<String> filepaths = new ArrayList<String>();
        File des = null;

        for (File file : files) {
            if (file.isDirectory()) {
                File[] moreFiles = file
                        .listFiles(DocumentFileFilter.getInstance());
                for (File moreFile : moreFiles) {
                    if (moreFile.isFile()) {
                        filepaths.add(moreFile.getAbsolutePath());
                    }
                }
            } else if (file.isFile()) {
                filepaths.add(file.getAbsolutePath());
            }
        }

        // keep the largest supported document
        for (int i = 0; i < filepaths.size(); i++) {
            if (isSupportedFormat(extensionOf(filepaths.get(i)))) {
                if (des == null)
                    des = new File(filepaths.get(i));
                else
                {
                    if (new File(filepaths.get(i)).length() > des.length())
                        des = new File(filepaths.get(i));
                }
            }
        }

        if (des != null) {
            des.renameTo(new File(unzipFileName));
        }
        else
            throw new UnzipException();
        FileUtils.deleteFolder(f.getAbsolutePath());
        return unzipFileName;
    }

    private static boolean isSupportedFormat(String dlExp) {
        // Matches by substring search in the list string, so any extension that appears within
        // "txt,pdf,epub,umd" returns true.
        if ("txt,pdf,epub,umd".indexOf(dlExp) != -1){
            return true;
        } else {
            return false;
        }
    }
}
