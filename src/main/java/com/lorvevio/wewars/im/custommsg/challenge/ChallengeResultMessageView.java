/*
 * Scorecard for a finished challenge. It reads two players from the "explist" array of the given
 * JSON, with index 0 on the left and index 1 on the right. It shows their summed scores, puts a
 * crown over the higher total, and binds each player's avatar and name. Missing data is tolerated
 * throughout: an absent player counts as zero points and leaves its slots as laid out.
 */
package com.lorvevio.wewars.im.custommsg.challenge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.conversation.YWMessage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorvevio.wewars.R;
import com.lorvevio.wewars.im.custommsg.CustomMessageView;
import com.lorvevio.wewars.utlis.AppUtils;
import com.lorvevio.wewars.utlis.MediaUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChallengeResultMessageView extends CustomMessageView{

    private JSONObject extraJson;

    public ChallengeResultMessageView(Context context, YWMessage message, JSONObject extraJson) {
        super(context, message);
        this.extraJson = extraJson;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.item_chatting_custom_challenge_result, container, false);
        JSONObject leftObj = getLeftPlayer();
        JSONObject rightObj = getRightPlayer();
        int leftScores = getScore(leftObj);
        int rightScores = getScore(rightObj);
        ((TextView)view.findViewById(R.id.lbl_scores)).setText(leftScores + " - " + rightScores);
        // Only a strictly higher total gets a crown. In a tie such as "4 - 4", neither crown is
        // made visible.
        if(leftScores > rightScores) {
            view.findViewById(R.id.img_crown_left).setVisibility(View.VISIBLE);
        }else if(leftScores < rightScores){
            view.findViewById(R.id.img_crown_right).setVisibility(View.VISIBLE);
        }

        ImageView ivLeftHeader = (ImageView) view.findViewById(R.id.img_header_left);
        TextView lblLeftName = (TextView) view.findViewById(R.id.lbl_user_name_left);
        bindPlayer(ivLeftHeader, lblLeftName, leftObj);

        ImageView ivRightHeader = (ImageView) view.findViewById(R.id.img_header_right);
        TextView lblRightName = (TextView) view.findViewById(R.id.lbl_user_name_right);
        bindPlayer(ivRightHeader, lblRightName, rightObj);
        return view;
    }

    /**
     * Does nothing for a null player. A "gender" value of 1 selects bigAvatarOptions and any other
     * value selects smallAvatarOptions. The image URL is built from the "avatar" field.
     */
    private void bindPlayer(ImageView ivHeader, TextView lblName, JSONObject player){
        if (player != null) {
            boolean isMale = player.optInt("gender") == 1;
            String header = player.optString("avatar");
            String name = player.optString("name");

            DisplayImageOptions opts;
            if (isMale) {
                opts = MediaUtils.bigAvatarOptions;
            } else {
                opts = MediaUtils.smallAvatarOptions;
            }
            ImageLoader.getInstance().displayImage(AppUtils.buildHeadUrl(header), ivHeader, opts);
            lblName.setText(name);
        }
    }

    private JSONObject getLeftPlayer() {
        return getPlayer(0);
    }

    private JSONObject getRightPlayer() {
        return getPlayer(1);
    }

    /**
     * Adds the three round scores, and a missing field counts as 0. For example, score1=3,
     * score2=2 and no score3 give 5, which shows as "5 - 4" against a right-hand total of 4.
     */
    private int getScore(JSONObject player){
        int score = 0;
        if (player != null) {
            score = player.optInt("score1") + player.optInt("score2") + player.optInt("score3");
        }
        return score;
    }

    /**
     * Returns null when the JSON, the "explist" array or the entry at that index is missing, so a
     * result with one player still renders.
     */
    private JSONObject getPlayer(int index) {
        if (extraJson != null) {
            JSONArray jArray = extraJson.optJSONArray("explist");
            return jArray != null ? jArray.optJSONObject(index) : null;
        }
        return null;
    }
}
