/*
 * Provides SAX callbacks for a building-list response. startElement records in currentState which
 * field tag has opened. endElement then writes the text held in content into the current building
 * or into responsCode, and afterwards resets the state.
 */
package com.welvefen.houses.tools;

import com.welvefen.houses.info.BuildingInfo;
import com.welvefen.houses.info.Const;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Builds one BuildingInfo per building element and collects them in welvefenList; field tags are
 * only valid inside an open building element, since buildingInfo is null before the first one.
 */
public class BuildingHandler extends WelvefenHandler{
	
	/**
	 * The same instance is filled by every field tag until the next building start tag replaces
	 * it.
	 */
	private BuildingInfo buildingInfo;
	
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		if ("building".equalsIgnoreCase(localName)) {
			welvefenList.add(buildingInfo);
		} else {
			switch (currentState) {

			// The cr text goes through Integer.parseInt, so null, empty or non-numeric text throws
			// NumberFormatException out of the parse.
			case Const.RESPONSE_CODE:
				responsCode = Integer.parseInt(content);
				break;
			case Const.BUILDING_HTID:
				buildingInfo.setBuildingId(content);
				break;

			case Const.BUILDING_IOCNURL:
				buildingInfo.setBuildingIcon(content);
				break;

			case Const.BUILDING_ADDRESS:
				buildingInfo.setAddress(content);
				break;

			case Const.BUILDING_NUMBER:
				try {
					// Null content stores 0, while text such as "12a" throws inside the try and is
					// swallowed, so setNumber is never called for it.
					if (content != null) {
						buildingInfo.setNumber(Integer.parseInt(content));
					} else {
						buildingInfo.setNumber(0);
					}
				} catch (Exception e) {
				}
				break;

			default:
				break;
			}
		}
		// Resetting after every end tag means a later enclosing element's close, where the state
		// is already -1, cannot reapply the last field's text.
		currentState = -1;
		super.endElement(uri, localName, name);
	}

	@Override
	public void startDocument() throws SAXException {
		// A fresh list is created for each parse, so reusing the handler for a second document
		// drops the first document's buildings.
		welvefenList = new ArrayList<Object>();
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		// Tags that are not listed here leave currentState as it was, which is normally -1 from
		// the previous end tag.
		if ("building".equalsIgnoreCase(localName)) {
			buildingInfo = new BuildingInfo();
		} else if ("cr".equalsIgnoreCase(localName)) {
			currentState = Const.RESPONSE_CODE;
		} else if ("htid".equalsIgnoreCase(localName)) {
			currentState = Const.BUILDING_HTID;
		} else if ("iconurl".equalsIgnoreCase(localName)) {
			currentState = Const.BUILDING_IOCNURL;
		} else if ("address".equalsIgnoreCase(localName)) {
			currentState = Const.BUILDING_ADDRESS;
		} else if ("number".equalsIgnoreCase(localName)) {
			currentState = Const.BUILDING_NUMBER;
		}

		super.startElement(uri, localName, name, attributes);
	}
}
