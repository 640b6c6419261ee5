package com.lorvevio.wewars.friends;

import android.content.Context;
import android.database.MatrixCursor;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.utlis.ShareManager;
import com.lorvevio.wewars.utlis.UserData;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMDataListener;

import java.util.Map;

/**
 * SinaWeiboActivity's list: ContactAdapter's rows and matching for the friends of the Weibo
 * account signed in on this phone (the uid and token that ShareAuthListener keeps), looked up by
 * their Weibo uids (15004 type 3). The others are invited by a Weibo share that mentions them.
 * With no Weibo account signed in, the list stays empty.
 */
class WeiboAdapter extends ContactAdapter {

    WeiboAdapter(Context context, ExpandableListView listView) {
        super(context, listView);
    }

    /** Asks Weibo for the friends on each pass, as ContactAdapter queries the phone book. */
    @Override
    public void getContact() {
        if (UserData.getWeiboUid().isEmpty()) {
            return;
        }
        UMServiceFactory.getUMSocialService("com.umeng.share").getFriends(mContext, SHARE_MEDIA.SINA,
                UserData.getWeiboUid(), UserData.getWeiboAccessToken(), new UMDataListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(int status, Map<String, Object> friends) {
                if (status != 200) {
                    return;
                }
                MatrixCursor rows = new MatrixCursor(new String[] {"name", "uid"});
                for (Map.Entry<String, Object> friend : friends.entrySet()) {
                    rows.addRow(new Object[] {friend.getValue(), friend.getKey()});
                }
                onContacts(rows);
            }
        });
    }

    @Override
    protected int lookupType() {
        return 3;
    }

    @Override
    protected String cacheKey() {
        return "weibo";
    }

    @Override
    protected void invite(String uid, String text) {
        ShareManager.getInstance().shareSina("@" + mContactUser.optJSONObject(uid).optString("name") + " " + text, new SnsPostListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity) {
                Toast.makeText(mContext, stCode == 200 ? R.string.invited : R.string.invite_fail, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
