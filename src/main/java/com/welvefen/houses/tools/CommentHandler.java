/*
 * SAX handler for a comment-list response. Each comment element gets a fresh CommentInfo and
 * UserInfo, and the field tags inside it fill one or the other through currentState. The comment
 * end tag attaches the user and appends the comment to welvefenList. The cr element's text is
 * parsed into responsCode.
 */
package com.welvefen.houses.tools;

import com.welvefen.houses.info.CommentInfo;
import com.welvefen.houses.info.Const;
import com.welvefen.houses.info.UserInfo;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CommentHandler extends WelvefenHandler{
	
	private CommentInfo commentInfo;
	private UserInfo user;
	
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if ("comment".equalsIgnoreCase(localName)) {
			// The attached UserInfo is the one created when this comment opened, so it carries
			// whatever userid and user text appeared inside it.
			commentInfo.setUser(user);
			welvefenList.add(commentInfo);
		}else{
		switch (currentState) {
		case Const.RESPONSE_CODE:
			// Integer.parseInt throws NumberFormatException on null or non-numeric cr text.
			responsCode = Integer.parseInt(content);
			break;
		case Const.COMMENT_ID:
			commentInfo.setCommentId(content);
			break;
		// userid and user fill the UserInfo, not the CommentInfo; before any comment start tag,
		// user is still null, and these cases throw NullPointerException.
		case Const.USER_ID:
			user.setUserId(content);
			break;
		case Const.USER:
			user.setUserName(content);
			break;
		case Const.COMMENT_ATTENTION:
			commentInfo.setAttention(content);
			break;
		case Const.COMMENT_CONTENT:
			commentInfo.setContent(content);
			break;
		case Const.COMMENT_DATE:
			commentInfo.setCommentdate(content);
			break;
		default:
			break;
		    }
		}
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
		}else if ("comment".equalsIgnoreCase(localName)) {
			// New objects are created for each comment, so list entries never share a CommentInfo
			// or a UserInfo.
			commentInfo = new CommentInfo();
			user = new UserInfo();
		}else if("commentid".equalsIgnoreCase(localName)){
			currentState = Const.COMMENT_ID;
		}else if("userid".equalsIgnoreCase(localName)){
			currentState = Const.USER_ID;
		}else if("user".equalsIgnoreCase(localName)){
			currentState = Const.USER;
		} else if("attention".equalsIgnoreCase(localName)){
			currentState = Const.COMMENT_ATTENTION;
		}else if("content".equalsIgnoreCase(localName)){
			currentState = Const.COMMENT_CONTENT;
		}else if("commentdate".equalsIgnoreCase(localName)){
			currentState = Const.COMMENT_DATE;
		}
		// Tags that are not listed, including the comment tag itself, leave currentState
		// unchanged.
		super.startElement(uri, localName, qName, attributes);
	}
}
