/*
 * Turns a meetings-query XML response into a map: the state text under "state", the error code
 * under "errorcode" when state is F, and a list of Meeting objects under "meetings". Each meeting
 * element is read field by field, and empty text gives "" for the string fields. Any exception is
 * printed and parsing stops, but "meetings" is still put, holding what was read before the
 * failure.
 */
package com.talvivan.scut.model.dao.xmlparser;

import com.talvivan.newappcode.history.pojo.Meeting;

import java.io.ByteArrayInputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MchQueryMeetingsXmlParser {

    /**
     * The state element must exist and have text; if it does not, the throw skips the meeting loop
     * and the map holds only an empty meetings list.
     */
    public Map<String, Object> parseMeetings(String strXml) {
        Map<String, Object> p = new HashMap< >();
        List<Meeting> groupList=new ArrayList<Meeting>();
        //得到DocumentBuilderFactory实例并创建解析器
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            // 通过factory获取Document实例,parse()方法返回一个Document对象
            DocumentBuilder builder = factory.newDocumentBuilder();
            byte[] bytes = strXml.getBytes("UTF-8");
            ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
            Document dom = builder.parse(stream);
            Element root = dom.getDocumentElement();
            org.w3c.dom.Node element = root.getElementsByTagName("state").item(0);
            String element_string = element.getFirstChild().getNodeValue();
            p.put("state", element_string);
            if (element_string != null) {
                if ("F".equals(element_string)) {
                    // Meetings are still read after an F state.
                    element = root.getElementsByTagName("errorcode").item(0);
                    element_string = element.getFirstChild().getNodeValue();
                    p.put("errorcode", element_string);
                }
            }
            //元素结点
            NodeList meetingList = dom.getElementsByTagName("meeting");
            for (int i = 0; i < meetingList.getLength(); i++) {
                Meeting group = new Meeting();
                Element node = (Element) meetingList.item(i);
                // meetingID must be present with text that is a whole number, or parseInt throws
                // and the loop ends.
                group.setMeetingID(Integer.parseInt(node.getElementsByTagName("meetingID").item(0).getFirstChild().getNodeValue()));
                if(node.getElementsByTagName("startTime").item(0).getFirstChild() != null)
                    group.setStartTime(node.getElementsByTagName("startTime").item(0).getFirstChild().getNodeValue());
                else
                    group.setStartTime("");
                if(node.getElementsByTagName("endTime").item(0).getFirstChild() != null)
                    group.setEndTime(node.getElementsByTagName("endTime").item(0).getFirstChild().getNodeValue());
                else
                    group.setEndTime("");
                if(node.getElementsByTagName("title").item(0).getFirstChild() != null)
                    group.setTitle(node.getElementsByTagName("title").item(0).getFirstChild().getNodeValue());
                else
                    group.setTitle("");
                String usercount = "";
                // usercount has no fallback: empty text leaves "" and parseInt throws, ending the
                // loop with the meetings gathered so far.
                if(node.getElementsByTagName("usercount").item(0).getFirstChild() != null)
                    usercount = node.getElementsByTagName("usercount").item(0).getFirstChild().getNodeValue();
                group.setUsercount(Integer.parseInt(usercount));
                if(node.getElementsByTagName("fullUserlist").item(0).getFirstChild() != null)
                    group.setUserlist(node.getElementsByTagName("fullUserlist").item(0).getFirstChild().getNodeValue());
                else
                    group.setUserlist("");
                if(node.getElementsByTagName("chairPhone").item(0).getFirstChild() != null)
                    group.setChairPhone(node.getElementsByTagName("chairPhone").item(0).getFirstChild().getNodeValue());
                else
                    group.setChairPhone("");
                if(node.getElementsByTagName("groupID").item(0).getFirstChild() != null)
                    group.setGroupID(node.getElementsByTagName("groupID").item(0).getFirstChild().getNodeValue());
                else
                    group.setGroupID("");
                groupList.add(group);
            }
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        p.put("meetings", groupList);
        return p;
    }

    /**
     * Parses a yyyyMMddHHmmss stamp to epoch milliseconds in the default time zone, printing the
     * error and returning 0 when the text does not parse.
     */
    public long getTimeMillis(String timeStr) {
        long timeMillis = 0;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        try {
            timeMillis = formatter.parse(timeStr).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeMillis;
    }


}
