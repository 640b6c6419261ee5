/*
 * Binds each JSON player record to a list row showing an avatar, name, gender icon, league badge,
 * friend mark and invite button. The set of invited uids lives in RegisteredIdSet rather than in
 * the adapter. A tap records the uid there, redraws the list and forwards the uid to the listener,
 * and getView reads the same set to decide whether a row shows the button or the invited label.
 */
package com.lorvevio.wewars.pvm;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorvevio.wewars.R;
import com.lorvevio.wewars.utlis.AppUtils;
import com.lorvevio.wewars.utlis.JSONArrayAdapter;
import com.lorvevio.wewars.utlis.MediaUtils;
import com.lorvevio.wewars.utlis.RegisteredIdSet;

import org.json.JSONObject;

public class InviteGamerAdapter extends JSONArrayAdapter implements View.OnClickListener {

    public interface OnInviteGamerListener {

        public void onInviteGamer(int uid);
    }

    class GamerViewHolder {
        public ImageView headImage;

        public TextView nameText;

        public View inviteButton;

        public TextView invitedText;

        public ImageView gradeImage;

        public ImageView friendImage;
    }

    /**
     * May be null; taps then still mark players as invited but send nothing.
     */
    private OnInviteGamerListener mListener = null;

    public InviteGamerAdapter(Context context, OnInviteGamerListener listener) {
        super(context);
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // The tag is the uid set by getView, and it is non-null only while the button is visible.
        int uid = (Integer) v.getTag();

        // A uid already in the set is ignored, so a player gets at most one invite while the uid
        // stays there.
        if (!RegisteredIdSet.contains(uid)) {
            RegisteredIdSet.add(uid);

            // Redraw so the tapped row swaps its button for the invited label.
            notifyDataSetChanged();

            if (mListener != null) {
                mListener.onInviteGamer(uid);
            }
        }
    }

    @Override
    public View getView(int position, View reusedView, ViewGroup parent) {
        GamerViewHolder viewHolder;

        // Rows are recycled. A new row gets a holder stored in its tag, and a reused row brings
        // its holder back. Every field below is set again because a reused row may still show
        // another player.
        if (reusedView == null) {
            reusedView = mInflater.inflate(R.layout.item_invite_gamer, parent, false);
            viewHolder = createItem(reusedView);
            reusedView.setTag(viewHolder);
        } else {
            viewHolder = (GamerViewHolder) reusedView.getTag();
        }

        JSONObject data = getItem(position);

        int uid = data.optInt("uid");
        int league_id = data.optInt("league_id");
        String nickName = data.optString("name");
        String avatarUrl = data.optString("avatar");
        // gender 1 counts as male; any other value, including a missing one, takes the else
        // branch.
        Boolean isMale = data.optInt("gender") == 1;
        Boolean isFriend = data.optInt("is_friend") == 1;
        Boolean alreadyInvite = RegisteredIdSet.contains(uid);
        DisplayImageOptions options;
        // The gender choice also selects the avatar display options: bigAvatarOptions for male and
        // smallAvatarOptions otherwise.
        if (isMale) {
            options = MediaUtils.bigAvatarOptions;
            viewHolder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.man, 0);
        } else {
            options = MediaUtils.smallAvatarOptions;
            viewHolder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.woman, 0);
        }

        ImageLoader.getInstance().displayImage(AppUtils.buildHeadUrl(avatarUrl),
                viewHolder.headImage, options, mImageLoadingListener);
        viewHolder.nameText.setText(nickName);
        viewHolder.gradeImage.setImageResource(getGradeResource(league_id));

        if (isFriend) {
            viewHolder.friendImage.setVisibility(View.VISIBLE);
        } else {
            viewHolder.friendImage.setVisibility(View.GONE);
        }

        if (alreadyInvite) {
            viewHolder.inviteButton.setVisibility(View.GONE);
            viewHolder.invitedText.setVisibility(View.VISIBLE);
            // Clearing the tag while hiding the button leaves a recycled row with no stale uid.
            viewHolder.inviteButton.setTag(null);
        } else {
            viewHolder.invitedText.setVisibility(View.GONE);
            viewHolder.inviteButton.setVisibility(View.VISIBLE);
            viewHolder.inviteButton.setTag(uid);
        }

        return reusedView;
    }

    /**
     * Maps league ids 2 to 5 to their own badges; 1, 0, a missing id or anything above 5 gets
     * league_1.
     */
    private int getGradeResource(int leagueId) {
        int resId = R.drawable.league_1;

        switch (leagueId) {
        case 2:
            resId = R.drawable.league_2;
            break;
        case 3:
            resId = R.drawable.league_3;
            break;
        case 4:
            resId = R.drawable.league_4;
            break;
        case 5:
            resId = R.drawable.league_5;
            break;
        default:
            break;
        }

        return resId;
    }

    private GamerViewHolder createItem(View view) {
        GamerViewHolder viewHolder = new GamerViewHolder();
        viewHolder.headImage = (ImageView) view.findViewById(R.id.img_head);
        viewHolder.inviteButton = view.findViewById(R.id.btn_invite_gamer);
        viewHolder.nameText = (TextView) view.findViewById(R.id.lbl_gamer_name);
        viewHolder.invitedText = (TextView) view.findViewById(R.id.lbl_already_invite);
        viewHolder.gradeImage = (ImageView) view.findViewById(R.id.img_gamer_grade);
        viewHolder.friendImage = (ImageView) view.findViewById(R.id.img_friend);
        // One listener, the adapter itself, serves every row, and the row's identity travels in
        // the button tag.
        viewHolder.inviteButton.setOnClickListener(this);

        return viewHolder;
    }
}
