/*
 * Sends one HTTP request per executeRequest call on a new thread and reports the outcome through
 * the callback. 2xx responses hand the still-open connection to onSuccessResponse; other codes and
 * I/O errors reach onFailResponse as an ErrorResponse. The worker thread reads the header map when
 * it runs, so headers belong in setRequestProperty before executeRequest.
 */
package com.melnolor.assistantTool.httpDownloadPac;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

/**
 * 在单独线程中发送请求, 并把结果交给回调
 */
public class HttpConnectionUtility {
    /**
     * 连接与读取超时(毫秒)
     */
    static final int TIMEOUT = 10 * 1000;

    String url;
    ResponseInterface<URLConnection> callback;

    /**
     * 请求类型, 如 "get_request"
     */
    String requestType;

    /**
     * 请求首部
     */
    HashMap<String, Object> requestProperty = new HashMap<>();

    public HttpConnectionUtility(String url, ResponseInterface<URLConnection> callback, String requestType) {
        this.url = url;
        this.callback = callback;
        this.requestType = requestType;
    }

    /**
     * Replaces the whole header map rather than adding to it.
     */
    public void setRequestProperty(HashMap<String, Object> requestProperty) {
        this.requestProperty = requestProperty;
    }

    /**
     * Returns at once, and both callbacks run on the worker thread. requestType must contain an
     * underscore, since the text before the first one, uppercased, becomes the HTTP method.
     */
    public void executeRequest() {
        new Thread(() -> {
            HttpURLConnection connection;
            int responseCode;
            String responseMessage;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                // "get_request" -> GET
                connection.setRequestMethod(requestType.substring(0, requestType.indexOf("_")).toUpperCase());
                connection.setConnectTimeout(TIMEOUT);
                connection.setReadTimeout(TIMEOUT);
                for (String key : requestProperty.keySet()) {
                    connection.setRequestProperty(key, String.valueOf(requestProperty.get(key)));
                }
                // getResponseCode is what actually sends the request, so the method, timeouts and
                // headers must all be set before it.
                responseCode = connection.getResponseCode();
                responseMessage = connection.getResponseMessage();
            } catch (IOException e) {
                callback.onFailResponse(new ErrorResponse(-1, e.toString()));
                return;
            }
            // Integer division picks the status class: 204 / 100 is 2 and succeeds, while 301 /
            // 100 is 3 and fails.
            if (responseCode / 100 == 2) {
                callback.onSuccessResponse(connection);
            } else {
                connection.disconnect();
                callback.onFailResponse(new ErrorResponse(responseCode, responseMessage));
            }
        }).start();
    }
}
