/*
 * Declares a second set of calls in which every operation takes one request object holding all of
 * its inputs and returns the reply as a String. Several of these request types extend
 * MchAndroidHttpRequest, so they carry account, timestamp and authstring alongside their own
 * fields. Only save_upload_photo declares a checked exception.
 */
package com.talvivan.scut.http.intf;

import com.talvivan.newappcode.history.pojo.GetMeetingDetailRequest;
import com.talvivan.newappcode.history.pojo.GetMeetingsRequest;
import com.talvivan.scut.http.model.GiveOtherTimeHttpRequest;
import com.talvivan.scut.http.model.HeadPhotoHttpRequest;
import com.talvivan.scut.http.model.LoginHttpRequest;
import com.talvivan.scut.http.model.MchCreatingMeetingHttpRequest;
import com.talvivan.scut.http.model.MchRegisterHttpRequest;
import com.talvivan.scut.http.model.MchVerCodeHttpRequest;
import com.talvivan.scut.http.model.ModifyPwdHttpRequest;
import com.talvivan.scut.http.model.PersonAvailableHttpRequest;
import com.talvivan.scut.http.model.ResetPwdHttpRequest;
import com.talvivan.scut.http.model.SuggestHttpRequest;
import com.talvivan.scut.http.model.UploadPersonInfoRequest;

public interface IMchHttpDefault {
  public String mch_login(LoginHttpRequest request);

  /**
   * MchVerCodeHttpRequest adds no fields, so this call gets only the inherited account, timestamp
   * and authstring.
   */
  public String mch_vercode(MchVerCodeHttpRequest request);

  public String save_upload_photo(HeadPhotoHttpRequest request) throws Exception;

  public String mch_suggest_mgs(SuggestHttpRequest request);

  public String mch_reg(MchRegisterHttpRequest request);

  /**
   * Takes the same request type as mch_reg, so one filled-in registration object can be passed to
   * both calls.
   */
  public String mch_judge_vercode(MchRegisterHttpRequest request);

  public String mch_modify_pwd(ModifyPwdHttpRequest request);

  public String uploadPersonInfo(UploadPersonInfoRequest request);

  public String mch_reset_pwd(ResetPwdHttpRequest resetPwdRequest);

  public String mch_getHistory(GetMeetingsRequest request);

  public String mch_getHistoryDetail(GetMeetingDetailRequest request);

  public String mch_getPerson_Available(PersonAvailableHttpRequest request);

  public String mch_creatingMeeting(MchCreatingMeetingHttpRequest request);

  public String giveOtherTime(GiveOtherTimeHttpRequest request);

  /**
   * Takes the same GetMeetingDetailRequest type as mch_getHistoryDetail, so a request built to
   * view a detail can also be passed here.
   */
  public String mch_delHistoryDetail(GetMeetingDetailRequest getMeetingsRequest);
}
