package net.dravafen.papertrell.components.microapp.common;

import android.content.ContentValues;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import net.dravafen.papertrell.baselibrary.DBProcessor;
import net.dravafen.papertrell.components.microapp.MA07;
import net.dravafen.papertrell.utils.FileUtils;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
 * MA07Utils is a supporting class for MA07 MicroApp and
 * it is mainly for the purpose of reusing code.
 * And it contains a set of common methods used in MA07 MicroApp.
 * In this Class, XML data will be parsed.
 * Then parsed data is stored in the HashMap and returned ArrayList
 * of HashMap for the purpose of inserting to database.
 */

public class MA07Utils {
	/**
	 * Shared across calls and returned directly; the next parse clears a list a caller may still
	 * hold.
	 */
	private static ArrayList<HashMap<String, String>> arrMorseCodeItems = new ArrayList<HashMap<String, String>>();

	/**
	 * Initial method for parsing XML file.
	 * 
	 * @param contentUrl
	 * @return ArrayList of item HashMaps
	 */
	public static ArrayList<HashMap<String, String>> parseMorseCodeXML(String contentUrl) {
		arrMorseCodeItems.clear();
		File file = new File(FileUtils.getSDCardPathOf(contentUrl));
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(file);
			NodeList nodeList = doc.getChildNodes();
			setMorseCodeData(nodeList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return arrMorseCodeItems;
	}

	/*
	 * Supporting method for collecting items from the parsed XML
	 */
	private static void setMorseCodeData(NodeList nodeList) {
		Node currNode;
		for (int i = 0; i < nodeList.getLength(); i++) {
			currNode = nodeList.item(i);
			if (currNode.getNodeType() == Node.ELEMENT_NODE) {
				if (currNode.getNodeName().equals("item")) {
					HashMap<String, String> mapItem = convertAttrToHash(currNode.getAttributes());
					arrMorseCodeItems.add(mapItem);
				} else {
					setMorseCodeData(currNode.getChildNodes());
				}
			} else if (currNode.hasChildNodes()) {
				setMorseCodeData(currNode.getChildNodes());
			}
		}
	}

	private static HashMap<String, String> convertAttrToHash(NamedNodeMap attr) {
		String nodeName, nodeVal;
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < attr.getLength(); i++) {
			nodeVal = attr.item(i).getNodeValue();
			nodeName = attr.item(i).getNodeName().toLowerCase();

			// Only name, uid and editable are kept. uid is parsed but never stored by
			// insertDataToDB.
			if (nodeName.equals("name") || nodeName.equals("uid") || nodeName.equals("editable")) {
				if (!nodeName.equals("name")) {
					// Non-name values are uppercased, so for example editable "true" is stored as
					// "TRUE".
					nodeVal = nodeVal.toUpperCase();
				}
				map.put(nodeName, nodeVal);
			}
		}
		return map;
	}

	/**
	 * Main storing method for storing data to database
	 * 
	 * @param arrMorseCodeItems
	 *            ArrayList of item HashMaps for inserting data
	 * @param newVersion
	 *            morse code version from data
	 * @param dbProcessor
	 *            Instance of DBProcessor class
	 */

	public static void storeData(ArrayList<HashMap<String, String>> arrMorseCodeItems, String newVersion, DBProcessor dbProcessor) {
		int itemsLength = arrMorseCodeItems.size();
		HashMap<String, String> mapCurrItem;
		for (int j = 0; j < itemsLength; j++) {
			mapCurrItem = arrMorseCodeItems.get(j);
			// Each item is inserted independently; failures are ignored and do not stop the loop.
			insertDataToDB(mapCurrItem, dbProcessor);
		}
		// Written even if inserts failed.
		updateMorseCodeVersion(newVersion, dbProcessor);
	}

	private static void updateMorseCodeVersion(String newVersion, DBProcessor dbProcessor) {
		ContentValues values = new ContentValues();
		values.put("key", MA07.VERSION_KEY);
		values.put("value", newVersion);
		// A negative insert result is treated as the key already existing, so the row is updated
		// instead.
		if (dbProcessor.insert("settings", null, values) < 0) {
			dbProcessor.executeDBManagement("update settings set 'value' = '" + escapeSql(newVersion) + "' where key ='" + MA07.VERSION_KEY + "'");
		}

	}

	/*
	 * Data insertion to DB
	 */
	private static void insertDataToDB(HashMap<String, String> mapData, DBProcessor dbProcessor) {
		// Missing attributes are stored as empty strings rather than NULL.
		String text = "", editable = "";
		if (mapData.containsKey("name")) {
			text = mapData.get("name");
		}
		if (mapData.containsKey("editable")) {
			editable = mapData.get("editable");
		}
		String insertQuery = "insert into '" + MA07.MA07_TABLE_NAME + "' ('text','editable') values ('" + escapeSql(text) + "','" + escapeSql(editable) + "')";
		dbProcessor.executeDBManagement(insertQuery);
	}

	/*
	 * Doubles single quotes so a value can be placed inside an SQL string literal
	 */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
