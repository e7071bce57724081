/*
 * Downloads one byte segment [begin, end) of a remote file into a shared target file with an HTTP
 * Range request, keeping resumable progress in a small side file. The constructor reads the resume
 * position from that file, startDownload sends the request, and onSuccessResponse streams the body
 * into the target at the recorded position. onFailResponse hands over to RetryPolicy, which calls
 * startDownload again from the saved position. Completion or final failure counts down the shared
 * latch, and setFileLength must be called before the progress handler is set.
 */
package com.melnolor.assistantTool.httpDownloadPac;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

public class DownLoadFileThread implements ResponseInterface<URLConnection> {
    int threadId;
    /**
     * 下载数据开始位置
     */
    long begin;

    /**
     * 下载数据结束位置
     */
    long end;

    /**
     * 初始begin
     */
    long initBegin;

    /**
     * 分段存储文件
     */
    RandomAccessFile targetAccessFile;

    /**
     * 记录每个线程下载位置的元数据文件
     */
    File metaFile;

    /**
     * 记录下载进度
     */
    RandomAccessFile metaFileAccessFile;

    /**
     * 请求首部
     */
    HashMap<String, Object> requestProperty = new HashMap<>();

    /**
     * 请求体
     */
    HashMap<String, Object> requestBody;

    /**
     * 请求url
     */
    String url;

    /**
     * 线程计数器
     */
    private CountDownLatch countDownLatch;

    /**
     * 下载进度处理器
     */
    private DownloadFileThreadProgressImpl progressImpl;

    /**
     * 文件大小
     */
    private long fileLength;

    /**
     * 标志文件大小是否已设置
     */
    private boolean isFileLengthSet;

    /**
     * 重试策略
     */
    RetryPolicy retryPolicy;

    /**
     * Retry budget for the constructor's default policy; a policy set later replaces it.
     */
    private static int defaultRetryCount = 5;

    /**
     * 是否已经执行计数器
     */
    private boolean isCountdown = false;

    /**
     * 设置文件大小
     *
     * @param fileLength 文件大小
     */
    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
        isFileLengthSet = true;
    }

    /**
     * 设置下载文件线程进度处理器
     *
     * @param progressImpl 进度处理器
     */
    public void setDownloadFileThreadProgressImpl(DownloadFileThreadProgressImpl progressImpl) {
        // The handler receives fileLength on every progress call, so this call order is enforced
        // here.
        if (!isFileLengthSet) throw new IllegalArgumentException("you have to set filelength before setProgressImpl");
        this.progressImpl = progressImpl;
    }

    /**
     * 设置计数器
     *
     * @param countDownLatch 计数器默认与线程池数相等
     */
    public void setCountDownLatch(CountDownLatch countDownLatch) {
        this.countDownLatch = countDownLatch;
    }

    /**
     * 设置请求首部
     */
    public void addRequestProperty(HashMap<String, Object> requestProperty) {
        Set<String> keySet = requestProperty.keySet();
        for (String key: keySet) {
            this.requestProperty.put(key, requestProperty.get(key));
        }
    }

    /**
     * 设置请求体
     */
    public void setRequestBody(HashMap<String, Object> requestBody) {
        this.requestBody = requestBody;
    }

    /**
     * 构造器
     *
     * @param url        地址
     * @param threadId   线程id
     * @param begin      开始字节
     * @param end        终止字节
     * @param targetFile 下载文件
     * @throws IOException 下载文件或记录文件无法打开时
     */
    public DownLoadFileThread(String url, int threadId, long begin, long end, File targetFile) throws IOException {
        this.url = url;
        this.threadId = threadId;
        initBegin = begin;
        // In "rws" mode each write reaches the storage device before returning, so data is on disk
        // before the meta position moves past it.
        targetAccessFile = new RandomAccessFile(targetFile, "rws");
        int prefixIndex = targetFile.getName().lastIndexOf(".");
        String prefixName = prefixIndex == -1 ? targetFile.getName() : targetFile.getName().substring(0, prefixIndex);
        // The meta file name is the target name without its last extension, a space and the thread
        // id; for example, song.mp3 with thread 2 gives "song 2.txt" in the same folder.
        // DownLoadFileTool.delRecordText rebuilds the same names.
        metaFile = new File(targetFile.getParentFile(), prefixName + " " + threadId + ".txt");
        // 没有记录或记录不完整时从分段开始位置下载
        if (!metaFile.exists() || metaFile.length() < 8) {
            metaFile.createNewFile();
            metaFileAccessFile = new RandomAccessFile(metaFile, "rws");
            metaFileAccessFile.seek(0);
            metaFileAccessFile.writeLong(begin);
        } else {
            metaFileAccessFile = new RandomAccessFile(metaFile, "rwd");
        }
        metaFileAccessFile.seek(0);
        // begin is read from the meta file in both branches, so a resumed segment continues from
        // its last saved offset rather than from the constructor argument.
        this.begin = metaFileAccessFile.readLong();
        this.end = end;
        retryPolicy = new RetryPolicy(defaultRetryCount, this);
    }

    public void startDownload() {
        // A segment that is already finished sends no request and counts the latch down at most
        // once, guarded by isCountdown.
        if (begin >= end) {
            System.out.println(threadId + "线程" + "下载完成");
            if (!isCountdown && countDownLatch != null) {
                countDownLatch.countDown();
                isCountdown = true;
            }
            return;
        }
        // 重试时从已下载的位置继续
        requestProperty.put("Range", "bytes=" + begin + "-" + end);
        // An HTTP Range end is inclusive, so the server may send a byte past end;
        // onSuccessResponse clamps writes to stop at end.
        HttpConnectionUtility connectionUtility = new HttpConnectionUtility(url, this, "get_request");
        connectionUtility.setRequestProperty(requestProperty);
        connectionUtility.executeRequest();
    }

    public void setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
    }

    @Override
    public void onSuccessResponse(URLConnection response) {
        byte[] readBytes = new byte[10 * 1024];
        int readLength = -1;
        try {
            System.out.println("currentThread:" + Thread.currentThread());
            InputStream is = response.getInputStream();
            // Reads in 10 KB chunks until end is reached or the stream ends.
            while (begin < end && (readLength = is.read(readBytes)) != -1) {
                // Clamps the write to end: with begin 95, end 100 and 1024 bytes read, only 5
                // bytes are written.
                readLength = (int) ((begin + readLength) > end ? end - begin : readLength);
                metaFileAccessFile.seek(0);
                // begin is re-read from the meta file before each write, so the write position
                // always equals the saved position.
                begin = metaFileAccessFile.readLong();
                targetAccessFile.seek(begin);
                targetAccessFile.write(readBytes, 0, readLength);
                begin += readLength;
                metaFileAccessFile.seek(0);
                // Progress is saved only after the data write, so a resume never skips unwritten
                // bytes.
                metaFileAccessFile.writeLong(begin);
                // Bytes done are measured from the segment start initBegin, so bytes saved in an
                // earlier run are counted too.
                if (progressImpl != null) progressImpl.onProgress(threadId, begin - initBegin, fileLength);
            }
            // 连接在分段下载完之前结束, 与读取出错一样处理
            if (begin < end) throw new IOException("线程" + threadId + "的分段未下载完");
            // Releases this segment's latch count only once the segment is complete.
            if (countDownLatch != null) {
                countDownLatch.countDown();
                isCountdown = true;
            }
            synchronized (DownLoadFileThread.class) {
                System.out.println("线程" + threadId + "下载完成" + " count:" + countDownLatch.getCount());
            }
            metaFileAccessFile.close();
            targetAccessFile.close();
            is.close();
            ((HttpURLConnection) response).disconnect();
        } catch (IOException e) {
            if (!(e instanceof SocketTimeoutException)) e.printStackTrace();
            // 超时或读取出错: 尚有重试次数时从已下载的位置重试, 否则计数并报告失败
            onFailResponse(new ErrorResponse(-1, e.toString()));
        }
    }

    @Override
    public void onFailResponse(ErrorResponse e) {
        // While retries remain, the policy restarts the request from the saved begin. Once they
        // run out, the latch is still counted down so the coordinator's wait does not hang on this
        // segment.
        if (retryPolicy.getRetryCount() > 0) {
            retryPolicy.retry();
            return;
        }
        countDownLatch.countDown();
        System.out.println(threadId + "下载失败");
    }

    /**
     * Per-segment progress callback; DownLoadFileTool implements it to sum all segments.
     */
    interface DownloadFileThreadProgressImpl {
        void onProgress(int threadId, long finishBytes, long fileLength);
    }
}
