/*
 * Reads a login reply as a SAX handler. startElement records which element is open in the
 * inherited currentState, and it creates a UserInfo when a data element starts. endElement then
 * stores the inherited content text as responsCode or as that UserInfo's result. Each closed data
 * element adds its object to welvefenList, which startDocument renews on every parse.
 */
package com.welvefen.houses.tools;

import com.welvefen.houses.info.Const;
import com.welvefen.houses.info.UserInfo;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 登陆
 * @Filename LoginHandler.java 
 */
public class LoginHandler extends WelvefenHandler{
	private UserInfo userInfo;
	public LoginHandler() {
	}
	@Override
	public void endDocument() throws SAXException {
		
		super.endDocument();
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if("data".equalsIgnoreCase(localName))
		{ 
			// A result element has to sit inside data, because userInfo is only created when a
			// data element opens.
			welvefenList.add(userInfo);
		}
		else{
			switch (currentState) {
				case Const.RESPONSE_CODE:
					// parseInt throws NumberFormatException when the cr text is not a plain
					// integer, and that stops the parse.
					responsCode = Integer.parseInt(content);
					break;
				case Const.LOGIN_RESULT:
					userInfo.setResult(content);
					System.out.println(content);
					break;
				default:
					break;
			}
		}
		// Resetting to -1 after every end tag stops text from a later, unmarked element being
		// stored under the last state.
		currentState = -1;
		super.endElement(uri, localName, qName);
	}

	@Override
	public void startDocument() throws SAXException {
		welvefenList = new ArrayList<>();
		super.startDocument();
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if("cr".equalsIgnoreCase(localName))
		{
			currentState = Const.RESPONSE_CODE;
		}
		else if("data".equalsIgnoreCase(localName))
		{
			userInfo = new UserInfo();
		}
		else if("result".equalsIgnoreCase(localName))
		{
			currentState = Const.LOGIN_RESULT;
		}
		
		super.startElement(uri, localName, qName, attributes);
	}

}
