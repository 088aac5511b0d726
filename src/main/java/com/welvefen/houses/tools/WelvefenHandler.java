/*
 * Shared SAX state for the reply handlers. The base startElement clears content, characters
 * appends to it, and a subclass reads it in endElement according to currentState, so subclasses
 * must call these super methods. The list is not created here; each subclass makes it in
 * startDocument.
 */
package com.welvefen.houses.tools;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base of the reply handlers: each subclass fills welvefenList from the elements it knows, keyed
 * by currentState, and reads an element's text from content when the element ends.
 */
public class WelvefenHandler extends DefaultHandler {
	protected ArrayList<Object> welvefenList;
	/** The Const state of the element being read, or -1 for one no handler knows. */
	protected int currentState = -1;
	/** The text of the element being read; null until characters() gives some. */
	protected String content;
	/** The reply's cr code. */
	protected int responsCode;

	public ArrayList<Object> getWelvefenList() {
		return welvefenList;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		content = null;
		super.startElement(uri, localName, qName, attributes);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		String text = new String(ch, start, length);
		// SAX may split one text node over several calls, e.g. 南京 as 南 and 京, so the pieces are
		// joined rather than replaced.
		content = content == null ? text : content + text;
		super.characters(ch, start, length);
	}
}
