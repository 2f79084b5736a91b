/*
 * Serializable value object for one book title as shown on a shelf or in the store. It holds
 * identity, artwork, checksums, purchase and subscription state, download and unzip progress, and
 * shelf placement. The three constructors fill different subsets of fields; anything a constructor
 * does not set keeps its declared default. Most members are plain accessors. Price reads are the
 * exception: they replace missing values with defaults and write those defaults back into the
 * field.
 */
package net.dravafen.papertrell.bookshelfparser;

import java.io.Serializable;
import java.util.HashMap;

import net.dravafen.papertrell.purchase.PurchaseStates;
import net.dravafen.papertrell.utils.Utils;

public class TitleObject implements Serializable
{
	
	/**
	 * Fixed version number for Java serialization; it must change if the field layout changes in a
	 * way that breaks older stored objects.
	 */
	private static final long serialVersionUID = 1L;
	
	private int id;
	private String titleID;
	private String titleName;
	private String titleImage;
	private String productIdentifier;
	private String titleAuthorName;
	private String bookChecksum;
	private String imageChecksum;
	/**
	 * Holds the caller's map itself, so later changes to that map are seen through getMapTags.
	 */
	private HashMap<String, Boolean> mapTags;
	/**
	 * Set only by the first constructor or setDownloadStatus; otherwise it stays 0.
	 */
	private int downloadStatus;
	private String bookDownloadUrl;
	private String unzipLocation;
	private int progress;
	private String zipFilePath;
	/**
	 * Stored as an enum; each constructor converts the integer code through
	 * PurchaseStates.getValue.
	 */
	private PurchaseStates titlePurchaseState;
	private String price;
	private String bookVersion;
	private String bookDownloadedDate;
	private String bookSize;
	private String cdnTitleImage=null;
	private String SampleTitleChecksum=null;
	private String isSampleTitleExist=null;
	private int purchasedUnderSubscription;
	private String titleSubscribedPrice = "";
	/**
	 * Starts at -1 until setZipStatus assigns a value.
	 */
	private int ZipStatus=-1;
	private String shelfId="";
	private String shelfName="" ;
	private String listPrice;
	/**
	 * Defaults to 1. Only the third constructor or setTitleType changes it.
	 */
	private int titleType = 1;
	private String expiryMessage = "";
	private String shareText = "";
	private String shareUrl = "";
	
	private int order = 0;
	
		
	/**
	 * Takes the database row id as id and the download URL and status, with no version, size,
	 * shelf or subscription data. The fields it leaves unset keep their defaults, such as shelfId
	 * "" and titleType 1.
	 */
	public TitleObject(int rowid,String titleID, String titleName,
			String titleImage, String productIdentifier, String bookChecksum,
			String imageChecksum, HashMap<String, Boolean> mapTags,String bookDownloadUrl,int downloadStatus,String price,int titlePurchaseState,String SampleTitleExist,String cdnTitleImage)
	{
		this.id = rowid;
		this.titleID = titleID;
		this.titleName = titleName;
		this.titleImage = titleImage;
		this.titleAuthorName = titleAuthorName;
		this.productIdentifier = productIdentifier;
		this.bookChecksum = bookChecksum;
		this.imageChecksum = imageChecksum;
		this.mapTags = mapTags;
		this.downloadStatus = downloadStatus;
		// Stored through the setter, which assigns the field directly.
		this.setBookDownloadUrl(bookDownloadUrl);
		this.titlePurchaseState = PurchaseStates.getValue(titlePurchaseState);
		this.price=price;
		this.isSampleTitleExist = SampleTitleExist;
		this.cdnTitleImage =cdnTitleImage;
	}
	
	/**
	 * Carries version, date, size, sample and subscription data but no row id, download state or
	 * shelf; id and downloadStatus stay 0 and shelf fields stay "".
	 */
	public TitleObject(String titleID, String titleName,
			String titleImage, String titleAuthorName, String productIdentifier, String bookChecksum,
			String imageChecksum, HashMap<String, Boolean> mapTags,String price,int titlePurchaseState,String bookVersion,String bookDownloadedDate,String bookSize,String SampleTitleExist,String SampleTitlechecksum,String titleSubscribedPrice,int purchasedUnderSubscription,String cdnTitleImage) 
	{
		this.titleID = titleID;
		this.titleName = titleName;
		this.titleImage = titleImage;
		this.titleAuthorName = titleAuthorName;
		this.productIdentifier = productIdentifier;
		this.bookChecksum = bookChecksum;
		this.imageChecksum = imageChecksum;
		this.mapTags = mapTags;
		this.price=price;
		this.titlePurchaseState = PurchaseStates.getValue(titlePurchaseState);
		this.bookVersion=bookVersion;
		this.bookDownloadedDate=bookDownloadedDate;
		this.bookSize=bookSize;
		this.isSampleTitleExist = SampleTitleExist;
		this.SampleTitleChecksum = SampleTitlechecksum;
		this.titleSubscribedPrice =titleSubscribedPrice;
		this.purchasedUnderSubscription = purchasedUnderSubscription;
		this.cdnTitleImage = cdnTitleImage;
	}
	/**
	 * Same as the previous constructor plus shelf id, shelf name and title type.
	 */
	public TitleObject(String titleID, String titleName,
			String titleImage, String titleAuthorName, String productIdentifier, String bookChecksum,
			String imageChecksum, HashMap<String, Boolean> mapTags,String price,int titlePurchaseState,String bookVersion,String bookDownloadedDate,String bookSize,String SampleTitleExist,String SampleTitlechecksum,String titleSubscribedPrice,int purchasedUnderSubscription,String cdnTitleImage,String shelfID,int titleType,String shelfName) 
	{
		this.titleID = titleID;
		this.titleName = titleName;
		this.titleImage = titleImage;
		this.titleAuthorName = titleAuthorName;
		this.productIdentifier = productIdentifier;
		this.bookChecksum = bookChecksum;
		this.imageChecksum = imageChecksum;
		this.mapTags = mapTags;
		this.price=price;
		this.titlePurchaseState = PurchaseStates.getValue(titlePurchaseState);
		this.bookVersion=bookVersion;
		this.bookDownloadedDate=bookDownloadedDate;
		this.bookSize=bookSize;
		this.isSampleTitleExist = SampleTitleExist;
		this.SampleTitleChecksum = SampleTitlechecksum;
		this.titleSubscribedPrice =titleSubscribedPrice;
		this.purchasedUnderSubscription = purchasedUnderSubscription;
		this.cdnTitleImage = cdnTitleImage;
		this.shelfId=shelfID;
		this.titleType = titleType;
		this.shelfName=shelfName;	
	}
	
	public int getOrder() 
	{
		return order;
	}

	public void setOrder(int order) 
	{
		this.order = order;
	}

	public String getTitleAuthorName()
	{
		return titleAuthorName;
	}

	public String getTitleID() 
	{
		return titleID;
	}

	public String getTitleName()
	{
		return titleName;
	}

	public String getTitleImage() 
	{
		return titleImage;
	}
	public  String getCdnTitleImage()
	{
		return cdnTitleImage;
	}
	
	public String getProductIdentifier
	()
	{
		return productIdentifier
		;
	}

	public String getBookChecksum() 
	{
		return bookChecksum;
	}

	public String getImageChecksum()
	{
		return imageChecksum;
	}

	
	public String getBookVersion()
	{
		return bookVersion;
	}

	public String getBookDownloadedDate()
	{
		return bookDownloadedDate;
	}

	public String getBookSize()
	{
		return bookSize;
	}
	public String getSampleTitleChecksum()
	{
		return SampleTitleChecksum;
	}
	
	public void setSampleTitleChecksum(String SampleTitleChecksum)
	{
		this.SampleTitleChecksum = SampleTitleChecksum;
	}
	
	public String getIsSampleTitleExist()
	{
		return isSampleTitleExist;
	}
	public void SetIsSampleTitleExist(String isSample)
	{
		this.isSampleTitleExist = isSample;
	}
	
	/**
	 * Takes no argument and assigns nothing; it only returns the current bookVersion, and the next
	 * two methods behave the same way for their fields.
	 */
	public String setBookVersion()
	{
		return bookVersion;
	}

	public String setBookDownloadedDate()
	{
		return bookDownloadedDate;
	}

	public String setBookSize()
	{
		return bookSize;
	}
	
	public void setBookChecksum(String bookChecksum) 
	{
		this.bookChecksum = bookChecksum;
	}

	public HashMap<String, Boolean> getMapTags() 
	{
		return mapTags;
	}
	public String getPrice()
	{		
		// A null or empty price is replaced by "0.0" and written back, so later reads and
		// serialized copies also see "0.0".
		if(price == null || price.equals(""))
			price="0.0";
		
		return price;
	}
	
	public String gettitleSubscribedPrice()
	{		
		// Normalizes in place: null or "" becomes "0.0", and "0.00" in any case becomes "FREE".
		// Other text such as "0.0" or "1.99" is kept as it is. A later call on "FREE" leaves it
		// unchanged.
		if(titleSubscribedPrice == null || titleSubscribedPrice.equals(""))
			titleSubscribedPrice="0.0";
		else if(titleSubscribedPrice.equalsIgnoreCase("0.00"))
			titleSubscribedPrice="FREE";
		Utils.Logv("Checking_robin","Checking_robin "+titleSubscribedPrice);
		return titleSubscribedPrice;
			
	}
	
	public boolean isFreeTitle()
	{
		// Uses the normal price, not the subscribed price. "0.0" parses to 0 and so counts as
		// free.
		return getPriceFloat() == 0;
		
	}
	
	public float getPriceFloat()
	{
		float ret=0;
		
		try
		{
			// getPrice never returns null, so only text that is not a number can fail here. For
			// example "$1.99" throws, is logged, and yields 0, so isFreeTitle would then return
			// true.
			ret=Float.parseFloat(getPrice());
		}catch (Exception e) {e.printStackTrace();}
		
		return ret;
	}
	
	public void setPrice(String price)
	{
		this.price = price;
	}
	public void settitleSubscribedPrice(String titleSubscribedPrice)
	{
		this.titleSubscribedPrice = titleSubscribedPrice;
	}
	public int getDownloadStatus()
	{
		return downloadStatus;
	}
	
	public void setDownloadStatus(int downloadStatus) 
	{
		this.downloadStatus = downloadStatus;
	}

	public String getBookDownloadUrl()
	{
		return bookDownloadUrl;
	}

	public void setBookDownloadUrl(String bookDownloadUrl)
	{
		this.bookDownloadUrl = bookDownloadUrl;
	}

	public String getUnzipLocation() 
	{
		return unzipLocation;
	}
	
	public void setUnzipLocation(String unzipLocation) 
	{
		this.unzipLocation = unzipLocation;
	}
	public int getProgress() 
	{
		return progress;
	}
	
	public int getZipStatus()
	{
		return ZipStatus;
	}

	public void setZipStatus(int zipStatus)
	{
		// Assigns the capitalized field directly; no validation of the status value.
		ZipStatus = zipStatus;
	}
	
	public void setProgress(int progress) 
	{
		this.progress = progress;
	}
	
	public String getZipFilePath() 
	{
		return zipFilePath;
	}
	
	public void setZipFilePath(String zipFilePath) 
	{
		this.zipFilePath = zipFilePath;
	}
	
	public int getId() 
	{
		return id;
	}
	
	public void setId(int id) 
	{
		this.id = id;
	}
	
	public String getShelfId()
	{
		return shelfId;
	}
	public int getTitleType()
	{
		return titleType;
	}
	public void setTitleType(int type)
	{
		this.titleType = type;
	}
	public String getShelfName()
	{
		return shelfName;
	}
	 
	public String getListPrice() 
	{
		return listPrice;
	}
	
	public String getShareUrl()
	{
		return shareUrl;
	}
	public String getShareText()
	{
		return shareText;
	}
	public void setListPrice(String listPrice)
	{
		this.listPrice = listPrice;
	}
	
	public String getExpiryMessage() 
	{
		return expiryMessage;
	}
	
	public void setExpiryMessage(String expiryMessage)
	{
		this.expiryMessage = expiryMessage;
	}
	
	public PurchaseStates getTitlePurchaseState() 
	{
		return titlePurchaseState;
	}
	
	public int getpurchasedUnderSubscription() 
	{
		return purchasedUnderSubscription;
	}
	
	public void setTitleName(String titleName) 
	{
		this.titleName = titleName;
	}
	public void setTitleImage(String titleImage )
	{
		this.titleImage = titleImage;
	}
	public void setTitleID(String titleID)
	{
		this.titleID = titleID;
	}
	public void setImageChecksum(String imageChecksum)
	{
		this.imageChecksum = imageChecksum;
	}
	/**
	 * Takes the enum directly, unlike the constructors, which decode an integer code.
	 */
	public void setTitlePurchaseState(PurchaseStates state)
	{
		this.titlePurchaseState = state;
	}
	/**
	 * Stores the integer as given; the class only reads it back through
	 * getpurchasedUnderSubscription.
	 */
	public void setpurchasedUnderSubscription(int state)
	{
		this.purchasedUnderSubscription = state;
	}
	public void setShareUrl(String shareUrl)
	{
		this.shareUrl = shareUrl;
	}
	public void setShareText(String shareText)
	{
		this.shareText = shareText;
	}
}
