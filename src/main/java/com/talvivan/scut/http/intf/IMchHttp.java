/*
 * Declares the merchant-side calls. Each call takes an MchAndroidHttpRequest carrying the account,
 * the timestamp and the lazily computed authstring, along with plain String arguments, and returns
 * the reply as a String. Implementations take the shared credentials from that request object and
 * the call-specific values from the other arguments.
 */
package com.talvivan.scut.http.intf;

import com.talvivan.scut.http.model.MchAndroidHttpRequest;
import com.talvivan.scut.http.model.Meet;

public interface IMchHttp {
  public String mch_system(MchAndroidHttpRequest request,
      String ostype,
      String version,
      String type,
      String tver,
      String androidver);

  public String mch_reg(MchAndroidHttpRequest request,
      String account,
      String password,
      String contName,
      String contMobile,
      String contEmail,
      String vercode);

  public String mch_vercode(MchAndroidHttpRequest request, String account);

  public String mch_checkfillmoney(MchAndroidHttpRequest request);

  /**
   * money and paypass are Strings like every other argument here, so this interface fixes no
   * numeric format or range for them.
   */
  public String mch_fillmoney(MchAndroidHttpRequest request, String paytype, String payaccount, String money,
      String paypass);

  public String mch_checkmoney(MchAndroidHttpRequest request, String forsale);

  /**
   * This is the only call with a structured argument: the Meet bundles the meeting settings
   * instead of passing separate Strings.
   */
  public String mch_createmeet(MchAndroidHttpRequest request, Meet meet);

  public String mch_checkmeeting_his(MchAndroidHttpRequest request, String pageCount, String opt, String date);

  public String mch_checkmeet_online(MchAndroidHttpRequest request, String meetid, String pageCount,
      String meetingstatus);

  public String mch_checkmeetall_online(MchAndroidHttpRequest request, String keepCount);

  public String mch_cancelmeet(MchAndroidHttpRequest request, String meetid);

  public String mch_share(MchAndroidHttpRequest request, String phonelist);

  public String mch_sharebillauth(MchAndroidHttpRequest request, String sharephone);

  public String mch_servicelist(MchAndroidHttpRequest request);

  public String mch_setservice(MchAndroidHttpRequest request, String serviceid);

  public String mch_msg(MchAndroidHttpRequest request, String content, String phonelist);
}
