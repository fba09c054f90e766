/*
 * Shows one contact passed in as "LinkManInfo", places a call when a number is tapped, and relays
 * edit and delete results to the activity that opened it. Editing opens EditLinkManActivity with
 * request code 100, and onActivityResult passes its 200 result and data straight on. Deleting asks
 * for confirmation, removes the contact through ContactsLoader and returns 300. Calls go through
 * call(), which sends a create-meeting request and reports the parsed reply in a dialog or a
 * toast.
 */
package com.talvivan.newappcode.activity.maillist;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvivan.R;
import com.talvivan.newappcode.app.DFTApplication;
import com.talvivan.newappcode.widget.CommonDialog;
import com.talvivan.newappcode.widget.GroupCommonDialog;
import com.talvivan.newappcode.widget.ShowHeadPhoto;
import com.talvivan.scut.http.model.MchCreatingMeetingHttpRequest;
import com.talvivan.scut.model.dao.xmlparser.MchCreatingMeetingXmlParser;
import com.talvivan.scut.model.pojo.MchAccount;
import com.talvivan.scut.model.pojo.MchGroupContact;
import com.talvivan.scut.util.ContactsLoader;
import com.talvivan.scut.util.PingYinUtil;
import com.talvivan.scut.util.Tool;
import com.talvivan.scut.util.asynctask.AsyncTaskCallback;
import com.talvivan.scut.util.httputils.AsyncTaskHanlder;
import com.talvivan.scut.util.httputils.Cons;
import com.talvivan.scut.util.httputils.HttpTaskHelperImpl;

import java.io.Serializable;
import java.util.Map;

/**
 * 联系人详情：查看、呼叫、编辑、删除。编辑返回200，删除返回300，都带PinYinHead
 */
public class LookContactActivity extends Activity implements View.OnClickListener {

	/**
	 * Read from the intent in onCreate and dereferenced there without a null check, so the
	 * "LinkManInfo" extra is required.
	 */
	private MchGroupContact contact;
	/**
	 * Created in OnTaskBegin and dismissed in each of the other three task callbacks.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maillist_look_contact);
		contact = (MchGroupContact) getIntent().getSerializableExtra("LinkManInfo");
		// Used only by ShowHeadPhoto together with the name; it defaults to 0 when the extra is
		// missing.
		int position = getIntent().getIntExtra("Position", 0);

		((TextView) findViewById(R.id.tv_title)).setText("联系人详情");
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.iv_check).setOnClickListener(this);
		findViewById(R.id.lin_del_contact).setOnClickListener(this);

		ShowHeadPhoto.showHeadPhoto((TextView) findViewById(R.id.tv_edit_contact_head),
				position, contact.getContactname());
		((TextView) findViewById(R.id.tv_contact_name)).setText(contact.getContactname());
		findViewById(R.id.tv_isregisted).setVisibility(
				contact.getIsRegister() ? View.VISIBLE : View.GONE);
		((TextView) findViewById(R.id.tv_company)).setText(contact.getCompany());

		ListView lv_phone = (ListView) findViewById(R.id.lv_phone);
		lv_phone.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, contact.phoneList));
		lv_phone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter shows phoneList in its own order, so the clicked position indexes
				// the same number.
				call(contact.phoneList.get(position));
			}
		});
		ListView lv_email = (ListView) findViewById(R.id.lv_email);
		lv_email.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, contact.emailAddress));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_check:// 编辑
			Intent intent = new Intent(this, EditLinkManActivity.class);
			intent.putExtra("LinkManInfo", (Serializable) contact);
			// Request code 100 is the value onActivityResult checks for.
			startActivityForResult(intent, 100);
			break;
		case R.id.lin_del_contact:
			final GroupCommonDialog dialog = new GroupCommonDialog(this);
			dialog.setTitle("提示");
			dialog.setContentNoEdit("确定删除该联系人吗？");
			dialog.show();
			dialog.setBtnSureNoEditOnClick(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
					// Deletes using the id, the name and the single getPhonenumber value; the
					// PinYinHead key is then taken from the in-memory contact's name.
					ContactsLoader.deleteContact(LookContactActivity.this, contact.getConId(),
							contact.getContactname(), contact.getPhonenumber());
					Intent data = new Intent();
					data.putExtra("PinYinHead",
							ContactsLoader.getAlpha(PingYinUtil.getPingYin(contact.getContactname())));
					setResult(300, data);
					finish();
				}
			});
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 修改成功，把结果（idUpdate、PinYinHead）交给打开本页面的界面
		if (requestCode == 100 && resultCode == 200) {
			// data is passed on unchanged, so the caller receives EditLinkManActivity's idUpdate
			// and the new name's PinYinHead; any other result, such as backing out of the editor,
			// leaves this page open.
			setResult(200, data);
			finish();
		}
	}

	/**
	 * 通过回拨服务器呼叫该号码
	 */
	private void call(String number) {
		MchAccount account = DFTApplication.getInstance().getAccount();
		final HttpTaskHelperImpl impl = new HttpTaskHelperImpl(this);
		impl.setTaskType(Cons.DFD_TYPE_CREATMEETING);
		MchCreatingMeetingHttpRequest request = new MchCreatingMeetingHttpRequest();
		String time = request.getTimestamp();
		request.setAccount(account.getAccount());
		request.setChairPhone(account.getAccount());
		request.setSessionID(account.getSessionID());
		// The auth string is an MD5 over the session ID, the account, this request's own timestamp
		// and a fixed key, so it must use the same timestamp that the request sends.
		request.setAuthstring(Tool.getMD5Str(account.getSessionID() + account.getAccount() + time
				+ "YOUR_AUTH_KEY"));
		// The user list is a single "name,number" pair with every space removed; for example, name
		// "A B" and number "1 2 3" give "AB,123".
		request.setUserList((contact.getContactname() + "," + number).replaceAll(" ", ""));
		new AsyncTaskHanlder(this, new AsyncTaskCallback() {

			@Override
			public void OnTaskBegin() {
				progressDialog = ProgressDialog.show(LookContactActivity.this, null,
						"正在发起通话，请稍候...");
			}

			@SuppressWarnings("unchecked")
			@Override
			public void OnTaskComplete(Object result) {
				progressDialog.dismiss();
				Map<String, Object> map = (Map<String, Object>) new MchCreatingMeetingXmlParser()
						.parse((String) impl.getResult());
				// Success requires a parsed map whose state is "Y"; otherwise the server's msg is
				// shown if present, and a generic failure text if not.
				if (map != null && "Y".equals(map.get("state"))) {
					CommonDialog dialog = new CommonDialog(LookContactActivity.this);
					dialog.setTitle("提示");
					dialog.setContent(R.string.alert_createmeeting_ok);
					dialog.show();
				} else {
					Toast.makeText(LookContactActivity.this,
							map != null && map.get("msg") != null ? (String) map.get("msg") : "呼叫失败",
							Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void OnTaskCancle() {
				progressDialog.dismiss();
			}

			@Override
			public void OnTaskFailed() {
				progressDialog.dismiss();
				Toast.makeText(LookContactActivity.this, "网络异常", Toast.LENGTH_LONG).show();
			}
		}, impl).execute(request);
	}
}
