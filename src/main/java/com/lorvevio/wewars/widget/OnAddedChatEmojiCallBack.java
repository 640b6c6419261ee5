/*
 * One callback method taking a scene index and an emoji index.
 */
package com.lorvevio.wewars.widget;

interface OnAddedChatEmojiCallBack {

  public void onAddedChatEmoji(int sceneIndex, int emojiIndex);
}
