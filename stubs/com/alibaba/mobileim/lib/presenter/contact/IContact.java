package com.alibaba.mobileim.lib.presenter.contact;

/**
 * Stand-in for the chat SDK's contact as its sorters read it: the name shown and the short
 * pinyins of that name.
 */
public interface IContact {
    String getShowName();

    String[] getShortPinyins();
}
