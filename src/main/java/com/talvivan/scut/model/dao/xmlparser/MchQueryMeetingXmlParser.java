/*
 * Turns XML meeting-query responses into lists of Group and Child objects, and reads the state,
 * error and time fields of a response. Each public parse method builds its own DOM parser with
 * external entities turned off through disableExternalEntities, then walks elements by tag name.
 * parseGroup and parseChild catch and print every exception, then return whatever they collected
 * before it. parseState fills errCode, errMsg, refreshtime and timestamp, which callers read
 * through the getters afterwards. parseChild adds to totalMills on every call without resetting
 * it.
 */
package com.talvivan.scut.model.dao.xmlparser;

import com.talvivan.scut.ui.history.Child;
import com.talvivan.scut.ui.history.Group;

import java.io.ByteArrayInputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MchQueryMeetingXmlParser extends BasicXmlParser {

	private int errCode;
	private String errMsg;
	private String refreshtime;
	private String timestamp;
	private String xmlContent;
	/**
	 * Shared formatter for 14-digit yyyyMMddHHmmss stamps; parseChild uses it for join and quit
	 * times, while getTimeMillis builds a fresh one on each call.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
	/**
	 * Running sum of whole minutes of attendance added by each parseChild call; nothing here
	 * clears it, so repeated calls keep adding to it.
	 */
	private int totalMills = 0;	

	public int getTotalMills() {
		return totalMills;
	}
	public int getErrCode() {
		return errCode;
	}
	public void setErrCode(int errCode) {
		this.errCode = errCode;
	}
	public String getErrMsg() {
		return errMsg;
	}
	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}
	public String getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
	public String getRefreshtime() {
		return refreshtime;
	}
	public void setRefreshtime(String refreshtime) {
		this.refreshtime = refreshtime;
	}
	public String getXmlContent() {
		return xmlContent;
	}
	public void setXmlContent(String xmlContent) {
		this.xmlContent = xmlContent;
	}

	/**
	 * Builds one Group per meeting element; phoneNumber is not read. A state of F in any letter
	 * case returns the empty list before any meeting is read.
	 */
	public  List<Group>  parseGroup(String strXml,String phoneNumber){
		List<Group>groupList=new ArrayList<Group>();
		//得到DocumentBuilderFactory实例并创建解析器
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		disableExternalEntities(factory);

		try {
			// 通过factory获取Document实例,parse()方法返回一个Document对象
			DocumentBuilder builder = factory.newDocumentBuilder();
			// The string is encoded as UTF-8 before parsing, so the parser reads those bytes.
			ByteArrayInputStream stream = new ByteArrayInputStream(strXml.getBytes("UTF-8"));
			Document dom = builder.parse(stream);
			Element root = dom.getDocumentElement();      
			NodeList stateList = root.getElementsByTagName("state");
			if(stateList != null){
				// Only the first state element counts; when there is none, item(0) is null and the
				// next call throws, which ends in the catch with an empty list.
				Element element = (Element) stateList.item(0);
				if("state".equals(element.getNodeName())){
					String state = element.getFirstChild().getNodeValue();			
					if(state != null){
						if("F".equalsIgnoreCase(state)){						
							return groupList;
						}
					}
				}
			}
			//元素结点
			NodeList meetingList = dom.getElementsByTagName("meeting");
			for(int i=0; i< meetingList.getLength(); i++){
				Group group = new Group();
				Element node = (Element) meetingList.item(i);
				// Each meeting must carry meetingID, title, chairPhone, groupID, startTime and
				// endTime elements, and meetingID, title, chairPhone and startTime also need text;
				// otherwise the throw ends the loop and the list keeps only the earlier meetings.
				group.setGroupId((node.getElementsByTagName("meetingID").item(0)).getFirstChild().getNodeValue());
				group.setGroupName((node.getElementsByTagName("title").item(0)).getFirstChild().getNodeValue());
				group.setPhoneNumber((node.getElementsByTagName("chairPhone").item(0)).getFirstChild().getNodeValue());	
				// A non-empty groupID replaces the meetingID set above as the group's id.
				if(node.getElementsByTagName("groupID").item(0).getFirstChild() != null)
				group.setGroupId((node.getElementsByTagName("groupID").item(0)).getFirstChild().getNodeValue());	

				//解析时间
				String startTime = (node.getElementsByTagName("startTime").item(0)).getFirstChild().getNodeValue();
				String endTime = "";
				// endTime may be empty; endTime then stays "", and getTimeMillis cannot parse it
				// and gives 0.
				org.w3c.dom.Node endNode = (node.getElementsByTagName("endTime").item(0)).getFirstChild();
				if(endNode!=null)
					endTime = endNode.getNodeValue();
				// Characters 8 to 14 of the yyyyMMddHHmmss stamp are hour, minute and second, so a
				// stamp ending in 093015 shows as 09:30:15.
				group.setGroupTime(startTime.substring(8,10) + ":" + startTime.substring(10,12)  
                       + ":" + startTime.substring(12,14));
				group.setGroupTimeMillis(getTimeMillis(startTime));
				group.setEndTime(getTimeMillis(endTime));

				groupList.add(group);

			}	
			stream.close();

		}catch(Exception e){
			e.printStackTrace();
		}	
		return  groupList;
	}

	/**
	 * Builds one Child per user element and tags each with the first meetingID in the document;
	 * without a meetingID no users are read and the list is empty.
	 */
	public List<Child> parseChild(String strXml){
		List<Child>childList=new ArrayList<Child>();
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		disableExternalEntities(factory);

		try {
			//parse()方法返回一个Document对象
			DocumentBuilder builder = factory.newDocumentBuilder();
			
			ByteArrayInputStream stream = new ByteArrayInputStream(strXml.getBytes("UTF-8"));
			Document dom = builder.parse(stream);
			Element root = dom.getDocumentElement();      
			NodeList stateList = root.getElementsByTagName("state");
			if(stateList != null){
				Element element = (Element) stateList.item(0);
				if("state".equals(element.getNodeName())){
					String state = element.getFirstChild().getNodeValue();			
					if(state != null){
						if("F".equalsIgnoreCase(state)){						
							return childList;
						}
					}
				}
			}

			String meetingID = null;
			NodeList meetingIdList = dom.getElementsByTagName("meetingID");
			if(meetingIdList != null){
				Element  meetingIdEle = (Element) meetingIdList.item(0);
				if(meetingIdEle != null&& "meetingID".equals(meetingIdEle.getNodeName()))
					meetingID = meetingIdEle.getFirstChild().getNodeValue();
			}

			if(meetingID != null)
			{
			//元素结点
			NodeList userList = dom.getElementsByTagName("user");
			for(int i=0; i< userList.getLength(); i++){
				Child child = new Child();
				Element node = (Element) userList.item(i);	
				// userName may be empty; the name then falls back to a placeholder further down.
				org.w3c.dom.Node childChild = ((node.getElementsByTagName("userName").item(0)).getFirstChild());
				String tempName = "";
				if(childChild  != null)
					tempName = childChild.getNodeValue();
				String userName = tempName;
				String userPhone = ((node.getElementsByTagName("userPhone").item(0)).getFirstChild().getNodeValue());
                    String joinTime = "";
                    String quitTime = "";
                    Date joinTimeDate = null;
                    Date quitTimeDate = null;
                    // Join and quit times are parsed only when their elements have text, but the
                    // elements themselves must exist or getFirstChild throws.
                    if(node.getElementsByTagName("joinTime").item(0).getFirstChild()!=null &&
                            node.getElementsByTagName("joinTime").item(0).getFirstChild().getNodeValue()!=null){
                        joinTime = ((node.getElementsByTagName("joinTime").item(0)).getFirstChild().getNodeValue());
                        joinTimeDate = sdf.parse(joinTime);
                    }
                    if(node.getElementsByTagName("quitTime").item(0).getFirstChild()!=null &&
                            node.getElementsByTagName("quitTime").item(0).getFirstChild().getNodeValue()!=null) {
                        quitTime = ((node.getElementsByTagName("quitTime").item(0)).getFirstChild().getNodeValue());
                        quitTimeDate = sdf.parse(quitTime);
                    }
                    // 累计参会时长（分钟，向上取整）
                    if (joinTimeDate != null && quitTimeDate != null) {
                        long result = quitTimeDate.getTime() - joinTimeDate.getTime();
                        // The millisecond gap is turned into minutes and rounded up: join 093000
                        // and quit 094530 give 930000 ms, which is 15.5 minutes, so 16 is added.
                        totalMills += (int) Math.ceil(result / (double) (1000 * 60));
                    }

                    // No times gets a fixed not-joined label; a join time alone shows only the
                    // join HH:mm; both times show HH:mm for join and for quit.
                    if("".equals(joinTime)&&"".equals(quitTime)){
                        child.setChildJoinTime("未加入会议");
                    }else if("".equals(quitTime)){
                        child.setChildJoinTime(joinTime.substring(8,10) + ":" + joinTime.substring(10,12));
                    }else {
                        child.setChildJoinTime(joinTime.substring(8,10) + ":" + joinTime.substring(10,12));
                        child.setChildQuitTime(quitTime.substring(8,10) + ":" + quitTime.substring(10,12));
                    }
                    //初始化成员姓名
                    if(userName == null || "".equals(userName) || "null".equals(userName))
                        child.setChildName("匿名");
                    else
                        child.setChildName(userName);
				child.setChildPhoneNumber(userPhone);
				child.setGroupId(meetingID);
                childList.add(child);
			   }
			}
			stream.close();
		}catch(Exception e){
			e.printStackTrace();
		}

		return childList;
	}

	/**
	 * Parses a yyyyMMddHHmmss stamp into epoch milliseconds in the default time zone; an empty or
	 * malformed string prints the error and gives 0.
	 */
	public long getTimeMillis(String timeStr) {
		long timeMillis = 0;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		try {
			timeMillis  = formatter.parse(timeStr).getTime() ;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return timeMillis;
	}

	/**
	 * Reads the first data element under the root, or the root itself when there is none, and
	 * hands it to parseModel. Here parseModel returns null, so the result is null. Unlike
	 * parseGroup and parseChild, the bytes use the platform default charset.
	 */
	@Override
	public Object parse(String strXml) {
		Object ret = null;

		//得到DocumentBuilderFactory实例并创建解析器
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		disableExternalEntities(factory);
		try {
			//通过factory获取Document实例,parse()方法返回一个Document对象
			DocumentBuilder builder = factory.newDocumentBuilder();
			ByteArrayInputStream stream = new ByteArrayInputStream(strXml.getBytes());  
			Document dom = builder.parse(stream);
			Element root = (Element)dom.getDocumentElement().getElementsByTagName("data").item(0);      
			if(root == null){
				root = dom.getDocumentElement();
			}	

			ret = this.parseModel(root);
			stream.close();
		}
		catch(Exception e){
			e.printStackTrace();
		}

		return ret;
	}

    /**
     * Returns true only for state Y, and false for F, any other value or any parse error; matching
     * is case-sensitive. F stores errorcode and msg, Y stores refreshtime, and both store
     * timestamp when it is present.
     */
    public boolean parseState(String strXml){
        try{
            //通过factory获取Document实例,parse()方法返回一个Document对象
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            disableExternalEntities(factory);
            DocumentBuilder builder = factory.newDocumentBuilder();
            ByteArrayInputStream stream = new ByteArrayInputStream(strXml.getBytes());
            Document dom = builder.parse(stream);
            Element root = (Element)dom.getDocumentElement().getElementsByTagName("data").item(0);
            if(root == null){
                root = dom.getDocumentElement();
            }

            Element element = (Element) ((Element)root.getElementsByTagName("state").item(0));
            String state = element.getFirstChild().getNodeValue();
            if(state.equals("F")){		//失败
                element = (Element) root.getElementsByTagName("errorcode").item(0);
                // errorcode must be an integer; otherwise the throw lands in the catch and false
                // is returned with errMsg unchanged.
                errCode = Integer.parseInt(element.getFirstChild().getNodeValue());
                element = (Element) root.getElementsByTagName("msg").item(0);
                errMsg = element.getFirstChild().getNodeValue();
                System.out.println(errMsg);

                //timeStamp
                element = (Element)root.getElementsByTagName("timestamp").item(0);
                if(element != null)
                    timestamp = element.getFirstChild().getNodeValue();
                return false;
            }
            else if(state.equals("Y")){		//成功

                element = (Element)root.getElementsByTagName("refreshtime").item(0);
                if(element != null){
                    refreshtime = element.getFirstChild().getNodeValue();
                }

                //timeStamp
                element = (Element)root.getElementsByTagName("timestamp").item(0);
                if(element != null)
                    timestamp = element.getFirstChild().getNodeValue();
                return true;
            }
        }
         catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }

	// 禁止解析外部实体
	private static void disableExternalEntities(DocumentBuilderFactory factory) {
		// Turns off external general and parameter entities so such references in a response are
		// not fetched; a rejected feature only prints the error, stops further settings and lets
		// parsing go on.
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
	}

    /**
     * parse passes the element it chose to this method, and this class returns null for it.
     */
    @Override
	protected Object parseModel(Element root) {
		return null;
	}

}
