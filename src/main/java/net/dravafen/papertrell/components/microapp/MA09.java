/*
 * Keeps a per-instance "last read" link in a SQLite table and reopens it. onCreate reads the
 * newest row by Id, URL-decodes its link, passes it to CustomWebClient and closes the activity.
 * executeInComponent runs ExecuteInComponentAsync, which handles the "lastread" method: it
 * URL-encodes the contextKey, may append a selector, and then either inserts a row ("add") or
 * rewrites the newest row ("override"). initDB must run before any query, because it sets the
 * static table name from instanceId and creates the table.
 */
package net.dravafen.papertrell.components.microapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;

import net.dravafen.papertrell.baselibrary.ComponentData;
import net.dravafen.papertrell.baselibrary.DBProcessor;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.utils.CustomWebClient;
import net.dravafen.papertrell.utils.TextUtils;
import net.dravafen.papertrell.utils.Utils;

public class MA09 extends Activity {

    private Context mContext;
    /**
     * Static, so every MA09 object shares one name, and initDB overwrites it with whatever
     * instanceId was set last; each query in this class reads it.
     */
    private static String MA09_TABLE_NAME;
    private String instanceId;
    private ComponentData componentData;

    private DBProcessor dbProcessor;
    public static final String METHOD_LAST_READ = "lastread";
    public static final String TYPE_LAST_READ_ADD = "add";
    public static final String TYPE_LAST_READ_OVERRIDE = "override";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity (non-null saved state) closes at once rather than opening the link
        // a second time.
        if (savedInstanceState != null) {
            finish();
        } else {
            if (PapyrusConst.CURRENT_COMPONENT_DATA != null) {
                mContext = this;
                componentData = PapyrusConst.CURRENT_COMPONENT_DATA;
                instanceId = componentData.getInstanceID();
                dbProcessor = initDB(mContext);
                // The highest Id is the most recent row, so this returns the latest link after
                // either an "add" or an "override".
                Cursor c = dbProcessor.executeQuery("select * from '" + MA09_TABLE_NAME + "' ORDER BY Id DESC LIMIT 1");
                if(c!=null && c.moveToFirst()) {
                    String string = c.getString(c.getColumnIndex("PapertrellInternalLink"));
                    try {
                        String papertrellInternalLink = URLDecoder.decode(string, "utf-8");
                        CustomWebClient.getInstance().processUrl(mContext, papertrellInternalLink, null, null);
                        finish();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    // An empty table, or no cursor, leaves nothing to open, so the activity just
                    // closes.
                    finish();
                }
            }
        }
    }



    /**
     * The WebView argument is not used. The task goes to the thread-pool executor when
     * Utils.doExecuteOnExecutor() returns true, and to the default execute() otherwise.
     */
    @SuppressLint("NewApi")
    public void executeInComponent(Context contextToExecute, String instanceID, Bundle bundleExtras, WebView wv) {
        if (Utils.doExecuteOnExecutor()) {
            new ExecuteInComponentAsync(contextToExecute, instanceID, bundleExtras)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
        } else {
            new ExecuteInComponentAsync(contextToExecute, instanceID, bundleExtras).execute(new Void[] {});
        }
    }

    /**
     * An inner class, so it writes the outer instanceId and dbProcessor fields rather than its own
     * copies.
     */
    public class ExecuteInComponentAsync extends AsyncTask<Void, Void, Boolean> {
        private Context contextToExecute;
        private Bundle bundleExtras;

        public ExecuteInComponentAsync(Context contextToExecute, String instanceID, Bundle bundleExtras) {
            this.contextToExecute = contextToExecute;
            // initDB, called in doInBackground, reads this to name the table, so the instance ID
            // must be set before the task runs.
            instanceId = instanceID;
            this.bundleExtras = bundleExtras;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        };

        @Override
        protected Boolean doInBackground(Void... arg0) {
            // Stays null when the method is not "lastread", when the type matches neither "add"
            // nor "override", or when an exception is thrown.
            Boolean b=null;
            try{
            dbProcessor = initDB(contextToExecute);
            String methodName="";
            String type="";
            String selector = "";
            @SuppressWarnings("unchecked")
            HashMap<String, Object> mapExtras = (HashMap<String,Object>) bundleExtras.get("hashMapExtra");
            if(mapExtras.containsKey("method")){
                methodName = mapExtras.get("method").toString();
            }
             if(methodName.equalsIgnoreCase(METHOD_LAST_READ)) {
                String contextKey = URLEncoder.encode(bundleExtras.getString("contextKey"), "utf-8");
                if(mapExtras.containsKey("type")){
                    type = mapExtras.get("type").toString();
                 }

                 if(mapExtras.containsKey("selector")){
                     selector = mapExtras.get("selector").toString();
                 }

                 String papertrellInternalLink;
                 // The selector is added only to links that begin with "papertrell", and only when
                 // it is non-empty; e.g. contextKey "papertrell%3A%2F%2Fb" with selector "p3"
                 // gives "papertrell%3A%2F%2Fb&selector=p3".
                 if (contextKey.startsWith("papertrell") && selector != null
                         && !selector.isEmpty()) {
                     papertrellInternalLink = contextKey + "&selector="
                             + selector;
                 } else {
                     papertrellInternalLink = contextKey;
                 }

                 // quotes doubled so the link stays inside its SQL string literal
                 String escapedLink = papertrellInternalLink.replace("'", "''");

                 String query = null;
                  // "add" always inserts, so rows build up; onCreate only ever reads the newest
                  // one.
                  if(type.equalsIgnoreCase(TYPE_LAST_READ_ADD)) {
                      query = ("INSERT INTO '" + MA09_TABLE_NAME + "'(PapertrellInternalLink)"
                              + " VALUES('" + escapedLink + "')");
                  }else if(type.equalsIgnoreCase(TYPE_LAST_READ_OVERRIDE)){
                      // "override" finds the newest Id; -1 stays only when the table is empty, and
                      // then an insert is done so there is a row to update next time.
                      Cursor cTopRow = dbProcessor.executeQuery("select Id from '" + MA09_TABLE_NAME + "' ORDER BY Id DESC  LIMIT 1");
                      int id = -1;
                      if(cTopRow!=null && cTopRow.moveToFirst()){
                          id = cTopRow.getInt(cTopRow.getColumnIndex("Id"));
                      }
                      if(id == -1){
                          query = ("INSERT INTO '" + MA09_TABLE_NAME + "'(PapertrellInternalLink)"
                                  + " VALUES('" + escapedLink + "')");
                      } else
                      query = "UPDATE '" + MA09_TABLE_NAME + "' SET " + "PapertrellInternalLink='"
                              + escapedLink + "' WHERE Id=" + id;
                  }
                  if(query!=null)
                     b = dbProcessor.executeDBManagement(query);
              }
            }catch (Exception e){
                e.printStackTrace();
            }
            // Runs after both success and failure; the field is set to null because it is shared
            // with the outer activity.
            if(dbProcessor!=null){
                dbProcessor.closeDB();
                dbProcessor=null;
            }
            return b;
        }
    }
    

    /**
     * Hyphens are stripped from the instance ID, so "ab-12-cd" gives table "MA09_ab12cd", and a
     * null ID gives "MA09_". The table and the settings table are created only if missing, so
     * calling this on every use is harmless.
     */
    private DBProcessor initDB(Context context) {
        DBProcessor dbProcessor = new DBProcessor(context, 1);

        MA09_TABLE_NAME = "MA09_" + (instanceId != null ? TextUtils.replaceWith(instanceId, "-", "") : "");

        String createTableQuery = "CREATE TABLE "
                + " IF NOT EXISTS '"+MA09_TABLE_NAME+"'('Id' INTEGER PRIMARY KEY  NOT NULL UNIQUE ,'PapertrellInternalLink' TEXT NOT NULL)";

        dbProcessor.executeDBManagement(createTableQuery);
        dbProcessor.executeDBManagement(Utils.getSettingsTableQuery());

        return dbProcessor;
    }
}
