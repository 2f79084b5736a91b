/*
 * Reads values from XML streams with the JDK DOM parser, either an attribute of the document's
 * first child node or the text of the first element with a given tag. Both public methods parse
 * through a factory with external entities turned off and pass each lookup to getNodeValue, which
 * turns any missing node into an empty string.
 */
package net.dravafen.papertrell.utils;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

public final class XMLUtils {
    // Builds a factory that does not resolve external entities where the parser supports it
    private static DocumentBuilderFactory newDocumentBuilderFactory() {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
        }
        return dbf;
    }

    public static final String getDocNodeValue(InputStream is, String node, boolean getValFromMainNode, boolean closeStream) {
        String nodeValue = "";
        if (is != null) {
            DocumentBuilderFactory dbf = newDocumentBuilderFactory();
            try {
                DocumentBuilder db = dbf.newDocumentBuilder();
                nodeValue = getNodeValue(db.parse(is), node, getValFromMainNode);
                // The stream is closed only when closeStream is true and parsing succeeded;
                // otherwise it stays open for the caller.
                if (closeStream) {
                    is.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
        return nodeValue;
    }

    public static final String[] getDocNodeValue(InputStream is, String[] arrOfNodes, boolean getValFromMainNode) {
        // The result always has as many slots as arrOfNodes. With a null stream every slot stays
        // null rather than empty, and after a parse failure every slot is set to "".
        String[] arrNodeValues = new String[arrOfNodes.length];
        if (is != null) {
            DocumentBuilderFactory dbf = newDocumentBuilderFactory();
            try {
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc = db.parse(is);
                for (int i = 0; i < arrOfNodes.length; i++) {
                    try {
                        arrNodeValues[i] = getNodeValue(doc, arrOfNodes[i], getValFromMainNode);
                    } catch (Exception e) {
                        arrNodeValues[i] = "";
                    }
                }
                // This overload closes the stream after every successful parse.
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
                for (int i = 0; i < arrOfNodes.length; i++) {
                    arrNodeValues[i] = "";
                }
            }
        }
        return arrNodeValues;
    }

    /**
     * For <book id="7"><title>X</title></book>, main-node mode with "id" gives "7" and tag mode
     * with "title" gives "X". getTextContent joins the text of all descendants, and a missing node
     * throws inside the try, giving "".
     */
    private static final String getNodeValue(Document doc, String node, boolean getValFromMainNode) {
        String nodeVal = "";
        try {
            if (getValFromMainNode) {
                nodeVal = doc.getChildNodes().item(0).getAttributes().getNamedItem(node).getTextContent();
            } else {
                nodeVal = doc.getElementsByTagName(node).item(0).getTextContent();
            }
        } catch (Exception e) {
        }
        if (nodeVal == null) {
            return "";
        }
        return nodeVal;
    }
}
