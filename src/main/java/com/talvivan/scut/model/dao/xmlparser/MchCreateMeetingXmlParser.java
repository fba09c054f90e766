/*
 * Reports success when the response's state element reads Y in any case and fail otherwise; a
 * response without state throws, and BasicXmlParser.parse returns null.
 */
package com.talvivan.scut.model.dao.xmlparser;

import org.w3c.dom.Element;

public class MchCreateMeetingXmlParser extends BasicXmlParser {
    @Override
    protected Object parseModel(Element root) {
        Element nickname = (Element) root.getElementsByTagName(Cons.Attr_State).item(0);
        if ("state".equals(nickname.getNodeName())) {
            String state = nickname.getFirstChild().getNodeValue();
            if (state != null && "Y".equalsIgnoreCase(state)) {
                return "success";
            }
        }
        return "fail";
    }
}
