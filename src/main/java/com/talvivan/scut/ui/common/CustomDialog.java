/*
 * Builds a themed callout dialog through a fluent Builder. The Builder's setters only store
 * values. create() then inflates the calloutdialog layout and fills in the title. It hides any
 * button that has no text and puts in either the message or a custom view, with the message taking
 * precedence. When item arrays were supplied, it fills a two-column list through a SimpleAdapter.
 * setDialogSize can then reposition or resize any dialog's window, and it treats zero arguments as
 * "keep the current value".
 */
package com.talvivan.scut.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.talvivan.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public CustomDialog(Context context) {
        super(context);
    }

    /**
     * 重设dialog中内容的大小
     * 
     * @param dg
     *            dialog
     * @param x
     *            dialog中心位置x坐标
     * @param y
     *            dialog中心位置y坐标
     * @param width
     *            dialog宽度
     * @param height
     *            dialog高度
     */
    public void setDialogSize(Dialog dg, int x, int y, int width, int height) {
        // Works on the window of the dialog passed in, which need not be this one. A zero argument
        // leaves that attribute untouched, so zero itself can't be set here. For example,
        // setDialogSize(d, 0, 100, 600, 0) keeps x and height but sets y to 100 and width to 600.
        // With centred gravity, x and y act as offsets from the centre.
        Window dialogWindow = dg.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        if (x != 0)
            lp.x = x;

        if (y != 0)
            lp.y = y;

        if (width != 0) {

            lp.width = width;
        }
        if (height != 0)
            lp.height = height;
        // The edited attributes take effect only once they are written back to the window here.
        dialogWindow.setAttributes(lp);
    }

    /**
     * Each setter stores its value and returns this for chaining; nothing is inflated or checked
     * until create() reads the fields.
     */
    public static class Builder {
        private Context             context;

        /**
         * Assigned only inside create(), and only when setItems supplied a first array.
         */
        private ListView            dlg_lvw     = null;

        private String              title;
        private String              message;
        /**
         * Parallel arrays from setItems. The first sets the row count and the second gives each
         * row's second value, so the second needs at least as many entries as the first.
         */
        private String[]            StrList1;
        private String[]            StrList2;
        private View                contentView;

        private String              positiveButtonText;
        private String              negativeButtonText;
        /**
         * Invoked with the built dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE; the dialog is not
         * dismissed unless the listener does it.
         */
        OnClickListener             positiveButtonClickListener;
        OnClickListener             negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int message) {
            // Resource ids are resolved through the builder's context at the moment the setter is
            // called, not when the dialog is created.
            this.message = (String)context.getText(message);
            return this;
        }

        public Builder setTitle(int title) {
            this.title = (String)context.getText(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        public Builder setPositiveButton(int positiveButtonText, OnClickListener listener) {
            this.positiveButtonText = (String)context.getText(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText, OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText, OnClickListener listener) {
            this.negativeButtonText = (String)context.getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText, OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Every call builds a new dialog from the current field values, using the calloutDialog
         * theme.
         */
        public CustomDialog create() {
            LayoutInflater inflater = (LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final CustomDialog dialog = new CustomDialog(context, R.style.calloutDialog);
            View layout = inflater.inflate(R.layout.calloutdialog, null);

            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
            // set the dialog title
            ((TextView)layout.findViewById(R.id.dlg_title)).setText(title);
            // set the confirm button
            if (positiveButtonText != null) {
                ((Button)layout.findViewById(R.id.dlg_positiveButton)).setText(positiveButtonText);
                // A button with text but no listener is still shown, but clicking it does nothing.
                // The handler passes the outer final dialog so the caller can dismiss it.
                if (positiveButtonClickListener != null) {
                    ((Button)layout.findViewById(R.id.dlg_positiveButton))
                        .setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                positiveButtonClickListener.onClick(dialog,
                                    DialogInterface.BUTTON_POSITIVE);
                            }
                        });
                }
            } else {
                // if no confirm button just set the visibility to GONE
                layout.findViewById(R.id.dlg_positiveButton).setVisibility(View.GONE);
            }
            // set the cancel button
            if (negativeButtonText != null) {
                ((Button)layout.findViewById(R.id.dlg_negativeButton)).setText(negativeButtonText);
                // Same rule as the positive button, reporting BUTTON_NEGATIVE instead.
                if (negativeButtonClickListener != null) {
                    ((Button)layout.findViewById(R.id.dlg_negativeButton))
                        .setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                negativeButtonClickListener.onClick(dialog,
                                    DialogInterface.BUTTON_NEGATIVE);
                            }
                        });
                }
            } else {
                // if no cancel button just set the visibility to GONE
                layout.findViewById(R.id.dlg_negativeButton).setVisibility(View.GONE);
            }
            // set the content message
            if (message != null) {
                ((TextView)layout.findViewById(R.id.dlg_message)).setText(message);
            } else if (contentView != null) {
                // if no message set
                // add the contentView to the dialog body
                ((LinearLayout)layout.findViewById(R.id.dlg_content)).removeAllViews();
                ((LinearLayout)layout.findViewById(R.id.dlg_content)).addView(contentView,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            
            // The list is filled only when a first array was given; otherwise the inflated list
            // view is left as it is.
            if (StrList1 != null) {
                dlg_lvw = (ListView)layout.findViewById(R.id.dlg_lvw);
                // A null divider removes the separator lines between rows.
                dlg_lvw.setDivider(null);
                
                // The two arrays below pair up by index: each map key is copied into the TextView
                // with the matching id in the row layout.
                SimpleAdapter adapter = new SimpleAdapter(context,getPriorityList(),R.layout.callout_dialog_listview,
                            new String[]{"list_priority_value1","list_priority_value2"},
                            new int[]{R.id.list_priority_value1,R.id.list_priority_value2});
                
                dlg_lvw.setAdapter(adapter);
            }

            // Sets the filled layout as the dialog's content before returning; the caller still
            // has to show the dialog.
            dialog.setContentView(layout);

            return dialog;
        }

        /**
         * 获取联系人列表的数据
         * */
        private List<HashMap<String, Object>> getPriorityList() {
            // Builds one map per entry of StrList1. For example, names {"A","B"} and numbers
            // {"1","2"} give [{list_priority_value1=A, list_priority_value2=1},
            // {list_priority_value1=B, list_priority_value2=2}]. It is called only after create()
            // has checked that StrList1 is non-null.
            List<HashMap<String, Object>> priorityList = new ArrayList<HashMap<String, Object>>();
            
            for (int i = 0; i < StrList1.length; i++) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("list_priority_value1",StrList1[i]);
                map.put("list_priority_value2",StrList2[i]);
                priorityList.add(map);
            }
            
            return priorityList;
        }

		public Builder setItems(String[] allGuest, String[] phoneNum,
				Object object) {
			// The arrays are kept by reference, so changes made to them before create() show up in
			// the list.
			StrList1 = allGuest;
			StrList2 = phoneNum;
			return this;
		}

    }
}
