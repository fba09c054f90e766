/*
 * Reads the first state element of the given element and returns "success" when its text is Y in
 * any letter case, otherwise "fail".
 */
package com.talvivan.scut.model.dao.xmlparser;

import org.w3c.dom.Element;

public class MchRegistXmlParser  extends BasicXmlParser{


	@Override
	protected Object parseModel(Element root) {
		Element element = (Element) root.getElementsByTagName("state").item(0);
		if("state".equals(element.getNodeName())){
			String state = element.getFirstChild().getNodeValue();			
			if(state != null && "Y".equalsIgnoreCase(state)){						
				return "success";
			}
		}
		return "fail";
	}
	
}
