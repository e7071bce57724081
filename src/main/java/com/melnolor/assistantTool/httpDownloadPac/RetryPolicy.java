/*
 * Tracks the retries left for one DownLoadFileThread and restarts its download while any remain.
 */
package com.melnolor.assistantTool.httpDownloadPac;

public class RetryPolicy {
    private int retryCount = 5;
    private DownLoadFileThread downloadFileThread;

    public RetryPolicy(int retryCount, DownLoadFileThread downLoadFileThread) {
        this.retryCount = retryCount;
        this.downloadFileThread = downLoadFileThread;
    }

    public void retry() {
        // With no retries left this does nothing; otherwise each call uses one retry and restarts
        // from the segment's saved position.
        if (retryCount <= 0) return;
        retryCount--;
        downloadFileThread.startDownload();
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }
}
