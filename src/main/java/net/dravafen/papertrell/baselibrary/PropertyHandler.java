/*
 * A SAX handler that turns an XML document into a list of string maps, one map per item element.
 * Each item's map gathers the item's own attributes, the attributes of any other elements inside
 * it, and a name-to-value entry for each Property child. Whatever the parse leaves in the field is
 * returned by getPropertyList.
 */
package net.dravafen.papertrell.baselibrary;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PropertyHandler extends DefaultHandler
{
	ArrayList<HashMap<String, String>> propertylist;
	public static final String PROPERTIES = "properties";
	public static final String PAGE = "page";
	public static final String OBJECT = "object";
	HashMap<String, String> attributemap;
	private String propertyName;
	private String propertyValue;
	/**
	 * Element name that opens a new item map, matched against the local name without regard to
	 * case; change it with setNewItemName before parsing.
	 */
	private String NEW_ITEM_NAME = PROPERTIES;
	private boolean isCdata = false;
	
	public void setNewItemName(String itemName)
	{
		NEW_ITEM_NAME = itemName;
	}

	public ArrayList<HashMap<String, String>> getPropertyList()
	{
		return propertylist;
	}


	public void startDocument() throws SAXException
	{
		// Each parse replaces the list rather than clearing it, so a list taken from an earlier
		// parse keeps its contents.
		propertylist = new ArrayList<HashMap<String,String>>();
	}
	public void endDocument() throws SAXException
	{
	
	}
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException
	{
		if (localName.equalsIgnoreCase(NEW_ITEM_NAME))
		{
				attributemap = new HashMap<String, String>();
				if (atts != null)
			   {
				    for (int i = 0; i < atts.getLength(); i++)
				    {
				      String attrname = atts.getLocalName(i);
				      String attrValue = atts.getValue(i);
					  attributemap.put(attrname, attrValue);
				    }
				}
			   
			
		}
		else if (localName.equalsIgnoreCase("Property"))//properties.Property
		{
			  propertyName = atts.getValue("name");
		      propertyValue = atts.getValue("value");
		      if(propertyValue == null)
		      {
		    	  // With no value attribute, the value is taken from the element's text. Each
		    	  // characters() chunk is appended to propertyValue.
		    	  isCdata = true;
		      }
		}
		else
		{
			// Elements before the first item are skipped, because there is no map yet; a repeated
			// attribute name overwrites the earlier value.
			if (atts != null && attributemap != null)
			{
				    for (int i = 0; i < atts.getLength(); i++)
				    {
				      String attrname = atts.getLocalName(i);
				      String attrValue = atts.getValue(i);
					  attributemap.put(attrname, attrValue);
				    }
			}
		}
	}
 	   
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		if(isCdata)
		{
			String tempString = new String(ch, start, length).toString();
			propertyValue = (propertyValue == null) ? tempString : propertyValue + tempString;
		}
	}
	
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException
	{
		if (localName.equalsIgnoreCase(NEW_ITEM_NAME))
		{
			
			// An item with no attributes and no properties is not added.
			if(attributemap.size()>0)
			    propertylist.add(attributemap);
							
		}
		else if(localName.equalsIgnoreCase("Property"))//properties.Property
		{
			isCdata = false;
			// Storing here, after all text chunks have arrived, gives <Property
			// name="color">red</Property> the entry color=red; a repeated name keeps only the last
			// value.
			attributemap.put(propertyName, propertyValue);
		}
		
			
	}
}
