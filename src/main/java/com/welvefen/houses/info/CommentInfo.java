/*
 * Plain bean for one comment, with no checks in its setters. Its user is a whole UserInfo, so
 * serializing a comment serializes that user too, and UserInfo has to stay Serializable for that
 * to work.
 */
package com.welvefen.houses.info;

import java.io.Serializable;

/**
 * One comment on a house, filled by CommentHandler from a comment element.
 */
public class CommentInfo implements Serializable {
	private String commentId;
	private UserInfo user;
	private String attention;
	private String content;
	/**
	 * Kept as the text the server sends; nothing here parses it as a date.
	 */
	private String commentdate;

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public UserInfo getUser() {
		return user;
	}

	public void setUser(UserInfo user) {
		this.user = user;
	}

	public String getAttention() {
		return attention;
	}

	public void setAttention(String attention) {
		this.attention = attention;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCommentdate() {
		return commentdate;
	}

	public void setCommentdate(String commentdate) {
		this.commentdate = commentdate;
	}
}
