/*
 * Collects group contacts from a typed phone number and an optional name, shows them in a list,
 * and hands the whole list back to the caller as the activity result. The add icon appends one
 * entry at a time. Confirm also appends a pending valid number, then packs the list into the
 * launching intent. Every exit path writes "chattingtab" to MainActivity.tabString before
 * finishing. The activity and its adapter share one list object, contactInfoList, so appends show
 * up once the adapter is notified.
 */
package com.talvivan.scut.ui.common;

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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvivan.R;
import com.talvivan.scut.model.pojo.MchGroupContact;
import com.talvivan.scut.ui.main.MainActivity;
import com.talvivan.scut.util.CacheHolder;
import com.talvivan.scut.util.Tool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddMemberDirectlyActivity extends Activity {
    private EditText etInputName = null;
    private EditText etInputNum = null;
    private ImageView ivAdd = null;
    private AddContactAdapter contactAdapter;
    /**
     * Backs the ListView through the adapter, which holds this same reference, and is the list
     * returned on confirm. Duplicate numbers are not filtered.
     */
    ArrayList<MchGroupContact> contactInfoList = new ArrayList<MchGroupContact>();
    private ListView lv;

    private static final int CUSTOM_DIALOG = 0;
    private static final int DEFAULT_DIALOG = 1;
    private Toast toast;
    /**
     * Public and static, so it outlives any single instance. When false, the next onResume hides
     * the title and resets it to true, so one false value affects only one resume.
     */
    public static boolean isDisplayTitle = true;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        // Window features must be requested before setContentView adds content, so this call has
        // to stay above it.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_member_directly_layout);
        Button confirmButton = (Button) findViewById(R.id.btn_add_member_driectly_confirm);
        Button backButton = (Button) findViewById(R.id.btn_add_member_directly_back);
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        lv = (ListView) findViewById(R.id.group_manage_detail_listview);
        ivAdd = (ImageView) findViewById(R.id.iv_add);
        etInputNum = (EditText) findViewById(R.id.edit_text_input_tel);
        etInputName = (EditText) findViewById(R.id.edit_text_add_member_name);
        // Caps input at 15 characters for the number and 20 for the name. Only 11- or 12-character
        // numbers are accepted later; the checks count characters and do not test for digits.
        etInputNum.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)
        });
        etInputName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)
        });

        // The adapter starts with no list, and getCount reports 0 until updateData is called.
        contactAdapter = new AddContactAdapter(AddMemberDirectlyActivity.this);
        lv.setAdapter(contactAdapter);
        ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String num = etInputNum.getText().toString();
                // A 10-character entry shows the toast and leaves both fields as typed so the user
                // can correct them.
                if(num.length() != 11 && num.length() != 12) {
                    Toast.makeText(getApplicationContext(), "输入号码不正确，手机和固话应为11或者12位数字", Toast.LENGTH_SHORT).show();
                }
                else {
                    MchGroupContact contactInfo = new MchGroupContact();
                    String id = etInputNum.getText().toString();
                    String contactName = null;
                    // With no typed name, the cached name map is looked up by the number. A
                    // missing or empty cached name becomes a fixed placeholder.
                    if("".equals(etInputName.getText().toString())) {
                        HashMap<String, String> nameMap = CacheHolder.getInstance().getNameMap();
                        contactName = nameMap.get(id);
                        if(contactName == null || "".equals(contactName)){
                            contactName = "未命名";
                        }
                    }else
                    {
                        contactName = etInputName.getText().toString();

                    }
                    contactInfo.setContactname(contactName);
                    contactInfo.setPhonenumber(id);
                    contactInfoList.add(contactInfo);
                    // Passes the same list object each time. notifyDataSetChanged is what makes
                    // the ListView redraw with the new row.
                    contactAdapter.updateData(contactInfoList);
                    contactAdapter.notifyDataSetChanged();
                    // Clearing the number matters because confirm appends any valid number still
                    // in the field, which would otherwise add this contact a second time.
                    etInputNum.setText("");
                    etInputName.setText("");
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                etInputName.clearFocus();
                etInputNum.clearFocus();
                MainActivity.tabString = "chattingtab";
                finish();
            }
        });

        iv_back.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                etInputName.clearFocus();
                etInputNum.clearFocus();
                MainActivity.tabString = "chattingtab";
                finish();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The launching intent is reused as the result, so any extras it arrived with are
                // returned along with the list.
                Intent intent = getIntent();
                Bundle bundle = new Bundle();
                // The cases run as follows. A name without a number shows the hint dialog. An 11-
                // or 12-character number is appended. Any other non-empty number shows a toast and
                // returns without finishing. An empty number skips straight to submitting the
                // existing list.
                if (!"".equals(etInputName.getText().toString()) && "".equals(etInputNum.getText().toString())) {
                    //User has input a name but have not input a number
                    //make a dialog to show the hint
                    Dialog dialog1;
                    // Called directly rather than through showDialog, so a new dialog is built on
                    // each click and the activity does not manage it.
                    dialog1 = onCreateDialog(CUSTOM_DIALOG);
                    dialog1.show();
                } else {
                    if (etInputNum.getText().toString().length() == 11 || etInputNum.getText().toString().length() == 12) {
                        //User has input an 11- or 12-digit number

                        MchGroupContact contact = new MchGroupContact();
                        String contactNum = etInputNum.getText().toString();
                        String contactName = "";
                        if("".equals(etInputName.getText().toString())) {
                            HashMap<String, String> nameMap = CacheHolder.getInstance().getNameMap();
                            contactName = nameMap.get(contactNum);
                            if(contactName == null || "".equals(contactName)){
                                // This path falls back to the name field's hint, while the add
                                // icon uses a fixed placeholder, so the two paths can give the
                                // same number different names.
                                contactName = etInputName.getHint().toString();
                            }
                        }else
                        {
                            contactName = etInputName.getText().toString();

                        }

                        contact.setPhonenumber(contactNum);
                        contact.setContactname(contactName);
                        contactInfoList.add(contact);
                    }else if(etInputNum.getText().toString().length() != 0){
                        //the length does not match
                        Toast.makeText(getApplicationContext(), "输入号码不正确，手机和固话应为11或者12位数字", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Reached with an empty list only when both fields are empty and nothing was
                    // added. For example, an empty list plus a valid 12-character number gives
                    // size 1 and proceeds.
                    if (contactInfoList.size() == 0) {
                        Toast.makeText(getApplicationContext(), "当前列表没有成员", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Tool.decorateList(contactInfoList);
                        // The caller reads the list under this key. putParcelableArrayList
                        // requires MchGroupContact to be Parcelable.
                        bundle.putParcelableArrayList("MchGroupContactList",contactInfoList);
                        intent.putExtras(bundle);

                        // When embedded in a parent activity, the result is set on the parent,
                        // because the parent's result is the one delivered to its caller.
                        if (getParent() == null) {
                            setResult(Activity.RESULT_OK,intent);
                        } else {
                            getParent().setResult(Activity.RESULT_OK,intent);
                        }
                        etInputName.clearFocus();
                        etInputNum.clearFocus();
                        MainActivity.tabString = "chattingtab";
                        finish();
                    }
                }
            }
        });
    }

    protected void onResume(){
        super.onResume();
        // Hides the title for this showing only, then restores the flag so later resumes show the
        // title again.
        if(isDisplayTitle == false) {
            findViewById(R.id.textview_add_directly_title).setVisibility(View.GONE);
            isDisplayTitle = true;
        }
    }
    @Override
    public void onBackPressed() {
        MainActivity.tabString = "chattingtab";
        finish();
    }

    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case CUSTOM_DIALOG:
                // The positive button only dismisses the dialog and leaves both input fields
                // untouched.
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
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Default title")
                        .setMessage("Default body")
                        .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                       dialog.dismiss();
                                    }
                                })
                        .setPositiveButton("Confirm",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        AddMemberDirectlyActivity.this
                                                .dismissDialog(DEFAULT_DIALOG);
                                    }
                                });
                dialog = builder.create();
                break;
            default:
                break;
        }
        return dialog;
    }



    /**
     * Renders each contact as a name and number row. It reads the list it was given by reference
     * and keeps no copy.
     */
    public class AddContactAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private int selectItem = -1;
        private List<MchGroupContact> contactList;
        public AddContactListHolder holder;

        public AddContactAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Guards against the null list before the first updateData call.
            return contactList != null ? contactList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Has no null check, so it relies on positions staying below getCount, which is 0
            // while the list is null.
            return contactList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so item ids cannot tell rows apart.
            return 0;
        }

        public void updateData(List<MchGroupContact> _contactList) {
            // Stores the reference, so later appends to the activity's list are visible here once
            // notifyDataSetChanged runs.
            contactList = _contactList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh holder is allocated on every call but is replaced by the tagged one when a
            // row is recycled. The public field ends up pointing at whichever row was bound last.
            holder = new AddContactListHolder();
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.ctrl_add_contact_listview, null);
                holder.tv_name = (TextView) convertView.findViewById(R.id.group_contact_name);
                holder.tv_number = (TextView) convertView.findViewById(R.id.group_contact_number);
                convertView.setTag(holder);
            }
            else {
                holder = (AddContactListHolder) convertView.getTag();
            }
            holder.tv_name.setText(contactList.get(position).getContactname());
            // The listener is reattached on each bind, so recycled rows never keep a stale one. A
            // click only marks the name view as selected.
            holder.tv_name.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    v.setSelected(true);
                }});
            holder.tv_number.setText(contactList.get(position).getPhonenumber());
            return convertView;
        }

        public void setSelectItem(int selectItem) {
            this.selectItem = selectItem;
        }
    }
    /**
     * Caches the two TextViews of a row in its tag, so recycled rows skip findViewById.
     */
    public class AddContactListHolder {
        public TextView tv_name;
        public TextView tv_number;
    }
}
