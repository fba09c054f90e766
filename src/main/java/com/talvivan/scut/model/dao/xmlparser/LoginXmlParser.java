/*
 * Parses a login response: parse builds the DOM and picks the root element, and parseModel runs
 * loginParse, which stores the error code and message on state F or the session ID on state Y,
 * then returns success or fail from the state. Callers read the outcome through the getters;
 * nothing in this class assigns timestamp except its setter.
 */
package com.talvivan.scut.model.dao.xmlparser;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class LoginXmlParser{
	
	private int errCode;
	private String errMsg;
	private String timestamp;	// 服务器校时时间戳
	private String sessionID;

	/**
	 * 根据XML字符串，进行解析，返回类Object
	 * 
	 * @param strXml
	 * @return
	 */
	public Object parse(String strXml) {
		Object ret = null;
		
		// 新建DOM对象
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// 禁止解析外部实体
		try {
			// Disabling external general and parameter entities stops entity declarations from
			// pulling in outside content; if the factory rejects a feature, the error is printed
			// and parsing goes on.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			
			// 新建XML字节流
			ByteArrayInputStream stream = new ByteArrayInputStream(strXml.getBytes());
			
			// 读入XML文档
			Document dom = builder.parse(stream);
			
			// 得到XML根元素
			Element root = (Element) dom.getDocumentElement().getElementsByTagName(Cons.Tag_Root).item(0);
			// getElementsByTagName searches only below the document element, so when that element
			// is itself data it is used directly.
			if (root == null) {
				root = dom.getDocumentElement();
			}
			
			// 解析XML并返回对象
			ret = parseModel(root);
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

    protected Object parseModel(Element root) {
		
    	// The boolean from loginParse is discarded; the result comes from reading state again,
    	// compared without case, so y gives success while loginParse, comparing exactly, leaves
    	// sessionID unset.
    	loginParse(root);
    	Element nickname = (Element) root.getElementsByTagName(Cons.Attr_State).item(0);
    	if("state".equals(nickname.getNodeName())){
    		String state = nickname.getFirstChild().getNodeValue();
			if (state != null&&"Y".equalsIgnoreCase(state)) {
				return "success";
			}
		}
		return "fail";
	}
    
	/**
	 * Returns true only when state is Y and a sessionID element with text exists; a missing
	 * sessionID throws, is printed and returns false, even though parseModel still reports
	 * success.
	 */
	protected boolean loginParse(Element root) {
		boolean parsed = false;
		try{
			// 得到state标签
			Element stateElement = (Element) root.getElementsByTagName(Cons.Attr_State).item(0);
			// 返回标签里的值，即"F"/"Y"
			String state = stateElement.getFirstChild().getNodeValue();
			if (state.equals(Cons.Val_State_Falsed)) {
				// 如果是F（即失败），解析出错误代码和错误信息
				Element errcodeElement = (Element) root.getElementsByTagName(Cons.Attr_Err_Code).item(0);
				this.errCode = Integer.parseInt(errcodeElement.getFirstChild().getNodeValue());
				
				Element errmsgElement = (Element) root.getElementsByTagName(Cons.Attr_Err_Msg).item(0);
				this.errMsg = errmsgElement.getFirstChild().getNodeValue();
				//test error msg
				System.out.println(this.errMsg);
			} else if (state.equals(Cons.Val_State_Succeed)) {
				
				Element sessionIDElement = (Element) root.getElementsByTagName("sessionID").item(0);
				this.sessionID = sessionIDElement.getFirstChild().getNodeValue();
				
				// 标识已经解析
				parsed = true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return parsed;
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

	public String getSessionID() {
		return sessionID;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	

}
