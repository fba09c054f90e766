/*
 * Parses a response into "success" or "fail" and stores the error code and message of a failed one
 * for the getters. parse builds the DOM, picks the element to read and passes it to parseModel,
 * which decides the result.
 */
package com.talvivan.scut.model.dao.xmlparser;

import android.util.Log;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ModifyPwdXmlParser{
	
	private int errCode;
	private String errMsg;
	
	
	/**
	 * Picks the first data element under the root, falling back to the root, and returns
	 * parseModel's string. A parse failure prints the error and returns null. The bytes use the
	 * platform default charset.
	 */
	public Object parse(String strXml) {
		Object ret = null;

		// 得到DocumentBuilderFactory实例并创建解析器
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// 通过factory获取Document实例,parse()方法返回一个Document对象
			DocumentBuilder builder = factory.newDocumentBuilder();
			ByteArrayInputStream stream = new ByteArrayInputStream(strXml.getBytes());  
			Document dom = builder.parse(stream);
			Element root = (Element)dom.getDocumentElement().getElementsByTagName("data").item(0);      
			if(root == null){
				root = dom.getDocumentElement();
			}

			ret = this.parseModel(root);

			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	
	/**
	 * Returns "fail" for state F after storing errorcode and msg, "success" for an exact Y, and
	 * "fail" for any other state or error.
	 */
	protected Object parseModel(Element root) {
	
		try{
			Element element = (Element) root.getElementsByTagName("state").item(0);
			String state = element.getFirstChild().getNodeValue();
			if(state.equals("F")){		//失败
				Element errcodeElement = (Element) root.getElementsByTagName("errorcode").item(0);
				// errorcode must be an integer; otherwise the throw goes to the catch and "fail"
				// comes back with errMsg unchanged.
				this.setErrCode(Integer.parseInt(errcodeElement.getFirstChild().getNodeValue()));
				Element errmsgElement = (Element) root.getElementsByTagName("msg").item(0);
				this.setErrMsg(errmsgElement.getFirstChild().getNodeValue());
				// Logs the code and message together at error level through Android's Log.
				Log.e("errorCode+ msg",String.valueOf(Integer.parseInt(errcodeElement.getFirstChild().getNodeValue())) 
						+"——"+errmsgElement.getFirstChild().getNodeValue());
				return "fail";

			}
			else if(state.equals("Y")){		//成功
				return "success";
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return "fail";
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
	
	
}
