/*
 * Collects categories from category XML into an insertion-ordered map keyed by Id. The text of Id,
 * Name, HasChild and TitleCount is kept in fields as each of those elements closes. The closing
 * Category tag then builds a CategoryData from whatever those fields hold at that moment.
 */
package net.dravafen.papertrell.bookshelfparser;

import java.util.LinkedHashMap;

import net.dravafen.papertrell.utils.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 
 * category xml parsing : handler 
 *
 */
public class CategoryXmlHandler extends DefaultHandler {
	
	private LinkedHashMap<String,CategoryData> arrCategoryData = null;
	private StringBuffer curCharValue = new StringBuffer();
	/**
	 * These fields are not cleared between categories, so a Category that lacks one of these child
	 * elements takes that value from the previous category.
	 */
	private String categoryId = null;
	private String categoryName = null;
	private String numChilds = null;
	private String totalTitleCount = null;
	CategoryData categoryData = null;
	
	StringBuilder builder;

	public LinkedHashMap<String,CategoryData> getcategoriesList() {
		return arrCategoryData;
	}

	@Override
	public void startDocument() throws SAXException {
		// initialize the list
		arrCategoryData = new LinkedHashMap<String, CategoryData>();

	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		builder = new StringBuilder();
		if (localName.equals("Categories")) {

		} else if (localName.equals("Category")) {
			
		}

	}

	@Override
	public void characters(char ch[], int start, int length)
			throws SAXException {
		curCharValue.append(new String( ch, start, length ));
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		
		if (localName.equalsIgnoreCase("Category")) {
			categoryData = new CategoryData(categoryId, categoryName, numChilds,totalTitleCount);
			// A repeated Id replaces the earlier entry's data but keeps that entry's original
			// position in the map.
			arrCategoryData.put(categoryId, categoryData);
	
		}else if (localName.equalsIgnoreCase("Id")) {
			 
			categoryId = curCharValue.toString().trim() ;
			
		} else if (localName.equalsIgnoreCase("Name")) {
			categoryName = curCharValue.toString().trim();
		} else if (localName.equalsIgnoreCase("HasChild")) {
			 numChilds = curCharValue.toString().trim();
		} else if (localName.equalsIgnoreCase("TitleCount")) {
			totalTitleCount = curCharValue.toString().trim();
			
		} 
		// The buffer is reset after each closing tag, so each child's value holds only its own
		// text plus whitespace since the previous closing tag.
		curCharValue = new StringBuffer();

	}

	@Override
	public void endDocument() throws SAXException {
		Utils.Logd("xml parse end doc custombook xml",
				"xml parse end doc custombook xml");
	}
}
