/*
 * Refreshes the bookshelf's settings from the server and merges them into the local app.xml. When
 * the network is up, a response that is valid XML is saved as newshelves.xml. Whenever that file
 * exists, its properties are parsed into a map, each property node in app.xml is rewritten through
 * updatePropertyNode, and leftover entries are appended as new nodes. The merged document is then
 * written back and reparsed, with image URLs downloaded into the Media folder along the way. The
 * listener learns on the UI thread whether the server response was valid XML.
 */
package net.dravafen.papertrell.async;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.interfaces.GetShelfSettingsListener;
import net.dravafen.papertrell.sociallayer.MBConst;
import net.dravafen.papertrell.sociallayer.SocialLayer;
import net.dravafen.papertrell.utils.FileUtils;
import net.dravafen.papertrell.utils.MyShelfUtils;
import net.dravafen.papertrell.utils.TextUtils;
import net.dravafen.papertrell.utils.Utils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GetStoreShelfSettingsAsync extends AsyncTask<Void, Void, Void> {

	Context mContext;
	GetShelfSettingsListener getShelfSettingsListener = null;
	/**
	 * Set only when the fetched response passes Utils.isValidXML, not when the later merge
	 * succeeds.
	 */
	boolean isResponseValid = false;
	MyShelfUtils myShelfutils = null;
	/**
	 * Holds the incoming properties; updatePropertyNode removes each key it consumes, so after the
	 * update loop only keys absent from app.xml remain.
	 */
	HashMap<String, String> mapNewComponentProperties = null;

	public GetStoreShelfSettingsAsync(Context context) {
		this.mContext = context;
		init();
	}

	public GetStoreShelfSettingsAsync(
			Context context,
			GetShelfSettingsListener getShelfSettingsListener) {
		
		this.mContext = context;
		this.getShelfSettingsListener = getShelfSettingsListener;
		init();
	}

	private void init() {
		myShelfutils = new MyShelfUtils();
	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			String shelfXMLPath = PapyrusConst.PAPYRUS_BOOKSHELF_BASE_DIRECTORY + "/newshelves.xml";
			if (Utils.checkNetworkStatus(mContext)) {
				InputStream streamStoreResponse = SocialLayer.getShelfSettings(PapyrusConst.BOOK_SHELF_ID, MBConst.ACCESS_TOKEN);
				if (streamStoreResponse != null) {
					String storeResponse = Utils.convertStreamToString(streamStoreResponse);
					if (Utils.isValidXML(storeResponse)) {
						isResponseValid = true;
						FileUtils.writeToSDCard(new ByteArrayInputStream(storeResponse.getBytes()), shelfXMLPath);
					}
				}
			}
		// The merge also runs on a newshelves.xml still present from an earlier run, even when
		// offline or when this fetch failed.
		if (FileUtils.fileExists(shelfXMLPath)) {
			InputStream shelfStream = TextUtils
					.readToInputStream(PapyrusConst.PAPYRUS_BOOKSHELF_BASE_DIRECTORY+ "/app.xml");
			mapNewComponentProperties = Utils.parseBookShelfAppXML(false, shelfXMLPath,mContext, false);
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder;
			Document doc;
			try {
				builder = builderFactory.newDocumentBuilder();
				doc = builder.parse(shelfStream); 
				 
			
				NodeList propertyList = doc.getElementsByTagName("property");
				// Example: app.xml has properties A and B and the map holds A and C. A gets its
				// new value and leaves the map, B comes back unchanged because map.get returns
				// null, and the loop below appends C.
				for (int i = 0; i < propertyList.getLength(); i++) {
					
					Element property = (Element) propertyList.item(i);
					String attributeName = property.getAttribute("name");
					String attributeValue = property.getAttribute("value");
					String newAttributeValue = updatePropertyNode(attributeName, attributeValue);
					
					property.removeAttribute("name");
					property.removeAttribute("value");
					property.setAttribute("name", attributeName);
					if(newAttributeValue!=null)
						property.setAttribute("value", newAttributeValue);
					
				}
					//Add new properties
					Element propertyEle = (Element)doc.getElementsByTagName("properties").item(0);
					// Runs after the update loop so that only entries not matched by an existing
					// node are added, each under the first properties element.
					Iterator<Entry<String, String>> iterator = mapNewComponentProperties.entrySet().iterator();
					while(iterator.hasNext()){
			        Map.Entry<String,String> map=iterator.next();
					Element node = doc.createElement("property");
					node.setAttribute("name", map.getKey());
					if(map.getValue()!=null)
			        node.setAttribute("value", map.getValue());
			        propertyEle.appendChild(node);
					}
					
					String convertedStream = myShelfutils.ConvertToString(doc);
					if(!android.text.TextUtils.isEmpty(convertedStream)) {
						myShelfutils.copyFileAsset(convertedStream);
						Utils.parseBookShelfAppXML(false, PapyrusConst.PAPYRUS_BOOKSHELF_BASE_DIRECTORY, mContext, true);
					}
				// The settings file is deleted only after a merge that threw nothing, so each
				// download is merged once.
				FileUtils.deleteFile(new File(shelfXMLPath));
			} catch (Exception e) {
				Utils.Logd("GetStoreShelfSettingsAsync", "GetStoreShelfSettingsAsync > doInBackground :-" + e.getLocalizedMessage());
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		} catch (Exception e) {}
		return null;
	}

	/**
	 * Returns the value to store, starting from the current value keyValue; with no incoming
	 * value, keyValue comes back unchanged. If the current value is an image and the incoming one
	 * a URL, the image is downloaded under the current name and the value stays. A valid color
	 * replaces the value directly. Any other URL is downloaded under the name taken from it, and
	 * the value becomes "Media/" plus that name. Any other value replaces the old one as is, and
	 * each matched key leaves the map.
	 */
	private String updatePropertyNode(String keyName, String keyValue) {
		String value = mapNewComponentProperties.get(keyName);
		if(value != null) {
			if(myShelfutils.checkIfItsImage(keyValue) && myShelfutils.checkIfUrl(value)) {
				downloadAssetsForShelf(keyValue, value);
				mapNewComponentProperties.remove(keyName);
				
			} else if(myShelfutils.checkIfValidColor(value)) {
				mapNewComponentProperties.remove(keyName);
				keyValue = value;
				
			} else {
				if(myShelfutils.checkIfValidColor(keyValue)&& myShelfutils.checkIfUrl(value)) {
					downloadAssetsForShelf(value, value);
					mapNewComponentProperties.remove(keyName);
					keyValue = "Media/" + myShelfutils.returnImageName(value);
				} else if(myShelfutils.checkIfUrl(value)) {
					downloadAssetsForShelf(value, value);
					mapNewComponentProperties.remove(keyName);
					keyValue = "Media/" + myShelfutils.returnImageName(value);
				} else if(myShelfutils.checkIfUrl(value)) {
					downloadAssetsForShelf(value, value);
					mapNewComponentProperties.remove(keyName);
					keyValue = "Media/" + myShelfutils.returnImageName(value);
				} else {
					mapNewComponentProperties.remove(keyName);
					keyValue = value;
				}
			}
		} 
		return keyValue;
	}
	
	@SuppressLint("NewApi")
	private void downloadAssetsForShelf(String imageKey, String imgDownloadURL) {
		String imgName = myShelfutils.returnImageName(imageKey);
		// Prefer an existing high-density variant of the image name on dense screens
		if(PapyrusConst.SCREEN_DENSITY>300) {
			String[] nameParts = imgName.split("\\.");
			if(nameParts.length>1) {
				if (new File(PapyrusConst.PAPYRUS_BOOKSHELF_BASE_DIRECTORY+ File.separator+ "/Media/" + nameParts[0]+"@2x."+nameParts[1]).exists()) {
					imgName = nameParts[0]+"@2x."+nameParts[1];
				} else if (new File(PapyrusConst.PAPYRUS_BOOKSHELF_BASE_DIRECTORY+ File.separator+ "/Media/" + nameParts[0]+"@xhdpi."+nameParts[1]).exists()) {
					imgName = nameParts[0]+"@xhdpi."+nameParts[1];
				}
			}
		}

		try {
			File mediaDir = new File(PapyrusConst.PAPYRUS_BOOKSHELF_BASE_DIRECTORY + "/Media/");
			File outFile = new File(mediaDir, imgName);
			// Rejects names whose resolved path leaves the Media folder, such as ones containing
			// "../", before any connection is opened.
			if (!isInsideFolder(mediaDir, outFile)) {
				Utils.Loge("Error: ", "Invalid image name: " + imgName);
				return;
			}
			URL url = new URL(imgDownloadURL);
			URLConnection conection = url.openConnection();
			conection.connect();
			conection.getContentLength();
			// download the file
			InputStream input = new BufferedInputStream(url.openStream(), 8192);

			// Output stream
			OutputStream output = new FileOutputStream(outFile, false);

			byte data[] = new byte[1024];

			int count;
			while ((count = input.read(data)) != -1) {
				// writing data to file
				output.write(data, 0, count);
			}

			// flushing output
			output.flush();

			// closing streams
			output.close();
			input.close();

		} catch (Exception e) {
			Utils.Loge("Error: ", e.getMessage());
		}
	}

	/**
	 * Compares canonical paths, which resolve ".." segments and symbolic links. The added trailing
	 * separator keeps a sibling folder such as "Media2" from matching the "Media" prefix.
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String base = folder.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (getShelfSettingsListener != null)
			getShelfSettingsListener.onShelfSettingsRetrieved(isResponseValid);
	}

}
