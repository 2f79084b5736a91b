/*
 * Helpers for a free-flow book reader: they read launch extras, find the page list and starting
 * page, build the URL a WebView loads, build internal navigation links and keep the header's page
 * details current. getExtraParams unpacks the launching Intent into an ExtraParamsData.
 * getArrayPagesList turns a content query into a page list, and getFirstPageIndex picks the
 * starting entry. getCurrPageDetails derives the instance id and title of one page for
 * setMblurbDetails, which pushes them to a FreeFlowHeader and records the page as last read. Every
 * method is static and keeps no state of its own.
 */
package net.dravafen.papertrell.components.freeflowcontent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.baselibrary.XMLParser;
import net.dravafen.papertrell.utils.CustomLog;
import net.dravafen.papertrell.utils.DataProcessor;
import net.dravafen.papertrell.utils.Encoder;
import net.dravafen.papertrell.utils.MapUtils;
import net.dravafen.papertrell.utils.TextUtils;
import net.dravafen.papertrell.utils.Utils;

import org.dom4j.Node;
import org.dom4j.tree.DefaultElement;

public class FFUtils {
	
	/**
	 * Returns a two-element array {instanceId, pageTitle}. Pages that carry a "type" entry take
	 * the id from ObjInstanceId and the title from TabName, falling back to Caption. Other pages
	 * keep normalInstanceID and use "name" as the title. For example, {name:"Intro"} with default
	 * "42" gives {"42","Intro"}.
	 */
	public static String[] getCurrPageDetails(HashMap<String, String> mapPageDetails,String normalInstanceID){
		String pageTitle=null;
		String instanceId = null;
		String type = mapPageDetails.get("type");
		instanceId = normalInstanceID;
		String url = mapPageDetails.get("url");
		if (type !=null){
			
			//Structured book: instance id and title come from the page properties
			
			instanceId = mapPageDetails.get("ObjInstanceId");
			pageTitle = mapPageDetails.get("TabName");
			
			if (pageTitle == null){
				pageTitle = mapPageDetails.get("Caption");
			}
			
		}else{
			
			//Normal book: the title is the page name
			
			pageTitle = mapPageDetails.get("name");
		}
		
		
		// Uses containsKey rather than a null check, so a present ObjInstanceId key replaces the
		// default even in a normal book, and even when it maps to null.
		if (mapPageDetails.containsKey("ObjInstanceId") ){
			instanceId = mapPageDetails.get("ObjInstanceId");
		}
		
		
		return new String[]{instanceId,pageTitle};
	}
	
	/**
	 * Every field of the result has a fallback when the bundle or a key is absent. navigateToIndex
	 * is -1, filePath and contentFile are null, and isStructuredContent is false.
	 */
	public static ExtraParamsData getExtraParams(Intent intent) {
		Bundle mBundle = intent.getBundleExtra("BundleExtra");
		int pageIndex = -1;
		int navigateToIndex = -1;
		ExtraParamsData extraObject=new ExtraParamsData();

		boolean isStructuredContent=false;
		String contentFile=null,filePath =null;
		HashMap<String,Object> mapExtras = null;
		if(mBundle != null){
			if(mBundle.containsKey("hashMapExtra")){
				// fromNavigation is read only when the hashMapExtra form of the bundle is used.
				extraObject.setFromNavigation(mBundle.getBoolean("fromNavigation"));
				mapExtras = (HashMap<String,Object>) mBundle.getSerializable("hashMapExtra");
				if(mapExtras!=null){
				if(mapExtras.containsKey("pageIndex")){
					// The pageIndex extra must be an Integer, or the cast throws. The navigation
					// index is one less, so pageIndex 3 gives navigateToIndex 2.
					pageIndex = ((Integer) mapExtras.get("pageIndex")) ;
					navigateToIndex=pageIndex - 1;
				}
				String fileKey = null;
				// If both spellings are present, the lowercase "filePath" key wins.
				if(mapExtras.containsKey("filePath")) fileKey = "filePath";
				else if(mapExtras.containsKey("FilePath")) fileKey = "FilePath";
				
				if(fileKey != null) filePath = (String)mapExtras.get(fileKey);
				}
			}
			else{
				filePath = mBundle.getString("filePath");
			}
			String actionParameter = mBundle.getString("ActionParameters");
			
			if (actionParameter != null){
				HashMap<String, String> mapActionParams = (HashMap<String, String>) MapUtils.convertToMap(actionParameter);
				// IsStructured defaults to "false" when ActionParameters lacks it.
				isStructuredContent = TextUtils.parseStringToBoolean(Utils.getKeyValue(mapActionParams,"IsStructured","false"));
				contentFile= mapActionParams.get("ContentFile");
				
			}
		}
		extraObject.setContentFile(contentFile);
		extraObject.setMapExtras(mapExtras);
		extraObject.setNavigateToIndex(navigateToIndex);
		extraObject.setStructuredContent(isStructuredContent);
		extraObject.setFilePath(filePath);
		
		return extraObject;
	}

	/**
	 * Starts from pageIndex only when it is a valid index and otherwise from 0. A page whose url
	 * equals filePath, ignoring case, overrides that choice, and the first such page wins. For
	 * example, pageIndex 5 with three pages and no match gives 0.
	 */
	public static int getFirstPageIndex(int pageIndex,ArrayList<HashMap<String, String>> arrPageList,String filePath){
		
		int firstpageIndex = 0;
		
		if (pageIndex >= 0 && pageIndex < arrPageList.size() ) {
			firstpageIndex = pageIndex;
		}
		if(filePath != null){
			for (int i = 0; i < arrPageList.size(); i++) {
				String url = arrPageList.get(i).get("url");
				if (url != null && filePath.equalsIgnoreCase(url)) {
					firstpageIndex = i;
					break;
				} 
			}
		}
		return firstpageIndex;
	}
	
	/**
	 * pageIndex must be a valid index into arrPageList. When initializeMblurb is true the header
	 * builds its MBlurb control. Otherwise it only updates the details of a control it already
	 * has.
	 */
	public static void setMblurbDetails(Context mContext,FreeFlowHeader ffHeader,int pageIndex,ArrayList<HashMap<String, String>> arrPageList,String defaultInstanceID,boolean initializeMblurb){
		
		/**
		 * Set new instance id and page title to FF Header 
		 */
		String[] arrPageDetails=getCurrPageDetails(arrPageList.get(pageIndex),defaultInstanceID);
		if(initializeMblurb) {
			
			ffHeader.initMblurb(arrPageDetails[0], arrPageDetails[1]);
		} 
		else {
			ffHeader.setMblurbDetails(arrPageDetails[0], arrPageDetails[1]);
		}
		
		Utils.Logv("GloballastRead", "GloballastRead_book Id : "+PapyrusConst.CURRENT_BOOK_ID+" instanceId : "+arrPageDetails[0] +" structuredDataId : "+null);

		// Stores the page as the last read position of the book held in the static PapyrusConst
		// fields.
		Utils.storelastFFReadDetails(mContext, PapyrusConst.CURRENT_BOOK_ID, PapyrusConst.CURRENT_BOOK_NAME, arrPageDetails[0], false, "", "");
	
	}
	
	/**
	 * Returns {ArrayList of page property maps, structured content id or null, page index or -1},
	 * so callers must cast each slot. A null parse result gives an empty list.
	 */
	public static  Object[] getArrayPagesList(String contentFile,XMLParser xmlParser){
		String structuredContentId=null;
		int pageIndex= -1;
		Node contentNode = DataProcessor.parseXMLNode(contentFile,xmlParser);
		ArrayList<HashMap<String, String>> arrPageList = new ArrayList<HashMap<String, String>>();

		if (contentNode != null) {
			String nodeName = contentNode.getName();
			// A chapter node lists its pages as "page" children, and its instanceId attribute
			// becomes the structured content id.
			if (nodeName.equalsIgnoreCase("chapter")){
				arrPageList = DataProcessor.parsePropertiesFromNode(contentNode, "page");
				DefaultElement  current = ((DefaultElement)contentNode);
				structuredContentId=current.attribute("instanceId").getValue();
			}else if(nodeName.equalsIgnoreCase("object")){
				
				DefaultElement current = ((DefaultElement)contentNode);
				String currCompInstanceID=null;
				if ( current.attribute("ObjInstanceId")!=null){
					currCompInstanceID = current.attribute("ObjInstanceId").getValue();
				}
				if (currCompInstanceID !=null){
					
					String[] arrComponents = null;
					
					if(currCompInstanceID.contains(PapyrusConst.INSTANCE_ID_SPLIT_CHAR.toString())) 
					{
						// String.split treats its argument as a regular expression, and the
						// fallback escapes "|" to split on a literal bar.
						arrComponents = currCompInstanceID.split(PapyrusConst.INSTANCE_ID_SPLIT_CHAR.toString());
					} else { 
						
						arrComponents = currCompInstanceID.split("\\" + "|".toString());
					}
					
					// The last segment becomes the page index. "abc|4" gives 4, and a non-numeric
					// last segment gives -1.
					if(arrComponents.length > 1) {
						pageIndex = TextUtils.parseStringToInt(arrComponents[arrComponents.length-1],-1);
					} 
				}
				
				
				//Walk up at most five parents to the enclosing item and read its list of components
				int cnt = 0;
				// If no "item" ancestor turns up within five levels, or the root is reached first,
				// the page list stays empty.
				while (cnt++ < 5){
				    Node parent = contentNode.getParent();
					contentNode = parent;
				    if (contentNode == null) {
				    	break;
				    }
				    if (contentNode.getName().equalsIgnoreCase("item")){
				    	arrPageList = DataProcessor.parsePropertiesFromNode(contentNode, "object");
				    	break;
				    }					
				}
			
			}else {
				// Any other node supplies its own "object" children as the page list.
				arrPageList = DataProcessor.parsePropertiesFromNode(contentNode, "object");
			}
		}
		return new Object[]{arrPageList,structuredContentId,pageIndex};
	}
	
	
	/**
	 * Builds url + Highlight query + remaining extras + "#selector". For example, url "p.html"
	 * with Highlight "x" and k=v gives "p.html?Highlight=x&k=v". Any exception is logged and the
	 * page is not loaded.
	 */
	public static void loadFileInWebView(WebView wv,String url,HashMap<String, Object> mapExtras){
		
		String highlighTextQuery = null;
		String selector = null;
		String queryParameters = "";
        // Holds the Highlight part, which must come before the other parameters.
        String queryStringToLoad = "";

		Utils.Logd("loading url", "loading url :"+url);
		try {
			//Construct Query Parameter map and append to url
			if ( mapExtras != null  ){
				
				if (mapExtras.containsKey("Highlight")){
					
					try {
						// The Highlight value is URL-decoded before it is appended. Other extras
						// are appended as their raw toString values.
						highlighTextQuery = "Highlight="+URLDecoder.decode((String)mapExtras.get("Highlight"), "UTF-8");
						queryStringToLoad = highlighTextQuery ;
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} 
				if(mapExtras.containsKey("selector")){
					selector = mapExtras.get("selector").toString();
					if(!selector.equals(""))
                	selector = "#"+selector;
				} 
				//Get Query Parameter string to insert in Query string
                for(java.util.Map.Entry<String, Object> entry : mapExtras.entrySet()) {

                	if(!"selector".equalsIgnoreCase(entry.getKey().toString()) && !"Highlight".equalsIgnoreCase(entry.getKey().toString())){
     	                if(queryParameters.equals("")){
     	                	queryParameters +=entry.getKey()+"="+entry.getValue().toString();
     	                }else{
     	                	queryParameters +="&"+entry.getKey()+"="+entry.getValue().toString();
     	                }

                	}
                }
			
			} 
			// Highlight smart linked text in HTML file
			if (queryStringToLoad != null){
				// The Highlight part opens the query with "?" unless the url already has one.
				if(!queryStringToLoad.equals(""))
					if (!url.contains("?"))
						queryStringToLoad ="?"+queryStringToLoad;
					else
						queryStringToLoad ="&"+queryStringToLoad;
			}
			else{
				queryStringToLoad = "";
			}
			
			if(!queryParameters.equals("")){
				// "?" is used only when neither the url nor the Highlight part has started a
				// query. For example, "p.html" with a Highlight gets "&k=v".
				if (!url.contains("?") && queryStringToLoad.equals(""))
					queryParameters ="?"+queryParameters;
				else
					queryParameters ="&"+queryParameters;
            }
			
			CustomLog.writeCustomLog("loadFileInWebView, url --> "+url + " queryStringToLoad --> "+ queryStringToLoad);
			String  urlWithQueryStringAndQueryParameters = url + queryStringToLoad + queryParameters;
			
    		// The fragment goes last, after all query parameters. Selector "s1" turns
    		// "p.html?Highlight=x" into "p.html?Highlight=x#s1", and an empty selector adds
    		// nothing.
    		if ( selector  != null) {
    			
    			urlWithQueryStringAndQueryParameters += selector;
    		}
    		wv.loadUrl(urlWithQueryStringAndQueryParameters);
    		Utils.Logd("url loadfileinwebview", "loadfileinwebview"+url + queryStringToLoad + queryParameters);
		}catch (Exception ex){
			
			CustomLog.writeCustomLog("FFUTILS loadFileInWebView :- "+ ex);
		}
	}

	public static String getInternalLink(boolean isStructureContent, String instanceId,String objInstanceId,String contentFile){
		String ffContentLink="papertrell://navigatetocomponent/"+instanceId+"?";
		String strObjInstanceID = "@ObjInstanceId";
		if (isStructureContent){
			
			//Replace the quoted value that follows @ObjInstanceId in the content file query
			StringBuffer str = new StringBuffer(contentFile);
			// Skips two characters past the @ObjInstanceId marker, for example "='", and replaces
			// the text up to the next single quote. "@ObjInstanceId='old'" becomes
			// "@ObjInstanceId='new'". contentFile must contain the marker followed by a closing
			// quote.
			int first = str.indexOf(strObjInstanceID) + strObjInstanceID.length()+2;
			final String substring = str.substring(str.indexOf(strObjInstanceID)  + strObjInstanceID.length() + 2);
			int second = first + substring.indexOf("'");

			str.replace(first, second, objInstanceId);
			
			ffContentLink += "IsStructured=True"+
					"&ContentFile="+Encoder.utf8Encode(str.toString());
			
		}else {
			
			// The file path is encoded, but the object instance id is appended as given.
			ffContentLink +="filePath="+Encoder.utf8Encode(contentFile)+"&"+
						strObjInstanceID+"="+objInstanceId;

		}
		return ffContentLink;
		
	}
	
	/**
	 * Depends on the loaded page defining a navigateToAnchorName JavaScript function. Nothing
	 * happens when either argument is null.
	 */
	public static void scrollInWebView(WebView wv,String selector)
	{
		
		if ( selector  != null && wv != null ) {
			
			CustomLog.writeCustomLog("scrollInWebView, url --> "+ selector );
			Utils.callJavascript(wv, "javascript:navigateToAnchorName('" + selector + "')");
		}
	}
	
}
