/*
 * Serves a fixed HTML page from an in-process HTTP server and checks which link targets
 * ExtractAddr.getAddr returns for the given include and exclude words.
 */
package com.melnolor.assistantTool;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashSet;
import org.junit.Test;

public class ExtractAddrTest {
    @Test
    public void extractsLinksWithIncludeAndExclude() throws Exception {
        byte[] page = ("<html><body><a href='/Video/1.mp4'>1</a><a href='video/2.mp4'>2</a>"
                + "<a href='/video/trailer.mp4'>t</a><a href='/about'>a</a><a name='x'>n</a></body></html>").getBytes("UTF-8");
        // Port 0 lets the system pick a free port, which is read back when building the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/page.html";
            ExtractAddr extractAddr = new ExtractAddr();
            // /Video/1.mp4 matches video despite its capital, and the trailer link is excluded.
            // /about and the anchor without href never appear.
            assertEquals(new HashSet<>(Arrays.asList("/Video/1.mp4", "video/2.mp4")),
                    extractAddr.getAddr(url, "video", "trailer"));
            // With no include words, nothing is returned.
            assertTrue(extractAddr.getAddr(url).isEmpty());
            // the flag is inverted: true matches case-sensitively
            extractAddr.setCaseInsensitive(true);
            // Now only the capitalised link matches Video.
            assertEquals(new HashSet<>(Arrays.asList("/Video/1.mp4")), extractAddr.getAddr(url, "Video"));
        } finally {
            server.stop(0);
        }
    }
}
