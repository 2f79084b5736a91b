/*
 * Reads a topic index XML through SAX and turns every item element into a QuizIndexItem built from
 * its caption, url and order attributes, kept in document order. An items element starts a new
 * list, so only items after the last items start reach the result.
 */
package net.dravafen.papertrell.components.quiz.dataprocessor;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class QuizTopicsPropertyHandler extends DefaultHandler{
	
	// ===========================================================
	// Fields
	// ===========================================================
    private ArrayList<QuizIndexItem> arrQuizIndexList=new ArrayList<>();
    private QuizIndexItem quizIndexItemTemp;
	
    public ArrayList<QuizIndexItem> getQuizTopicsList(){
		return arrQuizIndexList;
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================
	@Override
	public void startDocument() throws SAXException {

	}

	@Override
	public void endDocument() throws SAXException {

	}

	@Override
	public void startElement(String namespaceURI, String localName,String qName, Attributes atts) throws SAXException {
		
		if(localName.equalsIgnoreCase("objects")){
			
		}else if(localName.equalsIgnoreCase("items")){
			arrQuizIndexList=new ArrayList<>();			
		}		
		if (localName.equalsIgnoreCase("item")) {
			
			int order = 0;
			try{
				// A missing or non-numeric order, including the null from an absent attribute,
				// throws NumberFormatException and leaves order at 0. A missing caption or url is
				// passed on as null.
				order = Integer.parseInt(atts.getValue("order"));
			}catch(NumberFormatException ignore){}
			
			arrQuizIndexList.add(new QuizIndexItem(
							atts.getValue("caption"), 
							atts.getValue("url"),
							order)
			);
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)throws SAXException {		
		if(localName.equalsIgnoreCase("Properties")){
		}
	}
}
