/*
 * Plain holder for one entry of a quiz topic list; the constructor's url argument is stored as
 * xmlUrl.
 */
package net.dravafen.papertrell.components.quiz.dataprocessor;

/**
 * One quiz topic: its caption, the topic XML file (xmlUrl, relative to the book) and its order.
 */
public class QuizIndexItem {

	public String caption;
	public String xmlUrl;
	public int order;

	public QuizIndexItem(String caption, String url, int order) {
		this.caption = caption;
		this.xmlUrl = url;
		this.order = order;
	}
}
