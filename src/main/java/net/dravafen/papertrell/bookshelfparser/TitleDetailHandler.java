/*
 * A SAX handler that turns one title-detail XML document into a TitleDetailData. It collects
 * element text into three maps. Ordinary elements go into the details map. Elements nested inside
 * Shared go into the shared map. Name/value attributes from each TitleActivity go into the
 * activity map. The result object is built when the Title end tag arrives and is read afterwards
 * through getTitleDetailData.
 */
package net.dravafen.papertrell.bookshelfparser;

import java.util.HashMap;

import net.dravafen.papertrell.utils.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TitleDetailHandler extends DefaultHandler {
	
	private TitleDetailData titleDetailData= null;
	/**
	 * Maps an element's local name to its trimmed text; a repeated name overwrites the earlier
	 * value.
	 */
	private HashMap<String, String> mapDetailsProperties =null;
	private HashMap<String, String> mapSharedProperties = null;
	private HashMap<String,String[]> mapTitleActivityProperties = null;
	/**
	 * Text is cleared only after an end tag. Any text between the previous end tag and this
	 * element's end tag, including text before nested children, ends up in the same value.
	 */
	private StringBuffer curCharValue=new StringBuffer();
	
	private boolean isSharedNode = false;
	public TitleDetailData getTitleDetailData()
	{
		return titleDetailData;
	}
	
	@Override
	public void startDocument() throws SAXException {
		
	}
	
	@Override
	public void startElement(String namespaceURI, String localName,String qName, Attributes atts ) throws SAXException {
		
		// A fresh three-slot array for each element, holding value, count and user rating, all
		// defaulting to the empty string.
		String[] ratingdata = new String[]{"","",""};
		
		if (localName.equalsIgnoreCase("Title"))
		{
        	isSharedNode = false;
        	mapDetailsProperties = new HashMap<String, String>();		
		}
		else if (localName.equalsIgnoreCase("Shared"))
		{
			isSharedNode = true;
			mapSharedProperties = new HashMap<String, String>();
		}
		else if (localName.equalsIgnoreCase("TitleActivities"))
		{
			mapTitleActivityProperties = new HashMap<String, String[]>();
		}
		else if (localName.equalsIgnoreCase("TitleActivity"))
		{	
			// Rating fills all three slots. Any other activity fills only slot 0 and leaves slots
			// 1 and 2 as "".
			if(atts.getValue("Name").equalsIgnoreCase("Rating"))
			{
				ratingdata[0] = atts.getValue("Value");
				ratingdata[1] = atts.getValue("Count");
				ratingdata[2] = atts.getValue("UserRating");
				mapTitleActivityProperties.put(atts.getValue("Name"),ratingdata); 
			}
			else
			{
				ratingdata[0] = atts.getValue("Value");
				mapTitleActivityProperties.put(atts.getValue("Name"),ratingdata); 
			}
			
		}
		
	}
	
	@Override
	public void characters(char[] ch, int start, int length)throws SAXException {
		// Text chunks are joined as delivered; the whole value is trimmed at its end tag.
		curCharValue.append(ch, start, length);
	
	}
	
	@Override
	public void endElement(String namespaceURI, String localName, String qName)throws SAXException {
		
		if (localName.equalsIgnoreCase("Title"))
		{
			// The Title end tag builds the result from whatever the three maps hold at that
			// moment. Code then falls through and also stores "Title" in the details map.
			titleDetailData = new TitleDetailData(mapDetailsProperties,mapSharedProperties,mapTitleActivityProperties); 
		}
		else if (localName.equalsIgnoreCase("Shared"))
		{
			// The flag is cleared before the check below, so the Shared element's own text goes to
			// the details map, not the shared one.
			isSharedNode = false;
		}
		
		if (isSharedNode)
			mapSharedProperties.put(localName, curCharValue.toString().trim());
		else
		{
			String value = curCharValue.toString().trim();
			if(localName.equalsIgnoreCase("TitleId"))
			{
				// TitleId text is passed through Utils.getBookIDWithISBN before storage; no other
				// element is transformed.
				value=Utils.getBookIDWithISBN(value);
			}
			mapDetailsProperties.put(localName, value);
		}
		curCharValue=new StringBuffer();	
	}
	
	@Override
	public void endDocument() throws SAXException {
		
	}

}
