package com.lorvevio.wewars.frame;

/**
 * Implemented by the base activities, which pass each call to SoundManager.
 */
public interface IAudioSupport {

    /**
     * 播放音效
     * @param soundName 音效列表文件名称
     */
    public void playSound(String soundName);

    /**
     * 播放音乐
     * @param musicName 音乐列表文件名称
     */
    public void playBGM(String musicName);

    public void stopBGM();

}
