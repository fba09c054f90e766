/*
 * Holds process-wide contact and account data in one eagerly created singleton, exposed through
 * plain getters and setters that hand out and store the live objects. getUserAndPhotoFromBack
 * works on a background thread. It turns the cached contacts into a comma-separated phone string
 * and posts it to the GET_BACK_PHOTO endpoint. It then parses the XML reply and stores the
 * registered-user list. Contacts whose phone numbers match that list are marked as registered and
 * given the backend photo name, and the cached contact list is then replaced. A missing or "F"
 * state waits ten seconds and starts the whole fetch again.
 */
package com.talvivan.scut.util;

import com.talvivan.newappcode.app.DFTApplication;
import com.talvivan.scut.http.model.GetBackPhotoHttpRequest;
import com.talvivan.scut.model.dao.MchAccountDao;
import com.talvivan.scut.model.dao.xmlparser.GetBackPhotoXmlParser;
import com.talvivan.scut.model.pojo.MchAccount;
import com.talvivan.scut.model.pojo.MchGroupContact;
import com.talvivan.scut.model.pojo.MchHasRegisted;
import com.talvivan.scut.util.httputils.Cons;
import com.talvivan.scut.util.httputils.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CacheHolder {

    /**
     * Created when the class loads, so getInstance always returns this same object and the private
     * constructor keeps it the only one.
     */
    private static CacheHolder instance = new CacheHolder();
    
    protected List<MchGroupContact> contactList = new ArrayList<MchGroupContact>();
    
    
    private MchAccount account;
    
    protected List<LocalGroup> localGroupList = new ArrayList<LocalGroup>();
    
    private String headPhotoUrl;
    
    private List<MchHasRegisted> hasRegList = new ArrayList<MchHasRegisted>();
    protected HashMap<String, String> nameMap = new HashMap<String, String>();
    private String lastId;
    
    private CacheHolder() {
    }

    public static CacheHolder getInstance() {
        return instance;
    }

    /**
     * Returns the live list, so a caller that adds or removes entries changes the cached contacts
     * directly.
     */
    public List<MchGroupContact> getContactList() {
        return contactList;
    }


    public void setContactList(List<MchGroupContact> contactList) {
        this.contactList = contactList;
    }



    public MchAccount getAccount() {
        return account;
    }



    
    public void setAccount(MchAccount account) {
        this.account = account;
    }



    /**
     * Has no setter, so this list object lives as long as the singleton and can only be changed
     * through the reference returned here.
     */
    public List<LocalGroup> getLocalGroupList() {
        return localGroupList;
    }
    
    public String getHeadPhotoUrl() {
        return headPhotoUrl;
    }

    
    public void setHeadPhotoUrl(String headPhotoUrl) {
        this.headPhotoUrl = headPhotoUrl;
    }

    
    public List<MchHasRegisted> getHasRegList() {
        return hasRegList;
    }

    
    public void setHasRegList(List<MchHasRegisted> hasRegList) {
        this.hasRegList = hasRegList;
    }

    
    public HashMap<String, String> getNameMap() {
        return nameMap;
    }

    
    public void setNameMap(HashMap<String, String> nameMap) {
        this.nameMap = nameMap;
    }


    
    public String getLastId() {
        return lastId;
    }


    
    public void setLastId(String lastId) {
        this.lastId = lastId;
    }
    
    
    
    /**
     * Returns at once. All network and parsing work runs on a new thread, and the results arrive
     * later through setHasRegList and setContactList.
     */
    static public void getUserAndPhotoFromBack(){
        new Thread() {
            public void run() {
                List<MchGroupContact> list = CacheHolder.getInstance().getContactList();
                // With no cached contacts, nothing is sent and no retry is scheduled.
                if (list == null || list.size() == 0) {
                    return;
                }
                
                // The phone string is built from the list returned by Tool.decorateList. The
                // matching further down reads the cached list again instead.
                list = Tool.decorateList(list);
                
                StringBuilder buf = new StringBuilder();
                for (int i = 0; i < list.size(); i++) {
                    // A contact with two or more entries in its phone list contributes each entry.
                    // For example, phones [a, b] add "a,b,". Any other contact contributes its
                    // single getPhonenumber value.
                    if (list.get(i).getPhoneList() != null
                            && list.get(i).getPhoneList().size() > 1) {

                        for (int x = 0; x < list.get(i).getPhoneList().size(); x++) {
                            buf.append(list.get(i).getPhoneList().get(x));
                            buf.append(",");
                        }
                    } else {
                        buf.append(list.get(i).getPhonenumber() + ",");
                        buf.append(",");
                    }

                }
                // 删除最后一个","  
                buf.delete(buf.length() - 1, buf.length());

                //发往后台
                GetBackPhotoHttpRequest request = new GetBackPhotoHttpRequest();
                // The whole query travels as one string, after the trailing comma has been cut
                // off.
                request.setPhoneList(buf.toString());
                request.setTimestamp(request.getTimestamp());
                request.setAuthstring(request.getAuthstring());

                HashMap<String, String> requestMap = HttpUtil.getObject(request);
                String result = HttpUtil.httpPost(
                        requestMap,
                        Cons.GET_BACK_PHOTO,DFTApplication.getInstance().getApplicationContext());
                MchAccountDao accountDao = new MchAccountDao(DFTApplication.getInstance().getApplicationContext());
                GetBackPhotoXmlParser parser = new GetBackPhotoXmlParser();
                accountDao.setGetBackPhotoXmlParser(parser);

                // Newlines and tabs are stripped from the reply before it reaches the XML handler.
                String finalStr = result.replace("\n", "").replace("\t", "");

                @SuppressWarnings("unchecked")
                Map<String, Object> resultMap = accountDao.getBackPhoto_handleXML(finalStr);
                // Only a present state other than "F" counts as success. A null state takes the
                // retry branch.
                String status = (String) resultMap.get("state");
                if (status != null && !"F".equals(status)) {
                    
                	@SuppressWarnings("unchecked")
                    List<MchHasRegisted> hasRegList = (List<MchHasRegisted>) resultMap.get("hasRegList");
                    // Stored before the emptiness check, so an empty or null result still
                    // overwrites the previous registered list.
                    CacheHolder.getInstance().setHasRegList(hasRegList);
                    
                    List<MchGroupContact> list2 = CacheHolder.getInstance().getContactList();
                    
                    // A new list holding the same contact objects. The flags set below therefore
                    // show up on the cached contacts at once, before the list itself is swapped
                    // in.
                    List<MchGroupContact> list3 = new ArrayList<MchGroupContact>();
                    for(MchGroupContact info : list2){
                        list3.add(info);
                    }
                    
                    // When nobody is registered, the thread returns without replacing the contact
                    // list.
                    if(hasRegList == null || hasRegList.size() <= 0){
                        return;
                    }
                    
                    for (int i = 0; i < list3.size(); i++){
                        // Contacts with no phone list are never matched, even though their single
                        // number was part of the query.
                        if (list3.get(i).getPhoneList() == null) {
                            continue;
                        }
                        for (int x = 0; x < list3.get(i).getPhoneList().size(); x++) {
                            for (int y = 0; y < hasRegList.size(); y++) {
                                // Every phone of a contact is compared with every registered
                                // entry. If several match, the photo name from the last matching
                                // entry wins.
                                if (list3.get(i).getPhoneList().get(x).equals(hasRegList.get(y).getPhoneNumber()) ) {
                                    list3.get(i).setBackHeadPhotoUrl(hasRegList.get(y).getPhotoName());
                                    list3.get(i).setIsRegister(true);
                                }
                            }
                        }
                    }
                    try {
						// The swap waits two seconds. An interrupt during the wait skips
						// setContactList entirely, because both calls share one try block.
						Thread.sleep(2000);
						CacheHolder.getInstance().setContactList(list3);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
                } else {
                    try {
                        // After ten seconds, a fresh call starts a new thread that re-reads the
                        // cache. A contact list changed in the meantime is used, and the retry
                        // continues as long as the state keeps failing.
                        Thread.sleep (10000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    getUserAndPhotoFromBack();
                }
            }
        }.start();
    }
}
