/*
 * Resolves an instance ID to a screen and launches it. A per-book index read from index.json maps
 * context and component keys to file ids, and file ids to XML paths. The index reloads whenever
 * the current book ID changes, along with the /app/components node of the app parser.
 * navigateToComponent stores the context, ID and extras in the shared instance, then takes one of
 * three routes: internal linking, a structured-content component search, or a search of the menu
 * XML. Each route ends in a launch.
 */
package net.dravafen.papertrell.utils;

import android.content.Context;
import android.os.Bundle;

import java.util.HashMap;
import java.util.List;

import javax.xml.xpath.XPathConstants;

import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.baselibrary.XMLParser;

import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.tree.DefaultElement;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NavigateToComponent 
{
	private static NavigateToComponent currInstance=null;
	/**
	 * Book whose index is in the maps; setKeys reloads only when CURRENT_BOOK_ID differs from it,
	 * ignoring case. It is set even after a failed load, so a failed load is not retried for that
	 * book.
	 */
	private static String prevBookID=null;
	/**
	 * File id to XML path, from the "files" array of index.json; both key maps resolve to these
	 * ids.
	 */
	private static HashMap<Integer, String> mapFiles=new HashMap<Integer, String>();
	private static HashMap<String, Integer> mapContextKeys=new HashMap<String, Integer>();
	private static HashMap<String, Integer> mapComponentKeys=new HashMap<String, Integer>();
 
	
	/**
	 * Per-call state set by navigateToComponent and read by the private route methods; each call
	 * overwrites the previous values.
	 */
	private Context mContext;
	private String instanceID;
	private Bundle extras=null;
	
	private static  Node objectnode;
	private static final String componentExp = "/app/components";
	
	public NavigateToComponent()
	{
		initBookParser();
	}
	
	/**
	 * Returns the chosen route's result; a null or empty ID gives false at once. A non-null Bundle
	 * is the caller's own object, so it receives fromNavigation and every extra the routes add.
	 */
	public boolean navigateToComponent(Context mContext, String istanceID, boolean fromInternalLinking,Bundle extras)
	{
		boolean state=false;
		this.mContext=mContext;
		this.instanceID=istanceID;
		this.extras=extras;
		
		if(this.extras==null)
			this.extras=new Bundle();
		
		this.extras.putBoolean("fromNavigation", true);
		
		
		if (istanceID!=null && !istanceID.equals("")) 
		{
		boolean isStructuredContent = false;
		// A trailing _sc_ marks structured content, e.g. "ch7_sc_" is searched as "ch7" and skips
		// internal linking.
		if (istanceID.endsWith("_sc_"))
			{
				isStructuredContent = true;
			}
		
			if (fromInternalLinking && !isStructuredContent)
			{
			state = processInternalLinking();
			}
			else
			{
				// Exceptions from either route are printed and leave the result false.
				try {
					if (isStructuredContent)
				{
					istanceID = istanceID.substring(0, istanceID.length() - "_sc_".length());
				}
					state = isStructuredContent ? startComponent(istanceID, isStructuredContent) : processMblurbNavigation();
				} catch (Exception e) {
					e.printStackTrace();
				}
			
			}
		
		}
		
		return state;
	}

	
	
	
	private static String getAppDictionaryJsonFile()
	{
		return FileUtils.getSDCardPathOf("index.json");
	} 
	
	/**
	 * Entries look like {"k": key, "f": fileId}; a repeated key keeps the last entry, and a
	 * missing field throws, stopping setKeys with the maps partly filled.
	 */
	private static void setKeysToHashmap(HashMap<String, Integer> mapToSet, JSONArray fromJsonArr) throws JSONException
	{
		int size=fromJsonArr.length();
	    
	    JSONObject currObj;
	    for(int i=0; i < size; i++)
	    {
	    	currObj=fromJsonArr.getJSONObject(i);
	    	mapToSet.put(currObj.getString("k"), currObj.getInt("f"));
	    }
	    
	}
	
	/**
	 *Returns the XML file for the given instance ID. If the object does not have a dedicated XML file, it returns null
	 *
	 */
	 
	private String getExternalXMLFile(HashMap<String, Integer> searchInMap,String instanceID)
	{
		// Two lookups: ID to file id in the given map, then file id to path; e.g. key "m1" mapped
		// to 4 and file 4 at "m1.xml" gives "m1.xml". An unknown ID gives null.
		String fileName=null;
		try
		{
			fileName=mapFiles.get(searchInMap.get(instanceID));
			
		} catch(Exception e)
		{
			e.printStackTrace();
		}
		return fileName;
	}
	
	
	/**
	 * Climbs from the node's parent, at most seven levels, to the nearest element named object. It
	 * returns that element only for type MenuItem, Button or Image, so a nearer object of another
	 * type yields null.
	 */
	private Node checkParentObjIsMenuNode(Node node)
	{
		int count=0;
		while(true)
		{
			count++;
			
			if (count >= 8) {
				return null;
			}
			
			node=node.getParent();
			
			if (null == node ) 
			{
				return null;
			}
			
			if (node.getName().equalsIgnoreCase("object")) 
			{
				
				String type = ((Element) node).attributeValue("type");
				
				if(type!=null && (type.equalsIgnoreCase("MenuItem") || type.equalsIgnoreCase("Button") || type.equalsIgnoreCase("Image")))
					
				
				
					return node;
				
				else 
					return null;
				
				
			}
			
			
			
		}
	}

	/**
	 * Finds the first attribute whose value contains the ID as a substring. If that attribute lies
	 * inside a menu item, button or image with an Action property, that action is launched.
	 * Otherwise the attribute's name decides: ObjInstanceId leads to the page, chapter or item
	 * handling, and any other name leads to startComponent.
	 */
	private boolean processMblurbNavigation() throws Exception
	{
		
		XMLParser xmlParserToUse = PapyrusConst.APP_XML_PARSER;
		// A dedicated XML file found through the context keys replaces the app-wide parser.
		String xmlFile = getExternalXMLFile(mapContextKeys, instanceID);
		
		if(xmlFile != null)
		{
			xmlParserToUse = new XMLParser(FileUtils.getSDCardPathOf(xmlFile));
		}
		
		extras.putString("XmlFile", xmlFile);

		Node objectNode = (Node) xmlParserToUse.parse("//attribute::*[contains(., '"+instanceID+"')]", XPathConstants.NODE);
		Node nodeMenuItem=checkParentObjIsMenuNode(objectNode);
		
		//check if internal link or external link is present in the menu item properties
		if(nodeMenuItem!=null)
		{
			Node actionNode=nodeMenuItem.selectSingleNode("properties/property[@name='Action']/@value");
			Node actionParamNode=nodeMenuItem.selectSingleNode("properties/property[@name='ActionParameters']/@value");
			Node internalLinkNode=nodeMenuItem.selectSingleNode("properties/property[@name='InternalLink']/@value");
	
			String actionXPath=null;
			String actionParameters=null;
			if(actionNode!=null)
				actionXPath=actionNode.getStringValue().trim();
			if(actionParamNode!=null)
			{
				actionParameters=actionParamNode.getStringValue().trim();	
				extras.putString("ActionParameters", actionParameters);
			}
			
			
			if(internalLinkNode!=null)
			{
				String internalLink=internalLinkNode.getStringValue().trim();
				extras.putString("InternalLink", internalLink);
				
			}
			
			// Without an Action, the extras set above stay and the attribute-name checks below
			// run.
			if (actionXPath != null)
			{
				Utils.Logd("node","node: start xpath:"+actionXPath+" :actionparam:"+actionParameters);
				PapyrusBaseLibraryActivity.startComponent(mContext, actionXPath, extras, true);
				return true;
			}
		}
		
		String nodeName = objectNode.getName();
		
		if (nodeName.equalsIgnoreCase("ObjInstanceId"))
		{
			
		// A page parent gives its url as filePath and the nearest chapter's component is opened;
		// with no chapter the code falls through to the item handling.
		if (objectNode.getParent().getName().equalsIgnoreCase("page"))
		{
			String fileToLoad= objectNode.getParent().attribute("url").getValue();
			
			Node chapterNode = getParentNode(objectNode,"chapter");
			
			if(chapterNode!=null)
			{
				Utils.Logd("node","node: chapterNode:"+chapterNode.asXML());
				chapterNode=(Element)chapterNode;
				String instanceID =((Element)chapterNode).attribute("instanceId").getValue();
				extras.putString("filePath", fileToLoad);
				return startComponent(instanceID,false);		
			}
			
		}
		
		String actionXPath= objectNode.selectSingleNode("../properties/property[@name='Action']/@value").getStringValue();
		String itemInstanceID=null;
		Node itemNode = objectNode.getParent();
		int pageIndex = -1;
		
		if (itemNode != null) 
		{
			// pageIndex is the 1-based position among the parent's element children, ignoring text
			// nodes; e.g. with children text, A, text, B and B matched, it is 2.
			List tempNode = itemNode.getParent().selectNodes("child::node()");
			int tempFlag = 0;
			for (int i = 0; i < tempNode.size(); i++) {
				if (!(tempNode.get(i) instanceof DefaultElement))
					continue;

				tempFlag++;
				if (tempNode.get(i) == itemNode) {
					pageIndex = tempFlag;
					break;
				}
			}

			// Climbs at most six levels to the nearest item element.
			for (int i = 0; i <= 5; i++) {
				itemNode = itemNode.getParent();
				if (itemNode.getName().equalsIgnoreCase("item")) {
					itemInstanceID = itemNode.selectSingleNode("./@instanceId").getStringValue();
					break;
				}
			}

			if (itemInstanceID != null) {
				if (extras == null)
					extras = new Bundle();
				if (pageIndex != -1) {
					HashMap<String, Object> mapQueryString;
					if (extras.containsKey("hashMapExtra"))
						mapQueryString = (HashMap<String, Object>) extras.getSerializable("hashMapExtra");
					else {
						mapQueryString = new HashMap<String, Object>();
						extras.putSerializable("hashMapExtra", mapQueryString);
					}
					mapQueryString.put("pageIndex", pageIndex);
				}

				// ContentFile names the item by its path plus an instanceId predicate, e.g.
				// /app/menu/item[@instanceId='i9'].
				extras.putString("ActionParameters", "ContentFile=" + itemNode.getPath() + "[@instanceId='" + itemInstanceID + "']");
				PapyrusBaseLibraryActivity.startComponent(mContext, actionXPath, extras, true);
				return true;
			}

		}
		}else 
		{
			try 
			{
				startComponent(instanceID,false);
			} catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		
		
		return false;
	}
	
	/**
	 * Checks the node and up to four ancestors, five nodes in all, by case-insensitive name; a
	 * null start or no match gives null.
	 */
	private Node getParentNode(Node objectNode,String parentNodeName)
	{
		int count=0;
		if (objectNode!=null)
			while (count<5) {
				count++;
				if (objectNode.getName().equalsIgnoreCase(parentNodeName)) {
					return objectNode;
				}
				objectNode = objectNode.getParent();
			}

		
		return null;
	}
	
	/**
	 * Builds ActionParameters from hashMapExtra, then launches by ID with XmlFile taken from the
	 * component keys. E.g. IsStructured "1" and ContentFile "a.xml" give
	 * "IsStructured=1&ContentFile=a.xml&"; with neither key, any existing ActionParameters stays.
	 */
	private boolean processInternalLinking()
	{
		if (extras!=null) 
		{
			HashMap<String, Object> mapQueryString=null;
			if(extras.containsKey("hashMapExtra"))
				mapQueryString=(HashMap<String, Object>) extras.getSerializable("hashMapExtra");
			
			if (mapQueryString!=null) 
			{
			
				String actionparams="";
				String parameters="";
				
				if (mapQueryString.containsKey("IsStructured")) 
				{
					String IsStructured=(String) mapQueryString.get("IsStructured");
					actionparams = actionparams+"IsStructured="+IsStructured+"&";
					
				}
				
				if (mapQueryString.containsKey("ContentFile")) 
				{
					String ContentFile=(String) mapQueryString.get("ContentFile");
					actionparams = actionparams+"ContentFile="+ContentFile+"&";
					
				}
				
				if (mapQueryString.containsKey("parameters")) 
				{
					String ContentFile=(String) mapQueryString.get("parameters");
					parameters = parameters+"parameters="+ContentFile+"&";
					
				}
				
			
				if(!actionparams.equals(""))
				{
					extras = extras==null ? new Bundle() : extras ;
					extras.putString("ActionParameters", actionparams);
				} 	
			}
		}
		extras = extras==null ? new Bundle() : extras ;
		extras.putString("XmlFile", getExternalXMLFile(mapComponentKeys, instanceID));
		return PapyrusBaseLibraryActivity.startComponenetWithInstanceID(mContext, instanceID,extras);

	}
	
	
	/**
	 * Finds the first element under the components node whose value attribute contains the ID,
	 * then climbs at most 15 levels. For structured content, the first properties ancestor fills
	 * StructureContentData and the enclosing component's Template property completes it. FF01 then
	 * starts with that data as structureContentExtra. Otherwise the component's own instanceId is
	 * launched. Finding no component within the limit gives false.
	 */
	private boolean startComponent(String istanceID,boolean isStructuredContent) throws Exception
	{
		
		String expression = "//*[contains(@value, '"+istanceID+"')]";
		Node node = objectnode.selectSingleNode(expression);
		
		final int TOP_TAG_SEARCH_LIMIT = 15;

		boolean itemPropertyFound = false;
		StructureContentData stData = null;
		
		
		for (int i=0;i<TOP_TAG_SEARCH_LIMIT;i++)
		{
			

			node = node.getParent();

			
			if (node instanceof Element) 
			{			

				Element elemNode = (Element) node;			
				String nodeName = elemNode.getQName().getQualifiedName();

				if (!itemPropertyFound && nodeName.equalsIgnoreCase("properties") && isStructuredContent)
				{
					itemPropertyFound = true;
					stData = getStructuredContentData((HashMap<String, String>) DataProcessor.parsePropertiesFromNode(node).get(0));
				}
				else if (nodeName.equalsIgnoreCase("component")) 
				{
					if (isStructuredContent)
					{
						stData.templatePath = ((Element) node.selectObject(".//sections/section[@name='ComponentProperties']/properties/property[@name='Template']"))
								.attribute("value").getValue();
						if (extras == null) {
							extras = new Bundle();
						}
						extras.putSerializable("structureContentExtra", stData);
						return PapyrusBaseLibraryActivity.startActivityWithClassName(mContext,
								"net.dravafen.papertrell.components.freeflowcontent.FF01", extras);

					}

					String istanceIDfromXml = elemNode.attribute("instanceId").getValue();
					
					return PapyrusBaseLibraryActivity.startComponenetWithInstanceID(mContext,istanceIDfromXml,extras);
				}
			}
		}

		return false;
	}
	
	private StructureContentData getStructuredContentData(HashMap<String, String> mapMenuProperties)
	{
		StructureContentData stData = new StructureContentData(mapMenuProperties.get("DataID"),
				mapMenuProperties.get("UID"), mapMenuProperties.get("Caption"), "", mapMenuProperties.get("DataSrc"));
		return  stData;
	}
	
	/**
	 * Refreshes the index on each call so a changed book is picked up; the first call refreshes
	 * twice because the constructor does too.
	 */
	public static NavigateToComponent  getInstance() 
	{
		initBookParser();
		if(currInstance==null)
		{
			currInstance=new NavigateToComponent();

		}
		return currInstance;
	}
	
		
	
	
	/**
	 * The maps are cleared only after index.json parses, so if it does not parse the old entries
	 * stay.
	 */
	private static void setKeys() throws Exception
	{
		if(prevBookID==null || !prevBookID.equalsIgnoreCase(PapyrusConst.CURRENT_BOOK_ID))
		{
		JSONObject jsonIndex= new JSONObject(TextUtils.getStringData(getAppDictionaryJsonFile()));
		
		//clear old data from hashmaps only if data need to be loaded again
		mapFiles.clear();
		mapContextKeys.clear();
		mapComponentKeys.clear();
		
		
		//setting up componentKeys
		setKeysToHashmap(mapComponentKeys, jsonIndex.getJSONObject("componentKeys").getJSONArray("data"));
		//setting up contextkeys
		setKeysToHashmap(mapContextKeys, jsonIndex.getJSONObject("contextKeys").getJSONArray("data"));
		
		//setting up files keys
	    JSONArray arrFiles = jsonIndex.getJSONObject("files").getJSONArray("data");
	    
	    int size=arrFiles.length();
	    
	    JSONObject currObj;
	    for(int i=0; i < size; i++)
	    {
	    	currObj=arrFiles.getJSONObject(i);
	    	// entries with a type are not mapped to files
	    	if (currObj.has("type"))
	    		continue;
	    	mapFiles.put(currObj.getInt("id"), currObj.getString("path"));
	    }
		}
	}
	
	
	 private static void initBookParser()
	 {
		 try
		 {
		 setKeys();
		 } catch (Exception e)
		 {
			 e.printStackTrace();
		 }
		 prevBookID=PapyrusConst.CURRENT_BOOK_ID;
		if (PapyrusConst.APP_XML_PARSER != null) {
			objectnode = (Node) PapyrusConst.APP_XML_PARSER.parse(componentExp, XPathConstants.NODE);
		}
	 }
	
	

}
