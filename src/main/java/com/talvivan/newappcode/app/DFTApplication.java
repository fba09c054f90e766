/*
 * Entry point of the app process. It publishes itself through a static instance, which stays null
 * until onCreate runs. It also caches the logged-in account, loading it from MchAccountDao on
 * first access, and restores the saved chat text size.
 */
package com.talvivan.newappcode.app;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.talvivan.scut.model.dao.MchAccountDao;
import com.talvivan.scut.model.pojo.MchAccount;
import com.talvivan.scut.util.SharedPreferencesUtil;
import com.talvivan.scut.util.StaticValue;

/**
 * APP程序入口
 */
public class DFTApplication extends Application{
	private MchAccount account;
	
	public MchAccount getAccount(){
		// Lazy load: the database is read only on the first call or after setAccount(null).
		if(account == null){
			MchAccountDao dao = new MchAccountDao(getApplicationContext());
			account = dao.getAccount();
		}
		return account;
	}
	
	public void setAccount(MchAccount account){
		this.account = account;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		DFTApplication.instance = this;
		// The chat text size defaults to 1 when no preference has been saved.
		StaticValue.ChatTextLevel = SharedPreferencesUtil.getInstance(this).getKeyIntValue("chat_text_size", 1);
	}

	public static DFTApplication instance = null;	
	
	public static DFTApplication getInstance(){
		return instance;
	}
	
	/**
	 * 获取应用版本号
	 */
	public String getVersionInfo(){
		String versionName = "";
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// If the package lookup fails, the result is just "V" with no version.
		return "V" + versionName;
	}
}
