/*
 * Turns custom chat message bodies into views and builds the JSON bodies that are sent. createView
 * gets the body's JSON via getExtraJson, which parses the body once and caches the object on the
 * message. createMessageView then picks a CustomMessageView subclass by the integer "t" field, and
 * that instance's getView supplies the returned view. The create*Json builders write the same "t"
 * codes, plus either a "hint" text or an "s" challenge id, so bodies they build are read back by
 * createMessageView.
 */
package com.lorvevio.wewars.im.custommsg;

import android.content.Context;
import android.view.View;

import com.alibaba.mobileim.conversation.YWMessage;
import com.lorvevio.wewars.im.custommsg.challenge.AcceptChallengeMessageView;
import com.lorvevio.wewars.im.custommsg.challenge.CancelChallengeMessageView;
import com.lorvevio.wewars.im.custommsg.challenge.ChallengeResultMessageView;
import com.lorvevio.wewars.im.custommsg.challenge.ChatChallengeMessageView;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomMessageFactory {
    /**
     * These "t" codes are the format shared by the builders and the parser, so changing a value
     * makes bodies already written with the old value dispatch to a different view.
     */
    public final static int TYPE_HINT = 0;
    public final static int TYPE_CHALLENGE = 1;
    public final static int TYPE_CANCEL_CHALLENGE = 2;
    public final static int TYPE_ACCEPT_CHALLENGE = 3;
    public final static int TYPE_CHALLENGE_RESULT = 4;

    /**
     * If the body's extra data already holds a JSONObject, it is reused. Otherwise the text
     * content is parsed and stored as extra data, so later renders of the same message skip
     * parsing. Content that is not valid JSON is logged and gives null.
     */
    private static JSONObject getExtraJson(YWMessage ywMessage){
        JSONObject extraJson = null;
        if (ywMessage.getMessageBody().getExtraData() != null && ywMessage.getMessageBody().getExtraData() instanceof JSONObject) {
            extraJson = (JSONObject) ywMessage.getMessageBody().getExtraData();
        } else {
            try {
                extraJson = new JSONObject(ywMessage.getMessageBody().getContent());
                ywMessage.getMessageBody().setExtraData(extraJson);
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
        }
        return extraJson;
    }

    /**
     * Returns null when the JSON is null or has no "t" (optInt falls back to -1). For example,
     * {"t":1,"s":"ab12"} yields a ChatChallengeMessageView for challenge "ab12". Types 1 to 3 read
     * the id from "s", and type 4 passes the "data" sub-object, which may be null.
     */
    private static CustomMessageView createMessageView(Context context, YWMessage ywMessage, JSONObject extraJson){
        CustomMessageView view = null;
        if (extraJson != null) {
            int type = extraJson.optInt("t",-1);
            if(type != -1){
                switch (type) {
                    case TYPE_HINT:
                        view = new HintMessageView(context, ywMessage, extraJson.optString("hint"));
                        break;
                    case TYPE_CHALLENGE:
                        String challengeId = extraJson.optString("s");
                        view = new ChatChallengeMessageView(context, ywMessage, challengeId);
                        break;
                    case TYPE_ACCEPT_CHALLENGE:
                        challengeId = extraJson.optString("s");
                        view = new AcceptChallengeMessageView(context, ywMessage, challengeId);
                        break;
                    case TYPE_CANCEL_CHALLENGE:
                        challengeId = extraJson.optString("s");
                        view = new CancelChallengeMessageView(context, ywMessage, challengeId);
                        break;
                    case TYPE_CHALLENGE_RESULT:
                        JSONObject jData = extraJson.optJSONObject("data");
                        view = new ChallengeResultMessageView(context, ywMessage, jData);
                        break;
                    // Any other "t" value, including negatives other than -1, becomes a hint card
                    // with fixed text rather than no view.
                    default:
                        view = new HintMessageView(context, ywMessage, "对方发送了一个高级版本的信息，赶快升级至最新版本吧！");
                }
            }
        }
        return view;
    }

    /**
     * Returns null when the body can't be parsed or carries no type, so callers must handle null.
     * Each call builds a new CustomMessageView, so view caching in getView does not carry across
     * calls.
     */
    public static View createView(Context context, YWMessage ywMessage) {
        View view = null;
        JSONObject extraJson = getExtraJson(ywMessage);
        if (extraJson != null) {
            CustomMessageView customMessageView = createMessageView(context,ywMessage,extraJson);
            if(customMessageView != null){
                view = customMessageView.getView();
            }
        }
        return view;
    }

    /**
     * Builds a body such as {"t":0,"hint":"..."}. If a put throws, the exception is logged and
     * null is returned instead of a string.
     */
    public static String createHintJson(String hint){
        String json = null;
        try {
            JSONObject jobj = new JSONObject();
            jobj.put("t", TYPE_HINT);
            jobj.put("hint",hint);
            json = jobj.toString();
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        return json;
    }

    /**
     * The three challenge builders differ only in their "t" code and all put the id under "s", the
     * key createMessageView reads back for types 1 to 3.
     */
    public static String createChallengeJson(String challengeId) {
        String json = null;
        try {
            JSONObject jobj = new JSONObject();
            jobj.put("t", TYPE_CHALLENGE);
            jobj.put("s", challengeId);
            json = jobj.toString();
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        return json;
    }

    public static String createAcceptJson(String challengeId){
        String json = null;
        try {
            JSONObject jobj = new JSONObject();
            jobj.put("t", TYPE_ACCEPT_CHALLENGE);
            jobj.put("s",challengeId);
            json = jobj.toString();
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        return json;
    }

    public static String createCancelJson(String challengeId){
        String json = null;
        try {
            JSONObject jobj = new JSONObject();
            jobj.put("t", TYPE_CANCEL_CHALLENGE);
            jobj.put("s",challengeId);
            json = jobj.toString();
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        return json;
    }
}
