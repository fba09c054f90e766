/*
 * Copies the device call log into the app's history table and deletes history entries together
 * with their call-log rows. updateLocalLogs reads every call-log row newest first, builds one
 * Meeting per row and passes it to HistoryDao.createOrUpdate under the current account. deleteHis
 * removes the system call-log rows for a one-to-one entry's number, then the entry itself through
 * HistoryDao. The account and historyDao fields are filled lazily inside the sync loop, and
 * deleteHis uses historyDao without a null check, so it needs a non-null DAO from the constructor
 * or an earlier sync.
 */
package com.talvivan.newappcode.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

import com.talvivan.newappcode.app.DFTApplication;
import com.talvivan.newappcode.dao.HistoryDao;
import com.talvivan.newappcode.history.pojo.Meeting;
import com.talvivan.scut.util.DateUtils;

import java.util.Date;

public class UpdateLocalCallLogs {

	private Context mContext;
	private String account;
	private HistoryDao historyDao;

	public UpdateLocalCallLogs(Context mContext, String account, HistoryDao historyDao) {
		super();
		this.mContext = mContext;
		this.account = account;
		this.historyDao = historyDao;
	}

	/** 更新呼叫历史到历史表里面 */
	public void updateLocalLogs()
	{
		// 从本地通话记录进行刷新
		ContentResolver localCallLog = mContext.getContentResolver();
		// A null projection returns every column, and sorting by "date DESC" processes the newest
		// calls first.
		Cursor rs = localCallLog.query(CallLog.Calls.CONTENT_URI,
				null, null, null, "date DESC");

		if (rs != null)
		{
			try
			{
				rs.moveToFirst();

				int len = rs.getCount();
				// Rows are visited by absolute position from 0 to getCount()-1, so an empty log
				// skips the loop.
				for (int i = 0; i < len; i++)
				{
					rs.moveToPosition(i);
					// 当前电话号码
					String number = rs.getString(rs
							.getColumnIndex(CallLog.Calls.NUMBER));
					// 当前电话者姓名
					String name = rs.getString(rs
							.getColumnIndex(CallLog.Calls.CACHED_NAME));
					// 当前电话类型，如打进，播出等
					int type = rs.getInt(rs
							.getColumnIndex(CallLog.Calls.TYPE));
					long duration = rs.getLong(rs
							.getColumnIndex(CallLog.Calls.DURATION));
					long dialTimes = rs.getLong(rs
							.getColumnIndex(CallLog.Calls.DATE));
					int _id = rs.getInt(rs.getColumnIndex(CallLog.Calls._ID));
					
					// The ID offsets the call-log _id, so _id 42 becomes 10000042 and the same row
					// always maps to the same history ID on later syncs.
					Meeting bean = new Meeting();
					// 呼叫记录的唯一id
					bean.setMeetingID(10000000 + _id);
					// A null or empty cached name becomes "未知", and such calls are titled with the
					// number instead of the name.
					if (name == null|| "".equals(name)) {
						name = "未知";
					}
					if ("未知".equals(name)) {
						bean.setTitle("与"+number+ "的通话");
					}else {
						bean.setTitle("与"+name + "的通话");
					}
					bean.setUsercount(2);
					// The "name,number" format is what deleteHis splits on the comma to get the
					// number back.
					bean.setUserlist(name +","+ number);
					// The fallback account is stored in the field, so it is looked up at most once
					// per instance.
					if (account == null||account.equals("")) {
						account = DFTApplication.getInstance().getAccount().getAccount();
					}
					bean.setAccount(account);
					bean.setChairPhone(account);
					// 通话开始时间和结束时间（开始时间加通话时长）
					String startTime = DateUtils.date2String(new Date(dialTimes), "yyyyMMddHHmmss");
					bean.setStartTime(startTime);
					// DURATION is in seconds and DATE in milliseconds, so a 90 second call dialled
					// at T ends at T + 90000.
					long endDateLong = dialTimes+duration*1000;
					String endTime = DateUtils.date2String(new Date(endDateLong),"yyyyMMddHHmmss");
					bean.setEndTime(endTime);
					bean.setType(type);
					if (historyDao==null) {
						historyDao = new HistoryDao(mContext);
					}
					historyDao.createOrUpdate(account, bean);
				}
			} catch (Exception e)
			{
				// Any exception stops the loop; rows already written stay, and finally still
				// closes the cursor.
				e.printStackTrace();
			} finally
			{
				rs.close();
			}
		}
	}
	
	/**
	 * 清除呼叫历史
	 * 1对1的记录同时删除系统通话记录
	 */
	public int deleteHis(Meeting m) {
		int result = -1;
		if (m != null) {
			// With at most two users the entry counts as one-to-one; the number is the second
			// comma field, or the whole list if there is no comma, and every call-log row with
			// that number is deleted.
			if (m.getUsercount()<=2) {
				String[] splitName = m.getUserlist().split(",");
				String number = "";
				if (splitName.length>1) {
					number = splitName[1];
				}else {
					number = splitName[0];
				}
				mContext.getContentResolver().delete(
						CallLog.Calls.CONTENT_URI, CallLog.Calls.NUMBER+"=?", new String[]{number});
			}
			result = historyDao.delete(m);
		}
		// Returns -1 for a null meeting, otherwise whatever historyDao.delete reports.
		return result;
		
	}
}
