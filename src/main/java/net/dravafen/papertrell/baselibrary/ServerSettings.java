/*
 * Lets the user pick which backend the app talks to from a fixed list of three server entries,
 * each with a main web service URL and two social-service URLs. onCreate fills mServerList through
 * initArray, then shows it through ServerListAdapter, which paints the row whose url equals
 * PapyrusConst.WEBSERVICE_URL orange. Tapping a different row stores its three URLs with
 * Utils.saveDetails, copies them into the static MBConst and PapyrusConst fields and finishes with
 * result -1. Tapping the row already in use finishes with result 0 and changes nothing.
 */
package net.dravafen.papertrell.baselibrary;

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

import net.dravafen.papertrell.sociallayer.MBConst;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.Utils;

public class ServerSettings extends Activity {

	/**
	 * Backing list for the adapter, which is given this same list, so initArray must add the
	 * entries before the list is shown.
	 */
	private ArrayList<ServerList> mServerList = new ArrayList<ServerList>();
	private ListView lvServer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.serverlist);
		DisplayUtils.setScreenConfiguration(this);
		lvServer = (ListView) findViewById(R.id.list);
		initArray();

		lvServer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> list, View view, int pos, long arg3) {
				// The adapter returns the ServerList at pos in mServerList, so this cast holds.
				ServerList listItem = (ServerList) (list.getAdapter().getItem(pos));

				// Picking the server already in use rewrites nothing; 0 is the value of
				// Activity.RESULT_CANCELED.
				if (PapyrusConst.WEBSERVICE_URL.equals(listItem.url)) {
					setResult(0);
				} else {
					Utils.saveDetails(getApplicationContext(), "server", listItem.url);
					Utils.saveDetails(getApplicationContext(), "mblurbService", listItem.mblurbServiceUrl);
					Utils.saveDetails(getApplicationContext(), "mblurbRegister", listItem.mblurbRegisterUrl);
					
					// -1 is the value of Activity.RESULT_OK, which tells the caller the server
					// changed.
					setResult(-1);
					MBConst.MBLURB_WEBSERVICE_URL = listItem.mblurbServiceUrl;
					MBConst.MBLURB_REGISTER_URL = listItem.mblurbRegisterUrl;
					
					PapyrusConst.WEBSERVICE_URL = listItem.url;
				}
				finish();

			}
		});
		lvServer.setAdapter(new ServerListAdapter(getApplicationContext(), R.layout.serverlistitem, mServerList));

	}

	/**
	 * Adds the entries in display order Live, Staging, Dev; the first argument is the shown name
	 * and the rest are the three URLs.
	 */
	private void initArray() {
		mServerList.add(new ServerList("Live", "https://api.server.example/Applications/",
				"https://api.server.example/",
				"https://api.server.example/"));

		mServerList.add(new ServerList("Staging", "http://stagingapi.server.example/Applications/",
				"http://stagingsocial.server.example:81/",
				"http://stagingsocial.server.example:81/"));

		mServerList.add(new ServerList("Dev", "http://192.168.2.35/Applications/",
				"http://203.0.113.10:81/",
				"http://203.0.113.10:81/"));

	}

	public class ServerListAdapter extends ArrayAdapter<ServerList> {
		LayoutInflater inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int resourceid;

		public ServerListAdapter(Context context, int viewResourceId, List<ServerList> listItems) {
			super(context, viewResourceId, listItems);
			resourceid = viewResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated only when no recycled view is offered; otherwise the old view
			// is refilled below.
			if (convertView == null) {
				convertView = (LinearLayout) inflater.inflate(resourceid, null);
			}
			synchronized (convertView) {
				ServerList server = (ServerList) getItem(position);
				TextView txtServerName = (TextView) convertView.findViewById(R.id.txtservername);
				txtServerName.setText(server.serverName.toString());
				
				// highlight the server currently in use
				if(PapyrusConst.WEBSERVICE_URL.equals(server.url)){
					convertView.setBackgroundColor(Color.parseColor("#FFA500"));
				}
				else{
					// Rows are recycled, so a row once painted orange must be reset here, or it
					// would keep the highlight while showing another server.
					convertView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				}
				return convertView;
			}
		}
	}

	class ServerList {

		public String serverName;
		public String url;
		public String mblurbServiceUrl;
		public String mblurbRegisterUrl;

		public ServerList(String serverName, String url, String mblurbServiceUrl,
				String mblurbRegisterUrl) {
			this.serverName = serverName;
			this.url = url;
			this.mblurbServiceUrl = mblurbServiceUrl;
			this.mblurbRegisterUrl = mblurbRegisterUrl;
		}

	}
}
