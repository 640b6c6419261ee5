/*
 * Wraps a stored message whose sub-type is a set of bit flags. It answers the friend and tribe
 * system-message queries by testing single bits of getSubType(). The recommender name is kept in
 * the inherited mExtraStr1 field.
 */
package com.alibaba.mobileim.lib.model.message;

import android.database.Cursor;

public class SystemMessage extends Message implements IFriendSysMessage, ISysMessage, ITribeSysMessage {
    private static final long serialVersionUID = 102252090811274947L;
    public static final int SYSMSG_TYPE_REQ = 0;// 好友请求
    public static final int SYSMSG_TYPE_REC = 1;// 好友推荐
    public static final int SYSMSG_TYPE_TRIBE = 2;// 群系统消息
    public static final int SYSMSG_TYPE_AGREE = 0x10;
    public static final int SYSMSG_TYPE_AGREED = 0x20;
    public static final int SYSMSG_TYPE_IGNORE = 0x40;
    public static final int SYSMSG_TYPE_HINT = 0x80;
    public SystemMessage() {
        super();
    }

    public SystemMessage(Cursor cursor) {
        super(cursor);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isAccepted() {
        // A flag counts as set when OR-ing it in leaves the sub-type unchanged; for sub-type 0x21
        // the AGREED bit 0x20 is present, so this returns true.
        return (SYSMSG_TYPE_AGREE | getSubType()) == getSubType() || (SYSMSG_TYPE_AGREED | getSubType()) == getSubType();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isIgnored() {
        return (SYSMSG_TYPE_IGNORE | getSubType()) == getSubType();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isRecFriend() {
        // Only bit 1 is tested, so any odd sub-type, such as 0x11, counts as a recommendation.
        return (SYSMSG_TYPE_REC | getSubType()) == getSubType();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isHint() {
        return (SYSMSG_TYPE_HINT | getSubType()) == getSubType();
    }

    public void setRecommender(String recommender) {
        mExtraStr1 = recommender;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getRecommender() {
        return mExtraStr1;
    }
}
