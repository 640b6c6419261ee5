/*
 * Shows an about screen with a title, the app version name, a link to the protocol screen, and a
 * row of share buttons. Back and protocol taps both play a click sound. The share buttons are
 * driven by a ShareController subclass: it takes share content from game data with id 10 and no
 * template variables. After a successful share it sends request MSG_16003 with no payload and no
 * callback.
 */
package com.lorvevio.wewars.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.core.MessageCodes;
import com.lorvevio.wewars.core.NetworkMgr;
import com.lorvevio.wewars.frame.UMengShareActivity;
import com.lorvevio.wewars.login.ProtocolActivity;
import com.lorvevio.wewars.utlis.AppUtils;
import com.lorvevio.wewars.utlis.GameDataManager;
import com.lorvevio.wewars.utlis.ShareController;
import com.lorvevio.wewars.utlis.TemplateVariables;

import org.json.JSONObject;

public class AboutActivity extends UMengShareActivity implements View.OnClickListener {

	private View mProtoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_about);
		initView();
	}

	private void initView() {
		TextView titleTv = (TextView) findViewById(R.id.titleview);
		titleTv.setText(R.string.slide_about);
		View backView = findViewById(R.id.goback);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				playSound("index_add.mp3");
				AboutActivity.this.finish();
			}
		});

		TextView versionTv = (TextView) findViewById(R.id.app_version);
		versionTv.setText(AppUtils.getVersionName(this));

		mProtoView = findViewById(R.id.app_proto);
		mProtoView.setOnClickListener(this);

		initShareButtons();
	}

	@Override
	public void onClick(View view) {
		// The sound plays for every click routed here, before checking which view it was.
		playSound("index_add.mp3");
		if (mProtoView == view) {
			Intent intent = new Intent(this, ProtocolActivity.class);
			startActivity(intent);
		}
	}

	private void initShareButtons() {
		// Any exception while setting up sharing is caught and printed, so the screen still opens
		// without working share buttons.
		try {
			ShareController shareController = new ShareController(this) {

				@Override
				protected TemplateVariables createTemplateVariables() {
					// Null means no template variables are supplied to the controller.
					return null;
				}

				@Override
				protected JSONObject createShareContent() {
					return GameDataManager.getInstance().getShareContentConfig(10);
				}

				@Override
				protected void onShareSuccess() {
					// Reports the share to the server with no body; a null callback means the
					// response is not handled.
					NetworkMgr.getInstance().sendRequest(MessageCodes.MSG_16003, null, null);
				}

				@Override
				protected void onShareFailure() {}
			};
			// Buttons are bound inside the share group first, and only then are the unavailable
			// ones hidden, so hiding acts on buttons already bound.
			shareController.bindShareButtons(findViewById(R.id.share_group));
			shareController.hideUnavailableButtons();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
