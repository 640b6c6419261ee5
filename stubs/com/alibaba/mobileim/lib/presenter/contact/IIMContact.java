package com.alibaba.mobileim.lib.presenter.contact;

/**
 * Stand-in for the chat SDK's IM contact: a contact with an online status (lower sorts first).
 */
public interface IIMContact extends IContact {
    int getOnlineStatus();
}
