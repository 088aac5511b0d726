/*
 * A SAX handler for the house list reply. startDocument creates a fresh list, and startElement
 * opens a new HouseInfo on house; on any other tag it records which field the next text belongs
 * to. The base class gathers that text into content. endElement writes the text into the current
 * HouseInfo and appends the house when its element closes. Tags are matched on localName, ignoring
 * case, which relies on the namespace-aware parser that SoapTool.getXmlParseList sets up.
 */
package com.welvefen.houses.tools;

import com.welvefen.houses.info.Const;
import com.welvefen.houses.info.HouseInfo;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Builds one HouseInfo per house element and collects them in welvefenList; each child tag goes
 * into its field through the HOUSE_* states.
 */
public class HouseHandler extends WelvefenHandler {

	/**
	 * The house being filled; it is replaced at each house start tag, so every list entry is a
	 * separate object.
	 */
	private HouseInfo houseInfo;

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// The house is added on its closing tag, after all its child fields have been set.
		if ("house".equalsIgnoreCase(localName)) {
			welvefenList.add(houseInfo);
		} else {
			switch (currentState) {
			case Const.RESPONSE_CODE:
				// The cr text becomes responsCode in the base class.
				responsCode = Integer.parseInt(content);
				break;
			case Const.HOUSE_ID:
				// "001" is house 1.
				houseInfo.setHouseId(Integer.parseInt(content.trim()));
				break;
			case Const.HOUSE_NAME:
				// Only houseid is trimmed; every other field keeps whatever whitespace the reply
				// puts inside its element.
				houseInfo.setHouseName(content);
				break;
			case Const.HOUSE_IOCN:
				houseInfo.setHouseIcon(content);
				break;
			case Const.HOUSE_ADDRESS:
				houseInfo.setHouseAddress(content);
				break;
			case Const.HOUSE_LOCATION:
				houseInfo.setHouseLocation(content);
				break;
			case Const.HOUSE_LATITUDE:
				houseInfo.setLatitude(content);
				break;
			case Const.HOUSE_LONGITUDU:
				houseInfo.setLongitude(content);
				break;
			case Const.HOUSE_DETAIL:
				houseInfo.setHouseDetail(content);
				break;
			// The date element fills payDate, which HouseInfoActivity shows in TextViewDura.
			case Const.HOUSE_DATE:
				houseInfo.setPayDate(content);
				break;
			case Const.HOUSE_PRICE:
				houseInfo.setPrice(content);
				break;
			case Const.HOUSE_STATE:
				houseInfo.setState(content);
				break;
			case Const.HOUSE_SHOPPING:
				houseInfo.setShopping(content);
				break;
			case Const.HOUSE_UPDATE:
				houseInfo.setUpdate(content);
				break;
			case Const.HOUSE_DEVELOPER_INFO:
				houseInfo.setDeveloperInfo(content);
				break;
			// The size element fills houseCount.
			case Const.HOUSE_SIZE:
				houseInfo.setHouseCount(content);
				break;
			case Const.HOUSE_STAR:
				houseInfo.setIconstar(content);
				break;
			// Filled from the propertytype element; HouseInfoActivity shows it in
			// TextViewWuyeType.
			case Const.HOUSE_PROPERTY_TYPE:
				houseInfo.setHouseType(content);
				break;
			case Const.HOUSE_BUILDING_TYPE:
				houseInfo.setBuildingType(content);
				break;
			case Const.HOUSE_DECORATION:
				houseInfo.setDecoration(content);
				break;
			// Filled from the traffic element.
			case Const.HOUSE_COMMUNICATION:
				houseInfo.setCommunication(content);
				break;
			case Const.HOUSE_SUPPOTING:
				houseInfo.setSupporting(content);
				break;
			case Const.HOUSE_COMPANY:
				houseInfo.setPropertycompanies(content);
				break;
			case Const.HOUSE_PHONE:
				houseInfo.setPhone(content);
				break;
			case Const.HOUSE_EMAIL:
				houseInfo.setEmail(content);
				break;
			// The root and any tag that startElement does not know reach here with state -1 and
			// set nothing.
			default:
				break;
			}
		}
		// Reset after every end tag. Otherwise a later unknown element such as <x>9</x> would
		// still carry, say, HOUSE_PRICE and overwrite the price with 9.
		currentState = -1;
		super.endElement(uri, localName, qName);
	}

	@Override
	public void startDocument() throws SAXException {
		// A new list for each parse, so a list handed out after an earlier parse is never added to
		// again.
		welvefenList = new ArrayList<Object>();
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("house".equalsIgnoreCase(localName)) {
			// house itself sets no state; its children set theirs one by one.
			houseInfo = new HouseInfo();
		} else if ("cr".equalsIgnoreCase(localName)) {
			currentState = Const.RESPONSE_CODE;
		} else if ("houseid".equalsIgnoreCase(localName)) {
			currentState = Const.HOUSE_ID;
		} else if ("housename".equalsIgnoreCase(localName)) {
			currentState = Const.HOUSE_NAME;
		} else if ("houseiconurl".equalsIgnoreCase(localName)) {
			currentState = Const.HOUSE_IOCN;
		} else if ("houseaddress".equalsIgnoreCase(localName)) {
			currentState = Const.HOUSE_ADDRESS;
		} else if ("location".equalsIgnoreCase(localName)) {
			currentState = Const.HOUSE_LOCATION;
		} else if ("latitude".equalsIgnoreCase(localName)) {
			currentState = Const.HOUSE_LATITUDE;
		} else if ("longitude".equalsIgnoreCase(localName)) {
			currentState = Const.HOUSE_LONGITUDU;
		} else if ("detail".equalsIgnoreCase(localName)) {
			currentState = Const.HOUSE_DETAIL;
		} else if ("date".equalsIgnoreCase(localName)) {
			currentState = Const.HOUSE_DATE;
		} else if ("price".equalsIgnoreCase(localName)) {
			currentState = Const.HOUSE_PRICE;
		} else if ("state".equalsIgnoreCase(localName)) {
			currentState = Const.HOUSE_STATE;
		} else if ("shopping".equalsIgnoreCase(localName)) {
			currentState = Const.HOUSE_SHOPPING;
		} else if ("update".equalsIgnoreCase(localName)) {
			currentState = Const.HOUSE_UPDATE;
		} else if ("developerinfo".equalsIgnoreCase(localName)) {
			currentState = Const.HOUSE_DEVELOPER_INFO;
		} else if ("size".equalsIgnoreCase(localName)) {
			currentState = Const.HOUSE_SIZE;
		} else if ("star".equalsIgnoreCase(localName)) {
			currentState = Const.HOUSE_STAR;
		} else if ("propertytype".equalsIgnoreCase(localName)) {
			currentState = Const.HOUSE_PROPERTY_TYPE;
		} else if ("buildingtype".equalsIgnoreCase(localName)) {
			currentState = Const.HOUSE_BUILDING_TYPE;
		} else if ("decoration".equalsIgnoreCase(localName)) {
			currentState = Const.HOUSE_DECORATION;
		} else if ("traffic".equalsIgnoreCase(localName)) {
			currentState = Const.HOUSE_COMMUNICATION;
		} else if ("supporting".equalsIgnoreCase(localName)) {
			currentState = Const.HOUSE_SUPPOTING;
		} else if ("propertycompany".equalsIgnoreCase(localName)) {
			currentState = Const.HOUSE_COMPANY;
		} else if ("phone".equalsIgnoreCase(localName)) {
			currentState = Const.HOUSE_PHONE;
		} else if ("email".equalsIgnoreCase(localName)) {
			currentState = Const.HOUSE_EMAIL;
		}
		// The base call clears content, so text from an earlier element never leaks into this
		// element's field.
		super.startElement(uri, localName, qName, attributes);
	}
}
