/*
 * SAX handler that collects the text of every city and district element as plain Strings in one
 * list, in document order, and parses the cr element into responsCode.
 */
package com.welvefen.houses.tools;

import com.welvefen.houses.info.Const;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CityHandler extends WelvefenHandler {

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Cities and districts go into the same list with no marker, so callers can tell them
		// apart only by position or by content.
		switch (currentState) {
		case Const.RESPONSE_CODE:
			responsCode = Integer.parseInt(content);
			break;
		case Const.CITY_NAME:
			welvefenList.add(content);
			break;
		case Const.DISTRICT_NAME:
			welvefenList.add(content);
			break;
		default:
			break;
		}
		// The reset stops a closing parent element from matching CITY_NAME or DISTRICT_NAME and
		// adding another entry.
		currentState = -1;
		super.endElement(uri, localName, qName);
	}

	@Override
	public void startDocument() throws SAXException {
		// Creating the list here means each parse starts empty, and results from an earlier
		// document are dropped.
		welvefenList = new ArrayList<Object>();
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("cr".equalsIgnoreCase(localName)) {
			currentState = Const.RESPONSE_CODE;
		} else if ("city".equalsIgnoreCase(localName)) {
			currentState = Const.CITY_NAME;
		} else if ("district".equalsIgnoreCase(localName)) {
			currentState = Const.DISTRICT_NAME;
		}

		super.startElement(uri, localName, qName, attributes);
	}
}
