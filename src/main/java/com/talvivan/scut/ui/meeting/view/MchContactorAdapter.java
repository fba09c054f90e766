/*
 * Binds a list of MchContactor rows to views showing the name, the phone number, an avatar and a
 * tick icon. For each row the avatar comes from one of three sources, in order: the cached
 * registered-user list (which also shows a registered badge), the contact's local photo URI, or a
 * ShowHeadPhoto text fallback built from the name. The row list is held by reference, so a list
 * passed to setItems or updateList stays shared with its owner. Changes then appear once the owner
 * calls notifyDataSetChanged.
 */
package com.talvivan.scut.ui.meeting.view;

import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvivan.R;
import com.talvivan.newappcode.widget.ShowHeadPhoto;
import com.talvivan.scut.model.pojo.MchContactor;
import com.talvivan.scut.model.pojo.MchHasRegisted;
import com.talvivan.scut.util.CacheHolder;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MchContactorAdapter extends BaseAdapter {

    private static final int FALSE = 0; // 未选择
    private static final int TRUE = 1; // 已选择
    /**
     * Only ORDINARY is compared against the mode given to the constructor; mode 1 hides the tick
     * icon on every row.
     */
    private static final int ORDINARY = 0x01; // 普通联系人
    private static final int GUEST = 0x02; // 访客联系人
    private int isCheck = TRUE;
    private int x = 0;
    /**
     * After setItems or updateList this is the caller's own list object, not a copy.
     */
    protected ArrayList<MchContactor> items = new ArrayList<MchContactor>();

    private LayoutInflater inflater;
    private Context context;

    /**
     * Taken from CacheHolder once, at construction, and searched by phone number on every bind.
     */
    private List<MchHasRegisted> hasRegList = new ArrayList<MchHasRegisted>();

    public MchContactorAdapter(Context context, int x) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.x = x;
        hasRegList = CacheHolder.getInstance().getHasRegList();

    }

    @Override
    public int getCount() {
        // A null list is reported as zero rows.
        return items != null ? items.size() : 0;
    }

    /**
     * Swaps the reference without notifying, so the caller must call notifyDataSetChanged itself.
     */
    public void updateList(ArrayList<MchContactor> list) {
        items = list;
    }

    public ArrayList<MchContactor> getContactsList() {
        return items;
    }

    /**
     * Synchronized on the adapter, but getView and the other accessors read items without that
     * lock.
     */
    public synchronized void modify(int position, MchContactor bean) {
        items.set(position, bean);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows keep their looked-up child views in the tag, so findViewById runs only
        // when a row is first inflated.
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.activity_meeting_create_constans_item, null);
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.contact_name);
            viewHolder.phone = (TextView) convertView.findViewById(R.id.contact_number);
            // 打钩图标
            viewHolder.btn = (ImageView) convertView.findViewById(R.id.button_meeting_type);
            viewHolder.rLayout = (RelativeLayout) convertView.findViewById(R.id.RelativeLayout_ListView);
            ////////////////////////////////  设置头像的图标 ////////////////////////////////
            viewHolder.iv_head = (ImageView) convertView.findViewById(R.id.image_meeting_create);
            viewHolder.tv_head_photo_name = (TextView) convertView.findViewById(R.id.tv_head_photo_name);
            viewHolder.iv_isregisted = (ImageView) convertView.findViewById(R.id.iv_isregisted_groupcontact);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        MchContactor bean = items.get(position);

        // A null entry returns the view without re-binding any field.
        if (bean == null) {
            return convertView;
        }
        viewHolder.name.setText(bean.getName());
        viewHolder.phone.setText(bean.getPhone());
        if (x == ORDINARY) {
            viewHolder.btn.setVisibility(View.GONE);
        } else {
            viewHolder.btn.setVisibility(View.VISIBLE);
        }

        //遍历注册列表
        String backPhotoUrl = "";
        // Linear search by phone number that stops at the first match; that entry's photo name
        // becomes the avatar source.
        if (hasRegList != null) {
            for (int x = 0; x < hasRegList.size(); x++) {
                //比较电话是否相等
                if (bean.getPhone().equals(hasRegList.get(x).getPhoneNumber())) {
                    backPhotoUrl = hasRegList.get(x).getPhotoName(); //获得该联系人的头像名称
                    break;
                }
            }
        }
        // An empty or null photo name means the phone was not found among registered users, so the
        // local photo or the text fallback is used instead.
        if (backPhotoUrl == null || "".equals(backPhotoUrl)) {//该联系人不在注册列表中
            if (bean.getLookHeadUri() == null || bean.getLookHeadUri().equals("")) {
                //本地未设置头像
                viewHolder.iv_head.setVisibility(View.GONE);
                viewHolder.tv_head_photo_name.setVisibility(View.VISIBLE);
                viewHolder.iv_isregisted.setVisibility(View.GONE);
                ShowHeadPhoto.showHeadPhoto(viewHolder.tv_head_photo_name, position, bean.getName());
            } else {
                //本地已设置头像
                InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),
                        Uri.parse(bean.getLookHeadUri()));
                // The stream is opened only to test whether the contact really has a photo; it is
                // closed at once, and Picasso loads the image from the URI.
                if (input == null) {
                    //本地未设置头像
                    viewHolder.iv_head.setVisibility(View.GONE);
                    viewHolder.tv_head_photo_name.setVisibility(View.VISIBLE);
                    viewHolder.iv_isregisted.setVisibility(View.GONE);
                    ShowHeadPhoto.showHeadPhoto(viewHolder.tv_head_photo_name, position, bean.getName());
                } else {
                    //本地已设置头像
                    viewHolder.iv_head.setVisibility(View.VISIBLE);
                    viewHolder.tv_head_photo_name.setVisibility(View.GONE);
                    viewHolder.iv_isregisted.setVisibility(View.GONE);
                    try {
                        input.close();
                    } catch (IOException e) {
                        // ignore
                    }
                    Picasso.with(context).load(bean.getLookHeadUri()).into(viewHolder.iv_head);

                }
            }
        } else {//如果该联系人，已经注册
            //加载已有的头像
            viewHolder.iv_head.setVisibility(View.VISIBLE);
            viewHolder.tv_head_photo_name.setVisibility(View.GONE);
            viewHolder.iv_isregisted.setVisibility(View.VISIBLE);
            // Registered contacts show their stored photo together with the registered badge.
            Picasso.with(context).load(backPhotoUrl).into(viewHolder.iv_head);
        }


        // Set on every bind because rows are recycled and would otherwise keep the previous row's
        // tick state.
        if (bean.isChecked() == TRUE) {
            viewHolder.btn.setImageResource(R.drawable.goux_a);
        } else {
            viewHolder.btn.setImageResource(R.drawable.goux);
        }

        return convertView;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row position doubles as the id, so ids shift when rows are removed.
        return position;
    }

    private static class ViewHolder {
        TextView name;
        TextView phone;
        //打钩标记
        ImageView btn;
        RelativeLayout rLayout;
        //头像的图标
        ImageView iv_head;
        //头像的姓氏
        TextView tv_head_photo_name;
        //是否已经注册了，如果已经注册了，将在头像的右下角显示这个标记
        ImageView iv_isregisted;
    }

    /**
     * Appends into the current list, which may be the caller's list if setItems was used.
     */
    public void addtems(ArrayList<MchContactor> items) {
        this.items.addAll(items);
    }

    public ArrayList<MchContactor> getItems() {
        return items;
    }

    /**
     * Shares the given list; the activity passes its own grouplist here, so its later edits show
     * after notifyDataSetChanged.
     */
    public void setItems(ArrayList<MchContactor> items) {
        this.items = items;
    }

}
