/*
 * Reads a whole store XML stream into one in-memory dom4j document and answers questions about it.
 * Count and expiry values are read directly by XPath. Groups, categories and titles are read by
 * selecting one subtree, serializing it back to text and streaming that text through a SAX handler
 * that builds the result. The document node and a single SAX XMLReader are created once in the
 * constructor and shared by every later call. Every content getter sets its own handler on that
 * reader, so calls must not overlap on one instance. If construction fails, the object still
 * exists and most getters fall back to null, 0 or an empty list.
 */
package net.dravafen.papertrell.bookshelfparser;

import android.os.Debug;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import net.dravafen.papertrell.utils.Utils;

import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.dom4j.tree.DefaultElement;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

@SuppressWarnings("deprecation")
public class StoreXMLParser {
	private static final String TAG = "storeXmlParser ";
	/**
	 * Root of the parsed document; stays null if reading the stream failed, which every getter
	 * then meets as a caught exception or a null check.
	 */
	private Node storeNode = null;
	
	private SAXParserFactory 			saxfactory=null;
	private SAXParser 					sp =null;
	/**
	 * One reader shared by every parse call; each call swaps in its own content handler before
	 * parsing, so calls cannot overlap.
	 */
	private XMLReader 		xr=null;

	public StoreXMLParser(InputStream streamStoreXML) {
		try
		{
			logHeap();
			long startTime=System.currentTimeMillis();
			SAXReader xmlReader = new SAXReader();
			// Do not resolve external entities from the downloaded store XML
			try
			{
				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch(Exception e)
			{
				// A parser that rejects these features is only logged, and reading still goes
				// ahead with the parser's own entity settings.
				e.printStackTrace();
			}
			// Builds the full tree in memory, so heap is logged before and after to show what a
			// large store file costs.
			storeNode = xmlReader.read(streamStoreXML);
			Utils.Logd(TAG, TAG+" After reading xml time diffence is :"+(System.currentTimeMillis() - startTime));
			// The caller's stream is closed here once it has been read, so the caller cannot read
			// from it again.
			closeInputStream(streamStoreXML);
			logHeap();
		
			saxfactory = SAXParserFactory.newInstance();
			// With namespace awareness on, SAX fills in the localName argument, and the handlers
			// match element names on that argument.
			saxfactory.setNamespaceAware(true);
			sp = saxfactory.newSAXParser();
			xr = sp.getXMLReader();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}	
	}
/**
 * Converts byte counts to megabytes by dividing by 1048576 (2^20). The native figures are divided
 * as doubles, so 3,670,016 bytes prints as 3.50.
 */
public static void logHeap() {
	Double allocated = new Double(Debug.getNativeHeapAllocatedSize())/new Double((1048576));
	Double available = new Double(Debug.getNativeHeapSize())/1048576.0;
	Double free = new Double(Debug.getNativeHeapFreeSize())/1048576.0;
	DecimalFormat df = new DecimalFormat();
	df.setMaximumFractionDigits(2);
	df.setMinimumFractionDigits(2);

	Utils.Logd(TAG,TAG+"debug. =================================");
	Utils.Logd(TAG,TAG+"debug.heap native: allocated " + df.format(allocated) + "MB of " + df.format(available) + "MB (" + df.format(free) + "MB free)");
	// These three figures use integer division before wrapping in Double, so 3,670,016 bytes
	// becomes 3 and prints as 3.00.
	Utils.Logd(TAG,TAG+"debug.memory: allocated: " + df.format(new Double(Runtime.getRuntime().totalMemory()/1048576)) + "MB of " + df.format(new Double(Runtime.getRuntime().maxMemory()/1048576)) + "MB (" + df.format(new Double(Runtime.getRuntime().freeMemory()/1048576)) +"MB free)");
}

	public ArrayList<GroupData> getGroups() 
	{	
		InputStream is = null;
		try
		{
			long startTime=System.currentTimeMillis();
			// Takes the first matching node only; a store without a Groups element yields null
			// rather than an empty list.
			Node txt2 = storeNode.selectSingleNode("/Store/Groups");
			Utils.Logd(TAG,"=====================");
			Utils.Logd(TAG, TAG+" After getting group Node time diff is:"+(System.currentTimeMillis() - startTime));
			logHeap();
			if(txt2 == null )
				return null;
			
			startTime=System.currentTimeMillis();
			// Serializing the subtree back to text lets the handler see only the Groups markup
			// rather than the whole store document.
			String strTitleNode	= txt2.asXML();
			GroupXMLHandler storeXmlHandler=new GroupXMLHandler();
			xr.setContentHandler(storeXmlHandler);
			is = new ByteArrayInputStream(strTitleNode.getBytes());
			xr.parse(new InputSource(is));
			Utils.Logd(TAG, TAG+"after parsing groups time diff is::"+(System.currentTimeMillis() -startTime));
			return storeXmlHandler.getGroupList();
			
		} catch (Exception e) 
		{
			// Any failure, including a null storeNode or a malformed subtree, is logged and
			// reported as null; the finally block still closes the byte stream.
			e.printStackTrace();
			return null;	
		} finally {
		    closeInputStream(is);
		}
	}
	
	public LinkedHashMap<String,CategoryData> getCategories()
	{	
		InputStream is = null;
		try
		{		
			Node txt2 = storeNode.selectSingleNode("/Store/Categories");
			logHeap();
			if(txt2 == null )
				return null;
			
			
			String strTitleNode= txt2.asXML();
			CategoryXmlHandler storeXmlHandler=new CategoryXmlHandler();
			xr.setContentHandler(storeXmlHandler);
			is = new ByteArrayInputStream(strTitleNode.getBytes());
			xr.parse(new InputSource(is));

			// The result is a LinkedHashMap, which keeps category entries in their insertion
			// order.
			return storeXmlHandler.getcategoriesList();
			
		} catch (Exception e) 
		{
			e.printStackTrace();	
			return null;
		} finally {
		    closeInputStream(is);
		}
	}
	
	public LinkedHashMap<String,TitleObject> getTitles(HashMap<String, String> mapBooksFromDB) {	
		InputStream is = null;
		try
		{
			long startTime=System.currentTimeMillis();
			// Unlike groups and categories, this path matches the first Titles element at any
			// depth, not only under Store.
			Node txt2 = storeNode.selectSingleNode("//Titles");
			Utils.Logd(TAG,"=====================");
			Utils.Logd(TAG, TAG+"after getting title node time diff is:"+(System.currentTimeMillis()-startTime));
			logHeap();
			if(txt2 == null )
				return null;
			startTime=System.currentTimeMillis();
			String strTitleNode	= txt2.asXML();
			// The database map is handed to the handler, which uses it while building each
			// TitleObject.
			TitleXmlHandler storeXmlHandler = new TitleXmlHandler(mapBooksFromDB);
		
			xr.setContentHandler(storeXmlHandler);
			is = new ByteArrayInputStream(strTitleNode.getBytes());
			xr.parse(new InputSource(is));
			Utils.Logd(TAG, TAG+"after parsing titles time diff is:"+(System.currentTimeMillis()-startTime));
			startTime=System.currentTimeMillis();
			LinkedHashMap<String, TitleObject> map =  storeXmlHandler.getTitles();
			return map;
		
		} catch (Exception e) 
		{
			e.printStackTrace();
			return null;
			
		}finally {
		    closeInputStream(is);
		}
	}
	public ArrayList<String> getFilterTags()
	{
		// Always returns a list, and the list is empty when the document is missing or has no Tag
		// elements.
		ArrayList<String> arrFilterTags=new ArrayList<String>();
		String groupXPATH = "//FilterTags/Tag";
		if(storeNode != null)
		{
			List listFilterTags=storeNode.selectNodes(groupXPATH);
			if(listFilterTags!=null)
			{
				for(int i = 0; i<listFilterTags.size();i++)
				{
					// getStringValue joins the text of the element and all its descendants; each
					// tag is trimmed before it is added.
					String str=((DefaultElement)listFilterTags.get(i)).getStringValue();
					    arrFilterTags.add(str.toString().trim());					
				}
			}
		}	
		
		return arrFilterTags;
	}
	public long getExpiryDate()//in seconds
	{
		long date=0;
		try
		{
			// Looks up the relative path Store/SecondsToExpire from the document node. A missing
			// element or non-numeric text is caught and the method returns 0.
			DefaultElement element=(DefaultElement)storeNode.selectObject("Store/SecondsToExpire");
			Object obj=element.getData();
			String tempdate=(String)obj;
			date=Long.parseLong(tempdate);
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		return date;
	}
	
	private void closeInputStream(InputStream is) {
		if(is != null) {
			try {
			    is.close();
			} catch (IOException e) {
				e.printStackTrace();
			} 
		}
	}
	
	public String getTotalCount()
	{    String count=null;
		try
		{
	          // A missing TotalCount element makes getText throw on null; the exception is caught
	          // and the method returns null.
	          count=storeNode.selectSingleNode("Store/TotalCount").getText();
		}catch (Exception e) 
		{
			e.printStackTrace();
		}
		return count;
	}
	
    public String getLibraryTotalCount()
    {    String count=null;
	try
	{
              // Fails the same way as getTotalCount and returns null when no node matches.
              count=storeNode.selectSingleNode("Library /TotalCount").getText();
	  }catch (Exception e) 
	{
	  e.printStackTrace();
	}
	return count;
  }
	
}
