/*
 * SAX handler that turns group, folder, item and page elements into ContentData entries. With
 * includeFolder true, the default, each group or folder start begins a new list, and each folder
 * end wraps that list in a MenuItem appended to menuItemlist. With includeFolder false, items from
 * the whole document pile into one contentlist, read back through getContentData. Element names
 * are matched case-insensitively on localName, so the reader must supply local names.
 */
package net.dravafen.papertrell.baselibrary;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 
 * The ContentHandler class is used to handle the specific
 * elements available in the PapyrusMain XML and add them to
 * a corresponding variable defined in the handler class
 */
class ContentHandler extends DefaultHandler {
	
	ArrayList<ContentData> contentlist = new ArrayList<ContentData>();
	ArrayList<MenuItem> menuItemlist = new ArrayList<MenuItem>();
	
	ContentData content;
	MenuItem menuItem;
	ArrayList<HashMap<String, String>> contentData;
	
	String foldername = "";
	String groupname ="";
	private Boolean includeFolder=true;
	
	
	
	/**
	 * Must be called before parsing starts, since startElement reads the flag on every group or
	 * folder tag.
	 */
	public void setIncludeFolder(Boolean value) {
		includeFolder = value;
	}
	
	public ArrayList<ContentData> getContentData() {
		return contentlist;
	}
	
	public ArrayList<MenuItem> getParsedData() {
		return menuItemlist;
	}

	@Override
	public void startDocument() throws SAXException {
		contentData = new ArrayList<HashMap<String,String>>();
	}

	@Override
	public void endDocument() throws SAXException {
		// Nothing to do
	}

	/**
	 * Gets be called on opening tags like:
	 * <Samples>
	 * Can provide attribute(s), when xml was like:
	 * <Sample caption="Sample" url="audio/bJefferson.mp3">
	 */
	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException 
	{
		
		if (localName.equalsIgnoreCase("group"))
		{
			groupname = atts.getValue("name");
			if(includeFolder) {
				foldername=atts.getValue("name");
				// A new list is created instead of clearing the old one, so a MenuItem built from
				// the previous folder keeps its entries.
				contentlist = new ArrayList<ContentData>();
			}else{
				content = new ContentData(groupname, true);
			}
			
		}
		else if (localName.equalsIgnoreCase("folder"))
		{
			if(includeFolder) {
				foldername=atts.getValue("name");
				contentlist = new ArrayList<ContentData>();
			}
	
		}
		else if (localName.equalsIgnoreCase("item")) {
			int order = 0;
			try {
				// A missing or non-numeric order makes Integer.parseInt throw; the exception is
				// caught and order stays 0.
				order = Integer.parseInt(atts.getValue("order"));
			} catch (Exception e) {
			}
			String duration = "";
			try {
				// Attributes.getValue returns null for an absent attribute rather than throwing,
				// so a missing duration, uId or checksum becomes null, not "".
				duration = atts.getValue("duration");
			} catch (Exception e) {
			}
			String uId = "";
			try {
				uId = atts.getValue("UID");
			} catch (Exception e) {
			}
			String checksum = "";
			try {
				checksum = atts.getValue("checksum");
			} catch (Exception e) {
			}
			
		    contentlist.add(new ContentData(atts.getValue("caption"),
		    						  atts.getValue("url"),
		    						  atts.getValue("height"),
		    						  atts.getValue("width"),
		    						  atts.getValue("thumbnail"),
		    						  atts.getValue("downloadurl"), order,
		    						  duration, uId, checksum));
		}
		else if (localName.equalsIgnoreCase("page")) 
		{
			int order = 0;
			try {
				order = Integer.parseInt(atts.getValue("order"));
			} catch (Exception e) {
			}
			
			contentlist.add(new ContentData(atts.getValue("name"),
					  atts.getValue("url"), order));
		}
	}

	/**
	 * Gets be called on closing tags like:
	 * </Samples>
	 */
	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {

		// Only closing folder tags publish a MenuItem, and only in folder mode; the MenuItem holds
		// the current list by reference.
		if(localName.equalsIgnoreCase("folder"))
		{
			if(includeFolder) {
				menuItem = new MenuItem(foldername,contentlist,false);
				menuItemlist.add(menuItem);
			}
		}
	}
	
}
