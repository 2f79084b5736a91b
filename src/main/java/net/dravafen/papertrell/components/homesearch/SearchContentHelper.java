/*
 * Turns a search XML stream into the list of SearchList phrases. It builds a fresh SAX parser for
 * each call and hands the work to SearchHandler. The result is the list that handler filled.
 */
package net.dravafen.papertrell.components.homesearch;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Parses a search XML (phrase elements holding link elements) with SearchHandler.
 */
public class SearchContentHelper {

	/**
	 * Parser setup or parse errors are not caught here and reach the caller. A new handler per
	 * call means two parses never share a list.
	 */
	public ArrayList<SearchList> parseContent(InputStream is) throws Exception {
		SAXParserFactory saxfactory = SAXParserFactory.newInstance();
		// SearchHandler matches on localName, which is only filled by a namespace-aware parser.
		saxfactory.setNamespaceAware(true);
		SAXParser sp = saxfactory.newSAXParser();
		XMLReader xr = sp.getXMLReader();
		SearchHandler handler = new SearchHandler();
		xr.setContentHandler(handler);
		xr.parse(new InputSource(is));
		// parse() is synchronous, so the handler's list is complete when it is returned here.
		return handler.mSearchList;
	}
}
