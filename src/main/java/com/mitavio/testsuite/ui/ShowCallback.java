package com.mitavio.testsuite.ui;

/**
 * Hears how a load or show request ends. The first argument is the request id; the others are an
 * error code and a message.
 */
public interface ShowCallback {
    void onLoadSuccess(int requestId, Object adObject);

    void onLoadFailed(int requestId, String code, String message);

    void onShowSuccess(int requestId);

    void onShowFailed(int requestId, String code, String message);

    void onShown(int requestId);

    void onFailed(int requestId, String code, String message);

    void onError(int requestId, String code, String message);
}
