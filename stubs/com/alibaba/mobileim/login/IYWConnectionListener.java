package com.alibaba.mobileim.login;

/**
 * Stand-in for the chat SDK's connection listener.
 */
public interface IYWConnectionListener {
    void onDisconnect(int code, String info);

    void onReConnecting();

    void onReConnected();
}
