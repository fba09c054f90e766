/*
 * Wraps an ORMLite Dao for MchGroupContact rows, which the constructor obtains from the shared
 * DatabaseHelper through OpenHelperManager. Each method forwards one create, query, update or
 * delete to that Dao. It prints any caught exception and returns a default such as -1, 0, null or
 * an empty list instead of throwing. Filtered operations build where clauses on the contactname,
 * phonenumber and groupid columns. release gives back the helper reference taken at construction
 * and leaves the Dao field null.
 */
package com.talvivan.scut.model.dao;

import android.content.Context;

import com.talvivan.scut.model.pojo.MchGroupContact;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedUpdate;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class MchGroupContactDao {

	/**
	 * Null if the helper lookup failed or after release. Only deleteMore and queryByGroupId
	 * rebuild it from a context; the other methods use it as it is.
	 */
	private Dao<MchGroupContact, String> mchGroupContactDaoHelper = null;
	private DatabaseHelper databaseHelper = null;

	public MchGroupContactDao(Context context) {
        initDbHelper(context);
	}

    /**
     * Does nothing when a Dao is already held. A failed lookup is only printed and leaves the Dao
     * null.
     */
    private void initDbHelper(Context context){
        if (mchGroupContactDaoHelper == null) {
            try {
                databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
                mchGroupContactDaoHelper = databaseHelper.getGroupContactDao();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

	public MchGroupContact handleXML(String strxml) {
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder builder = dbFactory.newDocumentBuilder();
			// never resolve external entities
			builder.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			ByteArrayInputStream is = new ByteArrayInputStream(strxml.getBytes());
			Document document = builder.parse(is);
			document.getDocumentElement();
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public int create(MchGroupContact mchgroupcontact) {

		// -1 means the insert threw; otherwise the value is the row count ORMLite reports.
		int ret = -1;
		try {
			ret = mchGroupContactDaoHelper.create(mchgroupcontact);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

    public MchGroupContact SelectByPrimaryId(String id) {
		MchGroupContact ret = null;
        try {
            // Returns null both when no row has this id and when the query throws.
            ret = mchGroupContactDaoHelper.queryForId(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

	/**
	 * The returned status tells whether the row was inserted or updated and how many rows changed.
	 * It is null if the call threw.
	 */
	public Dao.CreateOrUpdateStatus createOrUpdate(MchGroupContact mchgroupcontact) {
		Dao.CreateOrUpdateStatus ret = null;
		try {
			ret = mchGroupContactDaoHelper.createOrUpdate(mchgroupcontact);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public int update(MchGroupContact mchgroupcontact) {

		int ret = -1;
		try {
			ret = mchGroupContactDaoHelper.update(mchgroupcontact);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public int updateNameByPhone(String contactName,String phoneNumber) {

		int ret = -1;
		try {
			// Sets only the contactname column, on every row whose phonenumber matches. For
			// example, two rows sharing the number 123 are both renamed and ret becomes 2. ret
			// stays -1 on error.
			UpdateBuilder<MchGroupContact, String> mcp = 
					mchGroupContactDaoHelper.updateBuilder();
			mcp.updateColumnValue("contactname", contactName).
					where().eq("phonenumber", phoneNumber);
			
			PreparedUpdate<MchGroupContact> pd = mcp.prepare();
			
			ret = mchGroupContactDaoHelper.update(pd);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	
	public int delete(MchGroupContact mchgroupcontact) {

		int ret = -1;
		try {
			ret = mchGroupContactDaoHelper.delete(mchgroupcontact);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * A null list does nothing. The Dao is rebuilt from the given context if it is missing, and
	 * the whole list is then deleted in a single Dao call.
	 */
	public void deleteMore(ArrayList<MchGroupContact> mchgroupcontactList,Context context) {
		
		if(mchgroupcontactList != null){
			try{
	            if (mchGroupContactDaoHelper == null) {
	                initDbHelper(context);
	            }

				mchGroupContactDaoHelper.delete(mchgroupcontactList);
			}catch(SQLException e){
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Deletes one row per call. An SQLException ends the loop, so rows after the failing one stay
	 * in the table while earlier ones are already gone.
	 */
	public void deleteAll(List<MchGroupContact> mchgroupcontactList) {
		
		try{
			if(mchgroupcontactList != null){
				for(int i = 0;i < mchgroupcontactList.size();i++){
					mchGroupContactDaoHelper.delete(mchgroupcontactList.get(i));
				}
			}
		}catch(SQLException e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Starts at 0, so a return of 0 covers both a failure and no matching rows.
	 */
	public int deleteAllByPhone(String phonenumber){
		
		int x = 0;
		
		try{
			DeleteBuilder<MchGroupContact, String> db = 
					mchGroupContactDaoHelper.deleteBuilder();
			db.where().eq("phonenumber", phonenumber);
			
			PreparedDelete<MchGroupContact> pd = db.prepare();
			
			x = mchGroupContactDaoHelper.delete(pd);
		}catch(SQLException e){
			e.printStackTrace();
		}
		
		return x;
	}
	
	public int deleteAllByNamePhone(MchGroupContact mgc){
		
		int x = 0;
		
		try{
			DeleteBuilder<MchGroupContact, String> db = 
					mchGroupContactDaoHelper.deleteBuilder();
			// Matches on the name and on only the first entry of the contact's phone list, so that
			// list must hold at least one number.
			db.where().eq("contactname", mgc.getContactname()).
					and().eq("phonenumber", mgc.getPhoneList().get(0));
			
			PreparedDelete<MchGroupContact> pd = db.prepare();
			
			x = mchGroupContactDaoHelper.delete(pd);
		}catch(SQLException e){
			e.printStackTrace();
		}
		
		return x;
	}

	/**
	 * Returns a raw List holding the rows whose groupid equals gid, or an empty list if the query
	 * throws.
	 */
	public List queryByGroupId(String gid,Context context){
        List<MchGroupContact> list = new ArrayList<MchGroupContact>();
		try{

            if (mchGroupContactDaoHelper == null) {
                initDbHelper(context);
            }

			QueryBuilder<MchGroupContact, String> qb = mchGroupContactDaoHelper.queryBuilder();
            qb.where().eq("groupid",gid);
            list  = mchGroupContactDaoHelper.query(qb.prepare());

		}catch(SQLException e){
			e.printStackTrace();
		}
		return list;
	}

    public List<MchGroupContact> queryByNumber(String number) {
        List<MchGroupContact> list = new ArrayList<MchGroupContact>();
        try {
            QueryBuilder<MchGroupContact, String> qb = mchGroupContactDaoHelper.queryBuilder();
            qb.where().eq("phonenumber",number);
            list  = mchGroupContactDaoHelper.query(qb.prepare());
        }catch (SQLException e){
            e.printStackTrace();
        }

        return list;
    }

	/**
	 * Walks the whole table through the Dao's iterator and loads every row into memory.
	 */
	public List<MchGroupContact> getList() {
		List<MchGroupContact> ret = new ArrayList<MchGroupContact>();
		try {
			for (MchGroupContact message : mchGroupContactDaoHelper) {
				ret.add(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	public List<MchGroupContact> getConList(String groupId) {
		List<MchGroupContact> ret = new ArrayList<MchGroupContact>();
		try {
			for (MchGroupContact groupContact : mchGroupContactDaoHelper) {
                // Filters in Java rather than in SQL. A row with a null group id makes equals
                // throw, which ends the scan and returns only the rows gathered so far.
                if(groupContact.getGroupid().equals(groupId)){
                    ret.add(groupContact);
                }
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * The helper is released only if a Dao was obtained. Both fields are then cleared, so later
	 * calls find no Dao.
	 */
	public void release() {
		if (mchGroupContactDaoHelper != null) {
			OpenHelperManager.releaseHelper();
		}
		
		databaseHelper = null;
		mchGroupContactDaoHelper = null;
	}
	

    
}
