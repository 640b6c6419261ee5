package com.alibaba.mobileim.lib.presenter.cloud;

/**
 * Stand-in for the chat SDK's cloud presenter type.
 */
public interface CloudPresenter {
}
