// Stand-in for the Sina Weibo SDK's posted status (weibo4android.Status), which no package registry
// serves: it holds the posted text.
package weibo4android;

public class Status {

	private String text;

	public Status(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
