/*
 * Wraps an ORMLite Dao for MchGroup rows, which the constructor obtains from the shared
 * DatabaseHelper. Each method forwards one create, query, update or delete to that Dao. It prints
 * any caught exception and returns a default such as -1, null or an empty list instead of
 * throwing. getGroupList filters rows in Java by owner account and leaves out one fixed group
 * name. release hands back the helper reference and clears the Dao.
 */
package com.talvivan.scut.model.dao;

import android.content.Context;

import com.talvivan.scut.model.pojo.MchGroup;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class MchGroupDao {

    /**
     * Stays null if the lookup in the constructor fails. Nothing here retries, so each later call
     * lands in its catch block and returns its default.
     */
    private Dao<MchGroup, String> mchGroupDaoHelper = null;
    private DatabaseHelper databaseHelper = null;

    public MchGroupDao(Context context) {
        if (mchGroupDaoHelper == null) {
            try {
                databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
                mchGroupDaoHelper = databaseHelper.getGroupDao();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public MchGroup handleXML(String strxml) {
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

    /**
     * Returns the insert-or-update status, or null if the call threw.
     */
    public Dao.CreateOrUpdateStatus createOrUpdate(MchGroup mchgroup) {
        Dao.CreateOrUpdateStatus ret = null;
        try {
            ret = mchGroupDaoHelper.createOrUpdate(mchgroup);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int create(MchGroup mchgroup) {

        int ret = -1;
        try {
            ret = mchGroupDaoHelper.create(mchgroup);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }


    public MchGroup SelectByPrimaryId(String id) {
        MchGroup ret = null;
        try {
            ret = mchGroupDaoHelper.queryForId(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int update(MchGroup mchgroup) {

        int ret = -1;
        try {
            ret = mchGroupDaoHelper.update(mchgroup);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    public int delete(MchGroup mchgroup) {

        int ret = -1;
        try {
            ret = mchGroupDaoHelper.delete(mchgroup);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Deletes all given rows in one Dao call and returns the count, or -1 if it throws.
     */
    public int deleteAll(List<MchGroup> msgList) {

        int ret = -1;
        try {
            ret = mchGroupDaoHelper.delete(msgList);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Deletes by primary key, so no object has to be loaded first. Returns 0 when no row has that
     * id.
     */
    public int deleteById(String groupId) {

        int ret = -1;
        try {
            ret = mchGroupDaoHelper.deleteById(groupId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    public ArrayList<MchGroup> getList() {
        ArrayList<MchGroup> ret = new ArrayList<MchGroup>();
        try {
            // Copies every row of the table into a new list.
            for (MchGroup msg : mchGroupDaoHelper) {
                ret.add(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public ArrayList<MchGroup> getGroupList(String account) {
        ArrayList<MchGroup> ret = new ArrayList<MchGroup>();
        try {
            for (MchGroup msg : mchGroupDaoHelper) {
                // Keeps groups owned by account whose name is not the fixed literal. Two cases
                // make equals throw: a null owner, or a null name on a matching owner. Either one
                // ends the scan, and only the groups gathered so far are returned.
                if(msg.getGroupowner().equals(account)&&!msg.getGroupname().equals("多方通话hgfq")) {
                    ret.add(msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * The helper is released only if a Dao was obtained. Both fields are then cleared.
     */
    public void release() {
        if (mchGroupDaoHelper != null) {
            OpenHelperManager.releaseHelper();
        }
        databaseHelper = null;
        mchGroupDaoHelper = null;
    }
}
