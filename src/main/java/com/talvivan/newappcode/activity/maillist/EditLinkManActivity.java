/*
 * Fills a phone-contact form from the optional "LinkManInfo" extra and lets the user add up to
 * three phone rows and three email rows. On the check button it inserts a new contact or updates
 * the existing one through ContactsLoader. onCreate and the add buttons build rows with addRow,
 * and save reads them back with readRows, so every child of the two LinearLayouts must be an
 * EditText. The returned Intent also carries the alphabet key of the name's pinyin, so the caller
 * can refresh that section of its list.
 */
package com.talvivan.newappcode.activity.maillist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvivan.R;
import com.talvivan.scut.model.dao.MchGroupContactDao;
import com.talvivan.scut.model.pojo.MchGroupContact;
import com.talvivan.scut.util.ContactsLoader;
import com.talvivan.scut.util.PingYinUtil;
import com.talvivan.scut.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 新建或修改手机通讯录联系人。新建返回100（idAdd），修改返回200（idUpdate），都带PinYinHead
 */
public class EditLinkManActivity extends Activity implements View.OnClickListener {

	// 通讯录只保存前三个号码和邮箱
	private static final int MAX_ITEMS = 3;
	private EditText et_name, et_company;
	private LinearLayout lin_add_phone, lin_add_email;
	private MchGroupContact contact;
	private boolean isAddContact;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maillist_new_linkman);
		et_name = (EditText) findViewById(R.id.et_name);
		et_company = (EditText) findViewById(R.id.et_company);
		lin_add_phone = (LinearLayout) findViewById(R.id.lin_add_phone);
		lin_add_email = (LinearLayout) findViewById(R.id.lin_add_email);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.iv_check).setOnClickListener(this);
		findViewById(R.id.iv_phone_add).setOnClickListener(this);
		findViewById(R.id.iv_email_add).setOnClickListener(this);

		contact = (MchGroupContact) getIntent().getSerializableExtra("LinkManInfo");
		// Without a passed contact this is always an add; with one, the "isAddContact" extra can
		// still make it an add that is prefilled from that contact, so save then inserts instead
		// of updating.
		isAddContact = contact == null || getIntent().getBooleanExtra("isAddContact", false);
		((TextView) findViewById(R.id.tv_title)).setText(isAddContact ? "新建联系人" : "编辑联系人");
		if (contact != null) {
			et_name.setText(contact.getContactname());
			et_company.setText(contact.getCompany());
			for (String number : contact.phoneList) {
				addRow(lin_add_phone, number, InputType.TYPE_CLASS_PHONE);
			}
			for (String email : contact.emailAddress) {
				addRow(lin_add_email, email, InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			}
		}
		// At least one blank row is always present so there is a field to type in; for example, a
		// contact with no email still gets one empty email row.
		if (lin_add_phone.getChildCount() == 0) {
			addRow(lin_add_phone, "", InputType.TYPE_CLASS_PHONE);
		}
		if (lin_add_email.getChildCount() == 0) {
			addRow(lin_add_email, "", InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_check:
			save();
			break;
		case R.id.iv_phone_add:
			addRow(lin_add_phone, "", InputType.TYPE_CLASS_PHONE);
			break;
		case R.id.iv_email_add:
			addRow(lin_add_email, "", InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			break;
		}
	}

	/**
	 * Does nothing once the layout holds MAX_ITEMS rows, so a contact with five numbers shows only
	 * its first three, and the add buttons stop working after three rows.
	 */
	private void addRow(LinearLayout parent, String text, int inputType) {
		if (parent.getChildCount() >= MAX_ITEMS) {
			return;
		}
		EditText et = new EditText(this);
		et.setSingleLine(true);
		et.setInputType(inputType);
		et.setText(text);
		parent.addView(et, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Trims each row and drops blank ones, so rows holding "123", "  " and "" give a one-item
	 * list.
	 */
	private List<String> readRows(LinearLayout parent) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < parent.getChildCount(); i++) {
			String s = ((EditText) parent.getChildAt(i)).getText().toString().trim();
			if (!"".equals(s)) {
				list.add(s);
			}
		}
		return list;
	}

	private void save() {
		String name = et_name.getText().toString().trim();
		String company = et_company.getText().toString().trim();
		List<String> numbers = readRows(lin_add_phone);
		List<String> emails = readRows(lin_add_email);
		// A name and at least one non-blank number are required; on failure a toast is shown and
		// the activity stays open with nothing saved.
		if ("".equals(name)) {
			ToastUtil.toastShort("请输入姓名");
			return;
		}
		if (numbers.size() == 0) {
			ToastUtil.toastShort("请输入电话号码");
			return;
		}
		Intent data = new Intent();
		// The key is built from the newly entered name, so after a rename the caller gets the
		// section of the new name.
		data.putExtra("PinYinHead", ContactsLoader.getAlpha(PingYinUtil.getPingYin(name)));
		if (isAddContact) {
			long idAdd = ContactsLoader.addNewLinkMan(this, name, numbers, company, null, emails);
			data.putExtra("idAdd", idAdd);
			setResult(100, data);
		} else {
			// Both flags describe the contact as it was passed in, not the edited form: whether it
			// already had emails and whether its company was non-null.
			int nistexist = contact.emailAddress.size() > 0 ? 1 : 0;
			int flag = contact.getCompany() != null ? 1 : 0;
			int idUpdate = ContactsLoader.updateContact(this, contact.getContactname(), name,
					numbers, emails, company, nistexist, flag, null, null);
			// 群组中保存的该联系人号码同步改名
			MchGroupContactDao dao = new MchGroupContactDao(this);
			// Group rows are matched by the contact's original numbers from phoneList, not the
			// edited ones, and each matching row is renamed to the new name.
			for (String number : contact.phoneList) {
				dao.updateNameByPhone(name, number);
			}
			dao.release();
			data.putExtra("idUpdate", idUpdate);
			setResult(200, data);
		}
		finish();
	}
}
