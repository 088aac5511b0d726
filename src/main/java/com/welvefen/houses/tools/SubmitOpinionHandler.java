/*
 * Parses the reply to an opinion submission. Opening a data element creates a SubmitOpinionInfo.
 * The cr and result start tags set currentState, and at each end tag that state decides whether
 * content becomes responsCode or the object's result. When data closes, the object goes into
 * welvefenList, which startDocument replaces with an empty list for each document.
 */
package com.welvefen.houses.tools;

import com.welvefen.houses.info.Const;
import com.welvefen.houses.info.SubmitOpinionInfo;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 提交吐槽
 * @Filename SubmitOpinionHandler.java 
 */
public class SubmitOpinionHandler extends WelvefenHandler{
	private SubmitOpinionInfo submitOpinionInfo;
	public SubmitOpinionHandler() {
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
			// Only a closing data tag adds to the list, so a reply with no data element leaves it
			// empty.
			welvefenList.add(submitOpinionInfo);
		}
		else{
			switch (currentState) {
				case Const.RESPONSE_CODE:
					// Non-numeric cr text makes parseInt throw NumberFormatException.
					responsCode = Integer.parseInt(content);
					break;
				case Const.OPINION_RESULT:
					submitOpinionInfo.setResult(content);
					System.out.println(content);
					break;
				default:
					break;
			}
		}
		// Every end tag resets the state to -1, which stops stray text being taken as a code or
		// result.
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
			submitOpinionInfo = new SubmitOpinionInfo();
		}
		else if("result".equalsIgnoreCase(localName))
		{
			currentState = Const.OPINION_RESULT;
		}
		
		super.startElement(uri, localName, qName, attributes);
	}

}
