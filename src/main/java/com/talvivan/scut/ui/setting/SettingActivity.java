/*
 * Settings screen that shows a call-out-confirm switch, opens the share and about screens, offers
 * log-off, and exits on a second Back press within two seconds. The switch image and its stored
 * value both come from the boolean "isCallOutConfirm" in the private "dft_preferences" file, which
 * defaults to true when absent. onCreate, onRestart and onResume redraw the image from that value,
 * and a tap flips and writes it. Log-off builds its dialog through onCreateDialog, whose confirm
 * button deletes the preference files and then calls ActivityManager's exit().
 */
package com.talvivan.scut.ui.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talvivan.R;
import com.talvivan.scut.ui.common.CustomDialog;
import com.talvivan.scut.ui.main.MainActivity;
import com.talvivan.scut.util.ActivityManager;

import java.io.File;

/*
 * 系统设置操作，包括呼出确认开关，会议资料分享，多方通介绍，注销等操作
 */
public class SettingActivity extends Activity implements OnClickListener{

	private RelativeLayout meeting_share_layout = null;
	private RelativeLayout talvivan_about_layout = null;
	private ImageView switchView_callout_confirm = null;
	private Button button_talvivan_logoff = null;
	/**
	 * Ids understood by onCreateDialog; the log-off button requests CUSTOM_DIALOG.
	 */
	static final private int CUSTOM_DIALOG = 0;	
	static final private int DEFAULT_DIALOG = 1;	
	/**
	 * Time in milliseconds of the last Back press that showed the exit hint; it starts at 0, so
	 * the first press always shows the hint.
	 */
	private long mExitTime;
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if((keyCode == KeyEvent.KEYCODE_BACK)){  
			   // A second press exits only if it comes no more than 2000 ms after the hint: a
			   // press at 10000 ms shows the toast and stores 10000, a second at 11500 ms
			   // (difference 1500) exits, while one at 12500 ms shows the toast again and restarts
			   // the window.
			   if((System.currentTimeMillis()-mExitTime) > 2000){  
			    Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			    mExitTime = System.currentTimeMillis();   
			} else {
		            ActivityManager.getInstance().addActivity(this);
		            ActivityManager.getInstance().exit();
		        }
			  // Back is consumed in both branches, so the default finish never runs; other keys
			  // fall through to the superclass.
			  return true;  
		        }  	  
		     return super.onKeyDown(keyCode, event);  
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉标题栏
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// The no-title request above must come before this call, since window features cannot be
		// requested once content has been added.
		setContentView(R.layout.activity_setting);
		
		// Records the settings tab in MainActivity's static tabString; the help screen writes the
		// same value when it closes.
		MainActivity.tabString = "settingtab";
		
		meeting_share_layout = (RelativeLayout)findViewById(R.id.meeting_share_layout);
		talvivan_about_layout = (RelativeLayout)findViewById(R.id.talvivan_about_layout);
		switchView_callout_confirm = (ImageView)findViewById(R.id.switchView_callout_confirm);
		button_talvivan_logoff = (Button)findViewById(R.id.button_talvivan_logoff);
		
		switchView_callout_confirm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				SharedPreferences sp = getSharedPreferences("dft_preferences", MODE_PRIVATE);
		    	Boolean check = sp.getBoolean("isCallOutConfirm", true);
				
				// check is the value before the tap: stored true (or absent, so true by default)
				// shows the off image and writes false; stored false shows on and writes true, so
				// the image and the preference stay in step.
				if(!check){
					  
	    			// Levels above 16 use setBackground; level 16 and below use the older
	    			// setBackgroundDrawable.
	    			if(Build.VERSION.SDK_INT > 16){
						switchView_callout_confirm.setBackground(getResources().getDrawable(
								R.drawable.on));
					}else{
						switchView_callout_confirm.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.on));
					}
					  
				}
				else{
					
	    			if(Build.VERSION.SDK_INT > 16){
						switchView_callout_confirm.setBackground(getResources().getDrawable(
								R.drawable.off));
					}else{
						switchView_callout_confirm.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.off));
					}
				}
	    		
	    		
	    		// commit() writes synchronously, so the new value is stored before the next tap or
	    		// the next onResume reads it.
	    		SharedPreferences.Editor editor = sp.edit();
	    		editor.putBoolean("isCallOutConfirm", !check);
	    		editor.commit();
				
			}
		});
		
		// The first paint uses the same default of true as the toggle, so with no stored value the
		// switch shows on.
		SharedPreferences sp = getSharedPreferences("dft_preferences", MODE_PRIVATE);
    	Boolean isCheck = sp.getBoolean("isCallOutConfirm", true);
		
		if(isCheck){
			if(Build.VERSION.SDK_INT > 16){
				switchView_callout_confirm.setBackground(getResources().getDrawable(R.drawable.on));
			}else{
			switchView_callout_confirm.setBackgroundDrawable(getResources().getDrawable(R.drawable.on));
			}
		}else{
			if(Build.VERSION.SDK_INT > 16){
				switchView_callout_confirm.setBackground(getResources().getDrawable(R.drawable.off));
				}else{
			switchView_callout_confirm.setBackgroundDrawable(getResources().getDrawable(R.drawable.off));
				}
		}
		
		Log.i("isCheck", isCheck?"ture":"false");
		
		meeting_share_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent();	
		        
		        intent.setClass(SettingActivity.this, SettingActivityShare.class);  
		        
		        startActivity(intent);
			}
		});
		
		talvivan_about_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent();	
		        
		        intent.setClass(SettingActivity.this, SettingActivityAbout.class);  
		        
		        startActivity(intent);		
			}
		});
	
		// Registers this activity with ActivityManager, whose exit() is called by both the Back
		// handler and the log-off confirm.
		ActivityManager.getInstance().addActivity(this);
		
		button_talvivan_logoff.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    
			      // The dialog is built directly through onCreateDialog rather than showDialog, so
			      // each tap creates and shows a new CustomDialog.
			      Dialog dialog = onCreateDialog(CUSTOM_DIALOG);  

			    dialog.show();  

			}
		});
	}
	
	/**
	 * Repaints the switch when the screen comes back from being stopped; onResume repeats the same
	 * read right after.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		SharedPreferences sp = getSharedPreferences("dft_preferences", MODE_PRIVATE);
    	Boolean isCheck = sp.getBoolean("isCallOutConfirm", true);
		
		if(isCheck){
			if(Build.VERSION.SDK_INT > 16){
				switchView_callout_confirm.setBackground(getResources().getDrawable(R.drawable.on));
			}else{
				switchView_callout_confirm.setBackgroundDrawable(getResources().getDrawable(R.drawable.on));
			}
		}else{
			if(Build.VERSION.SDK_INT > 16){
				switchView_callout_confirm.setBackground(getResources().getDrawable(R.drawable.off));
				}else{
					switchView_callout_confirm.setBackgroundDrawable(getResources().getDrawable(R.drawable.off));
				}
		}
		
		Log.i("isCheck", isCheck?"ture":"false");
	}
	
	/**
	 * Runs on every return to the foreground, including after onCreate, so the switch reflects any
	 * value written while this screen was hidden.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences sp = getSharedPreferences("dft_preferences", MODE_PRIVATE);
    	Boolean isCheck = sp.getBoolean("isCallOutConfirm", true);
		
		if(isCheck){
			if(Build.VERSION.SDK_INT > 16){
				switchView_callout_confirm.setBackground(getResources().getDrawable(R.drawable.on));
			}else{
				switchView_callout_confirm.setBackgroundDrawable(getResources().getDrawable(R.drawable.on));
			}
		}else{
			if(Build.VERSION.SDK_INT > 16){
				switchView_callout_confirm.setBackground(getResources().getDrawable(R.drawable.off));
				}else{
					switchView_callout_confirm.setBackgroundDrawable(getResources().getDrawable(R.drawable.off));
				}
		}
		
		Log.i("isCheck", isCheck?"ture":"false");
	}

	@Override
	public void onClick(View v) {
		
	}


	/**
	 * Builds a new dialog for the given id, then sets its width to 80% of the default display
	 * width: a 1080 px display gives (int) 864.0 = 864.
	 */
	@Override  
	public Dialog onCreateDialog(int id) {  
	    //  创建Dialog对象dialog  
	    Dialog dialog = null;  
	    
	    //  初始化自定义样式Dialog  
	    switch(id) {  
	    case CUSTOM_DIALOG:   
	        final CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);   
	        customBuilder.setTitle("注 销")
	        	.setMessage("真的要注销吗？")
	            .setPositiveButton("确 定", new DialogInterface.OnClickListener() {
	              public void onClick(DialogInterface dialog, int which) { 
	                // The preference files are deleted first, and only then is
	                // ActivityManager.exit() called; this button does not dismiss the dialog
	                // itself.
	                deleteSharedPreferences();
	   
	                ActivityManager.getInstance().exit();

	              }   
	          })   
	          .setNegativeButton("取 消", new DialogInterface.OnClickListener() {   
	              public void onClick(DialogInterface dialog, int which) { 
	              //一定要主动关闭这个对话框  
	            	  dialog.dismiss(); 
	              }  
	          });  
	          dialog = customBuilder.create();   
	          break;  

	    case DEFAULT_DIALOG:   
	          // AlertDialog with fixed English title, body and buttons; its Confirm button closes
	          // it through dismissDialog(DEFAULT_DIALOG).
	          AlertDialog.Builder defaultBuilder = new AlertDialog.Builder(this);   
	          defaultBuilder.setTitle("Default title")   
	                 .setMessage("Default body")   
	                 .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {   
	                      public void onClick(DialogInterface dialog, int which) {   
	                      //一定要主动关闭这个对话框  
	                      	dialog.dismiss(); 
	                      	  
	                      }  
	                  })   
	                 .setPositiveButton("Confirm", new DialogInterface.OnClickListener() {   
	                     public void onClick(DialogInterface dialog, int which) {   
	                    	 
	                     //一定要主动关闭这个对话框  
	                     SettingActivity.this.dismissDialog(DEFAULT_DIALOG);   
	                     }   
	                 });   
	           dialog = defaultBuilder.create();   

	    }  
	       // The width is read when the dialog is created, so it follows the orientation the
	       // display has at that moment.
	       WindowManager wm = (WindowManager) this
	                .getSystemService(Context.WINDOW_SERVICE);
	       int width = wm.getDefaultDisplay().getWidth();
	       
	       // 对话框宽度设为屏幕宽度的80%
	       ((CustomDialog) dialog).setDialogSize(dialog, 0, 0, (int)( width * 0.8), 0);
	    return dialog;   
	    
	}
	
	/**
	 * Deletes three preference files under the app's own data directory. A missing file is
	 * skipped, and a failed delete is ignored.
	 */
	private void deleteSharedPreferences(){
		// Android keeps each SharedPreferences file as <name>.xml under shared_prefs in the app's
		// data directory; dft_preferences.xml is the file that holds the switch value.
		String prefs = getApplicationInfo().dataDir + "/shared_prefs/";
		File file1 = new File(prefs + "mch.xml");
		File file2 = new File(prefs + "cell.mch.com.xml");
		File file3 = new File(prefs + "dft_preferences.xml");
		
		if(file1.exists()){
			file1.delete();
		}
		if(file2.exists()){
			file2.delete();
		}
		if(file3.exists()){
			file3.delete();
		}
	}

}
