package cn.smssdk;

/**
 * Stand-in for the SMS SDK's event callback: result -1 means the event completed.
 */
public class EventHandler {

    public void afterEvent(int event, int result, Object data) {
    }
}
