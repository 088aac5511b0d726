/*
 * Stand-in for the weibo4andriod SDK's AccessToken: a token, its secret and the user it is for.
 */
package weibo4andriod.http;

public class AccessToken {
	private final String token;
	private final String tokenSecret;
	private final long userId;

	public AccessToken(String token, String tokenSecret, long userId) {
		this.token = token;
		this.tokenSecret = tokenSecret;
		this.userId = userId;
	}

	public String getToken() {
		return token;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}

	public long getUserId() {
		return userId;
	}
}
