/*
 * Parses a title's XML text into a TitleDetailData, using one SAX reader built in the constructor.
 * Each getTitleDetails call attaches a new TitleDetailHandler to that shared reader, so one
 * instance must parse one string at a time.
 */
package net.dravafen.papertrell.bookshelfparser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.dom4j.io.SAXReader;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class DetailsXMLParser {

	private static final String TAG = "storeXmlParser ";
	private SAXParserFactory saxfactory;
	private SAXParser sp;
	private XMLReader xr;

	public DetailsXMLParser() {
		try {

			long startTime = System.currentTimeMillis();

			SAXReader reader = new SAXReader();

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

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any failure is printed and returns null. This includes the case where the reader could not
	 * be created.
	 */
	public TitleDetailData getTitleDetails(String strTitleNode) {
		InputStream is = null;
		try {

			TitleDetailHandler titleHandler = new TitleDetailHandler();
			xr.setContentHandler(titleHandler);
			is = new ByteArrayInputStream(strTitleNode.getBytes());

			xr.parse(new InputSource(is));
			return titleHandler.getTitleDetailData();

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			closeInputStream(is);
		}

	}

	/**
	 * Close errors are only printed, so they do not replace the returned result.
	 */
	private void closeInputStream(InputStream is) {
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}
}
