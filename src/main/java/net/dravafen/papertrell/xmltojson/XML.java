package net.dravafen.papertrell.xmltojson;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Turns XML into JSON.
 */
public class XML {

    /**
     * Each element becomes a key of its parent. An element with only text becomes that text; one
     * with attributes or child elements becomes an object of them, with its text under "content".
     * A name met more than once in the same parent holds an array. Texts that read as numbers,
     * true, false or null become those values.
     */
    public static JSONObject toJSONObject(String string) throws JSONException {
        JSONObject json = new JSONObject();
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // External entities and DTDs read as empty, so nothing outside the string is fetched.
            builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            Element root = builder.parse(new InputSource(new StringReader(string))).getDocumentElement();
            addElement(json, root);
        } catch (Exception e) {
            throw new JSONException(e.getMessage());
        }
        return json;
    }

    private static void addElement(org.json.JSONObject parent, Element element) throws org.json.JSONException {
        org.json.JSONObject json = new org.json.JSONObject();
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Node attribute = attributes.item(i);
            json.accumulate(attribute.getNodeName(), stringToValue(attribute.getNodeValue()));
        }
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                addElement(json, (Element) child);
            } else if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
                String text = child.getNodeValue().trim();
                if (text.length() > 0) {
                    json.accumulate("content", stringToValue(text));
                }
            }
        }
        if (json.length() == 0) {
            parent.accumulate(element.getTagName(), "");
        } else if (json.length() == 1 && json.has("content")) {
            parent.accumulate(element.getTagName(), json.get("content"));
        } else {
            parent.accumulate(element.getTagName(), json);
        }
    }

    private static Object stringToValue(String string) {
        if (string.equalsIgnoreCase("true")) {
            return Boolean.TRUE;
        }
        if (string.equalsIgnoreCase("false")) {
            return Boolean.FALSE;
        }
        if (string.equalsIgnoreCase("null")) {
            return org.json.JSONObject.NULL;
        }
        try {
            // Numbers with leading zeros, such as "007", stay text.
            if (string.matches("-?(0|[1-9]\\d*)")) {
                long value = Long.parseLong(string);
                return (value == (int) value) ? (Object) (int) value : (Object) value;
            }
            if (string.matches("-?(0|[1-9]\\d*)(\\.\\d+)?([eE][-+]?\\d+)?")) {
                return Double.valueOf(string);
            }
        } catch (NumberFormatException e) {
            // Too long for a long: kept as text.
        }
        return string;
    }
}
