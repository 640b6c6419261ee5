package com.alibaba.mobileim.channel.event;

/**
 * Stand-in for the chat SDK's result callback: told of success (with the results), of an error
 * (code and text) or of progress.
 */
public interface IWxCallback {
    void onSuccess(Object... result);

    void onError(int code, String info);

    void onProgress(int progress);
}
