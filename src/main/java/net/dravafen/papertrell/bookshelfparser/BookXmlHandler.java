/*
 * Builds, in one SAX pass, a list of declared groups and a map from each group name to the books
 * that opt into it. Each Group inside Groups is recorded by its attributes. Each
 * PapertrellApplication element becomes a map from its child element names to their trimmed text,
 * and its attributes decide which groups it joins. The results are read through getBooks and
 * getGroups after parsing.
 */
package net.dravafen.papertrell.bookshelfparser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.dravafen.papertrell.utils.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * book xml parsing : handler
 */
public class BookXmlHandler extends DefaultHandler {

	private HashMap<String, ArrayList<HashMap<String, String>>> mapBooks;
	private HashMap<String, String> mapCurrentBook;
	private HashMap<String, String> mapCurrentGroup;
	private HashMap<String, String> tempMapGroupNames = new HashMap<String, String>();
	/**
	 * Holds the attributes of the current PapertrellApplication and is cleared at each one. Its
	 * keys are matched against the declared group names.
	 */
	private HashMap<String, String> tempMapGroupsOfBoos = new HashMap<String, String>();

	private boolean isGroupNode = false;
	private boolean isInsideApplicationNode = false;
	private ArrayList<HashMap<String, String>> arrGroups;
	private StringBuffer curCharValue = new StringBuffer();

	@Override
	public void startDocument() throws SAXException {
		arrGroups = new ArrayList<HashMap<String, String>>();
		mapBooks = new HashMap<String, ArrayList<HashMap<String, String>>>();
	}

	public HashMap<String, ArrayList<HashMap<String, String>>> getBooks() {
		return mapBooks;
	}

	public ArrayList<HashMap<String, String>> getGroups() {
		return arrGroups;
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {

		// A Group counts only while the Groups flag is set, so Group elements elsewhere are
		// ignored.
		if (localName.equalsIgnoreCase("Groups"))
			isGroupNode = true;
		else if (localName.equalsIgnoreCase("Group") && isGroupNode) {
			mapCurrentGroup = new HashMap<String, String>();
			tempMapGroupNames.put(atts.getValue("name"), atts.getValue("name"));
			for (int i = 0; i < atts.getLength(); i++)
				mapCurrentGroup.put(atts.getLocalName(i), atts.getValue(i));
			arrGroups.add(mapCurrentGroup);
		} else if (localName.equalsIgnoreCase("PapertrellApplication")) {
			isInsideApplicationNode = true;
			mapCurrentBook = new HashMap<String, String>();
			tempMapGroupsOfBoos.clear();
			for (int i = 0; i < atts.getLength(); i++)
				tempMapGroupsOfBoos.put(atts.getLocalName(i), atts.getValue(i));

		}
	}

	@Override
	public void characters(char ch[], int start, int length)
			throws SAXException {
		// Text chunks are joined as delivered; the whole value is trimmed when the element closes.
		curCharValue.append(ch, start, length);
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		// This runs before the flag is cleared, so the closing PapertrellApplication tag is also
		// stored, under its own name.
		if (isInsideApplicationNode)
			mapCurrentBook.put(localName, curCharValue.toString().trim());

		if (localName.equalsIgnoreCase("Groups"))
			isGroupNode = false;
		else if (localName.equalsIgnoreCase("PapertrellApplication")) {
			isInsideApplicationNode = false;
			for (Map.Entry<String, String> entryGroupAttr : tempMapGroupsOfBoos
					.entrySet()) {
				String groupName = entryGroupAttr.getKey();
				// Only groups declared earlier in the document can match. For example, with a
				// Group named fiction declared and the attributes fiction="true" and kids="TRUE"
				// on the book, where kids was never declared, the book is filed only under
				// fiction.
				if (entryGroupAttr.getValue().equalsIgnoreCase("true")
						&& tempMapGroupNames.containsKey(groupName)) {
					ArrayList<HashMap<String, String>> arrBooks = mapBooks
							.get(groupName);
					if (arrBooks == null)
						arrBooks = new ArrayList<HashMap<String, String>>();
					// Each group gets its own copy of the book map.
					arrBooks.add((HashMap<String, String>) mapCurrentBook.clone());
					mapBooks.put(groupName, arrBooks);
				}
			}

		}
		// The buffer is reset at every closing tag, so a value holds only the text since the
		// previous one, including surrounding whitespace that the trim removes.
		curCharValue = new StringBuffer();

	}

	@Override
	public void endDocument() throws SAXException {
		Utils.Logd("xml parse end doc custombook xml",
				"xml parse end doc custombook xml");

	}
}
