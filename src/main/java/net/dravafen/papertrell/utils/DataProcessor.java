/*
 * Static helpers that turn dom4j nodes into lists of property maps through one lazily created
 * shared ObjectParser, and that run XPath queries through an XMLParser for string or node results.
 * The two constants are the paths of the component-properties and content property sections.
 */
package net.dravafen.papertrell.utils;

import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import net.dravafen.papertrell.baselibrary.ComponentData;
import net.dravafen.papertrell.baselibrary.ObjectParser;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.baselibrary.XMLParser;

import org.dom4j.Node;

public class DataProcessor {

	public static final String COMPONENT_XPATH = "/sections/section[@name='ComponentProperties']/properties";
	public final static String CONTENT_XPATH   = "/sections/section[@name='content']/properties";

	private static ObjectParser oParser = null;

	/**
	 * The XPath is made relative with "./" and evaluated from the component node. When compData or
	 * its node is null, the parser receives null.
	 */
	public final static ArrayList<HashMap<String,String>> parseProperties(final String xPath,final ComponentData compData)
	{
		if(oParser == null)
		{
			oParser = new ObjectParser();
		}

		Node objectnode = null;
		if(compData != null && compData.getComponentNode() != null){
			objectnode = compData.getComponentNode().selectSingleNode("./" + xPath);
		}
		return oParser.parseObjectNode(objectnode);
	}

	/**
	 * The node found by the relative XPath is parsed with the item name "properties", the same as
	 * the one-argument parsePropertiesFromNode.
	 */
	public final static ArrayList<HashMap<String,String>> parseProperties(final Node componentData,final String xPathPrefix,final String xPath) throws XPathExpressionException
	{
		if(oParser == null){
			oParser = new ObjectParser();
		}
		Node component = null;
		if(componentData != null){
			component = (Node) componentData.selectSingleNode("./" + xPath);
		}
		return parsePropertiesFromNode( component,"properties");
	}

	public final static ArrayList<HashMap<String,String>> parsePropertiesFromNode(final Node node)
	{

		return parsePropertiesFromNode(node, "properties");
	}

	/**
	 * newItemName is passed straight to ObjectParser.parseObjectNode.
	 */
	public final static ArrayList<HashMap<String,String>> parsePropertiesFromNode(final Node node, final String newItemName )
	{

		if(oParser == null){
			oParser = new ObjectParser();
		}

		return oParser.parseObjectNode(node, newItemName);
	}


	public final static Object parseXMLString(final String xPath, final XMLParser xmlParser)
	{
		return xmlParser.parse(xPath, XPathConstants.STRING);
	}

	/**
	 * A null xPath returns null without querying. If the first query finds no node and the path
	 * contains the instance-ID split character, every occurrence of it is replaced with "|" and
	 * the query is retried. replaceAll treats the split character as a regular expression.
	 */
	public final static Node parseXMLNode(final String xPath, final XMLParser xmlParser)
	{

		Node node = null;
		if(xPath != null) {
			node = (Node) xmlParser.parse(xPath, XPathConstants.NODE);
			//single instanceId case.

			if(node == null && xPath.contains(PapyrusConst.INSTANCE_ID_SPLIT_CHAR)) {
                node = (Node) xmlParser.parse(xPath.replaceAll(PapyrusConst.INSTANCE_ID_SPLIT_CHAR.toString(), "|"),
                        XPathConstants.NODE);
            }
		}
		return node;

	}


}
