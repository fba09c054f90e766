/*
 * Reads and writes the device address book through the Android contacts provider and fills the
 * shared contact cache kept by the CacheHolder singleton. The writers first insert an empty raw
 * contact. They then attach name, photo, phone, organization and email rows in the Data table,
 * each keyed by that raw contact id. The update and delete methods find a raw contact by its
 * display name. The readers query Contacts for ids and names, then Data rows by mimetype,
 * normalise numbers with Tool.GetNumber and derive sort fields from pinyin through getAlpha.
 * getContactList clears the cache lists in place before refilling them, then calls getFirstPhone,
 * which attaches numbers by matching contact ids and so must run after the list is built.
 */
package com.talvivan.scut.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import com.talvivan.R;
import com.talvivan.scut.model.pojo.MchGroupContact;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class ContactsLoader {
	/**
	 * URI and column names shared by readLocalContactsNew2, getContactList and getFirstPhone, so
	 * their projections and selections use one spelling.
	 */
	public final Uri uriContacts = Contacts.CONTENT_URI;   
	public final String fieldId = Contacts._ID;   
	public final String fieldName =Contacts.DISPLAY_NAME;   
	public final String fieldHasNumber = Contacts.HAS_PHONE_NUMBER; 
	public final String fieldSortKey = Contacts.SORT_KEY_PRIMARY;
	   
	    /**
	     * Data-table counterparts; fieldContactId links a Data row back to the contact id that
	     * MchGroupContact keeps as conId.
	     */
	    public final Uri uriData = Data.CONTENT_URI; 
	    public final String fieldContactId =Data.CONTACT_ID;   
	    public final String fieldNumber= Phone.NUMBER;   
	    public final String fieldCompany= StructuredName.DATA1;   
	    public final String fieldEmail= Email.DATA;   
	    
    /**
     * Only the instance methods use this field; the static helpers take their own Context
     * argument.
     */
    private Context context;
    public ContactsLoader(Context context){
        this.context = context;
    }
    /**
     * 向通讯录中添加多方通联系人
     */
    public void createDFTContact() {
    	
    	// Inserting an empty ContentValues into RawContacts creates the raw contact whose id each
    	// of the three Data rows below must reference.
    	ContentValues values = new ContentValues();  
    	Uri rawContactUri =   
    	context.getContentResolver().insert(RawContacts.CONTENT_URI,values);  
    	// parseId reads the trailing numeric path segment of the returned URI, so
    	// .../raw_contacts/57 yields 57.
    	long rawContactId = ContentUris.parseId(rawContactUri);  
    	 
    	//往data表入姓名数据  
    	values.clear();  
    	values.put(Data.RAW_CONTACT_ID, rawContactId);  
    	values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);//内容类型  
    	values.put(StructuredName.DISPLAY_NAME, "多方通");  
    	context.getContentResolver().insert(Data.CONTENT_URI, values);  
    	 
    	//往data表入头像数据  
    	values.clear(); 
    	values.put(Data.RAW_CONTACT_ID, rawContactId);  
    	values.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);//内容类型
    	// The launcher icon is decoded and re-encoded as PNG because the Photo row stores raw
    	// image bytes; the quality value 100 has no effect on lossless PNG.
    	Bitmap people = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
    	//把Bitmap转换成字节数组 
    	ByteArrayOutputStream os = new ByteArrayOutputStream(); 
    	people.compress(Bitmap.CompressFormat.PNG, 100, os); 
    	byte[] temp = os.toByteArray();   
    	values.put(Photo.PHOTO, temp); 
    	context.getContentResolver().insert(Data.CONTENT_URI, values);  
    	 
    	//往data表入电话数据  
    	values.clear(); 
    	values.put(Data.RAW_CONTACT_ID, rawContactId);  
    	values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);  
    	// readLocalContacts looks for this exact name and number pair when it sets the
    	// isExistedDFT preference, so changing either value here breaks that detection.
    	values.put(Phone.NUMBER, "02000000000");  
    	values.put(Phone.TYPE, Phone.TYPE_WORK);  
    	context.getContentResolver().insert(Data.CONTENT_URI, values);  
    	
    }
    
    /**
     * 向通讯录中添加联系人
     * @param context
     * @param name
     * @param number
     * @param company
     * @param photo
     * @param email
     * @return  该联系人的id
     */
	public  static  long addNewLinkMan(Context context,String name, List<String>number,String company,byte[]photo, List<String>email){
		 // Returns the raw contact id, not the aggregated contact id that readers such as
		 // queryOneContact expect in their contacts/<id>/data path.
		 ContentValues values = new ContentValues();  
		  
		// First, must insert a empty RawContact   
	    Uri rawContactUri = context.getContentResolver().insert(RawContacts.CONTENT_URI, values); 
	    // Each later Data row hangs off this raw contact id.
	    long rawContactId = ContentUris.parseId(rawContactUri);  
	    /**************************** 第一步，添加姓名*****************************/  
	    values.clear();  
	    values.put(Data.RAW_CONTACT_ID, rawContactId);
	    /** Data表存放相应字段的列明 MimeType为常量 */  
	    values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE); 
	    values.put(StructuredName.DISPLAY_NAME, name);  
	    Uri u=context.getContentResolver().insert(Data.CONTENT_URI, values);  
	    // The id of the name row is only logged; nothing else uses it.
	    long u_id=ContentUris.parseId(u);  
	    Log.e("rawContactId--rawContactUri--u--uid", rawContactId+"--"+rawContactUri+"--"+u+"--"+u_id);
	    /**************************** 第二步，添加头像信息*****************************/ 
	    if(photo!=null){
	    	values.clear();  
	    	values.put(Data.RAW_CONTACT_ID, rawContactId);  
	    	values.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);//内容类型  
	    	values.put(Photo.PHOTO, photo); 
	    	context.getContentResolver().insert(Data.CONTENT_URI, values);  
	    }
	    
	    /**************************** 第二步，添加电话*****************************/ 
	    //分三种情况
	    if(number.size()>0){
	    	if(number.size()==1){
	    		 values.clear(); 
	    		 values.put(Data.RAW_CONTACT_ID, rawContactId);
	    		 values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);  
	   		     values.put(Phone.NUMBER, number.get(0));  
	    		 values.put(Phone.TYPE, Phone.TYPE_WORK);
	    		 context.getContentResolver().insert(Data.CONTENT_URI, values);  
	    	}else{
	    		  if(number.get(0)!=null){
	    			  values.clear();
	    			  values.put(Data.RAW_CONTACT_ID, rawContactId);
	    			  values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);  
	    			  values.put(Phone.NUMBER, number.get(0));  
	    			  values.put(Phone.TYPE, Phone.TYPE_WORK);  
	    			  context.getContentResolver().insert(Data.CONTENT_URI, values);
	    		}
	    		 if(number.get(1)!=null){
	    			 values.clear();  
	    			 values.put(Data.RAW_CONTACT_ID, rawContactId);
	    			 values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);  
	    			 values.put(Phone.NUMBER, number.get(1));  
	    			 values.put(Phone.TYPE, Phone.TYPE_HOME);  
	    			 context.getContentResolver().insert(Data.CONTENT_URI, values); 
	    			  
	    		 }
	           if(number.size()>=3){
	        	   if(number.get(2)!=null){
	        		   values.clear();  
	        		   values.put(Data.RAW_CONTACT_ID, rawContactId);
	        		   values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);  
	        		   values.put(Phone.NUMBER, number.get(2));  
	        		   values.put(Phone.TYPE, Phone.TYPE_CUSTOM);  
	        		   context.getContentResolver().insert(Data.CONTENT_URI, values);  
	        	   }
	           }
	       
	    	  }
	    	
	    }
	   
	    /**************************** 第三步，添加公司信息*****************************/ 
	    values.clear();  
	    // The organization row is inserted every time this method runs, with whatever company
	    // value was passed, null included.
	    values.put(Data.RAW_CONTACT_ID, rawContactId);
	    values.put(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE);
	    values.put(Organization.COMPANY, company);
	    values.put(Organization.TYPE, Organization.TYPE_WORK); 
	    context.getContentResolver().insert(Data.CONTENT_URI, values); 
	    
	   
	    /**************************** 第四步，添加邮箱信息*****************************/ 
	    //分三种情况
	    if(email.size()>0){
	    	if(email.size()==1){
	    		 values.clear(); 
	    		 values.put(Data.RAW_CONTACT_ID, rawContactId);
	    		 values.put(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);  
	   		     values.put(Email.DATA, email.get(0));  
	    		 values.put(Email.TYPE, Email.TYPE_WORK);  
	    		 context.getContentResolver().insert(Data.CONTENT_URI, values);  
	    	}else{
	    		  if(email.get(0)!=null){
	    			  values.clear();  
	    			  values.put(Data.RAW_CONTACT_ID, rawContactId);
	    			  values.put(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);  
	    			  values.put(Email.DATA, email.get(0));  
	    			  values.put(Email.TYPE, Email.TYPE_WORK);  
	    			  context.getContentResolver().insert(Data.CONTENT_URI, values);
	    		}
	    		 if(email.get(1)!=null){
	    			  values.clear();  
	    			  values.put(Data.RAW_CONTACT_ID, rawContactId);
	    			  values.put(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);  
	    			  values.put(Email.DATA, email.get(1));  
	    			  values.put(Email.TYPE, Email.TYPE_HOME);  
	    			  
	    			   context.getContentResolver().insert(Data.CONTENT_URI, values); 
	    		 }
	           if(email.size()>=3){
	        	   if(email.get(2)!=null){
	        		   values.clear();  
	        		   values.put(Data.RAW_CONTACT_ID, rawContactId);
	        		   values.put(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);  
	        		   values.put(Email.DATA, email.get(2));  
	        		   values.put(Email.TYPE, Email.TYPE_CUSTOM);
	        		   context.getContentResolver().insert(Data.CONTENT_URI, values);  
	        	   }
	           }
	       
	    	  }
	    }
		return rawContactId;
	}
	
	/**
	 * 修改通讯录联系人
	 * @param context
	 * @param oldname
	 * @param name
	 * @param number
	 * @param email
	 * @param company
	 * @return 该联系人的id
	 */
	public static int updateContact(Context context,String oldname,String name, List<String>number, List<String> email,String company,int nistexist,int flag,String website,String note){
		 ContentValues values = new ContentValues();  
		  // The raw contact is found by matching display_name against oldname, and the first
		  // returned row wins. When no row matches, id stays 0 and every update below is scoped to
		  // raw_contact_id 0.
		  Uri uri=Uri.parse("content://com.android.contacts/raw_contacts");
		  ContentResolver resolver = context.getContentResolver();
		  // 获取_id
		  Cursor cursor=resolver.query(uri, new String[]{"_id"},"display_name=?",new String[]{oldname},null);
		  int id = 0;
		  if(cursor.moveToFirst()){
			  id = cursor.getInt(0);
			 
		  }
		  cursor.close();
		
	  /**************************** 第一步，修改姓名*****************************/ 
		    uri = Data.CONTENT_URI;
		    values.clear();
		  	values.put(StructuredName.DISPLAY_NAME, name);  
		  
			// Only the StructuredName row of this raw contact is rewritten; the other Data rows
			// keep their values.
			context.getContentResolver().update(uri, values, "mimetype=?"+" and " + Data.RAW_CONTACT_ID + "=?",  
					new String[] {  
			        StructuredName.CONTENT_ITEM_TYPE,
			         id+""});
			
			 
		/**************************** 第二步，修改公司信息*****************************/  
			if(company!=null){
			//之前有公司名称
			  if(flag==1){
			  // flag==1 tells this method an organization row already exists, so that row is
			  // updated in place; any other value inserts a new WORK organization row. A null
			  // company leaves the organization untouched.
			  values.clear();
			  values.put(Organization.TYPE, Organization.TYPE_WORK);
			  values.put(Organization.COMPANY, company);
		        int a = context.getContentResolver().update(uri, values, "mimetype=?" + " and " + 
		        		Data.RAW_CONTACT_ID + "=?",
		        		new String[]{Organization.CONTENT_ITEM_TYPE, id+"" });
		        Log.e("a修改",a+"");
			  }else{
				 values.clear();  
				 values.put(Data.RAW_CONTACT_ID, id);
				 values.put(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE);//内容类型
				 values.put(Organization.COMPANY, company);
				 values.put(Organization.TYPE, Organization.TYPE_WORK);
				 Uri ur = context.getContentResolver().insert(Data.CONTENT_URI, values); 
				 Log.e("b添加",ur+"");
			  }
			}
			
			
	  /**************************** 第四步，修改号码*****************************/     
			if(number.size()>0){
				// 先删掉原有的号码，再按新的号码逐条添加
				context.getContentResolver().delete(uri, "mimetype=?" + " and " + Data.RAW_CONTACT_ID + "=?",
						new String[] { Phone.CONTENT_ITEM_TYPE, id+""});
				// The existing phone rows were deleted just above, so these inserts replace the
				// old numbers rather than adding to them. The position-to-type mapping is the same
				// as in addNewLinkMan. An empty list skips both the delete and the inserts, which
				// keeps the old numbers.
				if(number.size()==1){
					values.clear();
					values.put(Phone.NUMBER, number.get(0)); 
					values.put(Phone.TYPE, Phone.TYPE_WORK);
					values.put(Data.RAW_CONTACT_ID, id);
					values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
					context.getContentResolver().insert(Data.CONTENT_URI, values);
					
				}else{
					if(number.get(0)!=null){
						values.clear();
						values.put(Phone.NUMBER, number.get(0));  
						values.put(Phone.TYPE, Phone.TYPE_WORK);
						values.put(Data.RAW_CONTACT_ID, id);
						values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
						context.getContentResolver().insert(Data.CONTENT_URI, values);
				 		}
					if(number.get(1)!=null){
						values.clear();
						values.put(Phone.NUMBER, number.get(1)); 
						values.put(Phone.TYPE, Phone.TYPE_HOME);
						values.put(Data.RAW_CONTACT_ID, id);
						values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);  
						context.getContentResolver().insert(Data.CONTENT_URI, values);
						
					}
					if(number.size()>=3){
				 		if(number.get(2)!=null){
				 			values.clear();
							values.put(Phone.NUMBER, number.get(2)); 
							values.put(Phone.TYPE, Phone.TYPE_CUSTOM);
							values.put(Data.RAW_CONTACT_ID, id);
							values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);  
							context.getContentResolver().insert(Data.CONTENT_URI, values);
				 		}
					}
				}
			}
			
			
	 /**************************** 第五步，修改邮箱*****************************/     
			if(nistexist==1){
				if(email!=null){
					if(email.size()>0){
						values.clear();
						values.put(Email.DATA, email.get(0)); 
						
						int i1 = context.getContentResolver().update(uri, values, "mimetype=?" + " and " + Data.RAW_CONTACT_ID + "=?",  
										new String[] { Email.CONTENT_ITEM_TYPE,  
								         id+""});
						Log.e("e邮箱修改",i1+"");
					}
				}
			}else{
				if(email!=null){
					if(email.size()>0){
						values.clear();
						values.put(Data.RAW_CONTACT_ID, id);
						values.put(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);  
						values.put(Email.DATA, email.get(0)); 
						values.put(Email.TYPE, Email.TYPE_WORK);
						//insert  Email table   
						Uri u=context.getContentResolver().insert(Data.CONTENT_URI, values);
						Log.e("f邮箱增加", u+"");
					}
				}	
			}
		// Returns the raw contact id that was looked up, or 0 when oldname matched nothing.
		return id;
	}
	
	/**
	 * 删除一个联系人
	 * @param context
	 * @param conId
	 * @param name
	 * @param phonenumber
	 * @return 被删除联系人的id
	 */
	public static int deleteContact(Context context,String conId,String name,String phonenumber){
		   Uri uri=Uri.parse("content://com.android.contacts/raw_contacts");
		   ContentResolver resolver = context.getContentResolver();
		   int id = 0;
		  // 获取_id
		  Cursor cursor=resolver.query(uri, new String[]{"_id"},"display_name=?",new String[]{name},null);
		  // The delete uses the same display_name filter as the lookup, so every raw contact with
		  // that name is removed, not only the first one read; x is the count removed.
		  if(cursor.moveToFirst()){
			  id = cursor.getInt(0);
			  int x=resolver.delete(uri,"display_name=?", new String[]{name});
			  Uri uri1=Uri.parse("content://com.android.contacts/data");
			  // The second delete applies the display_name filter to the data URI, and its count y
			  // is only logged.
			  int y=resolver.delete(uri1, "display_name=?", new String[]{name});
			  Log.e("删除,id,x,y", id+"--"+x+"--"+y);
		  }
		  
		  cursor.close();
		// Returns the first matching raw contact id, or 0 when the name is absent, in which case
		// nothing is deleted.
		return id;
		
	}
	
	/**
	 * Entry point for refreshing the cache. Any exception from the provider queries is printed and
	 * swallowed, so the cache keeps whatever getContactList had filled before the failure.
	 */
	public void  loadContacts(){
	  try {
		  readLocalContactsNew();
	   }catch(Exception e ){
          e.printStackTrace();
	  }
	}
	
      private static final int PHONES_DISPLAY_NAME_INDEX = 0;	
      private static final int PHONES_NUMBER_INDEX = 1;	
      private static final int PHONES_PHOTO_ID_INDEX = 2;
      private static final int PHONES_CONTACT_ID_INDEX = 3;
	   
	  // Get the contact's byte[].
	    public static byte[] getPhoto(Context context, String people_id)
	    {
	    	// Uses two queries: the first reads the contact's PHOTO_ID, and the second reads the
	    	// Data row with that id, whose DATA15 column is the photo blob column (Photo.PHOTO).
	    	String photo_id = null;
	        byte[] contactIcon;

	        // people_id is concatenated straight into the selection, so it must be a numeric id
	        // string.
	        String selection1 = ContactsContract.Contacts._ID + " = " + people_id;
	        Cursor cur1 = context.getContentResolver().query(Contacts.CONTENT_URI, null,
	                selection1, null, null);

	        // If no contact matches, or the contact has no photo, photo_id stays null and the
	        // method returns null.
	        if (cur1.getCount() > 0) {
	            cur1.moveToFirst();
	            photo_id = cur1.getString(cur1.getColumnIndex(Contacts.PHOTO_ID));
	        }

	        cur1.close();

	        if (photo_id == null) {
	            return null;
	        } else {
	            String[] projection = { Data.DATA15};
	            String selection = Data._ID + " = " + photo_id;
	            Cursor cur = context.getContentResolver().query(Data.CONTENT_URI,
	                    projection, selection, null, null);

	            // If the Data row is missing, moveToFirst leaves no current row and getBlob
	            // throws; the catch turns that into a null result.
	            cur.moveToFirst();

	            try {
	                contactIcon = cur.getBlob(0);
	            }catch (Exception e) {
	                contactIcon = null;
	                Log.e("getBlob(0)异常", "异常");
	                e.printStackTrace();
	            }

	            cur.close();
	            cur1.close();
	            Log.e("是否获取byte-conTactIcon:", ""+contactIcon);
	            if(contactIcon==null)
	            	return null;
	            else
	            	return contactIcon;
	        }

	    }
	  //根据联系人id查询该联系人的头像路径
	    public static String getPhotoUri(Context context, String people_id){
	    	String photo_id = null;
		    String selection1 = ContactsContract.Contacts._ID + " = " + people_id;
		    
		    Cursor cur1 = context.getContentResolver().query(Contacts.CONTENT_URI, null,
		            selection1, null, null);
		    if (cur1.getCount() > 0) {
	            cur1.moveToFirst();
	            photo_id = cur1.getString(cur1.getColumnIndex(Contacts.PHOTO_ID));
	        }
    
	        cur1.close();
	        String photoUri = null;
	        // parseLong of people_id throws NumberFormatException if the id is not numeric.
	        if (photo_id != null&&Long.parseLong(photo_id)>=0) {
	            Long id1 = Long.parseLong(people_id);
	            Uri contactUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, id1);
	            photoUri=contactUri.toString();
	        }
        
	        return photoUri;
	    }
      
	    
	/**
	 * 读取本地联系人数据到缓存
	 */
	public void readLocalContacts() {
		// The cached list and map are cleared in place, so any holder of these same objects sees
		// the new contents. They are assumed non-null once contacts are added below.
		List<MchGroupContact> contactList = CacheHolder.getInstance().getContactList();
		HashMap<String, String> nameMap = CacheHolder.getInstance().getNameMap();
		if(nameMap!=null)
			nameMap.clear();
		if(contactList!=null){
			contactList.clear();
		}
		ContentResolver resolver = context.getContentResolver();
		Uri uri = Uri.parse("content://com.android.contacts/contacts");
		// 获取手机联系人
		Cursor cursor = resolver.query(uri, new String[] { "_id" }, null,
				null, null);
		// Runs one Data query per contact. The data1 value is the display name for the name
		// mimetype and the number for phone_v2; other mimetypes are ignored.
		while (cursor.moveToNext()) {
			StringBuilder buf=new StringBuilder();
			int id = cursor.getInt(0);
			buf.append("id="+id);
			 uri = Uri.parse("content://com.android.contacts/contacts/" + id
					+ "/data");
			// 生成手机联系人对象
			Cursor cursor2 = resolver.query(uri, new String[] { "data1",
					"mimetype" }, null, null, null);
			MchGroupContact cci = new MchGroupContact();
			List<String>phone_list = new ArrayList<String>();
			while (cursor2.moveToNext()) {
				String data = cursor2.getString(cursor2.getColumnIndex("data1"));
				if (cursor2.getString(cursor2.getColumnIndex("mimetype"))
						.equals("vnd.android.cursor.item/name")) {
					buf.append(",name=" + data);
					if(data!=null)
						cci.setContactname(data);
					
				} else if (cursor2.getString(cursor2.getColumnIndex("mimetype"))
						.equals("vnd.android.cursor.item/phone_v2")) {
					buf.append(",phone=" + data);
					// setPhonenumber keeps the last phone row seen, while phone_list collects
					// every non-null number in cursor order.
					cci.setPhonenumber(data);
					if(data!=null){
						phone_list.add(data);
					}
				}
		
			}
			 // Contacts without both a name and a phone are only logged and are never cached.
			 if(cci.getContactname()!=null&&cci.getPhonenumber()!=null){
			    if(phone_list.size()>0){
			    	for(int i=0;i<phone_list.size();i++){
			    		// Each number is normalised with Tool.GetNumber before it goes into
			    		// phoneList.
			    		cci.phoneList.add(Tool.GetNumber(phone_list.get(i)));
			    	}
			    }
				phone_list.clear();
				cci.setConId(String.valueOf(id));
				cci.setChecked(false);
				if(cci.getContactname()!=null){
					// The sort key is the upper-case first pinyin letter, or # when it is not an
					// ASCII letter; the sort value is the full pinyin.
					cci.setSortKey(getAlpha(PingYinUtil.getPingYin(cci.getContactname())));
					cci.setSortValue(PingYinUtil.getFullPingYin(cci.getContactname()));
				}
				if(cci.getPhonenumber()!=null){
					cci.setPhonenumber(Tool.GetNumber(cci.getPhonenumber()));
				}
			
				// IsUserNumber only checks that the normalised number is non-empty. nameMap is
				// keyed by that normalised number, so when two contacts share a number, the later
				// contact's name wins.
				if(IsUserNumber(cci.getPhonenumber())){
					contactList.add(cci);
					nameMap.put(cci.getPhonenumber(), cci.getContactname());
  				//是否存在多方通，若有，保存sp文件
					if(cci.getPhonenumber().equals("02000000000") && ("多方通").equals(cci.getContactname())){
						SharedPreferences preferences = context.getSharedPreferences("dft_preferences", Context.MODE_PRIVATE);
						if(!preferences.getBoolean("isExistedDFT", false)){
							SharedPreferences.Editor editor = preferences.edit();
							editor.putBoolean("isExistedDFT", true);
							editor.commit();
						}
					}
				}
				String str = buf.toString();
				cursor2.close();
				Log.e("Contacts--buf.append", str);
			}else{
				cursor2.close();
				Log.e("名字为空","电话为空");
			}
			
		}
	
		cursor.close();
		
		// lastId is the conId of the final cached contact in cursor order; the list is not sorted
		// here.
		String lastId = null;
		if(!contactList.isEmpty()){
			lastId = contactList.get(contactList.size() - 1).getConId();
			CacheHolder.getInstance().setLastId(lastId);
		}
		Log.e("contactList--lastId", contactList+"--"+lastId);
	
	}
	/**
	 * The cache ends up as the final getContactList call leaves it, because that call clears and
	 * rebuilds the list. The second log reports total elapsed milliseconds.
	 */
	public void readLocalContactsNew2() {
		
		long s = System.currentTimeMillis();
		getContactList();
		Log.e("时间1",System.currentTimeMillis() - s+"");
		
		List<MchGroupContact> contactList = CacheHolder.getInstance().getContactList();
		HashMap<String, String> nameMap = CacheHolder.getInstance().getNameMap();
		if(nameMap!=null)
			nameMap.clear();
		if(contactList!=null){
			contactList.clear();
		}
		ContentResolver resolver = context.getContentResolver();
		
		// 获取手机联系人
		Cursor cursor = resolver.query(uriContacts,new String[]{ fieldId,fieldName, fieldHasNumber,fieldSortKey},null,null,null);    
		String id = null;
		while (cursor.moveToNext()) {
            MchGroupContact cci = new MchGroupContact();
             // HAS_PHONE_NUMBER is read as a string and compared with "1", which marks a contact
             // that has at least one phone row.
             String has_phoneNumber = cursor.getString(cursor.getColumnIndex(fieldHasNumber));    
             //获取联系人的电话号码列表  
             if("1".equals(has_phoneNumber))  
             {  
            	 String name = cursor.getString(cursor.getColumnIndex(fieldName));
            	 if(name!=null){
            		 id = cursor.getString(cursor.getColumnIndex(fieldId));   
            		 has_phoneNumber = cursor.getString(cursor.getColumnIndex(fieldHasNumber));
            		 cci.setConId(id);
            		 cci.setContactname(name);
            	 }
             }
             
             //获得DATA表中的电话号码，条件为联系人ID,因为手机号码可能会有多个 
            String selection = "(" + fieldContactId+" = '"+id+"') AND mimetype='"+Phone.CONTENT_ITEM_TYPE+"'";
             //查询出所有的电话号码 
            Cursor phones = resolver.query(uriData,new String[]{fieldNumber},selection ,null,null );    
            List<String>phone_list = new ArrayList<String>();
            while (phones.moveToNext())  
            {  
                //获取联系人的电话号码  
                 String phoneNumber = phones.getString(phones.getColumnIndex(fieldNumber));    
                 cci.setPhonenumber(phoneNumber);
                 phone_list.add(phoneNumber);
            }  
            phones.close(); 
		}
		cursor.close();
		getContactList();
		Log.e("时间",System.currentTimeMillis() - s+"");
	
	}
	/**
	 * 读取本地联系人数据到缓存
	 */
	public void readLocalContactsNew() {
		
		// Fills the cache through getContactList and logs the elapsed milliseconds; the list that
		// comes back is the cache's own list object.
		long s = System.currentTimeMillis();
		List<MchGroupContact> contactListNew = new ArrayList<MchGroupContact>();
		contactListNew = getContactList();
		
		Log.e("时间1",System.currentTimeMillis() - s+"");
	
	}
	/**
	 * Works in two passes. One Contacts query collects each contact that has a phone and a
	 * non-null name. getFirstPhone then attaches numbers with a single Data query instead of one
	 * query per contact.
	 */
	public List<MchGroupContact> getContactList() {
		List<MchGroupContact>contactList = CacheHolder.getInstance().getContactList();
		HashMap<String, String> nameMap = CacheHolder.getInstance().getNameMap();
		if(nameMap!=null)
			nameMap.clear();
		if(contactList!=null){
			contactList.clear();
		}
		ContentResolver resolver = context.getContentResolver();
	
		// 获取手机联系人
		Cursor cursor = resolver.query(uriContacts,new String[]{ fieldId,fieldName, fieldHasNumber},null,null,null);    
		while (cursor.moveToNext()) {
             String has_phoneNumber = cursor.getString(cursor.getColumnIndex(fieldHasNumber));   
             // Contacts without a phone number, or with a null display name, never enter the list.
             if("1".equals(has_phoneNumber))  
             {  
            	 String name = cursor.getString(cursor.getColumnIndex(fieldName));
            	 if(name!=null){
            		 MchGroupContact info = new MchGroupContact();
            		 String 		id = cursor.getString(cursor.getColumnIndex(fieldId));   
            		 has_phoneNumber = cursor.getString(cursor.getColumnIndex(fieldHasNumber));
            		 info.setConId(id);
            		 info.setContactname(name);
            		 // The sort fields are derived the same way as in readLocalContacts.
            		 info.setSortKey(getAlpha(PingYinUtil.getPingYin(info.getContactname())));
					 info.setSortValue(PingYinUtil.getFullPingYin(info.getContactname()));
            		 contactList.add(info);
            	 }
             }		
		}
		cursor.close();
		// Records the conId of the last contact in cursor order as the cache's last id; an empty
		// list leaves the previous value in place.
		if(!contactList.isEmpty()){
			String lastId = contactList.get(contactList.size() - 1).getConId();
			CacheHolder.getInstance().setLastId(lastId);
		}
		// nameMap was cleared above and is refilled by getFirstPhone. It must run after the list
		// is complete because it matches phone rows to list entries by id.
		getFirstPhone(contactList, nameMap);
	
		// Returns the CacheHolder list itself, not a copy built here.
		return contactList;
		
	}
	/**
	 * For each phone row, every list entry whose conId equals the row's contact id takes the
	 * normalised number as its phone number and appends it to phoneList. After the loop,
	 * phonenumber holds the last phone row and phoneList holds all of them. The work grows with
	 * phone rows times list size.
	 */
	public void getFirstPhone(List<MchGroupContact> list, HashMap<String, String> nameMap) {
		ContentResolver resolver = context.getContentResolver();
		// The selection matches only the phone mimetype, so one cursor covers the phone rows of
		// every contact at once.
		String selects = Data.MIMETYPE+"='"+Phone.CONTENT_ITEM_TYPE+"'";
		Cursor phones = resolver.query(uriData, new String[]{fieldContactId,fieldNumber}, selects, null, null);
		while (phones.moveToNext()) {
			String contactId = phones.getString(phones.getColumnIndex(fieldContactId));
			// 获取联系人的电话号码
			String phoneNumber = phones.getString(phones.getColumnIndex(fieldNumber));
			for (MchGroupContact info : list) {
				if (contactId.equals(String.valueOf(info.getConId()))) {
					      phoneNumber = phones.getString(phones.getColumnIndex(fieldNumber));
						  info.setPhonenumber(Tool.GetNumber(phoneNumber));
						  info.phoneList.add(Tool.GetNumber(phoneNumber));
				}
				  // nameMap is written for every entry on every phone row, keyed by that entry's
				  // current number. Entries not yet matched still have a null number and are
				  // skipped, and for duplicate numbers the entry later in the list wins.
				  if(info.getPhonenumber()!=null)
				     nameMap.put(info.getPhonenumber(), info.getContactname());
			}

		}
		phones.close();
	}
	/**
	 * Builds one contact from all its Data rows, where id is the aggregated contact id. Unlike
	 * queryLastContact, it sets neither conId nor headUri, and a photo row is only logged.
	 */
	public MchGroupContact queryOneContact(long id){
		ContentResolver resolver = context.getContentResolver();
		// 获取手机联系人
		StringBuilder buf = new StringBuilder();
		Uri uri = Uri.parse("content://com.android.contacts/contacts/" + id+ "/data");
		// 生成手机联系人对象
		Cursor cursor2 = resolver.query(uri, new String[] { "data1",
				"mimetype" }, null, null, null);
		MchGroupContact cci = new MchGroupContact();
		List<String> phone_list = new ArrayList<String>();
		while (cursor2.moveToNext()) {
			// data1 holds the name, the number, the email address, the formatted postal address or
			// the company name, depending on the row's mimetype.
			String data = cursor2.getString(cursor2.getColumnIndex("data1"));
			if (cursor2.getString(cursor2.getColumnIndex("mimetype"))
					.equals("vnd.android.cursor.item/name")) {
				buf.append(",name=" + data);
				if (data != null)
					cci.setContactname(data);

			} else if (cursor2.getString(cursor2.getColumnIndex("mimetype"))
					.equals("vnd.android.cursor.item/phone_v2")) {
				buf.append(",phone=" + data);
				// The last phone row wins as the primary number, and phone_list keeps every
				// non-null one.
				cci.setPhonenumber(data);
				if (data != null) {
					phone_list.add(data);
				}
			} else if (cursor2.getString(cursor2.getColumnIndex("mimetype"))
					.equals("vnd.android.cursor.item/email_v2")) {
				buf.append(",email=" + data);
				if (data != null) {
					cci.getEmailAddress().add(data);
				}
			} else if (cursor2.getString(cursor2.getColumnIndex("mimetype"))
					.equals("vnd.android.cursor.item/postal-address_v2")) {
				buf.append(",address=" + data);
				cci.setAddress(data);
			} else if (cursor2.getString(cursor2.getColumnIndex("mimetype"))
					.equals("vnd.android.cursor.item/organization")) {
				buf.append(",organization=" + data);
				if(data!=null){
					cci.setCompany(data);
				}
			}  else if (cursor2.getString(cursor2.getColumnIndex("mimetype"))
					.equals("vnd.android.cursor.item/photo")) {
				Log.e("查到类型为图片--data--id",data+"--"+id);
			}
			
		
		}
		// phoneList is filled whether or not a name row was found.
		if(phone_list.size()>0){
	    	for(int i=0;i<phone_list.size();i++){
	    		cci.phoneList.add(Tool.GetNumber(phone_list.get(i)));
	    	}
	    }
		phone_list.clear();
		// The sort fields and the normalised primary number are set only when a name row exists.
		if(cci.getContactname()!=null){
			cci.setSortKey(getAlpha(PingYinUtil.getPingYin(cci.getContactname())));
			cci.setSortValue(PingYinUtil.getFullPingYin(cci.getContactname()));
			cci.setPhonenumber(Tool.GetNumber(cci.getPhonenumber()));
		}
		// checked is reset so that a freshly loaded contact starts unselected.
		cci.checked = false;
		String str = buf.toString();
		cursor2.close();
		Log.e("Contacts--buf.append", str);
		return cci;
		
	}
	/**
	 * Takes the last row of an unsorted Contacts query as the contact to load. With an empty
	 * address book, moveToLast returns false and getLong throws.
	 */
	public MchGroupContact queryLastContact() {
		ContentResolver resolver = context.getContentResolver();
		Uri uri2 = Uri.parse("content://com.android.contacts/contacts");
		Cursor cursor = resolver.query(uri2, new String[] { "_id" }, null,
				null, null);
		cursor.moveToLast();
		long id = cursor.getLong(0);
		Log.e("id", id + "");
		cursor.close();
		// 获取手机联系人
		StringBuilder buf = new StringBuilder();
		Uri uri = Uri.parse("content://com.android.contacts/contacts/" + id+ "/data");
		// 生成手机联系人对象
		Cursor cursor2 = resolver.query(uri, new String[] { "data1",
				"mimetype" }, null, null, null);
		MchGroupContact cci = new MchGroupContact();
		// Unlike queryOneContact, conId is set from the queried id so the result can be matched
		// against cache entries.
		cci.setConId(String.valueOf(id));
		List<String> phone_list = new ArrayList<String>();
		while (cursor2.moveToNext()) {
			String data = cursor2.getString(cursor2.getColumnIndex("data1"));
			if (cursor2.getString(cursor2.getColumnIndex("mimetype"))
					.equals("vnd.android.cursor.item/name")) {
				buf.append(",name=" + data);
				if (data != null)
					cci.setContactname(data);

			} else if (cursor2.getString(cursor2.getColumnIndex("mimetype"))
					.equals("vnd.android.cursor.item/phone_v2")) {
				buf.append(",phone=" + data);
				cci.setPhonenumber(data);
				if (data != null) {
					phone_list.add(data);
				}
			} else if (cursor2.getString(cursor2.getColumnIndex("mimetype"))
					.equals("vnd.android.cursor.item/email_v2")) {
				buf.append(",email=" + data);
				if (data != null) {
					cci.getEmailAddress().add(data);
				}
			} else if (cursor2.getString(cursor2.getColumnIndex("mimetype"))
					.equals("vnd.android.cursor.item/postal-address_v2")) {
				buf.append(",address=" + data);
				cci.setAddress(data);
			} else if (cursor2.getString(cursor2.getColumnIndex("mimetype"))
					.equals("vnd.android.cursor.item/organization")) {
				buf.append(",organization=" + data);
				if(data!=null){
					cci.setCompany(data);
				}
			}  else if (cursor2.getString(cursor2.getColumnIndex("mimetype"))
					.equals("vnd.android.cursor.item/photo")) {
				 // A photo row sets headUri to the contact's content URI, the same form that
				 // getPhotoUri returns.
				 Uri contactUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, id);
				 String headUri = contactUri.toString();
				 cci.setHeadUri(headUri);
			}
			
		
		}
		if(phone_list.size()>0){
	    	for(int i=0;i<phone_list.size();i++){
	    		cci.phoneList.add(Tool.GetNumber(phone_list.get(i)));
	    	}
	    }
		phone_list.clear();
		if(cci.getContactname()!=null){
			cci.setSortKey(getAlpha(PingYinUtil.getPingYin(cci.getContactname())));
			cci.setSortValue(PingYinUtil.getFullPingYin(cci.getContactname()));
			cci.setPhonenumber(Tool.GetNumber(cci.getPhonenumber()));
		}
		cci.checked = false;
		String str = buf.toString();
		cursor2.close();
		cursor.close();
		
		Log.e("Contacts--buf.append", str);
		return cci;
		
	}
	/**
	 * Scans the whole Data table and keeps rows whose contact id equals mgc's conId. An
	 * organization row overwrites company, and each email row appends its address. The email list
	 * is emptied first, so repeated calls do not duplicate entries. mgc is modified in place and
	 * also returned.
	 */
	public static MchGroupContact queryCompanyEmail(Context mcontext,MchGroupContact mgc){
		ContentResolver resolver = mcontext.getContentResolver();
		Uri u = ContactsContract.Data.CONTENT_URI;
		// StructuredName.DATA1 and Email.DATA both name the data1 column, so each row exposes its
		// company or its address under either name.
		Cursor cur = resolver.query(u, new String[]{ StructuredName.CONTACT_ID,StructuredName.DATA1,Email.DATA,StructuredName.MIMETYPE}, null, null, null);
	    if(mgc.emailAddress!=null){//初始化
	    	if(mgc.emailAddress.size()>0)
	    		mgc.emailAddress.clear();
	    }
	    while(cur.moveToNext()){
	    	String data_id = cur.getString(cur.getColumnIndex(StructuredName.CONTACT_ID));
	    	   if(data_id.equals(String.valueOf(mgc.getConId()))){
	    		   if(cur.getString(cur.getColumnIndex(StructuredName.MIMETYPE)).equals(Organization.CONTENT_ITEM_TYPE)){
	    			    mgc.setCompany(cur.getString(cur.getColumnIndex(StructuredName.DATA1)));
	    		   }else if(cur.getString(cur.getColumnIndex(StructuredName.MIMETYPE)).equals(Email.CONTENT_ITEM_TYPE)){
	    			   mgc.emailAddress.add(cur.getString(cur.getColumnIndex(Email.DATA)));
	    		   }
	    	  }
	    }
	    cur.close();
	    Log.e("公司和邮箱",mgc.getCompany()+"--"+mgc.emailAddress);
		return mgc;
	}

	/**
	 * 根据姓名或手机号查询联系人
	 * 
	 * @param context
	 * @param name 姓名
	 * @param phoneNumber 手机号码
	 * @return 查到的联系人，查不到时为null
	 */
	public static MchGroupContact queryByNameOrPhone(Context context, String name,
			String phoneNumber) {

		// With a non-empty name, both the display name and the stored number must match exactly.
		// With only a phone, the number alone must match, and if both are empty the method returns
		// null. Numbers are compared as stored, so formatting such as spaces has to match too.
		ContentResolver resolver = context.getContentResolver();
		Uri u = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		Cursor cursor = null;
		String selection = null;
		String[] selectionArgs = null;

		if (StringUtils.isNotEmpty(name)) {
			selection = "(" + Phone.DISPLAY_NAME + " = ?) AND ("
					+ Phone.DATA1 + "=?)";
			// String.valueOf turns a null phoneNumber into the text "null", so a name given with
			// no number matches only a number stored as that text.
			selectionArgs = new String[] { name, String.valueOf(phoneNumber) };
		} else {
			if (StringUtils.isNotEmpty(phoneNumber)) {
				selection = Phone.DATA1 + "=?";
				selectionArgs = new String[] { phoneNumber };
			} else {
				return null;
			}
		}

		cursor = resolver.query(u, new String[] { Phone.CONTACT_ID },
				 selection, 
				selectionArgs, null);
		// The first matching phone row supplies the contact id. The Data scan that follows is the
		// same as in queryLastContact, and no match returns null.
		boolean isHasContact = cursor.moveToFirst();
		if (isHasContact) {
			long id = cursor.getLong(0);
			Log.e("id", id + "");
			cursor.close();
			// 获取手机联系人
			StringBuilder buf = new StringBuilder();
			Uri uri = Uri.parse("content://com.android.contacts/contacts/" + id
					+ "/data");
			// 生成手机联系人对象
			Cursor cursor2 = resolver.query(uri, new String[] { "data1",
					"mimetype" }, null, null, null);
			MchGroupContact cci = new MchGroupContact();
			cci.setConId(String.valueOf(id));
			List<String> phone_list = new ArrayList<String>();
			while (cursor2.moveToNext()) {
				String data = cursor2.getString(cursor2.getColumnIndex("data1"));
				if (cursor2.getString(cursor2.getColumnIndex("mimetype"))
						.equals("vnd.android.cursor.item/name")) {
					buf.append(",name=" + data);
					if (data != null) {
						cci.setContactname(data);
					}
				} else if (cursor2.getString(cursor2.getColumnIndex("mimetype"))
						.equals("vnd.android.cursor.item/phone_v2")) {
					buf.append(",phone=" + data);
					cci.setPhonenumber(data);
					if (data != null) {
						phone_list.add(data);
					}
				} else if (cursor2.getString(cursor2.getColumnIndex("mimetype"))
						.equals("vnd.android.cursor.item/email_v2")) {
					buf.append(",email=" + data);
					if (data != null) {
						cci.getEmailAddress().add(data);
					}
				} else if (cursor2.getString(cursor2.getColumnIndex("mimetype"))
						.equals("vnd.android.cursor.item/postal-address_v2")) {
					buf.append(",address=" + data);
					cci.setAddress(data);
				} else if (cursor2.getString(cursor2.getColumnIndex("mimetype"))
						.equals("vnd.android.cursor.item/organization")) {
					buf.append(",organization=" + data);
					if (data != null) {
						cci.setCompany(data);
					}
				} else if (cursor2.getString(cursor2.getColumnIndex("mimetype"))
						.equals("vnd.android.cursor.item/photo")) {
					Uri contactUri = ContentUris.withAppendedId(
							Contacts.CONTENT_URI, id);
					String headUri = contactUri.toString();
					cci.setHeadUri(headUri);
				}
			}

			if (phone_list.size() > 0) {
				for (int i = 0; i < phone_list.size(); i++) {
					cci.phoneList.add(Tool.GetNumber(phone_list.get(i)));
				}
			}
			phone_list.clear();
			if (cci.getContactname() != null) {
				cci.setSortKey(getAlpha(PingYinUtil.getPingYin(cci
						.getContactname())));
				cci.setSortValue(PingYinUtil.getFullPingYin(cci.getContactname()));
				cci.setPhonenumber(Tool.GetNumber(cci.getPhonenumber()));
			}
			cci.checked = false;
			String str = buf.toString();
			cursor2.close();
			cursor.close();

			Log.e("Contacts--buf.append", str);
			return cci;
		} else {
			return null;
		}
	}
	@SuppressWarnings({ "unused" })
	private void readLocalGroups(){
		        try {
			    // Wraps the list of cached contacts that share one _localId, so that a group row
			    // can add all of them at once.
			    class ContactWithSameName{
			    	public List<MchGroupContact> contactList;
			    };
			    List<MchGroupContact> contactList = CacheHolder.getInstance().getContactList();
				List<LocalGroup> localGroupList = CacheHolder.getInstance().getLocalGroupList();
				if (localGroupList != null) {
					localGroupList.clear();
				}

				// Buckets the cached contacts by _localId; several entries with the same id all
				// join the group together.
				HashMap<Integer, ContactWithSameName> contactListMap = new HashMap<Integer, ContactWithSameName>();
				for(int i=0; i< contactList.size(); i++){
					MchGroupContact contact = contactList.get(i);
					if(!contactListMap.containsKey(contact._localId)){
						ContactWithSameName item = new ContactWithSameName();
						item.contactList = new ArrayList<MchGroupContact>();
						item.contactList.add(contact);		
						contactListMap.put(contact._localId, item);
					}else{
						contactListMap.get(contact._localId).contactList.add(contact);
					}
				}
				
				HashMap<Integer, String> groupTitleMap = new HashMap<Integer, String>();
				// Maps each group row id to its title so that the membership rows below can be
				// labelled.
				Cursor groupTitleCursor = context.getContentResolver().query(Groups.CONTENT_URI, new String[]{Groups._ID, Groups.TITLE}, null,null,null);
				while(groupTitleCursor.moveToNext()){
					groupTitleMap.put(groupTitleCursor.getInt(0), groupTitleCursor.getString(1));
				}
				String[] RAW_PROJECTION = new String[] {
						Data.RAW_CONTACT_ID, ContactsContract.Data.DATA1};
				String RAW_CONTACTS_WHERE = ContactsContract.CommonDataKinds.GroupMembership.MIMETYPE + "='" + ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE + "'";
				Cursor  groupCursor =
		    		  context.getContentResolver().query(
		    				  ContactsContract.Data.CONTENT_URI,  
		                 RAW_PROJECTION,  
		                 RAW_CONTACTS_WHERE, 
		                 null,
		                 null);
				while (groupCursor.moveToNext()){
					// A membership row's data1 is the group row id, and its raw contact id is
					// matched against _localId.
					int contactId = groupCursor.getInt(0);
					int groupId = groupCursor.getInt(1);
					String gTitle = groupTitleMap.get(groupCursor.getInt(1));
					// Three system group titles are replaced by localized labels, and every other
					// title is kept as it is.
					if(gTitle.equals("System Group: Family")){
						gTitle = "家人";
					}else if(gTitle.equals("System Group: Friends")){
						gTitle = "朋友";
					}else if(gTitle.equals("System Group: Coworkers")){
						gTitle = "同事";
					}
					// The "My Contacts" and starred groups are skipped, so their members are never
					// grouped.
					if(gTitle.equals("My Contacts") || gTitle.startsWith("Starred in An")){
						//忽略"My Contacts\Starred in Android"组
						continue;
					}
					LocalGroup localGroup = null; 
					// Searches the list linearly by id. A new group is added only when the search
					// finds none, so each group id appears once in the list.
					for(int j=0; j< localGroupList.size(); j++){
						if(localGroupList.get(j).getId() == groupId){
							localGroup = localGroupList.get(j);
						}			
					}
					if(localGroup == null){
						localGroup = new LocalGroup();
						localGroupList.add(localGroup);
						localGroup.setId(groupCursor.getInt(1));
						localGroup.setName(gTitle);
					}
					ContactWithSameName cg = contactListMap.get(contactId);
					if(cg != null && cg.contactList != null){
						for (int j = 0; j < cg.contactList.size(); j++){
							localGroup.getContatctList().add(cg.contactList.get(j));
						}
					}
				}
				groupCursor.close();				
			 }catch(Exception e){
	          e.printStackTrace();
		    }
		}

	/**
	 * True only for a non-null, non-empty number; its content is not checked.
	 */
	private boolean IsUserNumber(String num){
		boolean re = false;
		if(num!=null&&num.length()>0)
	         re = true;
		return re;
	}
		
	/**
	 * Returns the upper-case first character when it is an ASCII letter, and "#" otherwise. For
	 * example, "zhang san" gives "Z", " 3abc" trims to "3" and gives "#", and null or blank input
	 * gives "#".
	 */
	public static String getAlpha(String str) {
		String hanzi = "#";
		if (str == null) {
			return hanzi;
		}
		if (str.trim().length() == 0) {
			return hanzi;
		}
		char c = str.trim().substring(0, 1).charAt(0);
		// 正则表达式，判断首字母是否是英文字母
		Pattern pattern = Pattern.compile("^[A-Za-z]+$");
		if (pattern.matcher(c + "").matches()) {
			hanzi = (c + "").toUpperCase();
		}
		return hanzi;
	}
}
