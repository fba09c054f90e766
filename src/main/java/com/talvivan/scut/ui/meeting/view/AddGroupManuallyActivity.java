/*
 * Lets the user type phone numbers with optional names, collects them in contactInfoList, which
 * AddContactAdapter shows, and hands the list back to the caller as an activity result. The add
 * icon validates one entry, appends it and clears the inputs. The confirm button may first append
 * whatever is still in the inputs, then returns the whole list under the key MchGroupContactList.
 * A blank name is looked up in the CacheHolder number-to-name map and falls back to a placeholder;
 * when this screen runs inside a parent activity, the result is set on that parent.
 */
package com.talvivan.scut.ui.meeting.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvivan.R;
import com.talvivan.scut.model.pojo.MchGroupContact;
import com.talvivan.scut.ui.common.CustomDialog;
import com.talvivan.scut.ui.common.GroupContactListViewActivity;
import com.talvivan.scut.util.CacheHolder;
import com.talvivan.scut.util.Tool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddGroupManuallyActivity extends Activity{
	private EditText etInputName = null;
	private EditText etInputNum = null;
	private ImageView ivAdd = null;
	private ListView lv;
	private Toast toast;

	private AddContactAdapter contactAdapter;
	/**
	 * One-shot static switch: when it is false at onResume the title view is hidden and the flag
	 * goes back to true, so later resumes show the title again.
	 */
	public static boolean isDisplayTitle =true;
	/**
	 * Entries gathered so far; the adapter holds this same list, so appends show up after
	 * notifyDataSetChanged.
	 */
	ArrayList<MchGroupContact> contactInfoList = new ArrayList<MchGroupContact>();

	private static final int CUSTOM_DIALOG = 0;
	private static final int DEFAULT_DIALOG = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_member_directly_layout);
		Button confirmButton = (Button) findViewById(R.id.btn_add_member_driectly_confirm);
		Button backButton = (Button) findViewById(R.id.btn_add_member_directly_back);
		ImageView iv_back=(ImageView) findViewById(R.id.iv_back);
		lv = (ListView) findViewById(R.id.group_manage_detail_listview);
		ivAdd = (ImageView) findViewById(R.id.iv_add);
		etInputNum = (EditText) findViewById(R.id.edit_text_input_tel);
		etInputName = (EditText) findViewById(R.id.edit_text_add_member_name);
		
		etInputNum.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				15) }); // 设定号码输入最大长度
		// Names are capped at 20 characters.
		etInputName.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				20) });

		contactAdapter = new AddContactAdapter(this);
		lv.setAdapter(contactAdapter);

		ivAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String num = etInputNum.getText().toString();
				// Only lengths 11 and 12 pass, and the characters are not checked for digits.
				// Example: a 10-character entry gets the toast, a 12-character one is added. A
				// duration of 0 is the short toast length.
				if (num.length() != 11 && num.length() != 12) {
					Toast.makeText(getApplicationContext(), "输入号码不正确，手机和固话应为11或者12位数字",
							0).show();
				} else {
					MchGroupContact contactInfo = new MchGroupContact();
					String contactnumber = etInputNum.getText().toString();
					String contactname = "";
					// A blank name is looked up by number in the cached map; a missing or empty
					// entry gets a fixed placeholder name.
					if ("".equals(etInputName.getText().toString())) {
						HashMap<String, String> hm = CacheHolder.getInstance()
								.getNameMap();
						contactname = hm.get(contactnumber);
						if (contactname == null || "".equals(contactname)) {
							contactname = "未命名";
						}
					} else {
						contactname = etInputName.getText().toString();
					}
					contactInfo.setContactname(contactname);
					contactInfo.setPhonenumber(contactnumber);
					contactInfoList.add(contactInfo);
					contactAdapter.updateData(contactInfoList);
					contactAdapter.notifyDataSetChanged();
					etInputNum.setText("");
					etInputName.setText("");
				}
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				etInputNum.clearFocus();
				etInputName.clearFocus();
				finish();
			}
		});
		
		// Unlike the back button, this one starts GroupContactListViewActivity before closing, and
		// it sets no result.
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				etInputNum.clearFocus();
				etInputName.clearFocus();
				Intent intent = new Intent();
				intent.setClass(AddGroupManuallyActivity.this, GroupContactListViewActivity.class);
				AddGroupManuallyActivity.this.startActivity(intent);
				finish();
				
			}
		});

		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The intent that started this screen is reused as the result intent.
				Intent intent = AddGroupManuallyActivity.this.getIntent();
				Bundle b = new Bundle();
				// A name with no number only opens a prompt dialog; nothing is added or returned.
				if ( !"".equals(etInputName.getText().toString()) && "".equals(etInputNum.getText().toString())) { //判断号码输入框内容为空
					Dialog dialog = onCreateDialog(CUSTOM_DIALOG);
					dialog.show();
				} else {
					// An empty number skips both the error and the append and goes straight to the
					// list check, so confirming with empty inputs returns the list as it stands.
					if (etInputNum.getText().toString().length() != 11&& etInputNum.getText().toString().length() != 12) {
						if(etInputNum.getText().toString().length() != 0){
							Toast.makeText(getApplicationContext(),
									"输入号码不正确，手机和固话应为11或者12位数字", Toast.LENGTH_SHORT)
									.show();
							return;
						}						
					} else {
						MchGroupContact MchGroupContact = new MchGroupContact();
						String contactnumber = etInputNum.getText().toString();
						String contactname = "";
						if ("".equals(etInputName.getText().toString())) {
							HashMap<String, String> hm = CacheHolder.getInstance()
									.getNameMap();
							contactname = hm.get(contactnumber);
							if (contactname == null || "".equals(contactname)) {
								// Unlike the add icon, the fallback name here is the name field's
								// hint text.
								contactname = etInputName.getHint().toString();
							}
						} else {
							contactname = etInputName.getText().toString();
						}
						MchGroupContact.setPhonenumber(contactnumber);
						MchGroupContact.setContactname(contactname);

						contactInfoList.add(MchGroupContact);
					}
					// Example: two entries added with the icon, then confirm with empty inputs,
					// returns those two. Confirming when nothing was ever added shows the toast
					// and keeps the screen open.
					if (contactInfoList.size() == 0) {
						Toast.makeText(getApplicationContext(), "当前列表没有成员",
								Toast.LENGTH_SHORT).show();
					} else {
						Tool.decorateList(contactInfoList);
						b.putParcelableArrayList("MchGroupContactList",
								contactInfoList);
						intent.putExtras(b);
						// When this screen is hosted in a parent activity, the result is set on
						// the parent instead of on this activity.
						if (AddGroupManuallyActivity.this.getParent() == null) {
							AddGroupManuallyActivity.this.setResult(RESULT_OK, intent);
						} else {
							AddGroupManuallyActivity.this.getParent()
									.setResult(RESULT_OK, intent);
						}
						etInputNum.clearFocus();
						etInputName.clearFocus();
						finish();
					}
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(isDisplayTitle==false){
			findViewById(R.id.textview_add_directly_title).setVisibility(View.GONE);
			isDisplayTitle=true;
		}
	}

	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case CUSTOM_DIALOG:
			CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
			customBuilder
					.setTitle("提 示")
					.setMessage("请输入号码")
					.setPositiveButton(" 确 定  ",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
			dialog = customBuilder.create();
			break;

		case DEFAULT_DIALOG:
			// Returns directly, so it never reaches the default branch; its confirm button closes
			// the dialog through the managed-dialog id.
			return new AlertDialog.Builder(this)
					.setTitle("Default title")
					.setMessage("Default body")
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							})
					.setPositiveButton("Confirm",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dismissDialog(DEFAULT_DIALOG);
								}
							}).create();
		default:
			// Unknown ids yield null.
			dialog = null;
			break;
		}
		return dialog;
	}

	/**
	 * Renders each contact as a row with a name and a number; it shows no rows until updateData
	 * supplies a list.
	 */
	public class AddContactAdapter extends BaseAdapter {
		private List<MchGroupContact> contactList;
		/**
		 * Reassigned on every getView call, so it refers to the row bound most recently.
		 */
		public AddContactListHolder holder;
		private LayoutInflater mInflater;
		private int selectItem = -1;

		public AddContactAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return contactList != null ? contactList.size() : 0;
		}

		public Object getItem(int position) {
			return contactList.get(position);
		}

		/**
		 * Every row reports id 0.
		 */
		public long getItemId(int position) {
			return 0;
		}

		public void updateData(List<MchGroupContact> _contactList) {

			// Keeps a reference to the caller's list rather than a copy, so later changes to that
			// list show up, but callers still have to call notifyDataSetChanged.
			contactList = _contactList;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			holder = new AddContactListHolder();
			// A recycled row already carries its holder as a tag; only new rows are inflated and
			// tagged.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.ctrl_add_contact_listview, null);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.group_contact_name);
				holder.tv_number = (TextView) convertView
						.findViewById(R.id.group_contact_number);
				convertView.setTag(holder);
			} else {
				holder = (AddContactListHolder) convertView.getTag();
			}

			holder.tv_name.setText(contactList.get(position).getContactname());
			holder.tv_name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					holder.tv_name.setSelected(true);
				}
			});

			holder.tv_number.setText(contactList.get(position).getPhonenumber());

			return convertView;
		}

		public void setSelectItem(int selectItem) {
			this.selectItem = selectItem;
		}
	}

	/**
	 * Caches the two text views of a row so recycled rows skip findViewById.
	 */
	public class AddContactListHolder {
		public TextView tv_name;
		public TextView tv_number;
	}

}
