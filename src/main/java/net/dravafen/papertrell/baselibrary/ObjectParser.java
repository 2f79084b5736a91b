/*
 * Turns a dom4j node into a list of string maps. It serializes the node to text and parses it
 * again with a namespace-aware SAX reader, and a PropertyHandler collects the maps. The reader and
 * handler are built once in the constructor and reused by every call. Because of this, one
 * instance should run only one parse at a time.
 */
package net.dravafen.papertrell.baselibrary;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.dom4j.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class ObjectParser {

	private SAXParserFactory saxfactory = null;
	private SAXParser sp = null;
	private XMLReader xr = null;
	private PropertyHandler phandler = null;

	public ObjectParser() {
		try {
			saxfactory = SAXParserFactory.newInstance();
			saxfactory.setNamespaceAware(true);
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
		// Uses "properties" as the default item name.
		return parseObjectNode(objectnode, "properties");
	}
	
	/**
	 * Returns null when the node cannot be turned into text or when parsing fails, since errors
	 * are only printed. The item name is set on the handler before parsing so that the handler
	 * uses it.
	 */
	public ArrayList<HashMap<String, String>> parseObjectNode(Node objectnode, String newItemName) {
		ArrayList<HashMap<String, String>> list = null;
		InputStream iStream = null;
		try {

			String stringObjectNode = XMLParser.nodeToString(objectnode);
			if(stringObjectNode != null) {
				// getBytes uses the platform default charset.
				iStream = new ByteArrayInputStream(stringObjectNode.getBytes());
			} else {
				return list;
			}
			
			phandler.setNewItemName(newItemName);
			xr.parse(new InputSource(iStream));

			list = phandler.getPropertyList();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} finally {
			// Runs on success, on error and on the early return; closeInputStream skips a null
			// stream.
			closeInputStream(iStream);
		}

		return list;
	}

	private void closeInputStream(InputStream iStream) {
		if (iStream != null) {
			try {
				iStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
