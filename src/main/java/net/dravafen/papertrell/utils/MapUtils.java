/*
 * Turns JSON objects and URI query strings into Java maps. toJavaMap walks a JSONObject
 * recursively. convertToMap splits a query at "&" and at each pair's first "=".
 * convertToMapUriInString parses a whole URI string, with a separate path for a query that has a
 * single pair.
 */
package net.dravafen.papertrell.utils;

import android.text.TextUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MapUtils {

	/**
	 * Nested objects become HashMaps and arrays become Lists, with objects inside arrays converted
	 * as well. Empty strings are dropped, and other values are kept as they are. An exception
	 * stops the loop and leaves b partly filled.
	 */
	public static void toJavaMap(JSONObject o,Map<String, Object> b) {
		Iterator<String> ji = o.keys();
		try {
			while (ji.hasNext()) {
				 String key = ji.next();
				 Object val = o.get(key);
				 
				 if(val.getClass() == JSONObject.class){
					 Map<String, Object> sub = new HashMap<String, Object>();
					 toJavaMap((JSONObject)val, sub);
					 b.put(key, sub);
				 }else if(val.getClass() == JSONArray.class){
					 List<Object> l = new ArrayList<Object>();
					 JSONArray arr=(JSONArray)val;
				    for(int a=0;a<arr.length();a++){
						 Map<String, Object> sub = new HashMap<String, Object>();
				    	Object element = arr.get(a);
				     if(element instanceof JSONObject){
						 
						 toJavaMap((JSONObject)element, sub);
						 l.add(sub);
						 
				     }else{
				    	 l.add(element);
				     }
				    }
				    b.put(key, l);
				    
				 }else if(val instanceof String){
					 // An empty string is skipped, so it looks the same as a missing key.
					 if(!((String)val).equals("")) //$NON-NLS-1$
						 b.put(key, val);
				 }else
					 b.put(key, val);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public static Map<String, String> convertToMapUriInString(URI mUri) {

		Map<String, String> map =new HashMap<String, String>();

		if (mUri.toString() != null) {
			map = convertToMapUriInString(mUri.toString());
		}

		return map;
	}
	
	
	public static Map<String, String> convertToMapUriInString(String UristringToConvert) {
		Map<String, String> map = new HashMap<String, String>();

		if (UristringToConvert != null && !UristringToConvert.equals("")) { //$NON-NLS-1$
			try {
				
				
				URI mUri = new URI(UristringToConvert);
				String queryParams = mUri.getQuery();
				String[] urlParams;
				// This branch runs only when the query contains "&". Each pair splits at its first
				// "=": "a=1&b=x=y" gives a→"1" and b→"x=y", and a bare "c" gives c→"".
				if(queryParams != null && queryParams.length() > 0 && queryParams.contains("&")){
					
						urlParams =queryParams.split("&");
						for(String param: urlParams){
							String name = "";
							String value = "";
							if(param.split("=").length > 0){ //$NON-NLS-1$
								name=param.split("=")[0]; //$NON-NLS-1$
								if(param.split("=", 2).length > 1){ //$NON-NLS-1$
									value = param.split("=", 2)[1]; //$NON-NLS-1$
								}
							}
						if(!TextUtils.isEmpty(name)){
							map.put(name, value) ;
						}
						
					}
				}
				
				// Covers a query with no "&", such as "a=1", which gives {a="1"}. Since getQuery
				// is decoded, an escaped "&" or "=" also splits here.
				if(map == null || map.size() < 1 && queryParams != null && queryParams.length() > 0 && queryParams.contains("=")){
					String name = "";
					String value = "";
					if(queryParams.split("=").length > 0){
					name =queryParams.split("=")[0];
					if(queryParams.split("=", 2).length > 1){
						value =queryParams.split("=", 2)[1];
					}
					map.put(name, value);
					}
					
				}
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}

		return map;
	}

	public static Map<String, String> convertToMap(URI mUri) {

		Map<String, String> map =new HashMap<String, String>();

		// URI.getQuery returns the decoded query, so an escaped "&" or "=" inside a value splits
		// the pair.
		if (mUri.getQuery() != null) {
			map = convertToMap(mUri.getQuery());	
		}

		return map;
	}
	
	public static Map<String, String> convertToMap(String stringToConvert) {
		Map<String, String> map = new HashMap<String, String>();

		if (stringToConvert != null && !stringToConvert.equals("")) { //$NON-NLS-1$
			try {

				// Pairs without "=" are dropped, names and values are trimmed, and a repeated name
				// keeps the last value: " a = 1 &b&a=2" gives {a="2"}.
				String[] params = stringToConvert.split("&"); //$NON-NLS-1$
				for (String param : params) {
					int equalIndex = param.indexOf("="); //$NON-NLS-1$
					if (equalIndex != -1) {
						String name = param.substring(0, equalIndex);
						String value = param.substring(equalIndex+1);
						map.put(name.trim(),value.trim());	
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return map;
	}
}
