/*
 * Supplies meeting-history groups and their participants from three sources: the local database
 * through ChattingHistoryDao, a remote service queried with signed form POSTs, and generated
 * sample data. queryMeet fetches one page of meetings without participants, and queryMeetDetail
 * fetches the participants of one meeting id. getGroupList_FromWeb and rewriteLocalDB chain these
 * two calls and fill in missing participant names from the device contacts through
 * getPhoneContacts. rewriteLocalDB replaces the local tables with the first page of remote
 * results, so later local reads show the last successful sync. No state is kept between calls;
 * each method builds its own DAO, HTTP client and parser.
 */
package com.talvivan.scut.ui.history;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;

import com.talvivan.scut.model.dao.ChattingHistoryDao;
import com.talvivan.scut.model.dao.xmlparser.MchQueryMeetingXmlParser;
import com.talvivan.scut.util.Tool;
import com.talvivan.scut.util.httputils.Cons;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class ChattingHistoryDataSource {

	public ChattingHistoryDataSource() {

	}

	public List<Group> getGroupList_FromLocalDB() {
		List<Group> groupList;
		ChattingHistoryDao chattingHistoryDao = new ChattingHistoryDao();
		groupList = chattingHistoryDao.getGroupList();
		return groupList;
	}

	/**
	 * Reads one page of local groups for chairPhone; a null from the DAO is passed through
	 * unchanged, and the size is logged only when the list exists.
	 */
	public List<Group> getGroupList_FromLocalDB(int pageindex, int pagesize,String chairPhone) {
		List<Group> groupList;
		ChattingHistoryDao chattingHistoryDao = new ChattingHistoryDao();
		groupList = chattingHistoryDao.getGroupList(pageindex,pagesize,chairPhone);
		System.out.println("ChattingHistoryDataSource   getGroupList_FromLocalDB(int pageindex,int pagesize)   groupList        ="+groupList);
		if(groupList!=null){
			System.out.println("ChattingHistoryDataSource   getGroupList_FromLocalDB()   groupList.size() ="+groupList.size());	
		}
		return groupList;
	}

	/**
	 * Returns one fixed group holding one fixed participant without any network or contacts
	 * access; context, chairPhone and the paging arguments are ignored.
	 */
	public List<Group> getGroupList_FromWeb_Test(Context context, String chairPhone,
			int pageindex, int pagesize) {

		List<Group> groupList = new ArrayList<Group>();
		List<Child> childList = new ArrayList<Child>();
		Group group = new Group();
		Child child = new Child();
		child.setChildName("测试数据");
		child.setChildPhoneNumber("12345678911");
		child.setChildJoinTime("11:12");
		child.setChildQuitTime("11:14");
		childList.add(child);
		
		// The group id is the clock in milliseconds modulo 100000, e.g. 123456789 % 100000 =
		// 56789, so the id repeats every 100 seconds.
		int time = (int)(System.currentTimeMillis()%100000);
		Integer timeInteger = new Integer(time);
		group.setGroupId(timeInteger.toString());
		group.setGroupName("测试数据");
		group.setGroupPeoNumber(childList.size());
		group.setGroupTime("11:11:11");
		group.setChildList(childList);
		groupList.add(group);
		System.out.println("ChattingHistoryDataSource    getGroupList_FromWeb_Test    groupList ="+groupList);
		return groupList;
	}

	/**
	 * Returns null when the meeting page query fails; otherwise it returns one group per meeting
	 * with its participant list and count filled in, which costs one more sequential request per
	 * meeting.
	 */
	public List<Group> getGroupList_FromWeb(Context context, String chairPhone,
			int pageindex, int pagesize) {
		List<Group> groupList = new ArrayList<Group>();
		List<Group> groupList_noChildList = queryMeet(chairPhone, pageindex,
				pagesize);
		if (groupList_noChildList != null) {
			Group group = new Group();
			Child child = new Child();
			List<Child> childList = new ArrayList<Child>();
			for (int i = 0; i < groupList_noChildList.size(); i++) {
				group = groupList_noChildList.get(i);
				// On a network failure queryMeetDetail yields an empty list, so the group is still
				// kept, with zero participants.
				childList = queryMeetDetail(group.getGroupId());
				for (int j = 0; j < childList.size(); j++) {
					child = childList.get(j);
					// Only nameless participants are resolved: a contacts match supplies the name
					// with the address-book origin label, otherwise the phone number itself
					// becomes the name and the other origin label is used.
					if (child.getChildName() == null) {
						String childNameMatchedContacts = getPhoneContacts(
								context, child.getChildPhoneNumber());
						if (childNameMatchedContacts != null) {
							child.setChildName(childNameMatchedContacts);
							child.setChildOrigin("来自手机通讯录");
						} else {
							child.setChildName(child.getChildPhoneNumber());
							child.setChildOrigin("临时添加");
						}
						childList.set(j, child);
					}
				}
				group.setGroupPeoNumber(childList.size());
				group.setChildList(childList);
				groupList.add(group);
			}
			return groupList;
		} else {
			return null;
		}
	}

	/**
	 * Posts chairPhone, the timestamp, the page index and size, and an authstring that is the MD5
	 * of the timestamp followed by a fixed suffix; the XML reply is parsed into groups without
	 * children. Any IOException leaves the result null, which callers treat as failure.
	 */
	public List<Group> queryMeet(String chairphone, int pageindex, int pagesize) {

		HttpPost     url              = new HttpPost(Cons.MCH_QUERY_MEET);
		HttpResponse response         = null;
		String       xmlSrc           = "";
		List<Group>  groupList_noChild = null;
		MchQueryMeetingXmlParser      parser       = new MchQueryMeetingXmlParser();
		
		List<NameValuePair> nameValuePairs     = new ArrayList<NameValuePair>(5);
		// The same timestamp string must go into both the timestamp field and the hash, so it is
		// computed once and reused.
		String              timestamp          = Tool.getTimestamp().toString();
		
		nameValuePairs.add(new BasicNameValuePair("chairPhone",chairphone));
		nameValuePairs.add(new BasicNameValuePair("timestamp",timestamp));
		nameValuePairs.add(new BasicNameValuePair("pageindex",(new Integer(pageindex)).toString()));
		nameValuePairs.add(new BasicNameValuePair("pagesize",(new Integer(pagesize)).toString()));
		nameValuePairs.add(new BasicNameValuePair("authstring",Tool.getMD5Str(timestamp+"AUTH_SALT_PLACEHOLDER")));
		
		System.out.println("ChattingHistoryDataSource    queryMeet    chairPhone ="+chairphone);
		try {
			url.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			response = new DefaultHttpClient().execute(url);
			xmlSrc = EntityUtils.toString(response.getEntity());
			System.out.println("ChattingHistoryDataSource   queryMeet   xmlSrc     *****************************= "+xmlSrc);
			groupList_noChild = parser.parseGroup(xmlSrc,chairphone);		
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return groupList_noChild;
	}

	/**
	 * Works like queryMeet for a single meeting, but the hash covers meetingID, then the
	 * timestamp, then the suffix. The list starts empty, so on an IOException callers get an empty
	 * list rather than null.
	 */
	public List<Child> queryMeetDetail(String meetingID) {
		
		HttpPost     url              = new HttpPost(Cons.MCH_QUERY_MEET_DETAIL);
		HttpResponse response         = null;
		String       xmlSrc           = "";
		List<Child>  childList        = new ArrayList<Child>();
		MchQueryMeetingXmlParser      parser       = new MchQueryMeetingXmlParser();
		
		List<NameValuePair> nameValuePairs     = new ArrayList<NameValuePair>(3);
		String              timestamp          = Tool.getTimestamp().toString();
		
		nameValuePairs.add(new BasicNameValuePair("meetingID",meetingID));
		nameValuePairs.add(new BasicNameValuePair("timestamp",timestamp));
		nameValuePairs.add(new BasicNameValuePair("authstring",Tool.getMD5Str(meetingID+timestamp+"AUTH_SALT_PLACEHOLDER")));
		
		try {
			url.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			response = new DefaultHttpClient().execute(url);
			xmlSrc = EntityUtils.toString(response.getEntity());
			System.out.println("ChattingHistoryDataSource   queryMeetDetail   xmlSrc     ================================="+"   "+xmlSrc);
			childList = parser.parseChild(xmlSrc);		
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return childList;
	}

	/**
	 * Builds groupNumber groups of childNumber placeholder children each; child ids and names come
	 * from the loop index, and group id, name and time come from the clock.
	 */
	public List<Group> getGroupList_FromCode(int groupNumber, int childNumber) {

		List<Group> groupList = new ArrayList<Group>();
		for (int i = 0; i < groupNumber; i++) {
			Group groupItem = new Group();
		    List<Child> childList = new ArrayList<Child>();
			for(int j=0;j<childNumber;j++){
				Child child = new Child();
				child.setChildId("childId"+j);
				child.setChildName("childName"+j);
				child.setChildJoinTime("11:22");
				child.setChildQuitTime("11:23");
				childList.add(child);
		    }
			// Groups built within the same millisecond receive the same id.
			groupItem.setGroupId(getCurrentTimeMillis());
			groupItem.setGroupName(getDate());
			groupItem.setGroupPeoNumber(childNumber);
			groupItem.setGroupTime(getTime());
			groupItem.setChildList(childList);
			groupList.add(groupItem);
		}
		return groupList;
	}
	
	/**
	 * Replaces the local tables with at most the first six meetings from the server. The tables
	 * are cleared only when the query returned at least one meeting, so a failed query (null) or
	 * an empty page leaves the existing rows untouched.
	 */
	public void rewriteLocalDB(Context context,String chairPhone) {
		System.out.println("ChattingHistoryDataSource    chairPhone ="+chairPhone);
		ChattingHistoryDao chattingHistoryDao = new ChattingHistoryDao();
		Group group = new Group();
		Child child = new Child();
		List<Group> groupList_queryMeet;
		int pageindex = 1;
		int pagesize =  6;
		groupList_queryMeet = queryMeet(chairPhone,pageindex,pagesize);
		if(groupList_queryMeet!=null&&groupList_queryMeet.size()>0){
			chattingHistoryDao.clear(group);
			chattingHistoryDao.clear(child);
		}
		if(groupList_queryMeet==null){
			return;
		}
		List<Child> childList = new ArrayList<Child>();
		for(int i=0;i<groupList_queryMeet.size();i++){
			group = groupList_queryMeet.get(i);
			// Each group is stored before its participants are fetched, so a failed detail request
			// still leaves the group stored with no children.
			chattingHistoryDao.create(group);
			childList = queryMeetDetail(group.getGroupId());
			for(int j=0;j<childList.size();j++){
				child = childList.get(j);
				// Applies the same naming rule as getGroupList_FromWeb, but every child is
				// written, whether or not it already had a name.
				if(child.getChildName()==null){
					String childNameMatchedContacts = getPhoneContacts(context, child.getChildPhoneNumber());
					if(childNameMatchedContacts!=null){			
						child.setChildName(childNameMatchedContacts);
						child.setChildOrigin("来自手机通讯录");
					}else{
						child.setChildName(child.getChildPhoneNumber());
						child.setChildOrigin("临时添加");
					}
				}
				chattingHistoryDao.create(child);
		    }
		}
		
	}

	/**
	 * Hands the whole list to the DAO's createOrUpdate in a single call.
	 */
	public void updateLocalDB(List<Group> groupList) {
		
		Group group = new Group();
		Child child = new Child();
		ChattingHistoryDao chattingHistoryDao = new ChattingHistoryDao();
		
		chattingHistoryDao.createOrUpdate(groupList);
	}

	/**
	 * Scans every phone entry in the device contacts, which needs the contacts read permission. It
	 * returns the display name followed directly by the searched number, e.g. "Li" and
	 * "13800000000" give "Li13800000000", and returns null when nothing matches or the query
	 * yields no cursor.
	 */
	public String getPhoneContacts(Context context, String phoneNumber) {
		String result = null;
		// 联系人提供者的uri
		Uri contactUri = Phone.CONTENT_URI;
		// 查询的字段
		String[] projection = { Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID, Phone.CONTACT_ID };

		// 通过ContentResolver来进行查询联系人的信息
		ContentResolver resolver = context.getContentResolver();
		
		Cursor phoneCursor = resolver.query(contactUri, projection, null,
				null, null);

		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {

				// 得到手机号码
				String phoneNumberGet = phoneCursor.getString(1);
				// 得到联系人姓名
				String contactName    = phoneCursor.getString(0);
				// 去掉号码中可能的"-"和空格
				String phoneNumberChanged = phoneNumberGet.replaceAll("[- ]", "");
				// Only the stored number is normalized; phoneNumber is compared as given. For
				// example, a stored "138-0000 0000" matches "13800000000", and the first match
				// wins.
				if (phoneNumber.equals(phoneNumberChanged)) {
					result = contactName + phoneNumber;
					break;
				}
				
			}
			// Reached both after the break and after the cursor runs out, so the cursor is closed
			// on either path.
			phoneCursor.close();
			
		}
		return result;
		
	}

	public String getDateTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		String stringTime = sdf.format(date);// 当期把日期格式为"yyyy-MM-dd HH:mm:ss"
		return stringTime;
	}

	/**
	 * Decimal string of the epoch milliseconds; getGroupList_FromCode uses it as a group id.
	 */
	public String getCurrentTimeMillis() {
		long currentTimeMillisValue = System.currentTimeMillis();
		Long currentTimeMillisLong = new Long(currentTimeMillisValue);
		String currentTimeMillisValueString = currentTimeMillisLong.toString();
		return currentTimeMillisValueString;
	}

	/**
	 * getDate and getTime each read the clock on their own, so a pair of calls made across
	 * midnight can show different days.
	 */
	public String getDate() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式
		Date date = new Date();
		String curdate = df.format(date).toString();
		return curdate;
	}

	public String getTime() {
		SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");// 设置时间格式
		Date date = new Date();
		String time = df.format(date).toString();
		return time;
	}
}
