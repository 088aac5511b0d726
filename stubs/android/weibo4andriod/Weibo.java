/*
 * Stand-in for the weibo4andriod SDK's Weibo client. The Weibo sign-in service is not rebuilt:
 * this client hands out request tokens of its own and keeps the user and token it is given.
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
}
