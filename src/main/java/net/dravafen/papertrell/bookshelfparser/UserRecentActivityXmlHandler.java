/*
 * Records the TitleId found in a SAX stream in a map keyed by the element name. Only the element
 * opened most recently is tracked, so its text is recorded when it closes, and the close of any
 * enclosing element sees an empty name. Because the key is always TitleId, each title replaces the
 * previous one, and the map ends with at most one entry: the last title's.
 */
package net.dravafen.papertrell.bookshelfparser;

import java.util.HashMap;

import net.dravafen.papertrell.utils.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UserRecentActivityXmlHandler extends DefaultHandler
{
	private String currentNodeName = null;

	private String titleID = "";
	private HashMap<String, String> mapGroupItem = null;
	private StringBuffer curCharValue = new StringBuffer();

	public UserRecentActivityXmlHandler()
	{
	}

	public HashMap<String, String> getTitleList()
	{
		return this.mapGroupItem;
	}

	public void startDocument() throws SAXException
	{
		this.mapGroupItem = new HashMap<String, String>();
	}

	public void startElement(String namespaceURI, String localName,String qName, Attributes atts) throws SAXException
	{
		currentNodeName = localName;
		if (localName.equalsIgnoreCase("Purchases"))
		{

		}
	}

	public void characters(char[] ch, int start, int length)throws SAXException
	{
		this.curCharValue.append(new String(ch, start, length).toString());
	}

	public void endElement(String namespaceURI, String localName,String qName) throws SAXException
	{
		// The value is not trimmed, so it includes any whitespace collected since the previous
		// element closed.
		String valueItem = curCharValue.toString();

		if (currentNodeName.equalsIgnoreCase("TitleId"))
		{
			valueItem=Utils.getBookIDWithISBN(valueItem);
			this.mapGroupItem.put(currentNodeName, valueItem);
		}

		currentNodeName = "";
		this.curCharValue = new StringBuffer();
	}

	public void endDocument() throws SAXException
	{

	}
}
