/*
 * Loads a recent-activity XML document fully into memory with dom4j, then answers queries against
 * it. The server timestamp and store count are read by path. For titles and purchases, the
 * Purchases/Titles subtree is serialized back to text and reparsed with a namespace-aware SAX
 * reader, through TitleXmlHandler or UserRecentActivityXmlHandler. The constructor closes the
 * input stream after reading it. Every query catches all exceptions and returns a fallback (empty
 * string, -1 or null), which also covers a constructor that failed and left the fields null. The
 * SAX reader is shared and each query replaces its content handler, so queries on one instance
 * must not overlap.
 */
package net.dravafen.papertrell.bookshelfparser;

import android.annotation.SuppressLint;
import android.os.Debug;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import net.dravafen.papertrell.utils.Utils;

import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class UserRecentActivityParser
{
	/**
	 * Holds the whole document read in the constructor; relative paths such as
	 * RecentActivities/ServerTimeStamp and absolute ones starting with a slash both resolve from
	 * its root.
	 */
	private Node recentActivitiesNode;
	private SAXParserFactory saxfactory;
	private SAXParser sp;
	private XMLReader xr;
	private static final String TAG = "RecentTransactionXmlParser ";

	public UserRecentActivityParser(InputStream streamStoreXML)
	{
		try
		{
			logHeap();
			Long l_startTime = System.currentTimeMillis();
			SAXReader xmlReader = new SAXReader();
			this.recentActivitiesNode = xmlReader.read(streamStoreXML);

			l_startTime = System.currentTimeMillis() - l_startTime;
			Utils.Logd(TAG,"RecentTransactionXmlParser  After reading xml time diffence is :" + l_startTime);

			closeInputStream(streamStoreXML);
			

			logHeap();

			saxfactory = SAXParserFactory.newInstance();
			// Namespace awareness makes SAX pass real local names, which both handlers compare;
			// without it localName can be empty.
			saxfactory.setNamespaceAware(true);
			sp = saxfactory.newSAXParser();
			xr = sp.getXMLReader();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	public String getServerTimeStamp()
	{
		try
		{
			// A missing element makes selectSingleNode return null, and the resulting exception
			// yields the empty string.
			String l_servertimeStamp = recentActivitiesNode.selectSingleNode("RecentActivities/ServerTimeStamp").getText();
			return l_servertimeStamp;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}
	public int getStoreCount()
	{
		try
		{
			int l_storeCount = Integer.parseInt(recentActivitiesNode.selectSingleNode("RecentActivities/StoreCount").getText());
			return l_storeCount;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// -1 signals a missing or non-numeric StoreCount.
			return -1;
		}
	}
	public LinkedHashMap<String, TitleObject> getTitles(HashMap<String, String> a_mapBooksFromDB)
	{
		InputStream l_streamTitleXML = null;

		try
		{
			
			Node l_nodeTitle;
			long l_startTime = System.currentTimeMillis();
			l_nodeTitle = recentActivitiesNode.selectSingleNode("/RecentActivities/Purchases/Titles");
			Utils.Logd(TAG,"=====================");

			Utils.Logd(TAG,"RecentTransactionXmlParser after getting title node time diff is:"
								+ (System.currentTimeMillis() - l_startTime));

			logHeap();
			if (l_nodeTitle != null)
			{
				l_startTime = System.currentTimeMillis();

				// The subtree is serialized to text so a SAX handler can walk it; getBytes encodes
				// it with the platform default charset.
				String l_titleXML = l_nodeTitle.asXML();

				TitleXmlHandler l_titleXmlHandler = new TitleXmlHandler(	a_mapBooksFromDB);
				this.xr.setContentHandler(l_titleXmlHandler);

				l_streamTitleXML = new ByteArrayInputStream(l_titleXML.getBytes());

				xr.parse(new InputSource(l_streamTitleXML));
				Utils.Logd(TAG,"RecentTransactionXmlParser after parsing titles time diff is:"+ (System.currentTimeMillis() - l_startTime));

				l_startTime = System.currentTimeMillis();
				LinkedHashMap<String, TitleObject> l_temp = l_titleXmlHandler.getTitles();

				return l_temp;
			}
			else
			{
				// Null when there is no Purchases/Titles element, the same value returned after
				// any parse failure, so callers cannot tell the two apart.
				return null;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			closeInputStream(l_streamTitleXML);
		}

	}
	public HashMap<String, String> getPurchases()
	{
		InputStream l_streamTitleXML = null;

		try
		{

			Node l_nodeTitle;
			long l_startTime = System.currentTimeMillis();
			l_nodeTitle = recentActivitiesNode.selectSingleNode("/RecentActivities/Purchases/Titles");
			Utils.Logd(TAG,"=====================");

			Utils.Logd(TAG,"RecentTransactionXmlParser  After getting group Node time diff is:"
								+ (System.currentTimeMillis() - l_startTime));

			logHeap();
			if (l_nodeTitle != null)
			{
				l_startTime = System.currentTimeMillis();

				String l_titleXML = l_nodeTitle.asXML();

				UserRecentActivityXmlHandler l_rgsXmlHandler = new UserRecentActivityXmlHandler();
				this.xr.setContentHandler(l_rgsXmlHandler);

				l_streamTitleXML = new ByteArrayInputStream(l_titleXML.getBytes());

				xr.parse(new InputSource(l_streamTitleXML));
				Utils.Logd(TAG,"RecentTransactionXmlParser after parsing groups time diff is::"+ (System.currentTimeMillis() - l_startTime));

				// The handler's map holds only a TitleId entry.
				return l_rgsXmlHandler.getTitleList();
			}
			else
			{
				return null;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			closeInputStream(l_streamTitleXML);
		}

	}
	
	private void closeInputStream(InputStream is)
	{
		if (is != null)
		{
			try
			{
				is.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	@SuppressLint("UseValueOf")
	public static void logHeap()
	{
		final int MEGABYTE = 1048576;
		// Native heap sizes are divided as doubles, so fractions of a megabyte are kept.
		Double l_nativeHeapAllocated = new Double(Debug.getNativeHeapAllocatedSize()) / new Double(MEGABYTE);
		Double l_nativeHeapSize = new Double(Debug.getNativeHeapSize()) / (double) MEGABYTE;
		Double l_nativeHeapFree = new Double(Debug.getNativeHeapFreeSize()) / (double) MEGABYTE;
		DecimalFormat l_decimalFormatter = new DecimalFormat();

		l_decimalFormatter.setMaximumFractionDigits(2);
		l_decimalFormatter.setMinimumFractionDigits(2);
		Utils.Logd(TAG,"RecentTransactionXmlParser debug. =================================");
		Utils.Logd(TAG,"RecentTransactionXmlParser debug.heap native: allocated "
							+ l_decimalFormatter.format(l_nativeHeapAllocated) + "MB of "
							+ l_decimalFormatter.format(l_nativeHeapSize) + "MB (" + l_decimalFormatter.format(l_nativeHeapFree) + "MB free)");

		// The Java heap figures are divided as longs before conversion, so they show whole
		// megabytes: 3,500,000 bytes gives 3 and prints as 3.00.
		Utils.Logd(TAG,"RecentTransactionXmlParser debug.memory: allocated: "
							+ l_decimalFormatter.format(new Double(Runtime.getRuntime().totalMemory() / 1048576))
							+ "MB of "
							+ l_decimalFormatter.format(new Double(Runtime.getRuntime().maxMemory() / 1048576))
								+ "MB (" + l_decimalFormatter.format(new Double(Runtime.getRuntime().freeMemory() / 1048576)) + "MB free)");
	}
}
