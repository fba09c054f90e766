/*
 * Reads a response's state. parseModel first lets loginParse store errorcode and msg when the
 * state is F, then returns "success" for Y in any letter case and "fail" otherwise. Callers read
 * the stored error through the getters.
 */
package com.talvivan.scut.model.dao.xmlparser;

import org.w3c.dom.Element;

public class MchVercodeXmlParser extends BasicXmlParser {

	private int errCode;
	private String errMsg;
	
	
	@Override
	protected Object parseModel(Element root) {
		loginParse(root);
		Element element = (Element) root.getElementsByTagName("state").item(0);
		if("state".equals(element.getNodeName())){
			String state = element.getFirstChild().getNodeValue();			
			if(state != null && "Y".equalsIgnoreCase(state)){						
				return "success";
			}
		}
		return "fail";
	}
	
	
	
	/**
	 * 用于获取验证码结果解析
	 */
	protected boolean loginParse(Element root){
		boolean result=false;
		try{
			Element element = (Element) root.getElementsByTagName("state").item(0);
			String state = element.getFirstChild().getNodeValue();
			if(state.equals("F")){		//失败
				element = (Element) root.getElementsByTagName("errorcode").item(0);
				this.errCode = Integer.parseInt(element.getFirstChild().getNodeValue());
				element = (Element) root.getElementsByTagName("msg").item(0);
				this.errMsg = element.getFirstChild().getNodeValue();
			
			}
			else if(state.equals("Y")){		//成功
				result= true;
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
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
