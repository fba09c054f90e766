/*
 * Turns a list of Meeting records into detail rows showing each call's start time, an icon and
 * label for its direction, and its length as minutes'seconds". Rows reuse recycled views through a
 * Holder kept in the view's tag, and a null list simply shows nothing.
 */
package com.talvivan.newappcode.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvivan.R;
import com.talvivan.newappcode.app.DFTApplication;
import com.talvivan.newappcode.history.pojo.Meeting;
import com.talvivan.scut.model.pojo.MchAccount;
import com.talvivan.scut.util.DateUtils;

import java.util.Date;
import java.util.List;

public class CallDetailAdapter extends BaseAdapter {

	MchAccount account;
	Context ctx;
	List<Meeting> list;

	public CallDetailAdapter(Context ctx) {
		this(ctx, null);
	}

	public CallDetailAdapter(Context ctx, List<Meeting> list) {
		this.ctx = ctx;
		this.list = list;
		this.account = DFTApplication.getInstance().getAccount();
	}

	public List<Meeting> getList() {
		return list;
	}

	public void setList(List<Meeting> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return null == list ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return null == list ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Holder holder;
		// Inflate and look up child views only for a new row; recycled rows reuse the Holder
		// stored in their tag.
		if (view == null) {
			view = LayoutInflater.from(ctx).inflate(R.layout.it_call_detail,
					null);
			holder = new Holder();
			holder.tvCallTime = (TextView) view.findViewById(R.id.tvCallTime);
			holder.ivCallType = (ImageView) view.findViewById(R.id.ivCallType);
			holder.tvCallType = (TextView) view.findViewById(R.id.tvCallType);
			holder.tvCallLast = (TextView) view.findViewById(R.id.tvCallLast);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		
		Meeting item = list.get(position);
		
		String dateStr = item.getStartTime();
		// startTime is a 14-digit yyyyMMddHHmmss string; the first two parts from getDateShortStr
		// are joined with a space.
		Date date = DateUtils.parse(dateStr, "yyyyMMddHHmmss", true);
		long timeStart = date.getTime();//开始时间，毫秒数
		String[] result = DateUtils.getDateShortStr(timeStart);
		holder.tvCallTime.setText(result[0]+" "+result[1]);
		
		
		switch(item.getType()){
		case 1://呼入
			holder.ivCallType.setImageResource(R.drawable.call_incoming);
			holder.tvCallType.setText("呼入");
			break;
		case 2://呼出
			holder.ivCallType.setImageResource(R.drawable.call_outgoing);
			holder.tvCallType.setText("呼出");
			break;	
		case 3://未接
			holder.ivCallType.setImageResource(R.drawable.call_missed);
			holder.tvCallType.setText("未接");
			// Missed calls show a zero duration and return early, so their endTime is never
			// parsed.
			holder.tvCallLast.setText("00'00\"");
			return view;
		default://其它类型按呼出显示
			holder.ivCallType.setImageResource(R.drawable.call_outgoing);
			holder.tvCallType.setText("呼出");
			break;				
		}
		
		String dateEndStr = item.getEndTime();
		Date dateEnd = DateUtils.parse(dateEndStr, "yyyyMMddHHmmss", true);
		long timeEnd = dateEnd.getTime();//结束时间，毫秒数


		// Integer division drops leftover milliseconds; e.g. 125 s gives min 2 and sec 5, shown as
		// 02'05". Minutes above 99 print in full, so 7500 s shows as 125'00".
		long s = (timeEnd - timeStart)/1000;//通话时长，秒数
		int min = (int)(s/60);//分钟数
		int sec = (int)(s%60);//秒数
		String minStr, secStr;
		if(min<10){
			minStr = "0"+min;
		}else{
			minStr = min+"";			
		}
		if(sec<10){
			secStr = "0"+sec;
		}else{
			secStr = sec+"";
		}
		
		holder.tvCallLast.setText(minStr+"'"+secStr+"\"");
		
		return view;
	}
	
	class Holder {
		TextView tvCallTime;
		ImageView ivCallType;
		TextView tvCallType;
		TextView tvCallLast;
	}
}
