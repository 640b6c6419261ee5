package com.alibaba.mobileim.channel.itf;

/**
 * Stand-in for the chat SDK's JSON body: packData gives the request body, unpackData reads a
 * reply and returns 0 on success.
 */
public interface JsonPacker {
    String packData();

    int unpackData(String json);
}
