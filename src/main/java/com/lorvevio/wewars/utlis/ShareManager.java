package com.lorvevio.wewars.utlis;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.lorvevio.wewars.core.NetworkMgr;
import com.lorvevio.wewars.utlis.ShareInfoProvide.ShareContent;
import com.lorvevio.wewars.utlis.ShareInfoProvide.SharePlatform;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMDataListener;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.utils.SocializeListenerFactory;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Sharing and platform sign-in through Umeng social, for the screen that called init last. A
 * share's text is its title (when it has one) over its content; a null listener takes Umeng's
 * default one.
 */
public class ShareManager {
	private static final ShareManager instance = new ShareManager();
	private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	private Activity mActivity;

	public static ShareManager getInstance() {
		return instance;
	}

	public void init(Activity activity) {
		mActivity = activity;
	}

	/** Hands a platform's sign-in result on to its handler. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		UMSsoHandler handler = mController.getConfig().getSsoHandler(requestCode);
		if (handler != null) {
			handler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	public void shareWeixin(String title, String content, SnsPostListener listener) {
		shareWeixin(title, content, listener, null);
	}

	public void shareWeixin(String title, String content, SnsPostListener listener, Bitmap image) {
		share(SHARE_MEDIA.WEIXIN, title, content, listener, image);
	}

	public void shareWeixinCircle(String title, String content, SnsPostListener listener) {
		shareWeixinCircle(title, content, listener, null);
	}

	public void shareWeixinCircle(String title, String content, SnsPostListener listener, Bitmap image) {
		share(SHARE_MEDIA.WEIXIN_CIRCLE, title, content, listener, image);
	}

	public void shareQq(String title, String content, SnsPostListener listener) {
		shareQq(title, content, listener, null);
	}

	public void shareQq(String title, String content, SnsPostListener listener, Bitmap image) {
		share(SHARE_MEDIA.QQ, title, content, listener, image);
	}

	public void shareSina(String content, SnsPostListener listener) {
		shareSina(content, listener, null);
	}

	public void shareSina(String content, SnsPostListener listener, Bitmap image) {
		share(SHARE_MEDIA.SINA, null, content, listener, image);
	}

	public void shareFacebook(String title, String content, SnsPostListener listener) {
		share(SHARE_MEDIA.FACEBOOK, title, content, listener, null);
	}

	public void shareTwitter(String title, String content, SnsPostListener listener, Bitmap image) {
		share(SHARE_MEDIA.TWITTER, title, content, listener, image);
	}

	public void shareGooglePlus(String title, String content, SnsPostListener listener, Bitmap image) {
		share(SHARE_MEDIA.GOOGLEPLUS, title, content, listener, image);
	}

	private void share(SHARE_MEDIA media, String title, String content, SnsPostListener listener, Bitmap image) {
		mController.setShareContent(title == null || title.length() == 0 ? content : title + "\n" + content);
		mController.setShareMedia(image == null ? null : new UMImage(mActivity, image));
		mController.postShare(mActivity, media,
				listener != null ? listener : SocializeListenerFactory.defaultPostListener());
	}

	/**
	 * Lists the platforms that the share config (as ShareController reads it) has a text for; the
	 * one picked is shared to.
	 */
	public void shareToAll(Activity activity, JSONObject config, TemplateVariables translator, Bitmap image) {
		mActivity = activity;
		ShareInfoProvide info = new ShareInfoProvide(config);
		info.setTranslator(translator);
		info.setShareImage(image);
		final List<ShareContent> contents = new ArrayList<ShareContent>();
		List<String> names = new ArrayList<String>();
		for (SharePlatform platform : SharePlatform.values()) {
			ShareContent content = info.getShareContent(platform);
			if (content != null && platform != SharePlatform.INNER_DOC) {
				contents.add(content);
				names.add(platform.name());
			}
		}
		new AlertDialog.Builder(activity).setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ShareContent c = contents.get(which);
				share(toMedia(c.getPlatform()), c.getTitle(), c.getContent(), null, c.getImage());
			}
		}).show();
	}

	private static SHARE_MEDIA toMedia(SharePlatform platform) {
		switch (platform) {
		case QQ:
			return SHARE_MEDIA.QQ;
		case SINA:
			return SHARE_MEDIA.SINA;
		case TIMELINE:
			return SHARE_MEDIA.WEIXIN_CIRCLE;
		case FACEBOOK:
			return SHARE_MEDIA.FACEBOOK;
		case TWITTER:
			return SHARE_MEDIA.TWITTER;
		case GOOGLE_PLUS:
			return SHARE_MEDIA.GOOGLEPLUS;
		default:
			return SHARE_MEDIA.WEIXIN;
		}
	}

	/** Whether the platform's app is there to share through; a platform without a handler is shared to on the web. */
	public boolean isPlatformAvailable(SHARE_MEDIA media) {
		UMSsoHandler handler = mController.getConfig().getSsoHandler(media);
		return handler == null || handler.isClientInstalled();
	}

	public void fetchPlatformInfo(SHARE_MEDIA media, UMDataListener listener) {
		mController.getPlatformInfo(mActivity, media, listener);
	}

	/**
	 * Signs in to the platform and binds it to the account (10006); the callback gets the server's
	 * answer with the platform's profile under "info".
	 */
	public void oauth(SHARE_MEDIA media, NetworkMgr.ICallback callback) {
		mController.doOauthVerify(mActivity, media, new ShareAuthListener(mActivity, callback));
	}

	/** What the screen shows now, or null before it is laid out. */
	public Bitmap getShareImage() {
		View view = mActivity.getWindow().getDecorView();
		if (view.getWidth() == 0 || view.getHeight() == 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
