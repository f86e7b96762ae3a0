package download2;

/**
 * Every callback is keyed by the document's webId.
 */
public interface DownloadListener {
    /** 下载失败的原因 */
    enum DownloadFailReason {
        ConnectError, // 网络连接不正常
        DownloadMax, // 下载超过数量
        AlreadyOnDownload, // 文档已在下载队列中
        UserCancel, // 用户取消
        Success, // 下载完成
        UnzipError, // 解压缩失败
        VIPUsedLimited, // VIP用户超出总流量
        UserPause, // 用户主动暂停
        FileNotExists, // 文件不存在
        NotBindPhone, // 用户需要绑定手机
        VerifyImgCode, // 验证图形验证码
        VerifyPhone, // 用户需要验证短信验证码
        ServerHintInfo// 弹出网络接口返回的提示信息
    }

    /** 下载的状态 */
    enum DownloadStatus {
        DOWNLOAD_NO(0), // 未下载
        DOWNLOADING(1), // 正在下载
        DOWNLOAD_PAUSE(2), // 下载暂停
        DOWNLOAD_FINISH(3), // 下载完成，可以阅读
        DOWNLOAD_FAILED(4),// 下载失败
        DOWNLOAD_WAIT(5);// 等待下载

        /**
         * getValue gives codes 0 to 5, which DownloadQueueHelper stores through updateBookStatus.
         * Keep these numbers stable.
         */
        private int value = 0;

        DownloadStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /** 任务添加到下载队列 */
    void onAddToTasks(String webId);

    /** 准备下载 */
    void onPrepareToDownload(String webId);

    /** 下载文档的进度 */
    void onDownload(String webId, int progress);

    /** 下载文档暂停 */
    void onDownloadPause(String webId, int progress);

    /** 下载文档完成 */
    void onDownloadFinish(String webId, String path);

    /** 下载文档失败 */
    void onDownloadFail(String webId, DownloadFailReason reason);
}
