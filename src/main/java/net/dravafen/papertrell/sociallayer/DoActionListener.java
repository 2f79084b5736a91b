package net.dravafen.papertrell.sociallayer;

/**
 * Told on the UI thread when a DoActionAsynch like, love or comment has finished.
 */
public interface DoActionListener {

	void onLikePostExecute();

	void onLovePostExecute();

	void onCommentPosted(boolean status);
}
