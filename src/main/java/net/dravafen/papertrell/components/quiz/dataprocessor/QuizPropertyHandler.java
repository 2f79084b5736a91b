/*
 * Collects, for each object element, its type attribute and a list of property maps, where each
 * map holds the name and value attributes of Property elements. An object is added to the result
 * when its closing tag arrives. All element names are matched case-insensitively by local name.
 */
package net.dravafen.papertrell.components.quiz.dataprocessor;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class QuizPropertyHandler extends DefaultHandler {

	ArrayList<HashMap<String, String>> propertylist;
	HashMap<String, String> attributemap;
	
	private QuizTypeProperties quizTypesPropertiesTemp;
	/**
	 * Not cleared in startDocument, so reusing one handler would add to earlier results.
	 */
	private ArrayList<QuizTypeProperties> arrQuizTypeProperties = new ArrayList<QuizTypeProperties>();
	
	public ArrayList<HashMap<String, String>> getPropertyList() {
		return this.propertylist;
	}
	
	public ArrayList<QuizTypeProperties> getQuizTypeProperties(){
		return arrQuizTypeProperties;
	}
	
	public void startDocument() throws SAXException {
		this.propertylist = new ArrayList<HashMap<String, String>>();
	}

	public void endDocument() throws SAXException {
	}

	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {

		if (localName.equalsIgnoreCase("objects")) {
		}		
		if (localName.equalsIgnoreCase("object")) {
			quizTypesPropertiesTemp = new QuizTypeProperties();
			quizTypesPropertiesTemp.setType( atts.getValue( "type"));
		}			
		// The list is recreated at each properties element, so an object with several properties
		// blocks keeps only the last map.
		if (localName.equalsIgnoreCase("properties")) {
			this.attributemap = new HashMap<String, String>();
			this.propertylist = new ArrayList<HashMap<String, String>>();
		}
		if (localName.equalsIgnoreCase("Property")) {
			// A Property before any properties element fails here because attributemap is still
			// null. A repeated name replaces the earlier value.
			this.attributemap.put(atts.getValue("name"), atts.getValue("value"));
		}
	}

	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
	
		if (localName.equalsIgnoreCase("Properties")) {
			this.propertylist.add(this.attributemap);
		}else if( localName.equalsIgnoreCase( "object")) {
			// An object with no properties element gets whichever list is current, which may be
			// the previous object's list.
			this.quizTypesPropertiesTemp.setPropertyList( this.propertylist);
			arrQuizTypeProperties.add( quizTypesPropertiesTemp);
		}
	}
}
