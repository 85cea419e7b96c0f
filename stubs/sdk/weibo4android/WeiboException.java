// Stand-in for the Sina Weibo SDK's checked exception (weibo4android.WeiboException), which no
// package registry serves.
package weibo4android;

public class WeiboException extends Exception {

	private static final long serialVersionUID = 1L;

	public WeiboException(String msg) {
		super(msg);
	}
}
