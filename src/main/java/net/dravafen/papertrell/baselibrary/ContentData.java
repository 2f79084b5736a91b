/*
 * Describes one content entry or group header read from XML, with display fields, download state
 * and database bookkeeping. Its compareTo orders entries by ascending order value, so sorting a
 * list puts lower numbers first.
 */
package net.dravafen.papertrell.baselibrary;

public class ContentData  implements Comparable<ContentData> {

	public String groupName;
	public String caption;
	public String url;
	public String name;
	public String thumbnail;
	public String downloadUrl;
	public int	  order = 0;
	public Boolean isGroup = false;
	public String duration = "";
	public String dbDuration = "";

	public String UID = "";
	public String checksum = "";
	public int downloaded = 0;
	public int progress = 0;
	public String bookPath = "";

	public String bookId = "";
	/**
	 * New entries start as not started (4); the status codes are 0 started, 1 in progress, 3
	 * completed and 4 not started.
	 */
	public int downloadingStatus = DOWNLOAD_NOT_STARTED;
	public boolean updateExists = false;

	public String tableName = "";
	public String instanceId = "";

	public static int DOWNLOAD_NOT_STARTED = 4;
	public static int DOWNLOAD_STARTED = 0;
	public static int DOWNLOAD_INPROGRESS = 1;
	public static int DOWNLOAD_COMPLETED = 3;
	public int height = 0;
	public int width = 0;

	public String artistname = "";
	public String blurred_thumbnail  = "";
	
	//DB utils
	public DBProcessor dbProcessor;
	
	public ContentData(String groupname, Boolean isgroup){
		this.groupName = groupname;
		this.isGroup = isgroup;
	}

	public ContentData(String _caption, String _url){
		this.caption = _caption;
		this.url = _url;
	}
	public ContentData(String _name, String _url, int _order){
		this.name = _name;
		this.url = _url;
		this.order = _order;
	}
	/**
	 * Height and width arrive as strings. A null or empty value keeps them at 0, and a non-numeric
	 * value such as "120px" throws NumberFormatException to the caller.
	 */
	public ContentData(String _caption, String _url,String _height, String _width, String thumbnail, String downloadurl, int _order){
		this.caption = _caption;
		this.url = _url;
		this.thumbnail = thumbnail;
		this.downloadUrl = downloadurl;
		this.order = _order;
		if (_height!=null && !_height.equals("")) {
			this.height = Integer.parseInt(_height);
		}
		if (_width!=null && !_width.equals("")) {
			this.width = Integer.parseInt(_width);			
		}
	}

	// same as above, plus duration, UID and checksum
	public ContentData(String _caption, String _url,String _height, String _width, String thumbnail, String downloadurl, int _order, String duration, String UID, String checksum){
		this.caption = _caption;
		this.url = _url;
		this.thumbnail = thumbnail;
		this.downloadUrl = downloadurl;
		this.order = _order;
		if (_height!=null && !_height.equals("")) {
			this.height = Integer.parseInt(_height);
		}
		if (_width!=null && !_width.equals("")) {
			this.width = Integer.parseInt(_width);			
		}
		// These replace the "" defaults directly, so a null argument, such as a missing XML
		// attribute, leaves the field null.
		this.duration = duration;
		this.UID = UID;
		this.checksum = checksum;
	}
	
	/**
	 * Returns -1, 0 or 1 by comparing order values. With this.order 2 and the other's 5 the result
	 * is -1, so this entry sorts first; equal orders give 0.
	 */
	public int compareTo(ContentData comparestu) {
		
		  int compareage=((ContentData)comparestu).order; 
	 
		/* For Ascending order*/
		int ret;
		if(compareage > this.order)
			ret = -1;
		else if(compareage == this.order)
			ret = 0;
		else
			ret = 1;
		
		return ret;
	}
	
}
