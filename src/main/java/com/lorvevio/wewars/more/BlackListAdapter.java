/*
 * Backs the blacklist screen with contacts loaded through the IM helper. loadBlackList shows a
 * progress dialog, asks the helper for the blocked contacts and, on success, replaces the list and
 * refreshes the rows. Until the first success the list is null, so the adapter reports no rows.
 * Each row shows an avatar and a display name taken from the helper's user info for that contact.
 */
package com.lorvevio.wewars.more;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContact;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorvevio.wewars.R;
import com.lorvevio.wewars.im.OpenIMHelper;
import com.lorvevio.wewars.utlis.MediaUtils;
import com.lorvevio.wewars.utlis.MyBaseAdapter;

import java.util.List;

public class BlackListAdapter extends MyBaseAdapter{

	/**
	 * Null until the first successful load; each success replaces it whole.
	 */
	private List<IYWContact> mBlackList;
	private ProgressDialog mDialog;

	public BlackListAdapter(Context context) {
		super(context);
	}

	public void loadBlackList() {
		// The dialog is created on the first load and reused for later ones; being cancelable, the
		// user can close it while loading goes on.
		if (mDialog == null) {
			mDialog = ProgressDialog.show(mContext, null, mContext.getResources().getString(R.string.app_loading));
			mDialog.setCancelable(true);
		}
		// ProgressDialog.show already displays the dialog on the first load, so this call matters
		// for reopening it on later loads.
		mDialog.show();
		OpenIMHelper.getInstance().loadBlackContacts(new IWxCallback() {
			@Override
			public void onSuccess(Object... result) {
				// The first callback result is taken as the contact list.
				mBlackList = (List<IYWContact>) result[0];
				notifyDataSetChanged();
				mDialog.dismiss();
			}

			@Override
			public void onProgress(int arg0) {
			}

			@Override
			public void onError(int code, String info) {
				// On error the previous list stays in place, and the message from the callback is
				// shown as a toast.
				mDialog.dismiss();
				Toast.makeText(mContext, info, Toast.LENGTH_LONG).show();
			}

		});
	}

	@Override
	public int getCount() {
		return mBlackList == null ? 0 : mBlackList.size();
	}

	@Override
	public IYWContact getItem(int position) {
		// With a list set, the position must be in range for get.
		return mBlackList == null ? null : mBlackList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Rows are inflated only when no recycled view is passed in; the child views are then
		// found once and kept in the tag.
		ViewHolder holder = null;
		if (view == null) {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.item_black_list, parent, false);
			holder.photo = (ImageView) view.findViewById(R.id.photo);
			holder.nameView = (TextView) view.findViewById(R.id.name_tv);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		final IYWContact contact = getItem(position);
		OpenIMHelper.IMUserInfo userInfo = OpenIMHelper.getInstance().getUserInfo(contact.getUserId());
		// Gender 1 loads the avatar with the big display options and every other value with the
		// small ones.
		if (userInfo.getGender() == 1) {
			ImageLoader.getInstance().displayImage(userInfo.getAvatarPath(), holder.photo, MediaUtils.bigAvatarOptions, mImageLoadingListener);
		} else {
			ImageLoader.getInstance().displayImage(userInfo.getAvatarPath(), holder.photo, MediaUtils.smallAvatarOptions, mImageLoadingListener);
		}
		holder.nameView.setText(userInfo.getShowName());
		return view;
	}

	class ViewHolder {
		public ImageView photo;
		public TextView nameView;
	}
}
