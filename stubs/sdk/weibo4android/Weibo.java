// Stand-in for the Sina Weibo SDK client (weibo4android.Weibo), which no package registry serves:
// it keeps the token and returns the posted text as a Status without contacting Sina.
package weibo4android;

public class Weibo {

	public static String CONSUMER_KEY = "YOUR_SINA_KEY";
	public static String CONSUMER_SECRET = "YOUR_SINA_SECRET";

	private String token;
	private String tokenSecret;

	public void setToken(String token, String tokenSecret) {
		this.token = token;
		this.tokenSecret = tokenSecret;
	}

	public Status updateStatus(String status) throws WeiboException {
		if (token == null || tokenSecret == null) {
			throw new WeiboException("no access token");
		}
		return new Status(status);
	}
}
