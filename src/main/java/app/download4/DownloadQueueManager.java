/*
 * Builds an okdownload DownloadContext that fetches one document as a set of head files plus one
 * file per page into a folder named after the document id, then starts or stops that context.
 * enqueue must run before start, because start uses downloadContext without a null check, while
 * stop and isRunning only act on a context that exists and has started.
 */
package app.download4;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.liulishuo.okdownload.DownloadContext;
import com.liulishuo.okdownload.DownloadContextListener;
import com.liulishuo.okdownload.DownloadTask;

import app.cloud.CloudSettings;
import app.server.ServerConfig;
import app.model3.Document;
import network.NetworkStatus;

import java.io.File;

public class DownloadQueueManager {


    /**
     * Null until the first enqueue; each enqueue replaces it with a newly built context.
     */
    public DownloadContext downloadContext;

    public final EmptyDownloadListener defaultListener = new EmptyDownloadListener();

    public void enqueue(Document di,@NonNull DownloadContextListener listener) {
        String document_id = di.document_id;
        String sid = di.sid;
        String doc_real_name;
        if(!TextUtils.isEmpty(di.real_document_id)){
            doc_real_name=di.real_document_id;
        }else{
            doc_real_name=document_id;
        }
        String savedir = CloudSettings.booksDir;
        File _dir = new File(savedir);
        if (!_dir.exists()) _dir.mkdirs();
        // Files are saved in a folder named by document_id, while the URLs use real_document_id
        // when it is non-empty and document_id otherwise.
        File _dir2 = new File(savedir, document_id);

        DownloadContext.QueueSet set = new DownloadContext.QueueSet();
        set.setParentPathFile(_dir2);
        // page must be a decimal integer string, or parseInt throws NumberFormatException. The
        // head count is integer division plus one: with pagesPerHead 50, both 120 and 100 pages
        // give 3 heads, and 0 pages still gives 1 head.
        int pageNumInt = Integer.parseInt(di.page);
        int headNumInt = pageNumInt / NetworkStatus.pagesPerHead + 1;
        DownloadContext.Builder builder = set.commit();
        for (int i = 0; i < headNumInt; i++) {
            //文件头终下载路径
            String url = String.format("%shead_%s_%d.docin?sid=%s",
                    ServerConfig.getInstance().getFlashBaseUrl(), doc_real_name, i, sid);
            //文件保存名称
            String filename = String.format("head-%d.docin.tmp", i);
            DownloadTask.Builder headBuilder = new DownloadTask.Builder(url, _dir2.getAbsolutePath(), filename);
            builder.bind(headBuilder);
        }

        for (int i = 0; i < pageNumInt; i++) {
            String url = String.format("%spage_%s_%d.docin?sid=%s",
                    ServerConfig.getInstance().getFlashBaseUrl(), doc_real_name, i, sid);
            String filename = String.format("page-%d.docin.tmp", i);
            DownloadTask.Builder pageBuilder = new DownloadTask.Builder(url, _dir2.getAbsolutePath(), filename);
            builder.bind(pageBuilder);
        }


        // This listener receives context-level events; per-task events go to defaultListener,
        // which start passes in.
        builder.setListener(listener);


        downloadContext = builder.build();
    }

    public void stop(){

        // Only a context that exists and has started is stopped; calling this before enqueue or
        // start does nothing.
        if (downloadContext != null && downloadContext.isStarted()) {
            downloadContext.stop();

        }
    }
    public boolean isRunning(){
        boolean stated=false;
        if (downloadContext != null && downloadContext.isStarted()) {
            stated=true;

        }
        return stated;
    }

    /**
     * The flag is passed as okdownload's isSerial argument, so true runs the tasks one after
     * another.
     */
    public void start(boolean paralles) {
        downloadContext.start(defaultListener, paralles);

    }

}
