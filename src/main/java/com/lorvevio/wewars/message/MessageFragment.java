/*
 * Hosts a two-page pager, messages and contacts, and keeps it in step with two radio buttons both
 * ways: a button click moves the pager, and the page-change listener checks the matching button.
 * The content view is inflated once and reused on later onCreateView calls, so views, listeners
 * and the pager adapter are set up only the first time. Each resume asks the host activity for its
 * notice count, fades out music and, when a uid is set, runs the friend-page guide check.
 * showBadge updates this tab's badge and forwards the values to the contact page. Selecting the
 * contact page may prompt an unbound user to bind a phone, with the next allowed time kept in a
 * cache entry.
 */
package com.lorvevio.wewars.message;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.core.SoundManager;
import com.lorvevio.wewars.frame.BaseFragment;
import com.lorvevio.wewars.frame.MainTabActivity;
import com.lorvevio.wewars.friends.AddFriendsActivity;
import com.lorvevio.wewars.pvm.PVMInviteFriendsActivity;
import com.lorvevio.wewars.utlis.AppUtils;
import com.lorvevio.wewars.utlis.GuideUtils;
import com.lorvevio.wewars.utlis.JavaDBMgr;
import com.lorvevio.wewars.utlis.PhoneBindingHelper;
import com.lorvevio.wewars.utlis.UserData;

import java.util.concurrent.TimeUnit;

public class MessageFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Root view kept across onCreateView calls; while it is non-null the same view is returned and
	 * initView is not run again.
	 */
	private View mContentView;

	/**
	 * These constants are both pager positions and the only indexes that changePage and onClick
	 * act on.
	 */
	public static final int TAB_MESSAGE = 0;
	public static final int TAB_CONTACT = 1;

	private RadioButton mMessageBtn, mContactBtn;
	private ViewPager mViewPager;
	private MessageAdapter mAdapter;

	private TextView mBadgeView;
	private View mBadgePoint;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mContentView == null) {
			mContentView = inflater.inflate(R.layout.fragment_message, container, false);
			initView(mContentView);
		}
		return mContentView;
	}

	private void initView(View contentView) {
		mBadgeView = (TextView) contentView.findViewById(R.id.badgeView);
		mBadgePoint = contentView.findViewById(R.id.badgeViewPoint);
		mMessageBtn = (RadioButton) contentView.findViewById(R.id.message_btn);
		mMessageBtn.setOnClickListener(this);
		mContactBtn = (RadioButton) contentView.findViewById(R.id.contact_btn);
		mContactBtn.setOnClickListener(this);
		mViewPager = (ViewPager) contentView.findViewById(R.id.viewpager);
		// With only two pages and a limit of 1, the pager keeps the page next to the current one
		// alive, so both pages stay created.
		mViewPager.setOffscreenPageLimit(1);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				if (position == TAB_MESSAGE) {
					mMessageBtn.setChecked(true);
				} else if (position == TAB_CONTACT) {
					// Runs on each selection of the contact page, before its button is checked;
					// the once-a-day gate inside decides whether a dialog actually appears.
					checkIsAlertBindingView();
					mContactBtn.setChecked(true);
				}
			}
		});
		mAdapter = new MessageAdapter(getChildFragmentManager());
		mViewPager.setAdapter(mAdapter);
		
		TextView rightTv = (TextView) contentView.findViewById(R.id.right_tv);
		rightTv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A new popup is built on every tap. Focusable and outside-touchable, together
				// with the background set below, let a tap outside or back close it.
				final PopupWindow popup = new PopupWindow(getActivity());
				popup.setFocusable(true);
				popup.setOutsideTouchable(true);
				View popView = getActivity().getLayoutInflater().inflate(R.layout.popup_conversation_menu, null);
				final View addFriendView = popView.findViewById(R.id.add_friend_tv);
				final View invitePVMView = popView.findViewById(R.id.pvm_invite_friends);
				View.OnClickListener clickListener = new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// Dismissed first, so the popup closes whichever item was tapped, before
						// any activity is started.
						popup.dismiss();

						if (view == addFriendView) {
							Intent intent = new Intent(getActivity(), AddFriendsActivity.class);
							startActivity(intent);
						}else if (view == invitePVMView) {
							Intent intent = new Intent(getActivity(),PVMInviteFriendsActivity.class);
							startActivity(intent);
						}
					}
				};

				addFriendView.setOnClickListener(clickListener);
				invitePVMView.setOnClickListener(clickListener);

				popup.setContentView(popView);
				popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
				popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
				// A ColorDrawable of 0 is fully transparent, so only the inflated menu layout is
				// visible.
				popup.setBackgroundDrawable(new ColorDrawable(0));

				// A negative y offset pulls the popup up by 13 dp, converted to pixels, so it
				// overlaps the bottom of the anchor view.
				int y = (int) AppUtils.dpToPx(getResources(), -13.0F);
				popup.showAsDropDown(v, 0, y);
			}
		});
	}

	@Override
	public void onFragmentResume() {
		super.onFragmentResume();
		((MainTabActivity) getActivity()).getNoticeCount();
		SoundManager.getInstance().fadeOutMusic();
		String userId = UserData.getUid();
		// The guide is only checked once a non-empty uid is set.
		if (!userId.equals("")) {
			checkGuideAlert();
		}
	}

	private void checkGuideAlert() {
		String userId = UserData.getUid();
		GuideUtils.showGuideIfNeeded(GuideUtils.GuidePage.GUIDE_PAGE_FRIEND, userId, getActivity(), null);
	}

	/**
	 * If count > 0, the number is shown. If count == 0 and updatedIndex > 0, only the dot is
	 * shown. Otherwise both are hidden. The same values go to the contact page, in the order its
	 * showBadge takes them, except when the views are not yet inflated.
	 */
	public void showBadge(int count, int updatedIndex) {
		if (mBadgeView == null || mBadgePoint == null) {
			return;
		}
		// Both are hidden first, so at most one shows afterwards. Example: count 3 and
		// updatedIndex 5 show "3"; count 0 and updatedIndex 0 leave both hidden.
		mBadgeView.setVisibility(View.GONE);
		mBadgePoint.setVisibility(View.GONE);
		if (count == 0 && updatedIndex > 0) {
			mBadgePoint.setVisibility(View.VISIBLE);
		} else if (count > 0) {
			mBadgeView.setText(String.valueOf(count));
			mBadgeView.setVisibility(View.VISIBLE);
		}

		// The cast assumes the adapter returns a ContactSubFragment at the contact position.
		ContactSubFragment contactFragment = (ContactSubFragment) mAdapter.getItem(TAB_CONTACT);
		contactFragment.showBadge(updatedIndex, count);
	}

	/**
	 * Any index other than the two tab constants is ignored; the scroll is animated, and the page
	 * listener then checks the matching button.
	 */
	public void changePage(int index) {
		if (index == TAB_MESSAGE) {
			mViewPager.setCurrentItem(TAB_MESSAGE, true);
		} else if (index == TAB_CONTACT) {
			mViewPager.setCurrentItem(TAB_CONTACT, true);
		}
	}

	@Override
	public void onClick(View view) {
		// A click only moves the pager; checking the button and the binding prompt are left to the
		// page-change listener.
		if (view == mMessageBtn) {
			mViewPager.setCurrentItem(TAB_MESSAGE, true);
		} else if (view == mContactBtn) {
			mViewPager.setCurrentItem(TAB_CONTACT, true);
		}

	}

	// Asks an unbound user to bind a phone, at most once a day
	private void checkIsAlertBindingView() {
		// Only users whose binding flag is 0 are prompted.
		if (UserData.getPhoneBinding() == 0) {
			JavaDBMgr dbmgr =  JavaDBMgr.getInstance();
			// The stored value is the next time a prompt is allowed, not the last time one was
			// shown.
			String lastTimeStr = dbmgr.getString("CACHE_FILE", "contact_activity_check_binding");
			long now =  System.currentTimeMillis();
			// A missing entry counts as due. Example: shown at time T, T plus 86,400,000 ms is
			// stored, and the dialog returns on the first contact-page selection at or after that
			// time.
			if (lastTimeStr == null || now >= Long.valueOf(lastTimeStr)){
				PhoneBindingHelper.showBindPhoneDialog(getActivity());
				dbmgr.putString("CACHE_FILE", "contact_activity_check_binding", String.valueOf(now + TimeUnit.DAYS.toMillis(1)));
			}
		}
			
	}
	
}
