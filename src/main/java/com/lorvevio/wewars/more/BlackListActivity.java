/*
 * Shows the user's blocked IM contacts and lets a long press remove one. The adapter owns the
 * data: it loads the list and the activity only reads rows from it. A long press opens a
 * confirmation dialog naming the contact; on OK the contact is removed and the whole list is
 * loaded again from the adapter.
 */
package com.lorvevio.wewars.more;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.contact.IYWContact;
import com.lorvevio.wewars.R;
import com.lorvevio.wewars.frame.BaseActivity;
import com.lorvevio.wewars.im.OpenIMHelper;

public class BlackListActivity extends BaseActivity implements AdapterView.OnItemLongClickListener{

	private ListView mListView;

	private BlackListAdapter mAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_black_list);

		initView();
		// The list is loaded once on create and reloaded only after a removal.
		getBlackList();
	}

	private void initView(){
		TextView titileView = (TextView) findViewById(R.id.titleview);
		titileView.setText(R.string.black_list);

		View backView = findViewById(R.id.goback);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				playSound("index_add.mp3");
				BlackListActivity.this.finish();
			}
		});
		mListView = (ListView) findViewById(R.id.listview);
		mAdapter = new BlackListAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemLongClickListener(this);
	}

	private void getBlackList(){
		mAdapter.loadBlackList();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Held as final so the dialog's OK handler removes the same contact that was pressed, even
		// if the list changes while the dialog is open.
		final IYWContact contact = mAdapter.getItem(position);
		OpenIMHelper.IMUserInfo userInfo = OpenIMHelper.getInstance().getUserInfo(contact.getUserId());
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).
				setMessage(getResources().getString(R.string.remove_from_black_list_alert, userInfo.getShowName()))
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The list is reloaded right after the remove call is made, by the same
						// adapter method used on create.
						OpenIMHelper.getInstance().removeBlackContact(contact.getUserId());
						mAdapter.loadBlackList();
					}
				}).setNeutralButton(R.string.cancel, null);
		builder.create().show();;
		// Returning true consumes the long press, so no normal item click follows it.
		return true;
	}

}
