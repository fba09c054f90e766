/*
 * Shows a read-only summary of the account's time balances in four groups: enterprise, received
 * gifts, recharge and tariff package. Each group shows a remaining value, a total, and a disabled
 * SeekBar that gauges the percentage already used. onCreate must run initViews before initDatas,
 * because initDatas writes into the view fields that initViews binds. The account comes from the
 * "Available" intent extra, or from MchAccountDao when that extra is missing. The enterprise and
 * package groups are hidden when their flag string equals "false".
 */
package com.talvivan.newappcode.activity.more.time;

import android.app.Activity;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talvivan.R;
import com.talvivan.scut.model.dao.MchAccountDao;
import com.talvivan.scut.model.pojo.MchAccount;
import com.talvivan.scut.util.DateUtils;
import com.talvivan.scut.util.StringUtils;

/**
 * 可用时长
 */
public class AvailableTimeActivity extends Activity implements View.OnClickListener{
	private ImageView iv_back,iv_check;
	private TextView tv_title;
	private TextView tv_top,tv_qiye_rest,tv_qiye_account;//企业时长
	private TextView tv_activity_get,tv_other_give;//获得赠送的时长
	private TextView tv_give_rest,tv_give_account;//转赠时长
	private TextView tv_recharge_rest,tv_recharge_account;//账户充值时长
	private TextView tv_package_rest,tv_package_account;//资费套餐
	private LinearLayout lin_qiye,lin_package;
	private MchAccount account;
	private MchAccountDao _accountDao ;
	/**
	 * All four bars are disabled in initViews, so they act only as usage gauges and cannot be
	 * dragged.
	 */
	private SeekBar sb_qiye,sb_give,sb_recharge,sb_package;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_available_time_new);
		initViews();
		initDatas();
		bindEvent();
	}
	private void initViews() {
		tv_title = (TextView)findViewById(R.id.tv_title);
		iv_back = (ImageView)findViewById(R.id.iv_back);
		iv_check = (ImageView)findViewById(R.id.iv_check);
		tv_top = (TextView)findViewById(R.id.tv_available_time_top);
		lin_qiye = (LinearLayout)findViewById(R.id.lin_qiye);
		lin_package = (LinearLayout)findViewById(R.id.lin_package);
		tv_qiye_rest = (TextView)findViewById(R.id.tv_qiye_rest);
		tv_qiye_account = (TextView)findViewById(R.id.tv_qiye_account);
		tv_activity_get = (TextView)findViewById(R.id.tv_activity_get);
		tv_other_give = (TextView)findViewById(R.id.tv_other_give);
		tv_give_rest = (TextView)findViewById(R.id.tv_give_rest);
		tv_give_account = (TextView)findViewById(R.id.tv_give_account);
		tv_recharge_rest = (TextView)findViewById(R.id.tv_recharge_rest);
		tv_recharge_account = (TextView)findViewById(R.id.tv_recharge_account);
		tv_package_rest = (TextView)findViewById(R.id.tv_package_rest);
		tv_package_account = (TextView)findViewById(R.id.tv_package_account);
		sb_qiye=(SeekBar)findViewById(R.id.sb_qiye);
		sb_give=(SeekBar)findViewById(R.id.sb_give);
		sb_recharge=(SeekBar)findViewById(R.id.sb_recharge);
		sb_package=(SeekBar)findViewById(R.id.sb_package);
		sb_qiye.setEnabled(false);
		sb_give.setEnabled(false);
		sb_recharge.setEnabled(false);
		sb_package.setEnabled(false);
	}

	private void initDatas() {
		tv_top.setText("尊敬的客户，截止"+DateUtils.getCurrentDate()+"，您的时长使用情况如下：");
		// A serialized MchAccount passed by the caller takes priority; the DAO lookup below runs
		// only when no extra was supplied.
		account = (MchAccount)getIntent().getSerializableExtra("Available");
		tv_title.setText("可用时长");
		iv_check.setVisibility(View.GONE);
		if(account == null){
			_accountDao = new MchAccountDao(AvailableTimeActivity.this);
			account = _accountDao.getAccount();
		}
		// The flag is compared as the string "false", so null or any other value leaves the
		// enterprise group visible.
		if("false".equals(account.getIsShared())){//如果不是企业云不显示企业云
			lin_qiye.setVisibility(View.GONE);
		}else{
			tv_qiye_rest.setText(account.getEnterpriseAvalible()+"");
			tv_qiye_account.setText(account.getEnterpriseDuration()+"");
			//设置进度条
			int pg_qiye=0;
			if(account.getEnterpriseDuration()!=0){
				// Used percentage in integer arithmetic: 30 available of 120 total gives
				// 30*100/120 = 25, so the bar shows 75. A zero total skips the division and the
				// bar stays at 0.
				pg_qiye=100-(account.getEnterpriseAvalible()*100/account.getEnterpriseDuration());
			}
			// Usage above 60 percent swaps in the red bar drawable; at 60 or below the layout's
			// default drawable is kept.
			if(pg_qiye>60){
				LayerDrawable bagFull=(LayerDrawable) getResources().getDrawable(R.drawable.bag_seekbar_red);  
				sb_qiye.setProgressDrawable(bagFull);	
			}
			sb_qiye.setProgress(pg_qiye);
		}
		tv_activity_get.setText(account.getActivityGivingDuration()+"");
		tv_other_give.setText(account.getOthersGivingDuration()+"");
		tv_give_rest.setText(account.getGivingAvalible()+"");
		tv_give_account.setText(account.getGivingCount()+"");
		//设置进度条
		int pg_give=0;
		if(account.getGivingCount()!=0){
			// The gifted-time bar uses the same formula, with a zero count giving 0.
			pg_give=100-(account.getGivingAvalible()*100/account.getGivingCount());
		}
		if(pg_give>60){
			sb_give.setProgressDrawable(getResources().getDrawable(R.drawable.bag_seekbar_red));
		}
		sb_give.setProgress(pg_give);
		
		tv_recharge_rest.setText(account.getAvalibleMinute()+"");
		tv_recharge_account.setText(account.getInminute()+"");
		//设置进度条
		int pg_recharge=0;
				//兼容没有设置账户余额
			    if(StringUtils.isNotEmpty(account.getInminute())&&StringUtils.isNotEmpty(account.getAvalibleMinute())
			    		&&Integer.parseInt(account.getInminute())!=0){
					pg_recharge=100-(Integer.parseInt(account.getAvalibleMinute())*100/Integer.parseInt(account.getInminute()));
				}else{
					tv_recharge_rest.setText("0");
					tv_recharge_account.setText("0");
				}
		if(pg_recharge>60){
			sb_recharge.setProgressDrawable(getResources().getDrawable(R.drawable.bag_seekbar_red));
		}
		sb_recharge.setProgress(pg_recharge);
		
		
		// The package group follows the same show, hide and percentage rules as the enterprise
		// group.
		if("false".equals(account.getIsSetinfo())){
			lin_package.setVisibility(View.GONE);
		}else{
			tv_package_rest.setText(account.getSetinfoAvalible()+"");
			tv_package_account.setText(account.getSetinfoDuration()+"");
			int pg_package=0;
			if(account.getSetinfoDuration()!=0){
				pg_package=100-(account.getSetinfoAvalible()*100/account.getSetinfoDuration());
			}
			if(pg_package>60){
				sb_package.setProgressDrawable(getResources().getDrawable(R.drawable.bag_seekbar_red));
			}
			sb_package.setProgress(pg_package);
		}
	}
	private void bindEvent() {
		iv_back.setOnClickListener(this);	
	}
	@Override
	public void onClick(View v) {
		// Only the back icon has a listener, and tapping it closes the screen.
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
			default:
				break;
		}
	}
}
