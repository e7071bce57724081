/*
 * Runs DownLoadFileTool against a local HttpServer that serves a fixed random body, checking
 * segmented ranged downloads, resuming from per-segment record files, retrying after a stalled or
 * cut segment, and the failure report for a missing path. The server adds the bytes it sends for
 * ranged requests to servedBytes, and the stallOnce and cutOnce flags make the next ranged answer
 * misbehave once. The download helper waits for the finish callback, then checks the file
 * contents, the reported progress and that only the data file is left in the folder.
 */
package com.melnolor.assistantTool.httpDownloadPac;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DownLoadFileToolTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * 307207 bytes, so with 3 or 5 threads the last segment is shorter than the rest.
     */
    private final byte[] data = new byte[300 * 1024 + 7];
    private final AtomicLong servedBytes = new AtomicLong();
    /**
     * Volatile because the test thread sets these flags while server executor threads read and
     * clear them.
     */
    private volatile boolean stallOnce, cutOnce;
    private HttpServer server;

    /** Serves data.bin on 127.0.0.1, honouring "Range: bytes=begin-end". */
    @Before
    public void startServer() throws IOException {
        new Random(7).nextBytes(data);
        // Port 0 lets the system pick a free port, which url() reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/data.bin", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            int begin = 0, end = data.length - 1;
            if (range != null) {
                // Parses "bytes=begin-end" and clamps end to the last index; for example
                // "bytes=204806-307208" becomes 204806 to 307206.
                String[] bounds = range.substring("bytes=".length()).split("-");
                begin = Integer.parseInt(bounds[0]);
                end = Math.min(Integer.parseInt(bounds[1]), end);
            }
            // The declared length is the full inclusive span even when the misbehaving branch then
            // sends only half, so the client receives a short body.
            exchange.sendResponseHeaders(range == null ? 200 : 206, end - begin + 1);
            try (OutputStream out = exchange.getResponseBody()) {
                int length = end - begin + 1;
                if (range != null && (stallOnce || cutOnce)) {
                    // half the segment, then silence past the read timeout, or the connection closed
                    boolean stall = stallOnce;
                    // Both flags are cleared before any data is written, so only the first ranged
                    // request misbehaves and the retry is served normally.
                    stallOnce = cutOnce = false;
                    length /= 2;
                    out.write(data, begin, length);
                    out.flush();
                    // Sleeping past HttpConnectionUtility.TIMEOUT makes the client's read time out
                    // while the rest of the segment is still missing.
                    if (stall) Thread.sleep(HttpConnectionUtility.TIMEOUT + 2000);
                    else exchange.close();
                } else {
                    out.write(data, begin, length);
                }
                // Only ranged responses are counted, and only the half actually sent in the faulty
                // case.
                if (range != null) servedBytes.addAndGet(length);
            } catch (IOException | InterruptedException e) {
                // the tool drops the whole-file answer once it has the length
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    private File download(File dir, int threadSize) throws Exception {
        DownLoadFileTool tool = new DownLoadFileTool(url("data.bin"));
        tool.setSavePath(dir);
        tool.setThreadSize(threadSize);
        AtomicLong progress = new AtomicLong();
        AtomicInteger finishCalls = new AtomicInteger();
        CountDownLatch finished = new CountDownLatch(1);
        File[] result = new File[1];
        tool.setProgressHandler(new DownLoadFileTool.DownloadFileProgressHandler() {
            public void onDownloadFileProgress(String requestId, long totalWritebytes, long contentLength) {
                // Max is kept because callbacks can come from several threads out of order; the
                // final value must equal the whole body length.
                progress.accumulateAndGet(totalWritebytes, Math::max);
                assertEquals(data.length, contentLength);
            }

            public void onFinish(File downloadFile) {
                result[0] = downloadFile;
                finishCalls.incrementAndGet();
                finished.countDown();
            }
        });
        tool.startDownload();
        assertTrue("download did not finish", finished.await(60, TimeUnit.SECONDS));
        assertEquals(1, finishCalls.get());
        assertEquals(data.length, progress.get());
        assertEquals(new File(dir, "data.bin"), result[0]);
        assertArrayEquals(data, Files.readAllBytes(result[0].toPath()));
        // Exactly one entry means every record file was deleted after success.
        assertEquals("record files are left", 1, dir.list().length);
        return result[0];
    }

    @Test
    public void downloadsInRangedSegments() throws Exception {
        for (int threadSize : new int[]{1, 3, 5}) {
            download(folder.newFolder("threads" + threadSize), threadSize);
        }
    }

    @Test
    public void resumesFromRecordFiles() throws Exception {
        File dir = folder.newFolder();
        // For 3 threads perThreadSize is 307207 / 3 + 1 = 102403, so segments start at 0, 102403
        // and 204806.
        int threadSize = 3, perThreadSize = data.length / threadSize + 1;
        // an interrupted download: each segment holds its first half, and its record says so
        byte[] partial = new byte[data.length];
        long missing = 0;
        for (int i = 0; i < threadSize; i++) {
            // The last segment is clamped: min(307209, 307207) = 307207.
            int begin = perThreadSize * i, end = Math.min(begin + perThreadSize, data.length);
            // The midpoint of each segment, such as 0 + 102403 / 2 = 51201 for segment 0, is
            // stored as the record's long.
            int done = begin + (end - begin) / 2;
            System.arraycopy(data, begin, partial, begin, done - begin);
            missing += end - done;
            try (RandomAccessFile record = new RandomAccessFile(new File(dir, "data " + i + ".txt"), "rw")) {
                record.writeLong(done);
            }
        }
        // The data file holds the first halves and zeros elsewhere, so only fetched bytes can make
        // it match.
        Files.write(new File(dir, "data.bin").toPath(), partial);
        download(dir, threadSize);
        // Range ends are inclusive, so each segment may fetch one byte more
        assertTrue(servedBytes.get() <= missing + threadSize);
    }

    @Test
    public void retryAfterReadTimeoutGoesOnWhereTheSegmentStopped() throws Exception {
        stallOnce = true;
        download(folder.newFolder(), 1);
    }

    @Test
    public void connectionClosedMidSegmentIsRetriedFromWhereItStopped() throws Exception {
        cutOnce = true;
        download(folder.newFolder(), 1);
    }

    @Test
    public void emptyRecordFileStartsItsSegmentAfresh() throws Exception {
        File dir = folder.newFolder();
        // Only segment 1 gets a record file, and it is zero bytes long.
        assertTrue(new File(dir, "data 1.txt").createNewFile());
        download(dir, 3);
    }

    @Test
    public void missingFileReportsFailure() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // UTF-8 is used so that the printed failure text decodes the same way it is searched for.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            DownLoadFileTool tool = new DownLoadFileTool(url("missing.bin"));
            tool.setSavePath(folder.getRoot());
            tool.startDownload();
            // The failure text is polled for up to 100 × 100 ms, about ten seconds.
            for (int i = 0; i < 100 && !printed.toString("UTF-8").contains("下载失败"); i++) {
                Thread.sleep(100);
            }
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString("UTF-8").contains("下载失败"));
        // A failed download must leave nothing, not even record files, in the save folder.
        assertEquals(0, folder.getRoot().list().length);
    }
}
