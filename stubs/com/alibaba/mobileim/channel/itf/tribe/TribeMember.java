package com.alibaba.mobileim.channel.itf.tribe;

/**
 * Stand-in for the chat SDK's tribe member: nick, user id and role.
 */
public class TribeMember {
    private String nick;
    private String uid;
    private String role;

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setRole(String role) {
        this.role = role;
    }
}
