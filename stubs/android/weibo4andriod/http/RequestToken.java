/*
 * Stand-in for the weibo4andriod SDK's RequestToken: it turns the verifier that the sign-in
 * page hands back into an access token, and refuses an empty one.
 */
package weibo4andriod.http;

import weibo4andriod.WeiboException;

import java.util.UUID;

public class RequestToken {
	private final String callbackURL;
	private final String token = UUID.randomUUID().toString();

	public RequestToken(String callbackURL) {
		this.callbackURL = callbackURL;
	}

	/** The sign-in page, which hands a verifier back to the callback URL. */
	public String getAuthorizationURL() {
		return "http://weibo.example/oauth/authorize?oauth_token=" + token + "&oauth_callback="
				+ callbackURL;
	}

	public AccessToken getAccessToken(String verifier) throws WeiboException {
		if (verifier == null || verifier.length() == 0) {
			throw new WeiboException("no oauth_verifier for " + callbackURL);
		}
		// The user id comes from the verifier's hash and both token strings are fresh random
		// UUIDs, where the real client takes all three from the service's reply.
		return new AccessToken(UUID.randomUUID().toString(), UUID.randomUUID().toString(),
				Math.abs((long) verifier.hashCode()));
	}
}
