/*
 * SAX handler that collects one SearchList per phrase element, each holding the SearchLinkItems
 * read from the link elements inside it. Element names are matched on localName, ignoring case.
 */
package net.dravafen.papertrell.components.homesearch;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SearchHandler extends DefaultHandler {

    private SearchList tempSearchItem = new SearchList();
    private ArrayList<SearchLinkItem> tempSearchLinkListItem = new ArrayList<>();
    private SearchLinkItem tempSearchLink = new SearchLinkItem();
    public ArrayList<SearchList> mSearchList;

    public void startDocument() throws SAXException {
        // Creates a new result list at the start of each parse.
        mSearchList = new ArrayList<>();
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (localName.equalsIgnoreCase("phrase")) {
            tempSearchItem.phraseName = attributes.getValue("name");
        } else if (localName.equalsIgnoreCase("links")) {
            //do nothing
        } else if (localName.equalsIgnoreCase("link")) {
            tempSearchLink.path = attributes.getValue("path");
            tempSearchLink.selector = attributes.getValue("selector");
            // The attribute name is matched exactly as "ComponentId"; SAX returns null for any
            // attribute that is absent.
            tempSearchLink.componenetId = attributes.getValue("ComponentId");
        }
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (localName.equalsIgnoreCase("phrase")) {
            // Hands over the collected links, then starts new holder objects, so each phrase and
            // link is a separate instance in the result.
            tempSearchItem.searchLinks = tempSearchLinkListItem;
            mSearchList.add(tempSearchItem);
            tempSearchLinkListItem = new ArrayList<SearchLinkItem>();
            tempSearchItem = new SearchList();

        } else if (localName.equalsIgnoreCase("link")) {
            tempSearchLinkListItem.add(tempSearchLink);
            tempSearchLink = new SearchLinkItem();
        }

    }
}
