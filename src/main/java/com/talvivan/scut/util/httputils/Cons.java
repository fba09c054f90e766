/*
 * Collects the endpoint strings and the numeric request codes used by the HTTP layer. The
 * backcall_client and mch_client addresses are built from SERVER. The .flow endpoints are built
 * from the fixed URI base plus a name plus type. The int codes are the keys
 * HttpTaskHelperImpl.doTask switches on to choose which request class params[0] must be and which
 * call to make. Every field except doDelete is fixed once the class has loaded.
 */
package com.talvivan.scut.util.httputils;

public class Cons {
	/** The back-call server: system property talvivan.server (e.g. http://127.0.0.1:8080), read when Cons loads; default the code's own address. */
	public static final String SERVER = System.getProperty("talvivan.server", "http://203.0.113.10");
	/**
	 * Ends in a slash, so names append directly: mch_reg becomes URI + "mch_reg.flow". It does not
	 * follow SERVER.
	 */
	public static final String URI = "http://203.0.113.20:8088/multi_call/admin/";
	public static final String type = ".flow";
	public static final String dft_type = ".do?";
	/**
	 * SERVER-based strings are built during class initialisation, so they are not compile-time
	 * constants and could not serve as switch case labels, unlike the int codes below.
	 */
	public static final String mch_vercode = SERVER + "/backcall_client/account.do?method=getverifycode";
	public static final String mch_register  = SERVER + "/backcall_client/account.do?method=doAdd";
	public static final String DFD_LOGIN = SERVER + "/backcall_client/account.do?method=login";
	public static final String mch_reg = URI + "mch_reg" + type;
	public static final String mch_share = URI + "mch_share" + type;
	public static final String mch_callback = URI + "mch_callback" + type;
	public static final String mch_sharebillauth = URI + "mch_sharebillauth" + type;
	public static final String mch_checkmoney = URI + "mch_checkmoney" + type;
	public static final String mch_fillmoney = URI + "mch_fillmoney" + type;
	public static final String mch_checkfillmoney = URI + "mch_checkfillmoney" + type;
	public static final String mch_createmeet = URI + "mch_createmeet" + type;
	public static final String mch_cancelmeet = URI + "mch_cancelmeet" + type;
	public static final String mch_checkmeet_online = URI + "mch_checkmeet_online" + type;
	public static final String mch_checkmeetall_online = URI + "mch_checkmeetall_online" + type;
	public static final String mch_checkmeetall_his = URI + "mch_checkmeetall_his" + type;
	public static final String mch_checkmeeting_his = URI + "mch_checkmeeting_his" + type;
	public static final String mch_msg = URI + "mch_msg" + type;
	public static final String URI_VERSION = SERVER + "/backcall_client/version.xml";
	public static final String URL_LOGOUT = SERVER + "/backcall_client/account.do?method=logout";
	public static final String DFD_APP_HELP_URL = SERVER + "/backcall_client/help/001list.html";
	public static final String DFD_SHARE_CONTENT = "我正在使用电话神器'多方通话'，真正的不耗流量不花钱，邀您一起来体验。http://downloads.example/client.apk";
	public static final String URI_CREATMEETING = SERVER + "/backcall_client/meeting.do?method=doCreateMeeting";
	public static final String URI_GETHISTORY = SERVER + "/backcall_client/meeting.do?method=listMeeting";
	public static final String URI_HISTORY_DETAIL = SERVER + "/backcall_client/meeting.do?method=meetDetail";
	public static final String URI_HISTORY_DELETE = SERVER + "/backcall_client/meeting.do?method=doDeleteMeeting";
	public static final String RESET_PWD=SERVER + "/backcall_client/account.do?method=findPassword";
	public static final String MODIFY_PWD = SERVER + "/backcall_client/account.do?method=resetPwd";
	public static final String PERSON_AVAILABLE_TIME = SERVER + "/backcall_client/account.do?method=myInfo";;
	public static final String MODIFY_PERSON_INFO=SERVER + "/backcall_client/account.do?method=doModify";
	public static final String KEY="YOUR_KEY_HERE";
	public static final String UPLOAD_HEAD_PHOTO=SERVER + "/backcall_client/upload.do";
	//建议消息提交
	public static final String SUGGEST_MSG = SERVER + "/backcall_client/submit.do";
	//判断验证码是否正确
	public static final String JUDGE_VERCODE = SERVER + "/backcall_client/account.do?method=checkVerifycode";
	/**
	 * Requests method=getRegistedList; its code DFD_TYPE_GET_BACK_PHOTO has no branch in
	 * HttpTaskHelperImpl.doTask.
	 */
	public static final String GET_BACK_PHOTO = SERVER + "/backcall_client/account.do?method=getRegistedList";
	/**
	 * Shared prefix ending in a slash, so DFD_PAY_URL becomes SERVER +
	 * "/backcall_client/account/pay.jsp?", and only a query string can follow the trailing ?.
	 */
	public static final String DFD_URI = SERVER + "/backcall_client/";
	public static final String DFD_PAY_URL = DFD_URI + "account/pay.jsp?";
	public static final String DFD_APP_LOGO_URL = DFD_URI + "applogo.png";
	public static final String DFD_SHARE_WX_URL = DFD_URI + "share/wx.jsp";
	// 旧版 mch_client 接口
	public static final String MCH_CREATE_MEET = SERVER + "/mch_client/mch_createMeet.do";
	public static final String MCH_QUERY_MEET = SERVER + "/mch_client/mch_queryMeet.do";
	public static final String MCH_QUERY_MEET_DETAIL = SERVER + "/mch_client/mch_queryMeetDetail.do";
	public static final String mch_servicelist = URI + "mch_servicelist" + type;
	public static final String mch_setservice = URI + "mch_setservice" + type;
	public static final String mch_system = URI + "mch_system" + type;
	public static final String DATAHASBEENDELETE="DATA_HAS_BEEN_DELETE";
	/**
	 * None of codes 1 to 17 has a case in HttpTaskHelperImpl.doTask. A helper set to one of them
	 * makes no request but still reports success, carrying whatever result it already held.
	 */
	public static final int TYPE_REGIST = 1;
	public static final int TYPE_SHARE = 2;
	public static final int TYPE_SHARE_BILL_AUTH = 3;
	public static final int TYPE_CHECK_BALANCE = 4;
	public static final int TYPE_RECHARGE = 5;
	public static final int TYPE_CHECK_RECHARGE_RESULT = 6;
	public static final int TYPE_QUERY_SERVER = 7;
	public static final int TYPE_SET_SERVER = 8;
	public static final int TYPE_QUERY_ONLINE_MEETING = 9;
	public static final int TYPE_QUERY_MEETING_DETAIL = 10;
	public static final int TYPE_CANCEL_MEETING = 11;
	public static final int TYPE_QUERY_MEETING_HIS = 12;
	public static final int TYPE_CREATE_MEETING = 13;
	public static final int TYPE_SEND_MESSAGE = 14;
	public static final int TYPE_QUERY_SYS_PARAM = 15;
	public static final int TYPE_CALL_BACK = 16;
	public static final int TYPE_QUERY_HISMEETING_DETAIL = 17;
	
	/**
	 * These codes, together with 93 to 100 and 109 below, are the ones doTask switches on. They
	 * must stay distinct literal static final ints. Two equal values would be a duplicate case
	 * label, and a non-constant value cannot be a case label; either would stop HttpTaskHelperImpl
	 * compiling.
	 */
	public static final int DFD_TYPE_VERCODE = 101;
	public static final int DFD_TYPE_REGISTER = 102;
	public static final int DFD_TYPE_CREATMEETING = 103;
	public static final int DFD_TYPE_HISTORY = 104;
	public static final int DFD_TYPE_HISTORY_DETAIL = 105;
	public static final int DFD_TYPE_HISTORY_DELETE = 106;
	public static final int DFD_TYPE_VERCODE_MODYFY = 107;
	public static final int DFD_TYPE_GET_BACK_PHOTO = 108;
	
	public static final int TYPE_MODIFY_PERSON_INFO = 93;
	public static final int TYPE_UPLOAD_HEAD_PHOTO = 94;
	public static final int TYPE_SUGGEST_MSG = 95;
	public static final int TYPE_RESET_PWD = 96;
	public static final int TYPE_JUDGE_VERCODE = 97;
	public static final int TYPE_MODIFY_PWD = 98;
	public static final int TYPE_PERSON_AVAILABLE_TIME = 99;
	public static final int TYPE_DFD_LOGIN = 100;
	/**
	 * 109 follows DFD_TYPE_GET_BACK_PHOTO (108), so it collides with no other code.
	 */
	public static final int TYPE_GIVE_OTHER_TIME = 109;
	public static final String DFD_GIVE_OTHER_TIME = SERVER + "/backcall_client/account.do?method=doGive"; 
	
	public static final String SP_KEY_CHAT_TEXT_SIZE = "chat_text_size";
	/**
	 * The only mutable field: a process-wide flag any class can read or change, so its value is
	 * whatever was last written.
	 */
	public static boolean doDelete = false;
}
