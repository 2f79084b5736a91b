package net.dravafen.papertrell.components.microapp.common;

import android.content.ContentValues;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import net.dravafen.papertrell.baselibrary.DBProcessor;
import net.dravafen.papertrell.components.microapp.MA04;
import net.dravafen.papertrell.utils.FileUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
 * MA04Utils is a supporting class for MA04 MicroApp and
 * it is mainly for the purpose of reusing code.
 * And it contains a set of common methods used in MA04 MicroApp.
 * In this Class, XML and JSON data will be parsed.
 * Then parsed data is stored in the HashMap and returned ArrayList
 * of HashMap for the purpose of inserting to database.
 */

public class MA04Utils {
	/**
	 * Shared by every parse call and returned directly, so a later parse clears the list a caller
	 * is still holding. Not safe for concurrent parsing.
	 */
	private static ArrayList<MA04ExternalData> arrCheckListXMLData = new ArrayList<MA04ExternalData>();
	/**
	 * Most recently seen group; XML items read their GroupID from it, so items are tied to the
	 * nearest preceding group element.
	 */
	private static HashMap<String, String> mapCurrGroup;

	/**
	 * Initial method for parsing XML file.
	 * 
	 * @param contentUrl
	 * @return ArrayList of MA04ExternalData
	 */
	public static ArrayList<MA04ExternalData> parseCheckListXML(String contentUrl) {
		// Reset before each parse so results from an earlier file are not carried over.
		arrCheckListXMLData.clear();
		File file = new File(FileUtils.getSDCardPathOf(contentUrl));
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(file);
			NodeList nodeList = doc.getChildNodes();
			setCheckListData(nodeList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return arrCheckListXMLData;
	}

	/**
	 * For addItem the result holds one entry with a null group and the items; for addGroup it
	 * holds one entry per group. Any other method type returns an empty list.
	 */
	public static ArrayList<MA04ExternalData> parseCheckListJson(String methodType, JSONObject jsonMain) throws JSONException {
		arrCheckListXMLData.clear();
		if (methodType.equalsIgnoreCase(MA04Utils.METHOD_ADD_ITEM)) {
			String groupID = jsonMain.getString("groupID");
			arrCheckListXMLData.add(new MA04ExternalData(null, parseJsonItems(jsonMain.getJSONObject("items"), groupID)));
		} else if (methodType.equalsIgnoreCase(MA04Utils.METHOD_ADD_GROUP)) {
			// An empty groupID leaves GroupID off the new groups, since convertJsonAttrToHash
			// skips empty values.
			String groupID = "";
			if (jsonMain.has("groupID")) {
				groupID = jsonMain.getString("groupID");
			}
			JSONArray jsonArrGroups = jsonMain.getJSONObject("groups").getJSONArray("group");
			JSONObject jsonCurrGroup;
			int length = jsonArrGroups.length();
			for (int i = 0; i < length; i++) {
				jsonCurrGroup = jsonArrGroups.getJSONObject(i);
				mapCurrGroup = convertJsonAttrToHash(jsonCurrGroup, groupID);
				// Items are linked to the group through its uid, read from the "UID" key or, when
				// that is missing, the lowercase "uid" key.
				arrCheckListXMLData.add(new MA04ExternalData(mapCurrGroup, parseJsonItems(jsonCurrGroup.getJSONObject("items"), getUid(mapCurrGroup))));
			}
		}

		return arrCheckListXMLData;
	}

	private static ArrayList<HashMap<String, String>> parseJsonItems(JSONObject itemsJsonObj, String groupID) throws JSONException {
		ArrayList<HashMap<String, String>> arrItems = new ArrayList<HashMap<String, String>>();

		JSONArray jsonArrItem = itemsJsonObj.getJSONArray("item");
		int length = jsonArrItem.length();
		for (int i = 0; i < length; i++) {
			arrItems.add(convertJsonAttrToHash(jsonArrItem.getJSONObject(i), groupID));
		}
		return arrItems;
	}

	/*
	 * Supporting method for collecting groups and items from the parsed XML
	 */
	private static void setCheckListData(NodeList nodeList) {
		Node currNode;
		String nodeName;
		for (int i = 0; i < nodeList.getLength(); i++) {
			currNode = nodeList.item(i);
			if (currNode.getNodeType() == Node.ELEMENT_NODE) {
				nodeName = currNode.getNodeName();
				if (nodeName.equals("group")) {
					mapCurrGroup = convertAttrToHash(currNode.getAttributes());
					arrCheckListXMLData.add(new MA04ExternalData(mapCurrGroup, new ArrayList<HashMap<String, String>>()));

					setCheckListData(currNode.getChildNodes());
				} else if (nodeName.equals("item")) {
					// Appends to the last group added; an item that appears before any group makes
					// get(-1) throw, which the caller's catch swallows.
					ArrayList<HashMap<String, String>> arrItems = arrCheckListXMLData.get(arrCheckListXMLData.size() - 1).arrItems;
					HashMap<String, String> mapItem = convertAttrToHash(currNode.getAttributes());
					arrItems.add(mapItem);

					// Reads the lowercase "uid" key because convertAttrToHash lowercases attribute
					// names; the value is already uppercased.
					mapItem.put("GroupID", mapCurrGroup.get("uid"));

				} else {
					setCheckListData(currNode.getChildNodes());
				}
			} else if (currNode.hasChildNodes()) {
				setCheckListData(currNode.getChildNodes());
			}
		}

	}

	/**
	 * Main storing method for storing data to database
	 * 
	 * @param arrCheckListXMLData
	 *            ArrayList of MA04ExternalData for inserting data
	 * @param newVersion
	 *            checklist version from data
	 * @param dbProcessor
	 *            Instance of DBProcessor class
	 * @return result of the last group insertion
	 */
	public static boolean storeData(ArrayList<MA04ExternalData> arrCheckListXMLData, String newVersion, DBProcessor dbProcessor) {
		int length = arrCheckListXMLData.size();
		MA04ExternalData currData;
		boolean isGrpExists = false;
		for (int i = 0; i < length; i++) {
			currData = arrCheckListXMLData.get(i);
			HashMap<String, String> mapCurrGroup = currData.mapGroup;
			if (mapCurrGroup != null) {
				// Marks the row as a group; the map is changed in place, so the caller's data
				// changes too.
				mapCurrGroup.put("IsGroup", "TRUE");
				isGrpExists = insertDataToDB(mapCurrGroup, dbProcessor);
			}

			ArrayList<HashMap<String, String>> arrItems = currData.arrItems;
			int itemsLength = arrItems.size();
			HashMap<String, String> mapCurrItem;
			for (int j = 0; j < itemsLength; j++) {
				mapCurrItem = arrItems.get(j);
				insertDataToDB(mapCurrItem, dbProcessor);
			}
		}
		// Runs even when some inserts failed, so the stored version can advance past partially
		// stored data.
		updateCheckListVersion(newVersion, dbProcessor);

		return isGrpExists;
	}

	private static void updateCheckListVersion(String newVersion, DBProcessor dbProcessor) {
		ContentValues values = new ContentValues();
		values.put("key", MA04.VERSION_KEY);
		values.put("value", newVersion);
		// A negative result from insert is taken to mean the key already exists, and the existing
		// settings row is overwritten instead.
		if (dbProcessor.insert("settings", null, values) < 0) {
			dbProcessor.executeDBManagement("update settings set 'value' = '" + escapeSql(newVersion) + "' where key ='" + MA04.VERSION_KEY + "'");
		}

	}

	/*
	 * Data insertion to DB
	 */
	@SuppressWarnings("rawtypes")
	private static boolean insertDataToDB(HashMap<String, String> mapData, DBProcessor dbProcessor) {
		boolean isDone;
		StringBuilder strKeys = new StringBuilder("(");
		StringBuilder strValues = new StringBuilder("(");
		// Column names come from map keys and are not escaped; only the values go through
		// escapeSql.
		Iterator iterator = mapData.entrySet().iterator();
		Map.Entry ele;
		while (iterator.hasNext()) {
			ele = (Map.Entry) iterator.next();
			strKeys.append("'");
			strKeys.append(ele.getKey());
			strKeys.append("',");

			strValues.append("'");
			strValues.append(escapeSql((String) ele.getValue()));
			strValues.append("',");

		}
		// Drops the trailing comma. An empty map would instead remove the "(" and give malformed
		// SQL.
		strKeys.deleteCharAt(strKeys.length() - 1);
		strValues.deleteCharAt(strValues.length() - 1);
		strKeys.append(")");
		strValues.append(")");
		StringBuilder insertQuery = new StringBuilder();
		insertQuery.append("insert into '");
		insertQuery.append(MA04.MA04_TABLE_NAME);
		insertQuery.append("' ");
		insertQuery.append(strKeys);
		insertQuery.append(" values ");
		insertQuery.append(" ");
		insertQuery.append(strValues);
		isDone = dbProcessor.executeDBManagement(insertQuery.toString());
		return isDone;
	}

	/*
	 * Doubles single quotes so a value can be placed inside an SQL string literal
	 */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/*
	 * Returns the uid stored under "UID", or under "uid" when the former is missing or empty
	 */
	private static String getUid(HashMap<String, String> map) {
		String uid = map.get("UID");
		if (uid == null || uid.equals("")) {
			uid = map.get("uid");
		}
		return uid;
	}

	/*
	 * Generalizing Structure of JSON data to XML
	 */
	private static HashMap<String, String> convertJsonAttrToHash(JSONObject jsonAttrs, String groupID) throws JSONException {
		// JSON input must nest its fields under "@attributes", matching XML attributes, so both
		// sources produce the same map shape.
		JSONObject jsonObject = jsonAttrs.getJSONObject("@attributes");
		HashMap<String, String> map = new HashMap<String, String>();

		if (groupID != null && !groupID.equals("")) {
			map.put("GroupID", groupID);
		}

		String val, key;
		for (Iterator<String> i = jsonObject.keys(); i.hasNext();) {
			key = i.next();
			if (jsonObject.has(key)) {
				val = jsonObject.getString(key);
				// Keys keep their JSON spelling, with only the case of the test ignored; "Uid" and
				// "uid" would become different map keys.
				if (key.equalsIgnoreCase("name") || key.equalsIgnoreCase("uid") || key.equalsIgnoreCase("canedit") || key.equalsIgnoreCase("candelete") || key.equalsIgnoreCase("ischecked")) {
					if (!key.equalsIgnoreCase("name")) {
						// Every kept value except name is uppercased, for example "true" becomes
						// "TRUE".
						val = val.toUpperCase();
					}
					map.put(key, val);
				}
			}
		}

		// A uid is generated only when both "UID" and "uid" are missing.
		String uid = getUid(map);
		if (uid == null || uid.equals("")) {
			map.put("uid", UUID.randomUUID().toString());
		}

		return map;
	}

	/*
	 * Converting XML attributes to a HashMap
	 */
	private static HashMap<String, String> convertAttrToHash(NamedNodeMap attr) {
		String nodeName, nodeVal;
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < attr.getLength(); i++) {
			nodeVal = attr.item(i).getNodeValue();
			// Names are lowercased so matching ignores case; later lookups must use lowercase
			// keys.
			nodeName = attr.item(i).getNodeName().toLowerCase();

			if (nodeName.equals("name") || nodeName.equals("uid") || nodeName.equals("canedit") || nodeName.equals("candelete") || nodeName.equals("ischecked")) {
				if (!nodeName.equals("name")) {
					nodeVal = nodeVal.toUpperCase();
				}
				map.put(nodeName, nodeVal);
			}
		}
		return map;
	}

	/********** Action Methods ******************/

	public static final String METHOD_ADD_ITEM = "addItem";
	public static final String METHOD_ADD_GROUP = "addGroup";
	public static final String METHOD_UPDATE_ITEM = "updateItem";
	public static final String METHOD_UPDATE_GROUP = "updateGroup";
	public static final String METHOD_CEHCK_ITEM = "checkItem";
	public static final String METHOD_CEHCK_ITEMS = "checkItems";
	public static final String METHOD_UNCHECK_ITEM = "uncheckItem";
	public static final String METHOD_UNCHECK_ITEMS = "uncheckItems";

}
