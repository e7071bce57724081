/*
 * Carries a failed request's status code and reason to the callback's onFailResponse.
 */
package com.melnolor.assistantTool.httpDownloadPac;

/**
 * 请求失败信息
 */
public class ErrorResponse {
    /**
     * 响应码, 连接失败时为 -1
     */
    int responseCode;

    /**
     * 失败原因
     */
    String message;

    public ErrorResponse(int responseCode, String message) {
        this.responseCode = responseCode;
        this.message = message;
    }
}
