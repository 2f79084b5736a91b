/*
 * Carries the fields of one push message from its constructor to the code that builds the
 * notification. Only the message has a setter, so it is the one field that can be rewritten after
 * construction.
 */
package net.dravafen.papertrell.baselibrary;

/**
 * A push message to show as a notification; navigate_url is the deep link opened from it.
 */
public class PushNotificationObject {

	private String title;
	private String message;
	private String navigate_url;
	private String soundFile;
	private int badge;

	public PushNotificationObject(String title, String message, String navigate_url, String soundFile, int badge) {
		this.title = title;
		this.message = message;
		this.navigate_url = navigate_url;
		this.soundFile = soundFile;
		this.badge = badge;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getNavigate_url() {
		return navigate_url;
	}

	public String getSoundFile() {
		return soundFile;
	}
}
