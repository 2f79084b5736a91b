/*
 * Locates an XML node through DataProcessor.parseXMLNode, serialises it back to text and re-parses
 * that text with SAX through ContentHandler. parseContent returns a flat list of entries, and
 * parseImageGallery returns one MenuItem per folder. Both return null when the node is not found
 * or an IOException or SAXException occurs. One XMLReader, built in the constructor, is reused for
 * every parse.
 */
package net.dravafen.papertrell.baselibrary;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import net.dravafen.papertrell.utils.DataProcessor;

import org.dom4j.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * 
 * The ContentParser class is used to make a call to the
 * DataProcessor class to retrieve the specified XMLNode from the
 * XML object passed to it and based on the following object
 * parses the contents and exposes the information parsed as a member
 * property
 *
 */
	
public class ContentParser {
	
	private SAXParserFactory saxfactory;
	private SAXParser sp;
	private XMLReader xr;
	
	/**
	 * If parser setup fails, the error is only printed and xr stays null, so a later parse call
	 * throws NullPointerException, which neither method catches.
	 */
	public ContentParser() {
		
		try {
			saxfactory = SAXParserFactory.newInstance();
			// Namespace awareness makes the reader fill localName, which ContentHandler matches
			// on.
			saxfactory.setNamespaceAware(true);
			sp = saxfactory.newSAXParser();
			xr = sp.getXMLReader();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}	
	}	
	
	public ArrayList<ContentData> parseContent(String xPath, XMLParser xmlParser) {
		ArrayList<ContentData> list=null;
		
		try {
			Node objectnode = DataProcessor.parseXMLNode(xPath, xmlParser);
			
			if (objectnode != null) {
				String objectString = XMLParser.nodeToString(objectnode);
				
				// getBytes encodes the text with the platform default charset.
				InputStream is = new ByteArrayInputStream(objectString.getBytes());

				ContentHandler cHandler = new ContentHandler();
				// Each call installs a fresh handler on the shared reader, so results from one
				// parse never carry into the next.
				xr.setContentHandler(cHandler);
				// Flat mode must be set before parse starts; with it, items from all groups and
				// folders end up in one list.
				cHandler.setIncludeFolder(false);
				xr.parse(new InputSource(is));
				
				list = cHandler.getContentData();
				
			} 
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} 
		
		return list;
	}
	
	
public ArrayList<MenuItem> parseImageGallery(String xPath, XMLParser xmlParser) {
	ArrayList<MenuItem> list=null;
		
		try {
			Node objectnode = DataProcessor.parseXMLNode(xPath, xmlParser);
			
			if (objectnode != null) {
				String objectString = XMLParser.nodeToString(objectnode);
				
				InputStream is = new ByteArrayInputStream(objectString.getBytes());

				ContentHandler cHandler = new ContentHandler();
				xr.setContentHandler(cHandler);
				xr.parse(new InputSource(is));
				
				list = cHandler.getParsedData();
				
			} 
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} 
		
		return list;
	}
	
	
	
}
