/*
 * Coordinates a segmented HTTP download. A first request learns the content length, the target
 * file is created at that size, and the range is split among threadSize DownLoadFileThread
 * instances that share one CountDownLatch and report progress back here. onSuccessResponse then
 * waits on the latch, deletes the per-segment meta files and passes the finished file to the
 * handler. threadSize, retryCount, savePath and headers must be set before startDownload, because
 * segments read them when they are created.
 */
package com.melnolor.assistantTool.httpDownloadPac;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

public class DownLoadFileTool implements ResponseInterface<URLConnection>, DownLoadFileThread.DownloadFileThreadProgressImpl {
    String url;
    HashMap<String, Object> requestProperty;
    /**
     * Bytes done per segment id. Keys 0 to threadSize-1 are filled in advance so summing never
     * meets a missing key.
     */
    HashMap<Integer, Long> downloadProgressMap = new HashMap<>();
    private File savePath;
    private int threadSize = 3;
    private CountDownLatch countDownLatch;
    private DownloadFileProgressHandler progressHandler;
    private int retryCount = 5;

    public DownLoadFileTool(String url, HashMap<String, Object> requestProperty) {
        this(url);
        this.requestProperty = requestProperty;
    }

    public DownLoadFileTool(String url) {
        this.url = url;
        // The default folder is created if absent; setSavePath replaces it.
        savePath = new File("D:" + File.separator + "download");
        if (!savePath.exists()) savePath.mkdirs();
        // The latch count equals the number of segments, and each segment counts down when it
        // finishes or gives up.
        countDownLatch = new CountDownLatch(threadSize);
        for (int i = 0; i < threadSize; i++) {
            downloadProgressMap.put(i, 0L);
        }
    }

    public static void main(String[] args) {
        // Takes the URL from the first argument, otherwise falls back to a built-in address.
        String url = args.length > 0 ? args[0] : "http://xia2.kekenet.com/Sound/2016/10/20160603_5322371tYK.mp3";
        DownLoadFileTool tool = new DownLoadFileTool(url);
        HashMap<String, Object> requestPropertyMap = new HashMap<>();
        requestPropertyMap.put("Accept-Encoding", "gzip,deflate,sdch");
        requestPropertyMap.put("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/38.0.2125.122 Safari/537.36 SE 2.X MetaSr 1.0");
        tool.setRequestProperty(requestPropertyMap);
        tool.setSavePath(new File("d:/cet"));
        tool.startDownload();
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setProgressHandler(DownloadFileProgressHandler progressHandler) {
        this.progressHandler = progressHandler;
    }

    public void setSavePath(File savePath) {
        if (!savePath.exists()) savePath.mkdirs();
        this.savePath = savePath;
    }

    public void setRequestProperty(HashMap<String, Object> requestProperty) {
        this.requestProperty = requestProperty;
    }

    public void setThreadSize(int threadSize) {
        this.threadSize = threadSize;
        // The latch and progress map are rebuilt for the new size, so this must come before
        // startDownload.
        countDownLatch = new CountDownLatch(threadSize);
        downloadProgressMap = new HashMap<>();
        for (int i = 0; i < threadSize; i++) {
            downloadProgressMap.put(i, 0L);
        }
    }


    public void startDownload() {
        // This request only learns the file length: its body is not read, and the segment requests
        // fetch the data.
        HttpConnectionUtility connectionUtility = new HttpConnectionUtility(url, this, "get_request");
        if (requestProperty != null) connectionUtility.setRequestProperty(requestProperty);
        connectionUtility.executeRequest();
    }

    @Override
    public void onSuccessResponse(URLConnection response) {
        // The server-reported length drives both the preallocation and the split below.
        long fileLength = response.getContentLengthLong();
        try {
            // 创建下载文件
            String fileName = url.substring(url.lastIndexOf("/") + 1);
            File targetFile = new File(savePath, fileName);
            RandomAccessFile randomAccessFile = new RandomAccessFile(targetFile, "rws");
            // Preallocating the full size lets each segment write at its own offset.
            randomAccessFile.setLength(fileLength);
            randomAccessFile.close();

            // 开始分段下载
            long perThreadSize = fileLength % threadSize == 0 ? fileLength / threadSize : fileLength / threadSize + 1;
            for (int i = 0; i < threadSize; i++) {
                long beginPosition = perThreadSize * i;
                long endPosition = (beginPosition + perThreadSize) > fileLength ? fileLength : beginPosition + perThreadSize;
                DownLoadFileThread downLoadFileThread = new DownLoadFileThread(url, i, beginPosition, endPosition, targetFile);
                if (requestProperty != null) downLoadFileThread.addRequestProperty(requestProperty);
                downLoadFileThread.setCountDownLatch(countDownLatch);
                downLoadFileThread.setFileLength(fileLength);
                downLoadFileThread.setDownloadFileThreadProgressImpl(this);
                // A policy with the configured retryCount replaces the segment's default of 5.
                RetryPolicy retryPolicy = new RetryPolicy(retryCount, downLoadFileThread);
                downLoadFileThread.setRetryPolicy(retryPolicy);
                downLoadFileThread.startDownload();
            }
            ((HttpURLConnection) response).disconnect();
            // Blocks this callback until the latch reaches zero, whether segments succeeded or
            // exhausted their retries.
            countDownLatch.await();
            // Meta files are removed only after the wait, so an interrupted run keeps them for
            // resuming.
            delRecordText(targetFile);
            if (progressHandler != null) progressHandler.onFinish(targetFile);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void delRecordText(File targetFile) {
        for (int i = 0; i < threadSize; i++) {
            // These names must match the ones built by DownLoadFileThread's constructor, or the
            // records are left behind.
            int prefixIndex = targetFile.getName().lastIndexOf(".");
            String prefixName = prefixIndex == -1 ? targetFile.getName() : targetFile.getName().substring(0, prefixIndex);
            File metaFile = new File(targetFile.getParentFile(), prefixName + " " + i + ".txt");
            metaFile.delete();
        }
    }

    @Override
    public void onFailResponse(ErrorResponse e) {
        System.out.println("下载失败");
    }

    public File getSavePath() {
        return savePath;
    }

    @Override
    public synchronized void onProgress(int threadId, long finishBytes, long fileLength) {
        downloadProgressMap.put(threadId, finishBytes);
        long totalWritebytes = 0;
        for (int i = 0; i < downloadProgressMap.size(); i++) {
            totalWritebytes += downloadProgressMap.get(i);
        }
        if (progressHandler != null)
            progressHandler.onDownloadFileProgress(url, totalWritebytes, fileLength);
    }

    public interface DownloadFileProgressHandler {

        void onDownloadFileProgress(String requestId, long totalWritebytes, long contentLength);

        void onFinish(File downloadFile);
    }
}
