/*
 * Handles the SAX reply to a price submission. A SubmitPriceInfo is created when data opens. The
 * cr and result tags set currentState, so their end tags put the inherited content into
 * responsCode or the price result. The object is added to welvefenList when data closes.
 * startDocument creates that list again for each document.
 */
package com.welvefen.houses.tools;

import com.welvefen.houses.info.Const;
import com.welvefen.houses.info.SubmitPriceInfo;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 提交房价
 * @Filename SubmitPriceHandler.java 
 */
public class SubmitPriceHandler extends WelvefenHandler{
	private SubmitPriceInfo submitPriceInfo;
	public SubmitPriceHandler() {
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
			// Each closing data tag adds the object built since its start tag.
			welvefenList.add(submitPriceInfo);
		}
		else{
			switch (currentState) {
				case Const.RESPONSE_CODE:
					// If the cr text is not an integer, parseInt throws NumberFormatException.
					responsCode = Integer.parseInt(content);
					break;
				case Const.PRICE_RESULT:
					submitPriceInfo.setResult(content);
					System.out.println(content);
					break;
				default:
					break;
			}
		}
		// With -1 no case matches, so only text from marked elements is stored.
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
			submitPriceInfo = new SubmitPriceInfo();
		}
		else if("result".equalsIgnoreCase(localName))
		{
			currentState = Const.PRICE_RESULT;
		}
		
		super.startElement(uri, localName, qName, attributes);
	}

}
