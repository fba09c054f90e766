/*
 * Turns a response XML string into a DOM tree, chooses the element to read from, and returns
 * whatever the subclass's parseModel builds from it. parseState reads the shared status block (the
 * state, then either the error code, message and timestamp, or the refresh interval and timestamp)
 * into fields that callers read through the getters. parse never calls parseState itself, so those
 * fields change only when parseModel does. Each field is overwritten only when a response carries
 * it, so a reused instance may keep values from an earlier response.
 */
package com.talvivan.scut.model.dao.xmlparser;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class BasicXmlParser {
	private int errCode;
	private String errMsg;
	private String timestamp;	// 服务器校时时间戳
	private String xmlContent;	// 存放XML字符串
	private String refreshtime; //刷新会议时间间隔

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
			// Disabling both external entity features stops DOCTYPE declarations from pulling in
			// outside content; if the factory rejects a feature, the error is printed and parsing
			// goes on.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		// Any failure below, such as a null strXml, malformed XML or an exception from parseModel,
		// is printed and parse returns null; the string is encoded with the platform default
		// charset.
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			
			// 新建XML字节流
			ByteArrayInputStream stream = new ByteArrayInputStream(strXml.getBytes());
			
			// 读入XML文档
			Document dom = builder.parse(stream);
			
			// 得到XML根元素
			Element root = (Element) dom.getDocumentElement().getElementsByTagName(Cons.Tag_Root).item(0);
			// getElementsByTagName searches only below the document element, so for
			// <data><state>Y</state></data> nothing is found and the document element itself is
			// used, while <resp><data>..</data></resp> yields the inner data element.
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
		
	/**
	 * Returns true only for state Y with a timestamp present; state F fills errCode, errMsg and
	 * timestamp yet returns false, and any other value changes nothing. A missing element or a
	 * non-numeric error code is printed and gives false, keeping whatever fields were set before
	 * the failure.
	 */
	protected boolean parseState(Element root) {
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
				System.out.println(this.errMsg);
				
				// 解析XML里的时间戳，用于服务器校时
				Element timeStampElement = (Element) root.getElementsByTagName(Cons.Attr_Err_TimeStamp).item(0);
				this.timestamp = timeStampElement.getFirstChild().getNodeValue();
			} else if (state.equals(Cons.Val_State_Succeed)) {
				// 如果是Y（即成功），解析出XML内的时间戳
				//当用刷新会议列表时，	解析出XML内的刷新间隔
				Element refreshtimeElement = (Element) root.getElementsByTagName(Cons.Attr_Err_RefreshTime).item(0);
				if(refreshtimeElement != null){
					this.refreshtime = refreshtimeElement.getFirstChild().getNodeValue();
				}
				Element timeStampElement = (Element) root.getElementsByTagName(Cons.Attr_Err_TimeStamp).item(0);
				this.timestamp = timeStampElement.getFirstChild().getNodeValue();
				
				// 标识已经解析
				parsed = true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return parsed;
	}
	
	/**
	 * 供子类解析
	 * 
	 * @param root
	 * @return
	 */
	protected abstract Object parseModel(Element root);
	
	
	
	/**
	 * 这些函数供其他类调用
	 * @return
	 */
	public int getErrCode() {
		return errCode;
	}
	
	public String getErrMsg() {
		return errMsg;
	}

	public String getTimestamp() {
		return timestamp;
	}
	
	public String getXmlContent() {
		return xmlContent;
	}

	public void setErrCode(int errCode) {
		this.errCode = errCode;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public void setXmlContent(String xmlContent) {
		this.xmlContent = xmlContent;
	}

	public String getRefreshtime() {
		return refreshtime;
	}

	public void setRefreshtime(String refreshtime) {
		this.refreshtime = refreshtime;
	}
	
}
