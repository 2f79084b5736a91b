/*
 * Parses bookshelf XML with one reusable SAX reader and swaps its content handler for each task.
 * parseBooks passes a stream to a BookXmlHandler and keeps that handler's group-to-books map and
 * group list in fields, which the two getters then return. parseObjectNode serializes a dom4j node
 * back to XML text and returns the property list that a fresh PropertyHandler collects from it.
 * Parse errors are printed, not thrown.
 */
package net.dravafen.papertrell.bookshelfparser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import net.dravafen.papertrell.baselibrary.PropertyHandler;

import org.dom4j.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class BookParser {

	private SAXParserFactory saxfactory;
	private SAXParser sp;
	private XMLReader xr;
	private PropertyHandler phandler;
	/**
	 * Both stay null until a parseBooks call completes. A failed parse leaves the previous results
	 * in place.
	 */
	private HashMap<String, ArrayList<HashMap<String, String>>> mapBooks = null;
	private ArrayList<HashMap<String, String>> arrGroups = null;

	public BookParser() {
		try {
			saxfactory = SAXParserFactory.newInstance();
			saxfactory.setNamespaceAware(true);
			// keep external entities from being resolved
			try {
				saxfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				saxfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				// parser does not support these features
			}
			sp = saxfactory.newSAXParser();
			xr = sp.getXMLReader();
			phandler = new PropertyHandler();
			xr.setContentHandler(phandler);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
	}

	public ArrayList<HashMap<String, String>> parseObjectNode(Node objectnode) {
		InputStream is = null;
		try {
			String objectString = objectnode.asXML();
			// A new handler on each call keeps properties from earlier nodes out of the returned
			// list.
			phandler = new PropertyHandler();
			xr.setContentHandler(phandler);
			is = new ByteArrayInputStream(objectString.getBytes());
			xr.parse(new InputSource(is));
			return phandler.getPropertyList();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (SAXException e) {
			e.printStackTrace();
			return null;
		} finally {
			closeInputStream(is);
		}
	}

	public void parseBooks(InputStream in) {
		// This local is never assigned, so the finally block closes nothing and the caller keeps
		// ownership of in.
		InputStream is = null;
		try {
			BookXmlHandler bookXMLHandler = new BookXmlHandler();
			xr.setContentHandler(bookXMLHandler);
			xr.parse(new InputSource(in));
			mapBooks = bookXMLHandler.getBooks();
			arrGroups = bookXMLHandler.getGroups();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} finally {
			closeInputStream(is);
		}
	}

	public HashMap<String, ArrayList<HashMap<String, String>>> getMapBooks() {
		return mapBooks;
	}

	public ArrayList<HashMap<String, String>> getArrGroups() {
		return arrGroups;
	}
	
	/**
	 * Close errors are printed and swallowed, so they do not replace the method's result.
	 */
	private void closeInputStream(InputStream is){
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	}

}
