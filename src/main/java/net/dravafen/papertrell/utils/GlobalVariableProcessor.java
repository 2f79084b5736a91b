/*
 * Stores string values by key in a "globalvariables" SQLite table and moves them between that
 * table and a WebView's JavaScript. There are two entry points. Native callers use the key/data
 * constructor with setKeyValue and getKeyValue. Page requests use the WebView constructor, which
 * parses a location whose path names the action and whose query holds the parameters; process()
 * then dispatches on them. When a request has no "data", the value is pulled out of the page with
 * a JavaScript alert, which ChromeClient intercepts. Results go back by calling the page's named
 * callback function.
 */
package net.dravafen.papertrell.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;
import android.webkit.JsResult;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Map;

import net.dravafen.papertrell.baselibrary.DBProcessor;
import net.dravafen.papertrell.baselibrary.PapyrusConst;

@SuppressLint("NewApi")
public class GlobalVariableProcessor {

	/**
	 * Action names are compared case-insensitively with the location's path after all slashes are
	 * removed.
	 */
	private static final String ACTION_GET = "get";
	private static final String ACTION_SET = "set";
	private static final String ACTION_CLEAR = "clear";
	private static final String ACTION_CLEAR_ALL = "clearallkeys";
	private static final String ACTION_SAVE_FILE = "savefile";
	private static final String ACTION_GET_FILE = "getfile";
	/**
	 * process() creates this processor and closes it after the action, so setVariables,
	 * getVariables and the clear methods expect it to have been set up by process().
	 */
	private DBProcessor dbProcessor;
	private Context mContext;
	private WebView wv;
	/**
	 * Query parameters of the location; stays null if the WebView was null or the location failed
	 * to parse, and then process() does nothing.
	 */
	private Map mapExtras;
	private String action;

	private static final String TABLE_NAME_GLOBAL_VARIABLE = "globalvariables";
	/**
	 * Set by the first constructor or by process() from "key"; ChromeClient.onJsAlert uses whether
	 * it is null to decide between storing a variable and writing a file.
	 */
	private String globalVariableKey;
	private String globalVariableValue;
	private String createTableQuery;

	/**
	 * Native constructor; it creates the table right away, so setKeyValue and getKeyValue can run
	 * without process().
	 */
	public GlobalVariableProcessor(Context mContext, String key, String data) {
		this.mContext = mContext;
		globalVariableValue = data;
		globalVariableKey = key;
		// Key is UNIQUE, so every INSERT OR REPLACE below overwrites the row with the same key.
		createTableQuery = "CREATE TABLE " + "  IF NOT EXISTS "
				+ "'globalvariables' "
				+ "(" + "'key' TEXT NOT NULL  UNIQUE , " +
				"'data' TEXT, 'AccessLevel' INTEGER DEFAULT 0" + ")";
		dbProcessor = new DBProcessor(this.mContext, 1);
		dbProcessor.executeDBManagement(createTableQuery);

	}

	private ArrayList<String> alertGlobalVariableKey = new ArrayList<String>();
	private ChromeClient chromeClient = new ChromeClient();

	/**
	 * Web constructor. For example, a location with path "/get" and query "key=k&callback=f" gives
	 * action "get" and {key=k, callback=f}; a path such as "/a/b" would become "ab".
	 */
	public GlobalVariableProcessor(WebView webview, Context context,
			String location) {
		this.mContext = context;
		wv = webview;
		if (wv != null) {
			// Installing ChromeClient sends every alert from this WebView here, so no dialog is
			// shown.
			wv.setWebChromeClient(chromeClient);
			try {

				URI mUri = new URI(location);

				mapExtras = MapUtils.convertToMap(mUri);

				action = mUri.getPath();
				if (action != null) {
					action = action.replace("/", "");
				}

			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}



	}

	// Tells whether a file lies within the given folder once both paths are resolved
	private static boolean isInsideFolder(File folder, File file) {
		try {
			String folderPath = folder.getCanonicalPath();
			// The trailing separator stops a folder "/x/Userdata" from matching a sibling such as
			// "/x/Userdata2".
			if (!folderPath.endsWith(File.separator)) {
				folderPath = folderPath + File.separator;
			}
			// Canonical paths resolve ".." and links first, so a name like "../f" that leaves the
			// folder fails the prefix test.
			return file.getCanonicalPath().startsWith(folderPath);
		} catch (IOException e) {
			e.printStackTrace();
			// A path that cannot be resolved counts as outside the folder.
			return false;
		}
	}

	// Escapes single quotes for use inside a quoted SQL literal
	private static String escapeSql(String value) {
		// For example, O'Neil becomes O''Neil; a null value stays null and is concatenated by
		// callers as the text null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * The value is URI-encoded before it is stored with access level 0, in the same encoded form
	 * that getVariables decodes and re-encodes.
	 */
	public void setKeyValue() {
		dbProcessor = new DBProcessor(mContext, 1);
		String insertQuery = "INSERT OR REPLACE INTO  " + "globalvariables"
				+ "(key,data,accesslevel) values" + " (" + "'" + escapeSql(globalVariableKey)
				+ "'" + "," + "" + "'" + escapeSql(Uri.encode(globalVariableValue)) + "'" + ","
				+ "0" + ");";
		dbProcessor.executeDBManagement(insertQuery);
	}

	/**
	 * Returns the stored text still URI-encoded; returns "" when no row matches, and null if the
	 * data column is null.
	 */
	public String getKeyValue(){

		dbProcessor = new DBProcessor(mContext, 1);
		String selectQuery = "SELECT " + "*" + " FROM " + "globalvariables"
		+ "  WHERE " + "key" + " = '" + escapeSql(globalVariableKey) + "'";


		Cursor c = dbProcessor.executeQuery(selectQuery);

		String data = "";

		if (c != null) {
			if (c.moveToFirst()) {
				data = c.getString(c.getColumnIndex("data"));
				// The cursor is closed only when a row was found.
				c.close();

			}
		}
		return data;
	}

	public void process() {
		if (action != null && mapExtras != null) {
			// Every action needs at least one parameter except clearallkeys; savefile and getfile
			// skip the table setup below.
			if (mapExtras.size() > 0 || action.equalsIgnoreCase(ACTION_CLEAR_ALL)) {
				if (action.equalsIgnoreCase(ACTION_SAVE_FILE)) {
					saveFile();
				} else if (action.equalsIgnoreCase(ACTION_GET_FILE)) {

					globalVariableKey = (String) mapExtras.get("key");

					getFile();

				}
				else {
					globalVariableKey = (String) mapExtras.get("key");
					// Only clearallkeys may run without a "key" parameter.
					if (globalVariableKey != null || action.equalsIgnoreCase(ACTION_CLEAR_ALL)) {
						dbProcessor = new DBProcessor(mContext, 1);
						// The web constructor never creates the table, so it is created here
						// before any table action.
						createTableQuery = "CREATE TABLE " + "  IF NOT EXISTS "
								+ "'globalvariables' "
								+ "('key' TEXT NOT NULL  UNIQUE , " +
								"'data' TEXT, 'AccessLevel' INTEGER DEFAULT 0" + ")";
						dbProcessor.executeDBManagement(createTableQuery);
						if (action.equalsIgnoreCase(ACTION_SET)) {
							setVariables();

						} else if (action.equalsIgnoreCase(ACTION_GET)) {
							getVariables();
						} else if (action.equalsIgnoreCase(ACTION_CLEAR)) {
							clearVariable();
						} else if (action.equalsIgnoreCase(ACTION_CLEAR_ALL)) {
							clearAllVariables();
						}dbProcessor.closeDB();
					}
				}
			}
		}

	}

	/**
	 * If "data" is absent, the page is made to alert key + window[key]. For example, key "k" with
	 * window.k = "v" alerts "kv", and saveGlobalVariableAsync stores "v". If "data" is present, it
	 * is written directly, with accessLevel defaulting to "0".
	 */
	@SuppressLint("NewApi")
	public boolean setVariables() {

		boolean status = false;
		String key = (String) mapExtras.get("key");
		if (!mapExtras.containsKey("data")) {
			String ll = "javascript:alert("
					+ "'"
					+ key
					+ "'" + "+window[" + "'" + globalVariableKey + "'" + "]" + ")";


			alertGlobalVariableKey.add(globalVariableKey);
			Utils.callJavascript(wv, ll);
			status = true;
		} else {

			// Quotes become %27 instead of being doubled, so the stored text needs no SQL escaping
			// and turns back into a quote through Uri.decode in getVariables.
			String data = ((String) mapExtras.get("data")).replace("'", "%27");
			String insertQuery = "INSERT OR REPLACE INTO "
					+ TABLE_NAME_GLOBAL_VARIABLE + " (key,data,accesslevel)"
					+ " values " + "(" + "'" + escapeSql(key) + "'" + "," + "'" + data + "'"
					+ "," + "'" + escapeSql(mapExtras.containsKey("accessLevel") ? (String)mapExtras.get("accessLevel") : "0") + "'" + ");";


			Utils.Logd("global variable","global variable set:"+insertQuery);

			// The returned status is the result of executeDBManagement; the alert path reports
			// true before anything has been stored.
			status = dbProcessor.executeDBManagement(insertQuery);
		}
		return status;
	}

	@SuppressLint("NewApi")
	public void getVariables() {

		String selectQuery = "SELECT " + "*" + " FROM "
				+ TABLE_NAME_GLOBAL_VARIABLE + "  WHERE " + "key" + " = '"
				+ escapeSql(globalVariableKey) + "'";
		Cursor c = dbProcessor.executeQuery(selectQuery);

		String data = "";

		if (c != null) {
			if (c.moveToFirst()) {
				data = c.getString(c.getColumnIndex("data"));
				c.close();

			}
		}
		if (data == null)
			data = "";
		// Decoding and then encoding gives a single encoding whether the row was stored raw or
		// encoded: "a b" and "a%20b" both become "a%20b".
		data = Uri.encode(Uri.decode(data));

		// Uri.encode leaves apostrophes unencoded, so they are replaced to keep them from ending
		// the quoted JavaScript string.
		data = data.replace("'", "%27");

		String callbackfunction = (String) mapExtras.get("callback");

		// Values longer than 2048 characters are put on window[key], and the callback gets '' as
		// its value, so the page must read window[key]. For example, a 3000-character value yields
		// f('k','').
		if (data.length() > 2048) {

			String windowUrl = "javascript:window[" + "'" + globalVariableKey
					+ "'" + "]" + "=" + "'" + data + "'";

			Utils.callJavascript(wv, windowUrl);

			callbackfunction = "javascript:"
					+ callbackfunction
					+ "('"
					+ globalVariableKey
					+ "',"
					+ "''"
					+ ")";
		} else {

			callbackfunction = "javascript:" + callbackfunction + "('"
					+ globalVariableKey + "'," + "'" + data + "'" + ")";

		}

		Utils.Logd("global variable","global variable get query:"+selectQuery+" callback:"+callbackfunction);
		Utils.callJavascript(wv, callbackfunction);

	}

	/**
	 * Removes every row but keeps the table.
	 */
	public void clearAllVariables() {
		String selectQuery = "DELETE FROM "
				+ TABLE_NAME_GLOBAL_VARIABLE + "";

		dbProcessor.executeDBManagement(selectQuery);
	}

	public void clearVariable() {

		// Deletes only the row for this key; if no row matches, nothing changes.
		String selectQuery = "DELETE FROM "
				+ TABLE_NAME_GLOBAL_VARIABLE + "  WHERE " + "key" + " = '"
				+ escapeSql(globalVariableKey) + "'";

		dbProcessor.executeDBManagement(selectQuery);


	}

	/**
	 * Without "data", the page alerts window[filename]. globalVariableKey stays null on this path,
	 * so ChromeClient passes the alert text to createPdfFile.
	 */
	@SuppressLint("NewApi")
	public void saveFile() {

		if (!mapExtras.containsKey("data")) {
			String ll = "javascript:alert("
					+ "window['"
					+ (String) mapExtras.get("filename") + "'" + "]" + ")";
			Utils.callJavascript(wv, ll);
		} else {

			String data = (String) mapExtras.get("data");


			createPdfFile(data);

		}

	}

	/**
	 * Expects a data URI. For "data:application/pdf;base64,<payload>", parts[0] is
	 * "data:application/pdf;base64"; the text from ":" is split at ";" and then "/", which gives
	 * the extension "pdf".
	 */
	public void createPdfFile(String data) {

		String fileName = (String) mapExtras.get("filename");

		String[] parts = data.split(",");

		// extension taken from the data URI prefix (data:<mime>;base64,)
		String fileType = parts[0].substring(parts[0].lastIndexOf(":")).split(
				";")[0].split("/")[1];

		// decode base64
		byte[] valueDecoded = Base64.decode(
				data.replace("data:application/pdf;base64,", ""),
				Base64.DEFAULT);

		// The target folder is the base directory, then the current book id, then Userdata.
		String filePath = PapyrusConst.PAPYRUS_BASE_DIRECTORY + File.separator
				+ PapyrusConst.CURRENT_BOOK_ID +
				File.separator + "Userdata";

		if (valueDecoded != null) {

			File mediaDir = new File(filePath);

			if (!mediaDir.exists()) {
				// mkdir creates only the last folder, so the book folder must already exist.
				mediaDir.mkdir();
			}

			try {

				File createFile = new File((filePath + File.separator
						+ fileName + "." + fileType));

				// The file name comes from the request. If the resolved file falls outside
				// Userdata, nothing is written, and neither the callback nor the toast follows.
				if (!isInsideFolder(mediaDir, createFile)) {
					return;
				}

				// Any existing file is deleted first, so its contents are replaced rather than
				// appended to.
				if (createFile.exists()) {
					createFile.delete();
				}
				createFile.createNewFile();

				FileOutputStream fos = new FileOutputStream(createFile);
				fos.write(valueDecoded);
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// The file's existence after the write decides the outcome: the callback gets the file
			// name and full path, otherwise a toast is shown.
			File pdfFile = new File((filePath + File.separator
					+ fileName + "." + fileType));
			if (pdfFile.exists()) {
				String callback = (String) mapExtras.get("callback");
				String PDFfilePath = (filePath + File.separator
						+ fileName + "." + fileType);
				if (callback != null) {
					callback = "javascript:" + callback
							+ "('" + fileName + "','" + PDFfilePath
							+ "')";
					Utils.callJavascript(wv, callback);
				}

			}

			else {
				Toast.makeText(mContext, "file not found", Toast.LENGTH_SHORT)
						.show();
			}

		}

	}

	/**
	 * The constructor runs on the calling thread and takes the alert text after the key prefix as
	 * the value; doInBackground writes it. The url and data arguments are ignored. A message that
	 * does not start with the key stores nothing.
	 */
	private class saveGlobalVariableAsync extends
			AsyncTask<Void, Void, Void> {

		private String message;
		private String data;
		private String accessLevel;

		public saveGlobalVariableAsync(String message, String url, String data) {
			super();

			this.message = message;
			if (this.message.startsWith(globalVariableKey)) {

				this.data = this.message.substring(globalVariableKey.length());

				// Quotes become %27, as in setVariables.
				this.data = this.data.replace("'", "%27");
				this.accessLevel = mapExtras.containsKey("accessLevel") ? (String)mapExtras.get("accessLevel") : "0";
			}
		}

		@Override
		protected Void doInBackground(Void... params) {


			// Checked again because data and accessLevel are set only when the prefix matched.
			if (this.message.startsWith(globalVariableKey)) {

				String insertQuery = "INSERT OR REPLACE INTO "
						+ TABLE_NAME_GLOBAL_VARIABLE + " (key,data,accesslevel)"
						+ " values " + "(" + "'" + escapeSql(globalVariableKey) + "'"
						+ "," + "'" + this.data
						+ "'" + "," + "'" + escapeSql(accessLevel) + "'" + ");";

				dbProcessor.executeDBManagement(insertQuery);

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);


		}

	}

	/**
	 * Every alert is confirmed and returns true, so the page continues and no dialog appears.
	 */
	final class ChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
								 JsResult result) {

			// this allows javascript Alerts to be intercepted and processed
			// in the java code instead of showing a dialog to the user

			if(globalVariableKey == null){
				Utils.Logd("LogTag", message);

				result.confirm();

				// With no key set, the alert text is treated as a data URI for a file.
				createPdfFile(message);

			}
			else{
				new saveGlobalVariableAsync(message, "", "").execute();

				result.confirm();

				// After the value has been captured, the temporary window[key] copy is deleted
				// from the page.
				Utils.callJavascript(wv, "javascript:delete window[" + "'" + globalVariableKey + "'" + "]");
			}

			return true;

		}

	}
	
	/**
	 * "path" is relative to the book's content/SC folder under the open book's checksum. The
	 * file's content is URI-encoded and returned under the same 2048-character rule as
	 * getVariables. A missing "path" gives the callback ''; a missing file, or one outside the
	 * folder, gives no callback at all.
	 */
	public void getFile() {

		String callbackfunction = (String) mapExtras.get("callback");
		if(mapExtras.containsKey("path")){
			String	filePath = mapExtras.get("path").toString();
			
			String contentFolder = PapyrusConst.PAPYRUS_BASE_DIRECTORY + File.separator
					+ PapyrusConst.CURRENT_BOOK_ID +
					 File.separator + PapyrusConst.CURRENT_OPEN_BOOK_CHECKSUM +
					File.separator + "content/SC/";
			filePath = contentFolder +filePath;
		File file = new File(filePath);
		if (file.exists() && isInsideFolder(new File(contentFolder), file)) {
			String data = Utils.getContentFromFile(file);
			data = Uri.encode(data);
			if (data.length() > 2048) {

				String windowUrl = "javascript:window[" + "'" + globalVariableKey
						+ "'" + "]" + "=" + "'" + data + "'";

				Utils.callJavascript(wv, windowUrl);

				callbackfunction = "javascript:"
						+ callbackfunction
						+ "('"
						+ globalVariableKey
						+ "',"
						+ "''"
						+ ")";
			} else {

				callbackfunction = "javascript:" + callbackfunction + "('"
						+ globalVariableKey + "'," + "'" + data + "'" + ")";

			}

			Utils.callJavascript(wv, callbackfunction);
		}
		}else{
			callbackfunction = "javascript:" + callbackfunction + "('"
					+ globalVariableKey + "'," + "''" + ")";
			Utils.callJavascript(wv, callbackfunction);
		}
	}
	
	 /**
	  * Takes the extension from the URL and looks up its MIME type; returns null when no type is
	  * known for it.
	  */
	 public static String getMimeType(String url) {
	        String type = null;
	        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
	        if (extension != null) {
	            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
	        }
	        return type;
	    }

}
