/*
 * Covers two kinds of account work: storing MchAccount rows through an ORMLite DAO, and turning
 * server XML responses into strings or maps with one parser per response kind. The constructor
 * takes the shared DatabaseHelper from OpenHelperManager and gets its account DAO from it, and
 * release hands the helper back. Each handleXML method builds its parser on first use and keeps
 * it, and the setters let callers supply a parser instead. The CRUD methods catch every exception
 * and report failure as null, -1 or an empty list.
 */
package com.talvivan.scut.model.dao;

import android.content.Context;
import android.util.Log;

import com.talvivan.scut.model.dao.xmlparser.GetBackPhotoXmlParser;
import com.talvivan.scut.model.dao.xmlparser.HeadPhotoXmlParser;
import com.talvivan.scut.model.dao.xmlparser.LoginXmlParser;
import com.talvivan.scut.model.dao.xmlparser.MchCreatingMeetingXmlParser;
import com.talvivan.scut.model.dao.xmlparser.MchQueryMeetingsXmlParser;
import com.talvivan.scut.model.dao.xmlparser.MchRegistXmlParser;
import com.talvivan.scut.model.dao.xmlparser.MchVercodeXmlParser;
import com.talvivan.scut.model.dao.xmlparser.ModifyPwdXmlParser;
import com.talvivan.scut.model.dao.xmlparser.PersonalInfoXmlParser;
import com.talvivan.scut.model.pojo.MchAccount;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本类为Account的初级业务方法，其中的MchAccountDaoHelper为 com.j256.ormlite.dao.Dao
 * <MchAccount, String>
 * 
 * 
 */
public class MchAccountDao {

	/**
	 * Stays null if the constructor failed. Every CRUD call then throws inside its own try and
	 * returns its failure value.
	 */
	private Dao<MchAccount, String> MchAccountDaoHelper = null;

	private DatabaseHelper databaseHelper = null;

	/**
	 * The parser fields stay null until their handleXML method first runs or a setter fills them.
	 */
	private MchRegistXmlParser mchRegistXmlParser = null;

	private LoginXmlParser loginXmlParser = null;

	private PersonalInfoXmlParser perXmlParser = null;

	private ModifyPwdXmlParser modifyXmlParser = null;
	
	private MchVercodeXmlParser mchVercodeXmlParser = null;

	private MchCreatingMeetingXmlParser mchCreatingMeetingXmlParser = null;
	
	private MchQueryMeetingsXmlParser mchQueryMeetingsXmlParser = null;
	private HeadPhotoXmlParser headPhotoXmlParser =null;
	private GetBackPhotoXmlParser getBackPhotoXmlParser =null;

	
	public MchQueryMeetingsXmlParser getMchQueryMeetingsXmlParser(){
		return mchQueryMeetingsXmlParser;
	}
	public void setMchQueryMeetingsXmlParser(
			MchQueryMeetingsXmlParser mchQueryMeetingsXmlParser){
		this.mchQueryMeetingsXmlParser = mchQueryMeetingsXmlParser;
	}
	
	public MchCreatingMeetingXmlParser getMchCreatingMeetingXmlParser() {
		return mchCreatingMeetingXmlParser;
	}

	public void setMchCreatingMeetingXmlParser(
			MchCreatingMeetingXmlParser mchCreatingMeetingXmlParser) {
		this.mchCreatingMeetingXmlParser = mchCreatingMeetingXmlParser;
	}

	public MchVercodeXmlParser getMchVercodeXmlParser() {
		return mchVercodeXmlParser;
	}

	public void setMchVercodeXmlParser(MchVercodeXmlParser mchVercodeXmlParser) {
		this.mchVercodeXmlParser = mchVercodeXmlParser;
	}

	public LoginXmlParser getLoginXmlParser() {
		return loginXmlParser;
	}

	public void setLoginXmlParser(LoginXmlParser loginXmlParser) {
		this.loginXmlParser = loginXmlParser;
	}

	public PersonalInfoXmlParser getPerXmlParser() {
		return perXmlParser;
	}

	public void setPerXmlParser(PersonalInfoXmlParser perXmlParser) {
		this.perXmlParser = perXmlParser;
	}

	public ModifyPwdXmlParser getModifyXmlParser() {
		return modifyXmlParser;
	}

	public void setModifyXmlParser(ModifyPwdXmlParser modifyXmlParser) {
		this.modifyXmlParser = modifyXmlParser;
	}

	public HeadPhotoXmlParser getHeadPhotoXmlParser() {
		return headPhotoXmlParser;
	}

	public void setHeadPhotoXmlParser(HeadPhotoXmlParser headPhotoXmlParser) {
		this.headPhotoXmlParser = headPhotoXmlParser;
	}

	
	public GetBackPhotoXmlParser getGetBackPhotoXmlParser() {
		return getBackPhotoXmlParser;
	}

	public void setGetBackPhotoXmlParser(GetBackPhotoXmlParser getBackPhotoXmlParser) {
		this.getBackPhotoXmlParser = getBackPhotoXmlParser;
	}

	
	/**
	 * The null check always passes on a new instance. Getting the helper registers one use with
	 * OpenHelperManager, and release gives that use back. If the lookup fails, the account DAO
	 * stays null and the error is only printed.
	 */
	public MchAccountDao(Context context) {

		if (MchAccountDaoHelper == null) {
			try {
				databaseHelper = OpenHelperManager.getHelper(context,
						DatabaseHelper.class);
				MchAccountDaoHelper = databaseHelper.getAccountDao();
				
				if(MchAccountDaoHelper==null){
					Log.e("MchAccountDao", "出现null");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressWarnings("unchecked")
	public HashMap<String, Object> getBackPhoto_handleXML(final String strXml) {
		// A parser supplied through the setter is used as it is; only a null field gets a new
		// parser.
		if(getBackPhotoXmlParser == null) {
			getBackPhotoXmlParser = new GetBackPhotoXmlParser();
		}
		// The unchecked cast expects a HashMap. Any other result type throws ClassCastException,
		// which this method does not catch.
		HashMap<String, Object> map = (HashMap<String, Object>) getBackPhotoXmlParser.parseHasRegMember(strXml);
		return map;
	}
	

	public String dft_handleXML(final String strXml) {
		if (mchVercodeXmlParser == null) {
			mchVercodeXmlParser = new MchVercodeXmlParser();
		}
		// This String cast, and the same cast in the other string handlers, throws
		// ClassCastException for a non-string result. A null result passes through as null.
		String ret = (String) mchVercodeXmlParser.parse(strXml);
		return ret;
	}

	/**
	 * Parses the response of a meetings query.
	 */
	public Map<String, Object> meetings_handleXML(final String strXml) {
		if (mchQueryMeetingsXmlParser==null) {
			mchQueryMeetingsXmlParser = new MchQueryMeetingsXmlParser();
		}
		Map<String, Object> ret = mchQueryMeetingsXmlParser.parseMeetings(strXml);		
		return ret;
	}

	public String handleXML(final String strXml) {
		if (mchRegistXmlParser == null) {
			mchRegistXmlParser = new MchRegistXmlParser();
		}
		String ret = (String) mchRegistXmlParser.parse(strXml);
		return ret;

	}

	public String login_handleXML(final String strXml) {
		if (loginXmlParser == null) {
			loginXmlParser = new LoginXmlParser();
		}
		String ret = (String) loginXmlParser.parse(strXml);
		return ret;
	}

	public String person_handleXML(final String strXml) {
		if (perXmlParser == null) {
			perXmlParser = new PersonalInfoXmlParser();
		}
		String ret = (String) perXmlParser.parse(strXml);
		return ret;
	}

	/**
	 * Parses the response of creating a meeting.
	 */
	public HashMap<String, Object> createMeeting_handleXML(final String strXml) {
		if (mchCreatingMeetingXmlParser == null) {
			mchCreatingMeetingXmlParser = new MchCreatingMeetingXmlParser();
		}
		@SuppressWarnings("unchecked")
		HashMap<String, Object> map = (HashMap<String, Object>) mchCreatingMeetingXmlParser
				.parse(strXml);
		return map;
	}

	public String modify_handleXML(final String strXml) {
		if (modifyXmlParser == null) {
			modifyXmlParser = new ModifyPwdXmlParser();
		}
		String ret = (String) modifyXmlParser.parse(strXml);
		return ret;
	}

	public String headPhoto_handleXML(final String strXml) {
		if (headPhotoXmlParser == null) {
			headPhotoXmlParser = new HeadPhotoXmlParser();
		}
		String ret = (String) headPhotoXmlParser.parse(strXml);
		return ret;
	}
	

	/**
	 * This is an upsert. ORMLite's createOrUpdate inserts when no row has the item's id and
	 * updates otherwise, and the returned status says which one happened. Null means the call
	 * threw.
	 */
	public Dao.CreateOrUpdateStatus create(MchAccount item) {
		Dao.CreateOrUpdateStatus mchCreateOrUpdateStatus = null;
		try {
			mchCreateOrUpdateStatus = MchAccountDaoHelper
					.createOrUpdate(item);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mchCreateOrUpdateStatus;
	}

	// returns the most recently registered account
	public MchAccount getAccount() {
		MchAccount item = null;
		try {			
			// All rows are loaded and sorted by regtime in descending order, and only the first is
			// kept. An empty table or a failed query gives null.
			QueryBuilder<MchAccount, String> qb = MchAccountDaoHelper.queryBuilder();
			qb.orderBy("regtime", false);
			List<MchAccount> accList = MchAccountDaoHelper.query(qb.prepare());
			
			if (accList != null && accList.size() > 0) {
				item = accList.get(0);				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return item;		
	}


	
	/**
	 * Returns null both when no row has this id and when the query throws.
	 */
	public MchAccount SelectByPrimaryId(String id) {
		MchAccount item = null;
		try {
			item = MchAccountDaoHelper.queryForId(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return item;
	}

	/**
	 * Returns the number of rows updated: 0 when no row has the item's id, -1 when the update
	 * threw.
	 */
	public int update(MchAccount item) {
		int accUpdate=-1;
		try {
			accUpdate = MchAccountDaoHelper.update(item);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return accUpdate;
	}


	/**
	 * Returns the number of rows deleted, or -1 when the delete threw.
	 */
	public int delete(MchAccount item) {
		int deleteCount=-1;
		try {
			deleteCount=MchAccountDaoHelper.delete(item); 

		} catch (Exception e) {
			e.printStackTrace();
		}
		return deleteCount;
	}
	
	

	/**
	 * Iterating the DAO walks the whole table. Rows read before an exception are kept, so a
	 * failure can return a partial list.
	 */
	public List<MchAccount> getList() {
		List<MchAccount> list = new ArrayList<MchAccount>();
		try {
			for (MchAccount item : MchAccountDaoHelper) {
				list.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Hands the helper back only while the account DAO is set, then clears the DAO, so a second
	 * call releases nothing. After this, every CRUD method returns its failure value.
	 */
	public void release() {
		if(MchAccountDaoHelper!=null){
			OpenHelperManager.releaseHelper();
		}
		MchAccountDaoHelper = null;
		Log.e("MchAccountDaoHelper", "MchAccountDaoHelper release");
		
	}

	public MchRegistXmlParser getMchRegistXmlParser() {
		return mchRegistXmlParser;
	}

	public void setMchRegistXmlParser(MchRegistXmlParser mchRegistXmlParser) {
		this.mchRegistXmlParser = mchRegistXmlParser;
	}

}
