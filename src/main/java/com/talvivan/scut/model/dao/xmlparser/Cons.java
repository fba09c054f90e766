package com.talvivan.scut.model.dao.xmlparser;

/**
 * 
 * Xml解析时一些元素标签的宏定义
 * 
 */
public class Cons {
	// 根标签，一般是"data"
	public static final String Tag_Root = "data";
	
	// 返回值状态标签
	public static final String Attr_State = "state";
	
	// 状态标签的取值
	public static final String Val_State_Falsed = "F";
	/**
	 * parseState compares the state with equals, so only an exact "Y" or "F" counts. The
	 * parseModel methods compare with "Y" ignoring case.
	 */
	public static final String Val_State_Succeed = "Y";
	
	// 错误信息常用属性
	public static final String Attr_Err_Code = "errorcode";
	/**
	 * Read only when the state is "F". The error code, message and timestamp share one response
	 * level with state.
	 */
	public static final String Attr_Err_Msg = "msg";
	
	//刷新会议时间间隔
	public static final String Attr_Err_RefreshTime = "refreshtime";
	
	// 服务器时间戳属性
	public static final String Attr_Err_TimeStamp = "timestamp";
	
	/************************分割线********************/
	/** 会议信息 */
	//会议列表
	public static final String Attr_MeetingsList = "meetings";
	
	//某个具体的会议项
	public static final String Attr_Meeting = "meeting";
	//会议状态 meetstate
	public static final String Attr_MeetingState = "meetstate";
	//会议ID meetingid
	public static final String Attr_MeetingId = "meetingid";
	//会议密码 userpwd
	public static final String Attr_MeetingUsePwd = "userpwd";
	//会议访客密码 visitpwd
	public static final String Attr_MeetingVisitpwd = "visitpwd";
	//会议主题 meettitle
	public static final String Attr_MeetingTitle = "meettitle";
	//会议开始时间
	public static final String Attr_MeetingBeginTime = "begintime";
	//会议持续时间 meetduration
	public static final String Attr_MeetingDuration = "meetduration";
	//会议创建者账号 createaccount
	public static final String Attr_MeetingCreateAccount = "createaccount";
	//支付者账户信息
	public static final String Attr_MeetingPayAccount = "payaccount";
	//会议接入号 meetshownum
	public static final String Attr_MeetingShowNum = "meetshownum";
	//访客接入号 visitaccessnum
	public static final String Attr_MeetingVisitAccessnum = "visitaccessnum";
	//手机号是否已注册
	public static final String Attr_MeetingUserRegisterFlag = "registerflag";
	//即刻会议标志 instantflag
	public static final String Attr_MeetingInstantflag = "instantflag";
	
	/**
	 * The "Attr_" names are element names matched with getElementsByTagName, not XML attributes.
	 * That search returns every descendant with the name, so a name placed under <user> is also
	 * found from an enclosing <meeting>.
	 */
	public static final String Attr_MeetingUser = "user"; //subNode of <meeting> + <user>
	//与会者数量
	public static final String Attr_MeetingUserCount = "usercount"; //subNode of <user> + <usercount>
	//该用户的会议当前态
	public static final String Attr_MeetingUserInmeetstate = "inmeetstate"; //subNode of <user> + <inmeetstate>
	//该用户当前模式
	public static final String Attr_MeetingUserMode = "usermode"; //subNode of <user> + <usermode>
	//手机号
	public static final String Attr_MeetingUserPhoneNumber = "phonenumber"; 
	//用户类型
	public static final String Attr_MeetingUserType = "usertype"; //subNode of <user> + <usertype>
	//加入状态
	public static final String Attr_MeetingUserJointstate = "joinstate"; //subNode of <user> + <joinstate>
	//通知状态
	public static final String Attr_MeetingUserNoticeState = "noticestate"; //subNode of <user> + <noticestate>
	public static final String Attr_MeetingUserName = "username"; //subNode of <user> + <username>
	public static final String Attr_MeetingUserAccessNumber = "accessnumber"; //subNode of <user> + <accessnumber>
	
	
	/*服务信息*/
	public static final String Attr_Service = "service";
	/**
	 * Service and fill-record names are used as element names in the same way as the meeting names
	 * above.
	 */
	public static final String Attr_AllService = "allservice";
	public static final String Attr_ServiceId = "serviceid";
	public static final String Attr_NowServiceId = "nowserviceid";
	public static final String Attr_ServiceName = "servicename";
	public static final String Attr_ServerTime = "servertime";
	
	//充值记录信息
	public static final String Attr_FillQuerys = "fillquerys";
	public static final String Attr_FillQuery = "fillquery";
	public static final String Attr_FillMoney = "fillmoney";
	public static final String Attr_FillCardNo = "fillcardno";
	public static final String Attr_FillStatus = "fillstatus";
	public static final String Attr_FillTime = "filltime";
	public static final String Attr_FillType = "filltype";
	
	//与会者列表
	public static final String Attr_MeetingUsersList = "users"; //subNode of <user>
	/**
	 * This has the same value as Attr_MeetingVisitpwd. A descendant search from a meeting cannot
	 * tell the meeting password from a user's by name alone.
	 */
	public static final String Attr_MeetingUserVisitPwd = "visitpwd"; //subNode of <user>
	/**
	 * The meeting count is carried as an element of <meetings>, beside the individual <meeting>
	 * elements.
	 */
	public static final String Attr_MeetingCount = "meetingcount"; //subNode of <meetings>
	/************************分割线********************/
	
}
