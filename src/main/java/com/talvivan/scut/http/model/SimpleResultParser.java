/*
 * Turns an XML reply into a status, an error code, an error message and a refresh time, all read
 * back through getters. parse builds a DOM, picks the first data element or else the root, and
 * passes it to parseState, which fills fields according to the state text. Fields are never reset,
 * so a reused instance keeps earlier values wherever a new reply lacks them. timestamp and
 * xmlContent are never set by parsing.
 */
package com.talvivan.scut.http.model;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SimpleResultParser {
  private String xmlStatus;

  private int errCode;

  private String errMsg;

  private String timestamp;

  private String refreshtime;

  private String xmlContent;

  public String getXmlStatus() {
    return xmlStatus;
  }

  public void setXmlStatus(String xmlStatus) {
    this.xmlStatus = xmlStatus;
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

  public String getRefreshtime() {
    return refreshtime;
  }

  public void setRefreshtime(String refreshtime) {
    this.refreshtime = refreshtime;
  }

  public String getXmlContent() {
    return xmlContent;
  }

  public void setXmlContent(String xmlContent) {
    this.xmlContent = xmlContent;
  }

  public void parse(String strXml) {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    try {
      // Makes the parser reject documents that contain a DOCTYPE declaration; if the parser lacks
      // this feature, the exception is swallowed and the default settings apply.
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    } catch (ParserConfigurationException e) {
      // 解析器不支持该特性时继续使用默认设置
    }
    DocumentBuilder builder;
    try {
      builder = factory.newDocumentBuilder();
      ByteArrayInputStream stream = new ByteArrayInputStream(strXml.getBytes());
      Document dom = builder.parse(stream);

      Element root = dom.getDocumentElement();
      // getElementsByTagName searches all descendants, so a data element nested anywhere is found,
      // and only the first one is used.
      Element dataEl = (Element) root.getElementsByTagName("data").item(0);
      if (dataEl == null) {// 没有data节点时直接使用根节点
        dataEl = root;
      }
      parseState(dataEl);

      stream.close();

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  protected boolean parseState(Element root) {
    boolean success = false;
    try {
      // A missing state element or empty state text raises a NullPointerException, which the catch
      // below turns into a false return.
      Element failEl = (Element) root.getElementsByTagName("state").item(0);
      Node textFNode = failEl.getFirstChild();
      String val = textFNode.getNodeValue();
      // Only F and Y are handled; any other state leaves xmlStatus unchanged and returns false.
      // Example: state F, errorcode 12, msg x gives xmlStatus F, errCode 12, errMsg x and a false
      // return.
      if (val.equals("F")) {
        this.xmlStatus = "F";
        Element errEl = (Element) root.getElementsByTagName("errorcode").item(0);
        Node textFNode1 = errEl.getFirstChild();
        String errCode = textFNode1.getNodeValue();
        // A non-numeric errorcode throws here after xmlStatus is already F, which leaves errCode
        // and errMsg from an earlier reply.
        this.errCode = Integer.parseInt(errCode);

        Element msgEl = (Element) root.getElementsByTagName("msg").item(0);
        Node textFNode2 = msgEl.getFirstChild();
        String errMsg = textFNode2.getNodeValue();
        this.errMsg = errMsg;
        System.out.println(errMsg);
      } else if (val.equals("Y")) {
        this.xmlStatus = "Y";

        Element tsEl = (Element) root.getElementsByTagName("refreshtime").item(0);
        if (tsEl != null) {
          Node textNode1 = tsEl.getFirstChild();
          String timestamp = textNode1.getNodeValue();
          this.refreshtime = timestamp;
        }
        success = true;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return success;
  }
}
