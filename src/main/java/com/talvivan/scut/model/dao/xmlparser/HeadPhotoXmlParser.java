/*
 * Parses a head-photo response: parse builds the DOM and picks the root, then parseModel runs
 * loginParse to store either the error fields or the photo name, and returns success or fail from
 * the state element. Callers read errCode, errMsg and photoName through the getters after parse.
 */
package com.talvivan.scut.model.dao.xmlparser;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class HeadPhotoXmlParser{
	
	private int errCode;
	private String errMsg;
	private String photoName;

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
     * The boolean from loginParse is ignored; state is read again here and compared without case,
     * so a state of y returns success even though loginParse, which compares exactly, stored no
     * photoName. A missing state element throws out to parse, which then returns null.
     */
    protected Object parseModel(Element root) {
		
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
	 * Returns true only for state Y; state F stores errCode and errMsg and returns false. A
	 * missing element or a non-numeric code is printed and gives false.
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
				// The inner try makes photoName optional: when the element or its text is missing,
				// photoName becomes an empty string and the call still counts as parsed.
				try {
					Element plotoNameElement = (Element)root.getElementsByTagName("photoName").item(0);
					this.photoName = plotoNameElement.getFirstChild().getNodeValue();
					
				} catch (Exception e) {
					this.photoName = "";
					e.printStackTrace();
				}
				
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

	public String getPhotoName() {
		return photoName;
	}

	public void setPhotoName(String photoName) {
		this.photoName = photoName;
	}


}
