/*
 * Parses a registered-member response into a map holding the state text under state, the error
 * code under errorcode when state is F, and under hasRegList a list of MchHasRegisted built from
 * each account element's phoneNumber and photoName.
 */
package com.talvivan.scut.model.dao.xmlparser;

import com.talvivan.scut.model.pojo.MchHasRegisted;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GetBackPhotoXmlParser{

	public Map<String,Object> parseHasRegMember(String strXml){
		Map<String,Object> map = new HashMap<String, Object>();
		List<MchHasRegisted> list = new ArrayList<MchHasRegisted>();
		// 新建DOM对象
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// 禁止解析外部实体
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			
			// 新建XML字节流
			byte[] bytes = strXml.getBytes("UTF-8");
			ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
			
			// 读入XML文档
			Document dom = builder.parse(stream);
			
			// 得到XML根元素
			Element root = dom.getDocumentElement();
			
			// A missing state element throws here, so the map then holds only an empty hasRegList.
			String statueValue = root.getElementsByTagName("state").item(0).getFirstChild().getNodeValue();
			map.put("state", statueValue);
			if (statueValue!=null&&"F".equals(statueValue)) {
				//操作错误，返回errorcode
				String errcode = root.getElementsByTagName("errorcode").item(0).getFirstChild().getNodeValue();
				map.put("errorcode", errcode);
			}
				// account elements are read from the whole document whatever the state is, so an F
				// response can still return entries.
				NodeList meetingList = dom.getElementsByTagName("account");
				for (int i = 0; i < meetingList.getLength(); i++) {
					MchHasRegisted mchHasReg = new MchHasRegisted();
					Element el = (Element)meetingList.item(i);
					String phoneNumber = "";
					// An empty phoneNumber element gives an empty string, but a missing one throws
					// and ends the loop; accounts read before it stay in the map because
					// hasRegList is added after the try.
					if(el.getElementsByTagName("phoneNumber").item(0).getFirstChild()!=null){
						phoneNumber = el.getElementsByTagName("phoneNumber").item(0).getFirstChild().getNodeValue();
					}
					mchHasReg.setPhoneNumber(phoneNumber);
					String photoName="";
					if(el.getElementsByTagName("photoName").item(0).getFirstChild()!=null){
						photoName	=	el.getElementsByTagName("photoName").item(0).getFirstChild().getNodeValue();
					}
					mchHasReg.setPhotoName(photoName);
					list.add(mchHasReg);
				}
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		map.put("hasRegList", list);
		return map;
	}
	
}
