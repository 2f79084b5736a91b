package net.dravafen.papertrell.sociallayer;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that builds one UserActionData for each closed EntityInstanceDTO element and records
 * the server's current GMT.
 */
class MBActionHandler extends DefaultHandler {

	// Used to get Server's current GMT
	private String serverGMT = "";

	// Used to get Multiple Action List
	public ArrayList<UserActionData> arrUserACtionList = new ArrayList<UserActionData>();

	// ActionData variables
	private String instanceID = "";
	private boolean isInstanceID = false;

	private String contextKey = "";
	private boolean isContextKey = false;

	private boolean isDateModified = false;
	private String DateModified;

	private boolean isUserID = false;
	private String UserID;
	
	private boolean isContextName = false;
	private String contextName = "";
	
	// used to check if inside Entityname
	private boolean isEntityName = false;

	// used for parsing value inside userValues
	private boolean isDisplayName = false;
	private String displayName = "";

	private boolean isProfileUrl = false;
	private String profileUrl = "";

	private boolean insideUserValues = false;

	private String _tmpValue = "";

	private boolean isGMT;

	public void startDocument() throws SAXException {
		// Nothing to do
	}

	public void endDocument() throws SAXException {
		// Nothing to do
	}

	public String getServerGMT() {
		return serverGMT;
	}

	/** Gets be called on opening tags like: <tag> Can provide attribute(s), when xml was like: <tag attribute="attributeValue">*/
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {

		if (localName.equalsIgnoreCase("InstanceID")) {
			isInstanceID = true;

		} else if (localName.equalsIgnoreCase("ContextKey")) {
			isContextKey = true;

		} else if (localName.equalsIgnoreCase("DateModified")) {
			isDateModified = true;

		} else if (localName.equalsIgnoreCase("UserValues")) {
			insideUserValues = true;
		} else if (localName.equalsIgnoreCase("UserID")) {
			isUserID = true;

    } else if (localName.equalsIgnoreCase("Entityname")) {
      isEntityName = true;
      
		  // The following is triggered only if its under EntityName 
    } else if (localName.equalsIgnoreCase("Value") && isEntityName) {
      // _tmpValue holds the last trimmed text seen, so a Value under Entityname is classified by
      // the key text that came just before it, either DisplayName or ProfileImageUrl.
      if (_tmpValue.equalsIgnoreCase("DisplayName")) {
        isDisplayName = true;
        // displayName is built by appending, so it is cleared before each new name value.
        displayName = "";
      } else if (_tmpValue.equalsIgnoreCase("ProfileImageUrl")) {
        isProfileUrl = true;
        // profileUrl is built by appending, so it is cleared before each new URL value.
        profileUrl = "";
      }
      
		} else if (localName.equalsIgnoreCase("ContextName")) {
			isContextName = true;
		} else if( localName.equalsIgnoreCase("CurrentGMT")) {
			isGMT = true;
		}
	}

	/**
	 * Gets be called on the following structure: <tag>characters</tag>
	 * */
	public void characters(char ch[], int start, int length) throws SAXException {
		// The parser may deliver one element's text in several chunks. Fields updated with += join
		// those chunks, while the other fields keep only the last chunk.
		_tmpValue = new String(ch, start, length).trim();
		if (isInstanceID) {
			instanceID += _tmpValue;
		} else if (isContextKey) {
			contextKey += _tmpValue;
		} else if (isDateModified) {
			DateModified = _tmpValue;
		} else if (isUserID) {
			UserID = _tmpValue;
		} else if (isDisplayName) {
		  displayName += new String(ch, start, length);
		} else if (isProfileUrl) {
			profileUrl += _tmpValue;
		} else if (isUserID) {
			UserID = _tmpValue;
		} else if (isContextName) {
			// Unlike the other fields, contextName is appended untrimmed, so whitespace inside the
			// element is kept.
			contextName += new String(ch, start, length);
		} else if ( isGMT) {
			serverGMT = _tmpValue;
			// No endElement branch handles CurrentGMT, so the flag is cleared here after the first
			// chunk. Later text in the document cannot overwrite the GMT value.
			isGMT = false;
		}
	}

	/** Gets be called on closing tags like: </tag>*/
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {

		if (localName.equalsIgnoreCase("EntityInstanceDTO")) {
			// Only contextKey, contextName, profileUrl and instanceID are reset after each entry.
			// DateModified, UserID and displayName carry over to the next entry when that entry
			// does not supply them.
			UserActionData d = new UserActionData(instanceID, contextKey, DateModified, UserID, displayName, profileUrl ,contextName);
			// reset values of the present data
			contextKey = "";
			contextName = "";
			profileUrl = "";
			instanceID = "";
			arrUserACtionList.add(d);

		} else if (localName.equalsIgnoreCase("InstanceID")) {
			isInstanceID = false;
		
		} else if (localName.equalsIgnoreCase("ContextKey")) {
			isContextKey = false;
		
		} else if (localName.equalsIgnoreCase("UserValues")) {
			insideUserValues = false;
		
		} else if (localName.equalsIgnoreCase("UserID")) {
			isUserID = false;
		
		} else if (localName.equalsIgnoreCase("Value")) {
			// Closing any Value element ends the Entityname scope, so the next Value needs a new
			// Entityname.
			isEntityName = false;
			if (isDisplayName) {
				displayName = displayName.trim();
				isDisplayName = false;
			} else if (isProfileUrl) { 
				isProfileUrl = false;
			}
		} else if (localName.equalsIgnoreCase("DateModified")) {
			isDateModified = false;
		} else if (localName.equalsIgnoreCase("ContextName")) {
			isContextName = false;

		}

	}

}
