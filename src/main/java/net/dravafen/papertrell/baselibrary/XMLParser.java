package net.dravafen.papertrell.baselibrary;

import java.io.File;
import java.io.InputStream;

import javax.xml.namespace.QName;
import javax.xml.xpath.XPathConstants;

import net.dravafen.papertrell.utils.Utils;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.dom4j.tree.DefaultAttribute;
import org.xml.sax.SAXException;

/**
 * Wraps a dom4j document. If reading fails, the document stays null and every later call meets
 * that null.
 */
public class XMLParser {

	private Document xmlDocument = null;

	/* Parsing XMLs from input streams. */
	public XMLParser(InputStream in) {
		SAXReader xmlReader = new SAXReader();
		// Must run before read(), so entity settings are in place before any input is parsed.
		disableExternalEntities(xmlReader);
		try {
			this.xmlDocument = xmlReader.read(in);
		} catch (DocumentException e) {
			e.printStackTrace();
		}
	}

	/* Parsing XMLs from file. */
	public XMLParser(String filePath) {
		File file = new File(filePath);
		SAXReader xmlReader = new SAXReader();
		disableExternalEntities(xmlReader);
		try {
			this.xmlDocument = xmlReader.read(file);
		} catch (DocumentException e) {
			e.printStackTrace();
		}
	}

	/* Keeps the parser from resolving external entities. */
	private static void disableExternalEntities(SAXReader xmlReader) {
		try {
			xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			// the underlying parser does not support these features; keep its defaults
		}
	}

	/**
	 * After this the parser can't be used again; parse and getValue will fail on the null
	 * document.
	 */
	public void clear() {
		this.xmlDocument.clearContent();
		this.xmlDocument = null;
	}

	/**
	 * Evaluates the expression on the document and returns the attribute
	 * value, the first matching node or the list of matching nodes, depending
	 * on the requested return type.
	 * 
	 * @param expression
	 *            the XPath expression
	 * @param returnType
	 *            XPathConstants.STRING, NODE or NODESET
	 * @return the result, or null on failure or for any other return type.
	 */

	public Object parse(final String expression, final QName returnType) {
		Object exprObject = null;
		try {
			if (returnType == XPathConstants.STRING) {
				// STRING expects the expression to select an attribute; any other result fails the
				// cast, and the caught exception turns into a null return.
				exprObject = (String) ((DefaultAttribute) (this.xmlDocument.selectObject(expression))).getData();
			} else if (returnType == XPathConstants.NODE) {
				// Empty match throws on get(0), is caught, and the method returns null.
				exprObject = (Node) this.xmlDocument.selectNodes(expression).get(0);
			} else if (returnType == XPathConstants.NODESET) {
				exprObject = this.xmlDocument.selectNodes(expression);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return exprObject;
	}

	/**
	 * Returns the value the expression selects on the given node.
	 * 
	 * @param node
	 *            the node to evaluate on
	 * @param expression
	 *            the XPath expression
	 * @return the value, or an empty string on failure.
	 */

	public String getValue(Node node, final String expression) {
		String value = "";
		try {
			// A failure, including a non-String result, leaves the empty-string default.
			value = (String) node.selectObject(expression);
		} catch (Exception e) {
			Utils.Logv("Error", e.toString() + "Error");
		}
		return value;
	}

	public static String nodeToString(Node node) {
		if (node == null)
			return null;
		return node.asXML();
	}

}
