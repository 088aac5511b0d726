/*
 * Stand-in for the weibo4andriod SDK's Weibo client. The Weibo sign-in service is not rebuilt:
 * this client hands out request tokens of its own, keeps the user and token it is given, and takes
 * a status only with a token.
 */
package weibo4andriod;

import weibo4andriod.http.RequestToken;

public class Weibo {
	private String userId;
	private String token;
	private String tokenSecret;

	public RequestToken getOAuthRequestToken(String callbackURL) throws WeiboException {
		return new RequestToken(callbackURL);
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setToken(String token, String tokenSecret) {
		this.token = token;
		this.tokenSecret = tokenSecret;
	}

	public void updateStatus(String status) throws WeiboException {
		if (token == null || tokenSecret == null || userId == null) {
			throw new WeiboException("not signed in");
		}
		if (status == null || status.length() == 0) {
			throw new WeiboException("empty status");
		}
	}
}
