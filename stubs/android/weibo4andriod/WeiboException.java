/*
 * Stand-in for the weibo4andriod SDK's WeiboException: a refusal from the Weibo sign-in service.
 */
package weibo4andriod;

public class WeiboException extends Exception {

	public WeiboException(String message) {
		super(message);
	}
}
