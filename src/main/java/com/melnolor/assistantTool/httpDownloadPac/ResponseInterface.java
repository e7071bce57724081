/*
 * Callback pair for a finished request: success with the response, failure with an error.
 */
package com.melnolor.assistantTool.httpDownloadPac;

/**
 * 请求响应结果接口
 *
 * @param <T>
 */
public interface ResponseInterface<T> {

    void onSuccessResponse(T response);

    void onFailResponse(ErrorResponse e);

}
