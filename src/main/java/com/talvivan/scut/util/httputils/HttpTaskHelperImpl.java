/*
 * Runs one blocking HTTP call chosen by a numeric task type and keeps the response string for
 * later. A caller sets the type from Cons with setTaskType, then hands the helper to
 * AsyncTaskHanlder. Its background thread calls doTask with the request object as params[0]. Back
 * on the UI thread, AsyncTaskHanlder reads getResult and passes it to OnTaskComplete. All network
 * work goes through the MchHttpDefaultImpl instance, which receives this helper's context at the
 * start of each run.
 */
package com.talvivan.scut.util.httputils;

import android.content.Context;
import android.util.Log;

import com.talvivan.newappcode.history.pojo.GetMeetingDetailRequest;
import com.talvivan.newappcode.history.pojo.GetMeetingsRequest;
import com.talvivan.scut.http.impl.MchHttpDefaultImpl;
import com.talvivan.scut.http.model.GiveOtherTimeHttpRequest;
import com.talvivan.scut.http.model.HeadPhotoHttpRequest;
import com.talvivan.scut.http.model.LoginHttpRequest;
import com.talvivan.scut.http.model.MchCreatingMeetingHttpRequest;
import com.talvivan.scut.http.model.MchRegisterHttpRequest;
import com.talvivan.scut.http.model.MchVerCodeHttpRequest;
import com.talvivan.scut.http.model.MchVerCodeModifyHttpRequest;
import com.talvivan.scut.http.model.ModifyPwdHttpRequest;
import com.talvivan.scut.http.model.PersonAvailableHttpRequest;
import com.talvivan.scut.http.model.ResetPwdHttpRequest;
import com.talvivan.scut.http.model.SuggestHttpRequest;
import com.talvivan.scut.http.model.UploadPersonInfoRequest;
import com.talvivan.scut.util.asynctask.BasicTaskHelper;

public class HttpTaskHelperImpl extends BasicTaskHelper {

	/**
	 * Holds the response from the last branch that completed. It is never cleared, so a reused
	 * helper that fails or matches no case keeps the earlier string.
	 */
	private String _result;

	private String tag = HttpTaskHelperImpl.class.getName();

	/**
	 * -1 matches no case, so doTask with no type set makes no request yet returns true.
	 */
	private int _taskType = -1;

	private MchHttpDefaultImpl _defalult_httpInstance = MchHttpDefaultImpl
			.getInstance();

	public void setTaskType(int type) {
		this._taskType = type;
	}

	public int getTaskType() {
		return _taskType;
	}

	public HttpTaskHelperImpl(Context context) {
		super(context);
	}

	@Override
	public Boolean doTask(Object... params) {
		// Set before the switch, so whichever call follows uses this helper's context.
		_defalult_httpInstance.setHttpContext(_context);
		try {
			switch (getTaskType()) {
			case Cons.DFD_TYPE_VERCODE:
				// Every branch casts params[0] to the class its type expects. A wrong class throws
				// ClassCastException and an empty params throws ArrayIndexOutOfBoundsException.
				// Both are caught below, so doTask returns false and the task reports failure.
				MchVerCodeHttpRequest vercode_request = (MchVerCodeHttpRequest) params[0];
				Log.e(tag, String.valueOf(vercode_request));
				_result = _defalult_httpInstance.mch_vercode(vercode_request);
				break;
			case Cons.DFD_TYPE_VERCODE_MODYFY:
				// Both verification-code types call mch_vercode, each with its own request class.
				MchVerCodeModifyHttpRequest vercode_modify_request = (MchVerCodeModifyHttpRequest) params[0];
				Log.e(tag, String.valueOf(vercode_modify_request));
				_result = _defalult_httpInstance.mch_vercode(vercode_modify_request);
				break;
			
			case  Cons.TYPE_DFD_LOGIN:
				LoginHttpRequest login_request=(LoginHttpRequest)params[0];
				_result=_defalult_httpInstance.mch_login(login_request);
				break;
			case Cons.TYPE_PERSON_AVAILABLE_TIME:
				PersonAvailableHttpRequest person_request=(PersonAvailableHttpRequest)params[0];
				_result=_defalult_httpInstance.mch_getPerson_Available(person_request);
				break;
				
			case Cons.TYPE_RESET_PWD:
				ResetPwdHttpRequest reset_request = (ResetPwdHttpRequest) params[0];
				_result=_defalult_httpInstance.mch_reset_pwd(reset_request);
				break;
				
			case Cons.TYPE_MODIFY_PWD:
				ModifyPwdHttpRequest modify_request =(ModifyPwdHttpRequest) params[0];
				_result=_defalult_httpInstance.mch_modify_pwd(modify_request);
				break;
			case Cons.TYPE_MODIFY_PERSON_INFO:
				UploadPersonInfoRequest uploadOrModifyRequest=(UploadPersonInfoRequest) params[0];
				_result=_defalult_httpInstance.uploadPersonInfo(uploadOrModifyRequest);
				break;
			case Cons.TYPE_UPLOAD_HEAD_PHOTO:
				HeadPhotoHttpRequest photoRequest=(HeadPhotoHttpRequest) params[0];
				_result=_defalult_httpInstance.save_upload_photo(photoRequest);
				break;	
			case Cons.TYPE_SUGGEST_MSG:
				SuggestHttpRequest sugRequest=(SuggestHttpRequest) params[0];
				_result=_defalult_httpInstance.mch_suggest_mgs(sugRequest);
				break;
			case Cons.TYPE_JUDGE_VERCODE:
				// Checking a verification code takes the same request class as registration below.
				MchRegisterHttpRequest ver_request=(MchRegisterHttpRequest) params[0];
				_result=_defalult_httpInstance.mch_judge_vercode(ver_request);
				break;
			case Cons.DFD_TYPE_REGISTER:
				MchRegisterHttpRequest reg_request = (MchRegisterHttpRequest) params[0];
				_result = _defalult_httpInstance.mch_reg(reg_request);
				break;
			case Cons.DFD_TYPE_CREATMEETING:
				MchCreatingMeetingHttpRequest creatingMeetingRequest = (MchCreatingMeetingHttpRequest) params[0];
				_result = _defalult_httpInstance.mch_creatingMeeting(creatingMeetingRequest);
				break;
			case Cons.DFD_TYPE_HISTORY:
				GetMeetingsRequest meetingsRequest = (GetMeetingsRequest) params[0];
				_result = _defalult_httpInstance.mch_getHistory(meetingsRequest);
				break;
			case Cons.DFD_TYPE_HISTORY_DETAIL:
				GetMeetingDetailRequest detailRequest = (GetMeetingDetailRequest) params[0];
				_result = _defalult_httpInstance.mch_getHistoryDetail(detailRequest);
				break;
			case Cons.DFD_TYPE_HISTORY_DELETE:
				// Deleting reuses the detail request class; only the call made differs.
				GetMeetingDetailRequest delRequest = (GetMeetingDetailRequest) params[0];
				_result = _defalult_httpInstance.mch_delHistoryDetail(delRequest);
				break;
			case Cons.TYPE_GIVE_OTHER_TIME:
				GiveOtherTimeHttpRequest giveRequest = (GiveOtherTimeHttpRequest) params[0];
				_result = _defalult_httpInstance.giveOtherTime(giveRequest);
				break;
			}
			// Reached after any matched branch or after none. True here means no exception was
			// thrown, not that the server accepted the request; that outcome is left in the result
			// string.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void cancel() {

	}

	@Override
	public Object getResult() {
		return _result;
	}

}
