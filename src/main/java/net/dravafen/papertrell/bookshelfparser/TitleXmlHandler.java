/*
 * Collects title records from a SAX stream into an ordered map keyed by title ID. As each leaf
 * element closes, its trimmed text is copied into a per-title field. The closing Title element
 * then builds a TitleObject from those fields, applies the download status found in the caller's
 * stored map, stores the object and resets the fields for the next title. Tag names are gathered
 * only between the start and end of a Tags element. The result map is created in startDocument, so
 * getTitles returns null until a parse has begun.
 */
package net.dravafen.papertrell.bookshelfparser;

import java.util.HashMap;
import java.util.LinkedHashMap;

import net.dravafen.papertrell.utils.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TitleXmlHandler extends DefaultHandler
{
	/**
	 * Insertion-ordered, so titles come back in document order; a repeated title ID replaces the
	 * earlier object but keeps its first position.
	 */
	private LinkedHashMap<String, TitleObject> mapTitles = null;
	/**
	 * Holds all text received since the last element closed, including whitespace between
	 * elements, which is why every value is trimmed before use.
	 */
	private StringBuffer curCharValue = new StringBuffer();

	// Title

	private String titleID = "";
	private String titleName = null;
	private String titleImage = null;
	private String cdnTitleImage = null;
	private String titleAuthorName = null;
	private String productIdentifier = null;
	private String bookChecksum = null;
	private String imageChecksum = null;
	private String isSampleTitleExist = null;
	private String price = null;
	private String listPrice = null;  
	private String titleSubscribedPrice = null;
	private HashMap<String, Boolean> mapTags = null;

	/**
	 * Caller's stored state: a title ID maps to a numeric download status, and the keys
	 * ID_checksum and ID_zipstatus hold the stored checksum and a numeric zip status; a null
	 * argument becomes an empty map, so no title gets a status.
	 */
	private HashMap<String, String> mapBooksFromDB;
	private int purchasedUnderSubscription;
	private int titlePurchaseStatus;

	/**
	 * True between the start and end of a Tags element, so only name elements inside it are taken
	 * as tags.
	 */
	private boolean isTagNode = false;
	private String shelfId,shelfName;
	private int titleType;  
	private String priceExpiryText;

	public TitleXmlHandler(HashMap<String, String> mapBooksFromDB)
	{
		shelfId = "";
		titleType = 1;
		shelfName = "";
		priceExpiryText = "";
		this.mapBooksFromDB = mapBooksFromDB;
		if(this.mapBooksFromDB==null)
		{
			this.mapBooksFromDB = new HashMap<String, String>();
		}
	}

	public LinkedHashMap<String, TitleObject> getTitles()
	{
		return this.mapTitles;
	}

	public void startDocument() throws SAXException
	{
		this.mapTitles = new LinkedHashMap<String, TitleObject>();
		mapTags = new HashMap<String, Boolean>();
	}

	public void startElement(String namespaceURI, String localName,String qName, Attributes atts) throws SAXException
	{
		if (localName.equalsIgnoreCase("Tags"))
		{
			mapTags = new LinkedHashMap<String, Boolean>();
			isTagNode = true;
		}
	}

	public void characters(char[] ch, int start, int length)throws SAXException
	{
		this.curCharValue.append(new String(ch, start, length).toString());
	}

	public void endElement(String namespaceURI, String localName,String qName) throws SAXException
	{
		if (localName.equalsIgnoreCase("Title"))
		{
			// Fields that this title's elements did not set still hold the values left by
			// clearValues, for example titleType 1 and empty shelf strings.
			TitleObject titleObject = new TitleObject(this.titleID,this.titleName,this.titleImage,this.titleAuthorName
					,this.productIdentifier,this.bookChecksum,this.imageChecksum,this.mapTags,this.price,this.titlePurchaseStatus,null,null,null,this.isSampleTitleExist,null,titleSubscribedPrice,purchasedUnderSubscription,cdnTitleImage,shelfId,titleType,shelfName);
			titleObject.setPrice(price);
			titleObject.setListPrice(listPrice);
			titleObject.setExpiryMessage(priceExpiryText);
			
			this.isSampleTitleExist = null;
			// Titles absent from the stored map are stored without setDownloadStatus being called.
			if (this.mapBooksFromDB.containsKey(titleID))
			{
				int downLoadStatus = Integer.parseInt(mapBooksFromDB.get(titleID));
                String bookCheckSumKey = titleID.concat("_checksum");
                String bookzipStatusKey = titleID.concat("_zipstatus"); 
                
                // Requires a numeric zip status entry whenever the title ID is present; a missing
                // or non-numeric value throws, which ends the whole parse.
                int zipStatus = Integer.parseInt(mapBooksFromDB.get(bookzipStatusKey));

                // A downloaded book whose stored checksum differs from the server's is marked as changed
                if (this.mapBooksFromDB.containsKey(bookCheckSumKey) && (this.mapBooksFromDB.get(bookCheckSumKey) != null))
                {
                	// The comparison ignores case, and a title without a Checksum element compares
                	// as different. Example: stored abc and server abd with status 2 and zip
                	// status 0 gives status 4; a zip status of 1, or any status other than 2,
                	// leaves it unchanged.
                	if (!this.mapBooksFromDB.get(bookCheckSumKey).equalsIgnoreCase(bookChecksum))
                	{
                		if (downLoadStatus == 2 && zipStatus != 1)
                		{
                			Utils.Logv("tester_sample", "tester_sample_" + "bookCheckSumKey" + bookCheckSumKey);
                			downLoadStatus = 4;
                		}
                	}
                }
                
				titleObject.setDownloadStatus(downLoadStatus);
			}

			this.mapTitles.put(this.titleID, titleObject);

			// Resetting here keeps one title's values from leaking into the next; a fresh tag map
			// is needed because the previous one now belongs to the stored TitleObject.
			this.clearValues();
		}
		else if (localName.equalsIgnoreCase("TitleId")) 
		{
			// The ID passes through Utils.getBookIDWithISBN before it is used as the map key and
			// in the _checksum and _zipstatus lookups.
			this.titleID=Utils.getBookIDWithISBN(this.curCharValue.toString().trim());
		}
		else if (localName.equalsIgnoreCase("TitleName")) 
		{
			this.titleName = this.curCharValue.toString().trim();
		}
		else if (localName.equalsIgnoreCase("TitleImage")) 
		{
			this.titleImage = this.curCharValue.toString().trim();
		} 
		else if (localName.equalsIgnoreCase("TitleImageCDN")) 
		{
			this.cdnTitleImage = this.curCharValue.toString().trim();
		} 
		else if (localName.equalsIgnoreCase("TitleSubHeading")) 
		{
			this.titleAuthorName = this.curCharValue.toString().trim();
		}
		else if (localName.equalsIgnoreCase("ProductIdentifier")) 
		{
			this.productIdentifier = this.curCharValue.toString().trim();
		} 
		else if (localName.equalsIgnoreCase("Checksum")) 
		{
			this.bookChecksum = this.curCharValue.toString().trim();
		} 
		else if (localName.equalsIgnoreCase("TitleImageChecksum")) 
		{
			this.imageChecksum = this.curCharValue.toString().trim();
		} 
		else if (isTagNode && localName.equalsIgnoreCase("name")) 
		{
			mapTags.put(this.curCharValue.toString().trim(), true);
		} 
		else if (localName.equalsIgnoreCase("Tags")) 
		{
			isTagNode = false;
		} 
		else if (localName.equalsIgnoreCase("TitlePrice")) 
		{
			this.price = this.curCharValue.toString().trim();
		}
		else if (localName.equalsIgnoreCase("TitlePurchaseStatus"))
		{
			// Non-numeric text here, as in the other numeric elements, throws
			// NumberFormatException and stops the parse.
			this.titlePurchaseStatus = Integer.parseInt(this.curCharValue.toString().trim());
		}		
		else if (localName.equalsIgnoreCase("SampleTitleExists")) 
		{
			this.isSampleTitleExist = this.curCharValue.toString().trim();
		}
		else if (localName.equalsIgnoreCase("TitleSubscribedPrice")) 
		{
			this.titleSubscribedPrice = this.curCharValue.toString().trim();
		}		
		else if (localName.equalsIgnoreCase("PurchasedUnderSubscription")) 
		{
			this.purchasedUnderSubscription = Integer.parseInt(this.curCharValue.toString().trim());
		}
		else if (localName.equalsIgnoreCase("ShelfId"))
		{
			this.shelfId = this.curCharValue.toString().trim();
		}
		else if (localName.equalsIgnoreCase("TitleType"))
		{
			this.titleType = Integer.parseInt(this.curCharValue.toString().trim());
		}
		else if (localName.equalsIgnoreCase("ShelfName"))
		{
			this.shelfName = this.curCharValue.toString().trim();
		}
		else if (localName.equalsIgnoreCase("ListPrice")) 
		{
			this.listPrice = this.curCharValue.toString().trim();
		}
		else if (localName.equalsIgnoreCase("PriceExpiry")) 
		{
			this.priceExpiryText = this.curCharValue.toString().trim();
		}		
		
		// Cleared after every closing tag, so each element's value contains only text received
		// since the previous element closed.
		this.curCharValue = new StringBuffer();
	}

	public void endDocument() throws SAXException
	{
		Utils.Logd("xml parse end doc custombook xml", "xml parse end doc custombook xml");
	}

	private void clearValues()
	{
		// Title
		this.titleAuthorName = "";
		this.titleID = "";
		this.titleName = null;
		this.titleImage = null;
		this.cdnTitleImage = null;
		this.titleAuthorName = null;
		this.productIdentifier = null;
		this.bookChecksum = null;
		this.imageChecksum = null;
		this.isSampleTitleExist = null;
		this.price = null;
		this.titleSubscribedPrice = null;
		this.titlePurchaseStatus = 0;
		this.purchasedUnderSubscription = 0;
		shelfId = "";
		titleType = 1;
		shelfName = "";
		this.listPrice = null;
		this.priceExpiryText = "";
		mapTags = new LinkedHashMap<String, Boolean>();
	}
}
