/*
 * Builds the settings menu: each row opens another screen, except the about row, which checks for
 * a newer version. onCreate finds the views and sizes the QR image, fills in the title and version
 * label, then binds one click handler for every row. The isCheckUpdate flag is set when a version
 * check starts and cleared in its callback, so repeated taps during a check only show a toast.
 * getVersionCode supplies the installed code that VersionUtil compares in shouldUpdate.
 */
package com.talvivan.newappcode.activity.more.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvivan.R;
import com.talvivan.newappcode.activity.more.CallAndChatActivity;
import com.talvivan.newappcode.activity.more.MoreNoticeSettingActivity;
import com.talvivan.scut.util.ToastUtil;
import com.talvivan.scut.util.VersionUtil;
import com.talvivan.scut.util.httputils.Cons;
import com.talvivan.scut.util.httputils.HttpUtil;

/**
 * 应用设置
 *
 */

public class MoreSettingActivity extends Activity implements View.OnClickListener{

	private TextView tv_title;//标题信息
	private ImageView iv_back;//返回按钮
	private ImageView iv_check;//勾选按钮
	private TextView tv_verson_name;//版本信息
	
	private ImageView iv_qr_code;//二维码
	private LinearLayout lin_modify_pwd;//修改密码
	private LinearLayout lin_speak_chat;//呼叫设置
	private LinearLayout lin_remind_setting;//消息设置
	private LinearLayout lin_suggest_back;//意见反馈
	private LinearLayout lin_help;//帮助
	private LinearLayout lin_about_app;//关于应用
	private Toast toast;
	/**
	 * True between checkUpdate and its onGetVersion callback. While it is true, the about row
	 * shows a toast instead of starting another check.
	 */
	private boolean isCheckUpdate = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_more_setting);
		
		 initViews();//初始化控件
		 initDatas();//初始化数据
		 bindEvent();//绑定控件监听事件
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		tv_title = (TextView)findViewById(R.id.tv_title);
		iv_back = (ImageView)findViewById(R.id.iv_back);
		iv_check = (ImageView)findViewById(R.id.iv_check);
		tv_verson_name = (TextView)findViewById(R.id.tv_verson_name);
		iv_qr_code = (ImageView)findViewById(R.id.iv_qr_code);
		lin_modify_pwd = (LinearLayout)findViewById(R.id.lin_modify_pwd);
		lin_speak_chat = (LinearLayout)findViewById(R.id.lin_speak_chat);
		lin_remind_setting = (LinearLayout)findViewById(R.id.lin_remind_setting);
		lin_suggest_back = (LinearLayout)findViewById(R.id.lin_suggest_back);
		lin_help = (LinearLayout)findViewById(R.id.lin_help);
		lin_about_app = (LinearLayout)findViewById(R.id.lin_about_app);
		Display dp =((Activity) MoreSettingActivity.this).getWindow().getWindowManager().getDefaultDisplay();  		
		// The QR image is a square two fifths of the display width. For example, a 1080 px wide
		// screen gives 1080*2/5 = 432, so the image is 432 x 432 and centred.
		int wid = dp.getWidth()*2/5;
		int height = wid;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(wid, height);
		lp.gravity = Gravity.CENTER;
		iv_qr_code.setLayoutParams(lp);
		iv_qr_code.setImageResource(R.drawable.erweima);
		
	}
	
	/**
	 * 初始化数据
	 */
	private void initDatas() {
		tv_title.setText("设置");
		iv_check.setVisibility(View.GONE);
		// Shows "V" followed by versionName, or an empty string if the package lookup fails.
		tv_verson_name.setText(getVersionName(this));
	}
	
	/**
	 * 设置控件监听事件
	 */
	private void bindEvent() {
		iv_back.setOnClickListener(this);
		lin_modify_pwd.setOnClickListener(this);
		lin_speak_chat.setOnClickListener(this);
		lin_remind_setting.setOnClickListener(this);
		lin_suggest_back.setOnClickListener(this);
		lin_help.setOnClickListener(this);
		lin_about_app.setOnClickListener(this);	
	} 

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_back:
			//返回
			this.finish();
			break;
			
		case R.id.lin_modify_pwd:
			Intent intent = new Intent(MoreSettingActivity.this, ModifyPwdActivity.class);
			startActivity(intent);
			break;
		case R.id.lin_speak_chat:
			// Each row starts its own screen and leaves this one on the back stack.
			Intent in = new Intent(MoreSettingActivity.this, CallAndChatActivity.class);
			startActivity(in);
			break;
			
		case R.id.lin_remind_setting:
			// 消息设置
			Intent noticeIntent = new Intent(MoreSettingActivity.this,
					MoreNoticeSettingActivity.class);
			startActivity(noticeIntent);

			break;
		case R.id.lin_suggest_back:
			//意见反馈
			Intent intent_sug = new Intent(MoreSettingActivity.this,SuggestActivity.class);
			startActivity(intent_sug);
			break;
			
		case R.id.lin_about_app:
			if(isCheckUpdate) {
				ToastUtil.toastShort("正在检查版本更新");
			}else {
				checkUpdate();
			}
	
			break;
		case R.id.lin_help:
			// 帮助
			if (HttpUtil.isNetWorkConnected(MoreSettingActivity.this)) {
				Intent helpIntent = new Intent(MoreSettingActivity.this,
						AppHelpActivity.class);
				startActivity(helpIntent);
				
			} else {
				ToastUtil.toastLong("请检查网络是否连接");
			}
			break;
		}
	}
	/**
	 * 获取版本名称
	 * @param ctx
	 * @return
	 */
	private String getVersionName(Context ctx) {
		// Starts empty so a failed lookup yields an empty label rather than null.
		String verName = "";
		try {
			PackageInfo packInfo = ctx.getPackageManager().getPackageInfo(
					ctx.getPackageName(), 0);
			verName = "V" + packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return verName;
	}
	  /**
     * 获取版本号
     * @param ctx
     * @return
     */
    private int getVersionCode(Context ctx) {
        // Returns 0 if the lookup fails, and that 0 is the value passed to shouldUpdate.
        int versionCode = 0;
        try {
            PackageInfo packInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(),0);
            versionCode  = packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        
        return versionCode;
    }
    
    /**
     * 检查版本更新
     */
    private void checkUpdate() {
    	// Set before the request goes out, so a second tap on the about row sees it at once.
    	isCheckUpdate = true;
    	VersionUtil.Singleton.getVersionInfo(Cons.URI_VERSION, new VersionUtil.onGetVersionListener() {
			
			@Override
			public void onGetVersion(VersionUtil version) {
				isCheckUpdate = false;
				// The installed code is read when the callback runs and handed to shouldUpdate.
				// The comparison itself and the update dialog are left to VersionUtil.
				int versionCodeNow = getVersionCode(MoreSettingActivity.this);
		    	if(version.shouldUpdate(versionCodeNow))
		    	{
		    		version.showUpdate(MoreSettingActivity.this, "版本更新", 0);
		    	}else {
		    		ToastUtil.toastShort("已经是最新版本");
				}
			}
		});
    }



}
