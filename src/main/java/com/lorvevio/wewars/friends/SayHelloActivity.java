/*
 * Lets the user send a friend request with an editable greeting to the user whose id came in the
 * launching intent. onCreate sets the title and the back and send listeners, then fills the text
 * box with a default message formatted with the user's own name. Send reads the "uid" and "source"
 * extras, posts a MSG_15001 request with the text, shows a toast and closes the screen without
 * waiting for a reply.
 */
package com.lorvevio.wewars.friends;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.core.MessageCodes;
import com.lorvevio.wewars.core.NetworkMgr;
import com.lorvevio.wewars.frame.BaseActivity;
import com.lorvevio.wewars.utlis.UserData;

import org.json.JSONException;
import org.json.JSONObject;

public class SayHelloActivity extends BaseActivity implements View.OnClickListener {
	
	private EditText mContentEd;
	private View mSendBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_say_hello);
		
		initView();
		setView();
	}
	
	private void initView() {
		TextView textView=(TextView) findViewById(R.id.titleview);
		textView.setText(R.string.say_hello);
		
		View goback=findViewById(R.id.goback);
		// Back plays a sound before closing the screen.
		goback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				playSound("index_add.mp3");
				finish();
			}
			
		});
		
		mContentEd = (EditText) findViewById(R.id.content_et);
		mSendBtn = findViewById(R.id.send_tv);
		mSendBtn.setOnClickListener(this);
	}
	
	private void setView() {
		String msg = String.format(getString(R.string.say_hello_default_content), UserData.getUserName());
		mContentEd.setText(msg);
		// Puts the cursor after the default text so the user can keep typing.
		mContentEd.setSelection(msg.length());
	}
	
	@Override
	public void onClick(View v) {
		if (mSendBtn == v) {
			// Missing extras default to 0 and are still sent; finish runs right after the send
			// call, even if building the request failed.
			requestToMakeFriends(getIntent().getIntExtra("uid", 0),getIntent().getIntExtra("source", 0));
			finish();
		}
	}
	
	private void requestToMakeFriends(int toUserId, int source) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("to_uid", toUserId);
			jsonObject.put("content", mContentEd.getText().toString());
			jsonObject.put("source", source);
			// The callback is null, so no server reply is handled here.
			NetworkMgr.getInstance().sendRequest(MessageCodes.MSG_15001, jsonObject, null);
			// The toast follows the send call directly, not a confirmation from the server.
			Toast.makeText(this, R.string.requested_add_friends, Toast.LENGTH_LONG).show();
		} catch (JSONException e) {
			// On a JSON error no request is sent and no toast is shown.
			e.printStackTrace();
		}
	}
}
