/*
 * Shows a list of three named back-end servers and lets the user switch the app between them. Each
 * row shows a server name, and the row whose main URL equals the current
 * PapyrusConst.WEBSERVICE_URL is highlighted. Tapping a different row saves its three URLs, copies
 * them into the static URL fields of PapyrusConst and MBConst, returns an OK result and closes.
 * Tapping the current one returns a cancelled result and closes.
 */
package net.dravafen.papertrell.shelfb1221a847a3a4a9aaa06c01b6ebede8b;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.sociallayer.MBConst;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.Utils;

public class ServerSettings extends Activity {
	/**
	 * Backing list for the adapter; initArray fills it before the adapter is created in onCreate.
	 */
	private ArrayList<ServerList> mServerList = new ArrayList<ServerList>();
	private ListView lvServer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.serverlist);

		DisplayUtils.setScreenConfiguration(this);

		lvServer = (ListView)findViewById(R.id.list);
		initArray();
		
		lvServer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> list, View view, int pos,
					long arg3) {
				ServerList listItem = (ServerList) list.getAdapter().getItem(pos);
				// Choosing the server already in use changes nothing and reports RESULT_CANCELED
				// (0) to the caller; any other choice reports RESULT_OK (-1).
				if(PapyrusConst.WEBSERVICE_URL.equals(listItem.url)){
					setResult(0);
				}
				else
				{
					// The three URLs are passed to Utils.saveDetails under the keys server,
					// mblurbService and mblurbRegister. They are then written to the static fields
					// so later reads in this process use the new server.
					Utils.saveDetails(getApplicationContext(), "server", listItem.url);
					Utils.saveDetails(getApplicationContext(), "mblurbService", listItem.mblurbServiceUrl);
					Utils.saveDetails(getApplicationContext(), "mblurbRegister", listItem.mblurbRegisterUrl);
					setResult(-1);
					
					MBConst.MBLURB_WEBSERVICE_URL = listItem.mblurbServiceUrl;

			        MBConst.MBLURB_REGISTER_URL = listItem.mblurbRegisterUrl;
			        
			        PapyrusConst.WEBSERVICE_URL = listItem.url;


				}
				finish();
			}
		});
		lvServer.setAdapter(new ServerListAdapter(getApplicationContext(),R.layout.serverlistitem,mServerList));
	}

	private void initArray() {
		
		mServerList.add(new ServerList("Live", "https://api.shelf.example/Applications/", "https://api.shelf.example/", "https://api.shelf.example/"));
		mServerList.add(new ServerList("Staging", "http://stagingapi.shelf.example/Applications/", "http://stagingsocial.shelf.example:81/", "http://stagingsocial.shelf.example:81/"));
		mServerList.add(new ServerList("Dev", "http://192.168.2.35/Applications/", "http://203.0.113.10:81/", "http://203.0.113.10:81/"));
	}

	public class ServerListAdapter extends
	ArrayAdapter<ServerList> {

		LayoutInflater inflater;
		int resourceid;

		public ServerListAdapter(Context context, int viewResourceId,
				List<ServerList> listItems) {
			super(context, viewResourceId, listItems);
			resourceid = viewResourceId;
			inflater = (LayoutInflater) ServerSettings.this.getApplicationContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A row view is inflated only when the list has no recycled view to reuse.
			if (convertView == null) {
				convertView = (LinearLayout) inflater
						.inflate(resourceid, null);
			}
			synchronized (convertView) {
                   
                    ServerList server = (ServerList) getItem(position);
                    TextView txtServerName = (TextView) convertView
                                    .findViewById(R.id.txtservername);
                    txtServerName.setText(server.serverName.toString());
                    // Both branches set the background because recycled rows keep their old
                    // colour; without the else a reused row could stay orange for a server that is
                    // not current.
                    if(PapyrusConst.WEBSERVICE_URL.equals(server.url)) {
                    	convertView.setBackgroundColor(Color.parseColor("#FFA500"));
                    } else {
                    	convertView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    }
                  
                  }

			return convertView;
		}
	}
	/**
	 * One list entry: a display name, the main web service URL and the two social-layer URLs that
	 * go with it.
	 */
	class ServerList{
		public ServerList(String serverName,String url,String mblurbServiceUrl,String mblurbRegisterUrl){
		this.serverName = serverName;
		this.url = url;
		this.mblurbServiceUrl = mblurbServiceUrl;
		this.mblurbRegisterUrl = mblurbRegisterUrl;
		}
		public String serverName;
		public String url;
		public String mblurbServiceUrl;
		public String mblurbRegisterUrl;
	}
}
