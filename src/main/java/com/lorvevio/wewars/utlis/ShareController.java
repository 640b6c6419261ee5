/*
 * Abstract base that links share buttons in a layout to per-platform share content and passes each
 * share's outcome to subclass callbacks. The constructor asks the subclass for a JSON description
 * and template variables and builds a ShareInfoProvide from them. Because both abstract methods
 * run inside the base constructor, subclass fields are not yet initialized when they run. Each
 * setter stores its view and tags it with that platform's content, or hides the view when there is
 * none. onClick reads the tag back to choose the ShareManager call, and onComplete sends status
 * 200 to onShareSuccess and any other code to onShareFailure.
 */
package com.lorvevio.wewars.utlis;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.utlis.ShareInfoProvide.ShareContent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;

import org.json.JSONObject;

public abstract class ShareController implements View.OnClickListener,
		SocializeListeners.SnsPostListener {
	private View timelineButton;
	private View wechatButton;
	private View qqButton;
	private View sinaButton;
	private View facebookButton;
	private View twitterButton;
	private View googlePlusButton;
	private TextView innerDocView;
	private Activity activity;
	private ShareInfoProvide shareInfo;

	public ShareController(Activity activity) throws Exception {
		super();
		this.activity = activity;
		JSONObject shareContent = createShareContent();
		// A null description makes construction fail, so shareInfo is set for every later setter
		// call.
		if (shareContent == null)
			throw new Exception("Share content can't be null!!!");
		shareInfo = new ShareInfoProvide(shareContent);
		shareInfo.setTranslator(createTemplateVariables());
	}

	/**
	 * The listener is attached even when there is no content. In that case the view is hidden and
	 * cannot be clicked.
	 */
	private void bindButton(View button, ShareContent shareContent) {
		applyTag(button, shareContent);

		if (button != null) {
			button.setOnClickListener(this);
		}
	}

	private void bindTextView(TextView textView, ShareContent shareContent) {
		applyTag(textView, shareContent);

		if (textView != null) {
			Object tag = textView.getTag();
			// With content present the view shows its body text. Without content the view is
			// hidden and its text is left alone.
			if (tag != null)
				textView.setText(((ShareContent) textView.getTag())
						.getContent());
		}
	}

	private void applyTag(View view, ShareContent shareContent) {
		if (view != null) {
			// onClick casts the tag and reads from it, so a visible button must carry content. A
			// view with no content for its platform is hidden instead.
			if (shareContent == null) {
				view.setVisibility(View.GONE);
			} else {
				view.setTag(shareContent);
			}
		}
	}

	public void bindShareButtons(View contentView) {
		// Looks up fixed button ids in contentView. A missing id gives null, which every setter
		// tolerates. The inner doc text view is not bound here and needs setInnerDocView.
		setTimelineButton(contentView.findViewById(R.id.btn_share_timeline));
		setWechatButton(contentView.findViewById(R.id.btn_share_wechat));
		setQqButton(contentView.findViewById(R.id.btn_share_qq));
		setSinaButton(contentView.findViewById(R.id.btn_share_sina));
		setFacebookButton(contentView.findViewById(R.id.btn_share_facebook));
		setTwitterButton(contentView.findViewById(R.id.btn_share_twitter));
		setGooglePlusButton(contentView
				.findViewById(R.id.btn_share_google_plus));
	}

	@Override
	public void onClick(View view) {
		// The tag holds the platform's title, body and image. The view is matched by identity
		// against the stored buttons. The Sina call takes no title and the Facebook call takes no
		// image.
		ShareContent shareContent = (ShareContent) view.getTag();
		if (view == timelineButton) {
			ShareManager.getInstance().shareWeixinCircle(shareContent.getTitle(), shareContent.getContent(),
					this, shareContent.getImage());
		} else if (view == qqButton) {
			ShareManager.getInstance().shareQq(shareContent.getTitle(), shareContent.getContent(), this,
					shareContent.getImage());
		} else if (view == wechatButton) {
			ShareManager.getInstance().shareWeixin(shareContent.getTitle(), shareContent.getContent(), this,
					shareContent.getImage());
		} else if (view == sinaButton) {
			ShareManager.getInstance().shareSina(shareContent.getContent(), this,
					shareContent.getImage());
		} else if (view == facebookButton) {
			ShareManager.getInstance().shareFacebook(shareContent.getTitle(), shareContent.getContent(), this);
		} else if (view == twitterButton) {
			ShareManager.getInstance().shareTwitter(shareContent.getTitle(), shareContent.getContent(),
					this, shareContent.getImage());
		} else if (view == googlePlusButton) {
			ShareManager.getInstance().shareGooglePlus(shareContent.getTitle(), shareContent.getContent(), this,
					shareContent.getImage());
		}
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onComplete(SHARE_MEDIA platform, int stCode,
			com.umeng.socialize.bean.SocializeEntity entity) {
		if (stCode == 200) {
			onShareSuccess();
		} else {
			onShareFailure();
		}
	}

	protected abstract void onShareSuccess();

	protected abstract void onShareFailure();

	/**
	 * Called from the constructor; returning null makes construction throw.
	 */
	protected abstract JSONObject createShareContent();

	protected abstract TemplateVariables createTemplateVariables();

	public View getTimelineButton() {
		return timelineButton;
	}

	/**
	 * A setter can be called again with a new view, but the previous view keeps its listener and
	 * tag.
	 */
	public void setTimelineButton(View timelineButton) {
		this.timelineButton = timelineButton;
		bindButton(this.timelineButton,
				shareInfo.getShareContent(ShareInfoProvide.SharePlatform.TIMELINE));
	}

	public View getWechatButton() {
		return wechatButton;
	}

	public void setWechatButton(View wechatButton) {
		this.wechatButton = wechatButton;
		bindButton(this.wechatButton,
				shareInfo.getShareContent(ShareInfoProvide.SharePlatform.WECHAT));
	}

	public View getQqButton() {
		return qqButton;
	}

	public void setQqButton(View qqButton) {
		this.qqButton = qqButton;
		bindButton(this.qqButton,
				shareInfo.getShareContent(ShareInfoProvide.SharePlatform.QQ));
	}

	public View getSinaButton() {
		return sinaButton;
	}

	public void setSinaButton(View sinaButton) {
		this.sinaButton = sinaButton;
		bindButton(this.sinaButton,
				shareInfo.getShareContent(ShareInfoProvide.SharePlatform.SINA));
	}

	public View getFacebookButton() {
		return facebookButton;
	}

	public void setFacebookButton(View facebookButton) {
		this.facebookButton = facebookButton;
		bindButton(this.facebookButton,
				shareInfo.getShareContent(ShareInfoProvide.SharePlatform.FACEBOOK));
	}

	public void hideUnavailableButtons() {
		// The chat and timeline buttons both depend on the WEIXIN platform, so they hide together.
		// The Sina, Twitter and Google Plus buttons are never hidden here.
		if (!ShareManager.getInstance().isPlatformAvailable(SHARE_MEDIA.WEIXIN)) {
			if (wechatButton != null) {
				wechatButton.setVisibility(View.GONE);
			}
			if (timelineButton != null) {
				timelineButton.setVisibility(View.GONE);
			}
		}
		if (qqButton != null
				&& !ShareManager.getInstance().isPlatformAvailable(SHARE_MEDIA.QQ))
			qqButton.setVisibility(View.GONE);
		if (facebookButton != null
				&& !ShareManager.getInstance().isPlatformAvailable(SHARE_MEDIA.FACEBOOK))
			facebookButton.setVisibility(View.GONE);
	}

	public View getTwitterButton() {
		return twitterButton;
	}

	public void setTwitterButton(View twitterButton) {
		this.twitterButton = twitterButton;
		bindButton(this.twitterButton,
				shareInfo.getShareContent(ShareInfoProvide.SharePlatform.TWITTER));
	}

	public View getGooglePlusButton() {
		return googlePlusButton;
	}

	public void setGooglePlusButton(View googlePlusButton) {
		this.googlePlusButton = googlePlusButton;
		bindButton(this.googlePlusButton,
				shareInfo.getShareContent(ShareInfoProvide.SharePlatform.GOOGLE_PLUS));
	}

	public TextView getInnerDocView() {
		return innerDocView;
	}

	public void setInnerDocView(TextView innerDocView) {
		this.innerDocView = innerDocView;
		bindTextView(this.innerDocView,
				shareInfo.getShareContent(ShareInfoProvide.SharePlatform.INNER_DOC));
	}

	public Bitmap getShareImage() {
		return shareInfo.getShareImage();
	}

	public void setShareImage(Bitmap shareImage) {
		shareInfo.setShareImage(shareImage);
	}
}
