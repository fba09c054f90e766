/*
 * Collects a create-meeting response into a map with the state text, the msg and errorcode texts
 * when state is F, and meetingID whenever that element exists, whatever the state. Keys whose
 * elements are absent are left out of the map.
 */
package com.talvivan.scut.model.dao.xmlparser;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MchCreatingMeetingXmlParser extends BasicXmlParser {

	@Override
	protected Object parseModel(Element root) {
		Map<String, Object> backInfo = new HashMap<String, Object>();
		
		// Unlike msg and errorcode, the state element is not null-checked, so a response without
		// it throws and BasicXmlParser.parse returns null instead of a map.
		NodeList childNodes = root.getElementsByTagName(Cons.Attr_State);
        Element stateElement = (Element) childNodes.item(0);
        if ("state".equals(stateElement.getNodeName())) {
            String state = stateElement.getFirstChild().getNodeValue();
            backInfo.put("state", state);
            // 如果是F（即失败），解析出错误代码和错误信息
            if ("F".equals(state)) {
            	NodeList msgNodes = root.getElementsByTagName(Cons.Attr_Err_Msg);
            	Element msgElement = (Element) msgNodes.item(0);
            	if (msgElement != null && "msg".equals(msgElement.getNodeName())) {
            		backInfo.put("msg", msgElement.getFirstChild().getNodeValue());
            	}
            	
            	NodeList errorcodes = root.getElementsByTagName(Cons.Attr_Err_Code);
            	Element errorcode = (Element) errorcodes.item(0);
            	if (errorcode != null && "errorcode".equals(errorcode.getNodeName())) {
            		backInfo.put("errorcode", errorcode.getFirstChild().getNodeValue());
            	}
			}
        }
        
        // Tag names are case-sensitive, so only an element named exactly meetingID is matched.
        NodeList childNodes1 = root.getElementsByTagName("meetingID");
        Element meetingIDElement = (Element) childNodes1.item(0);
        if (meetingIDElement != null && "meetingID".equals(meetingIDElement.getNodeName())) {
            String meetingID = meetingIDElement.getFirstChild().getNodeValue();
            backInfo.put("meetingID", meetingID);
        }
		
        return backInfo;
	}

}
