/*
 * Turns group XML into a list of GroupData, each pairing a Group's name, value and type attributes
 * with its GroupItem records. Every leaf element inside a GroupItem becomes an entry keyed by its
 * element name, and TitleId values are first converted through Utils.getBookIDWithISBN. The
 * Group's attributes wait in fields until the closing GroupItems tag builds the GroupData.
 */
package net.dravafen.papertrell.bookshelfparser;

import java.util.ArrayList;
import java.util.HashMap;

import net.dravafen.papertrell.utils.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 
 * group items handler
 *
 */
public class GroupXMLHandler extends DefaultHandler {

	private ArrayList<GroupData> arrGroupData;

	private ArrayList<HashMap<String, String>> arrGroupItems;
	private StringBuffer curCharValue = new StringBuffer();
	private String currentNodeName = null;
	private HashMap<String, String> mapGroupItem = null;

	private String groupName = null;
	private String displayText = null;
	private String groupType;

	public ArrayList<GroupData> getGroupList() {
		return arrGroupData;
	}

	@Override
	public void startDocument() throws SAXException {

		// initialize the list
		arrGroupData = new ArrayList<GroupData>();

	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {

		// The name is remembered so that a leaf element's closing tag knows which key to store
		// under.
		currentNodeName = localName;

		if (localName.equalsIgnoreCase("GroupItems")) {
			arrGroupItems = new ArrayList<HashMap<String, String>>();
		} else if (localName.equalsIgnoreCase("GroupItem")) {
			mapGroupItem = new HashMap<String, String>();
		} else if (localName.equalsIgnoreCase("Group")) {
			groupName = atts.getValue("name");
			displayText = atts.getValue("value");
			groupType = atts.getValue("type");
		} else {
		}
	}

	@Override
	public void characters(char ch[], int start, int length)
			throws SAXException {
		curCharValue.append(ch, start, length);
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {

		if (localName.equalsIgnoreCase("Groups")) {
		} else if (localName.equalsIgnoreCase("Group")) {
		} else if (localName.equalsIgnoreCase("GroupItems")) {
			// This uses the attributes of the most recently opened Group, so that Group's opening
			// tag must come before its GroupItems. The fields are then set to null for the next
			// group.
			GroupData groupData = new GroupData(groupName, displayText,
					groupType, arrGroupItems);
			groupName = null;
			displayText = null;
			groupType = null;
			arrGroupData.add(groupData);
		} else if (localName.equalsIgnoreCase("GroupItem")) {
			arrGroupItems.add(mapGroupItem);
		} else {
			// For example, a GroupItem holding TitleId x and Name y yields a map with TitleId set
			// to the converted x and Name set to y.
			String value = curCharValue.toString().trim();
			
			if(currentNodeName.equalsIgnoreCase("TitleId")){
				value = Utils.getBookIDWithISBN(value);				
			}
			mapGroupItem.put(currentNodeName, value);

			currentNodeName = "";
		}
		curCharValue = new StringBuffer();

	}

	@Override
	public void endDocument() throws SAXException {
		Utils.Logd("xml parse end doc custombook xml",
				"xml parse end doc custombook xml");
	}

}
