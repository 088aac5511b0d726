/*
 * SAX handler for a price-comment response. The cr element's number goes to responsCode. Each
 * pricecomment element becomes a CommentPriceInfo whose priceaverage is set from the inner tag's
 * text, and the object is appended to welvefenList when the element closes.
 */
package com.welvefen.houses.tools;

import com.welvefen.houses.info.CommentPriceInfo;
import com.welvefen.houses.info.Const;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CommentPriceHandler extends WelvefenHandler {

	private CommentPriceInfo commentPriceInfo;

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Only priceaverage is mapped; other tags inside pricecomment leave currentState at -1, so
		// their text is dropped.
		if ("pricecomment".equalsIgnoreCase(localName)) {
			welvefenList.add(commentPriceInfo);
		} else{
		switch (currentState) {
		case Const.RESPONSE_CODE:
			responsCode = Integer.parseInt(content);
			break;
		case Const.PRICE_AVERAGE:
			commentPriceInfo.setPriceaverage(content);
			break;
		default:
			break;
		 }
		}
		// The reset keeps an enclosing element's close from writing the last text into
		// priceaverage again.
		currentState = -1;
		super.endElement(uri, localName, qName);
	}

	@Override
	public void startDocument() throws SAXException {
		welvefenList = new ArrayList<Object>();
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("cr".equalsIgnoreCase(localName)) {
			currentState = Const.RESPONSE_CODE;
		} else if ("pricecomment".equalsIgnoreCase(localName)) {
			// A priceaverage tag must come inside a pricecomment. Otherwise commentPriceInfo is
			// null before the first one, or the previous, already listed object is overwritten.
			commentPriceInfo = new CommentPriceInfo();
		} else if ("priceaverage".equalsIgnoreCase(localName)) {
			currentState = Const.PRICE_AVERAGE;
		}
		super.startElement(uri, localName, qName, attributes);
	}
}
