/*
 * Two parsers fill lists from XML streams. Comments are read with dom4j XPath into
 * CommentListData, and likes or loves are streamed through MBActionHandler into UserActionData.
 * Each parse also saves the server time found in its stream, so a getter reflects only the latest
 * parse of its kind. The fields are not synchronized.
 */
package net.dravafen.papertrell.sociallayer;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

import org.dom4j.Document;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Reads the comment list (instance/get/Comments) and the like/love lists (instance/get/likes and
 * loves) and keeps the server time each one carries, for the "n minutes ago" texts.
 * Comments: &lt;Comments&gt;&lt;CurrentGMT/&gt;&lt;Comment&gt;&lt;CommentId/&gt;&lt;InstanceParentId/&gt;&lt;ContextKey/&gt;
 * &lt;ContextName/&gt;&lt;CommentText/&gt;&lt;CreatedDate/&gt;&lt;DisplayName/&gt;&lt;ProfileImageUrl/&gt;&lt;IsAuthor/&gt;
 * &lt;/Comment&gt;...&lt;/Comments&gt;.
 */
public class MBContentHelper {

	/**
	 * Stays "" until a comments parse; dom4j's valueOf returns "" when CurrentGMT is absent, which
	 * also clears an earlier value.
	 */
	private String serverGMT = "";
	private String userActionServerGMT = "";

	/**
	 * An unreadable stream gives an empty list.
	 */
	public ArrayList<CommentListData> parseContent(InputStream in) {
		ArrayList<CommentListData> comments = new ArrayList<CommentListData>();
		try {
			SAXReader reader = new SAXReader();
			// Turns off expansion of external general entities, so the document cannot pull in
			// content from outside files or URLs.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			Document doc = reader.read(in);
			serverGMT = doc.valueOf("//CurrentGMT");
			// "//Comment" matches at any depth, so nested Comment elements are listed too, in
			// document order.
			for (Object item : doc.selectNodes("//Comment")) {
				Node comment = (Node) item;
				// A missing child element gives "" rather than null.
				comments.add(new CommentListData(comment.valueOf("CommentId"), comment.valueOf("InstanceParentId"),
						comment.valueOf("ContextKey"), comment.valueOf("ContextName"), comment.valueOf("CommentText"),
						comment.valueOf("CreatedDate"), comment.valueOf("DisplayName"),
						comment.valueOf("ProfileImageUrl"), Boolean.parseBoolean(comment.valueOf("IsAuthor"))));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return comments;
	}

	public String getServerGMT() {
		return serverGMT;
	}

	/**
	 * An unreadable stream gives the entries read before the error.
	 */
	public ArrayList<UserActionData> parseUserActionContent(InputStream in) {
		MBActionHandler handler = new MBActionHandler();
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// MBActionHandler matches on local names
			factory.setNamespaceAware(true);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			XMLReader reader = factory.newSAXParser().getXMLReader();
			reader.setContentHandler(handler);
			reader.parse(new InputSource(in));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even after a failed parse, so the field always takes whatever time the handler
		// holds.
		userActionServerGMT = handler.getServerGMT();
		return handler.arrUserACtionList;
	}

	public String getUserActionServerGMT() {
		return userActionServerGMT;
	}
}
