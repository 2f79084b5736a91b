/*
 * Lets the user choose a backend server from a fixed three-entry list and edit the bookshelf id,
 * then apply the changes by restarting the app. Choosing a list entry saves that server's three
 * URLs at once and writes them into the static URL fields of PapyrusConst and MBConst. When the
 * user taps Done or presses Back, finishActivity compares the current URL and the id field against
 * the values captured in onCreate. If neither changed, the screen closes with RESULT_CANCELED.
 * Otherwise it logs the user out, stores the new id and kills the process.
 */
package net.dravafen.papertrell.bookshelf;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.papertrellbookshelf.R;
import net.dravafen.papertrell.sociallayer.MBConst;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.SharedPref;
import net.dravafen.papertrell.utils.Utils;

public class BookShelfServersettings extends PapyrusBaseLibraryActivity {
	private ListView lvBookshelfServer;
	private TextView buildversion;
	private TextView pickServer;
	private EditText etbookshelId;
	private ArrayList<Bookshelf_ServerList> mServerList = new ArrayList<Bookshelf_ServerList>();
	private Button btndone;

	private String bookshelfId, prevWebServiceUrl, prevShelfID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.animator.slide_up, R.animator.slide_down);
		setContentView(R.layout.book_shelf_serversettings);
		DisplayUtils.setScreenConfiguration(this);
		init();
		configUI();
		// These are captured before any list click can change PapyrusConst.WEBSERVICE_URL, so
		// finishActivity can detect whether a different server was picked.
		prevWebServiceUrl = PapyrusConst.WEBSERVICE_URL;
		prevShelfID = PapyrusConst.BOOK_SHELF_ID;
		initArray();
		lvBookshelfServer.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> list, View view, int pos,
					long id) {
				Bookshelf_ServerList listItem = (Bookshelf_ServerList) list.getAdapter().getItem(pos);
				// Tapping the server already in use leaves every saved value untouched and only
				// marks the result as cancelled.
				if(PapyrusConst.WEBSERVICE_URL.equals(listItem.url))
					setResult(RESULT_CANCELED);
				else{
					// The URLs are persisted under the keys "server", "mblurbService" and
					// "mblurbRegister", and the static fields are updated so the rest of this
					// screen sees the new server at once.
					Utils.saveDetails(getApplicationContext(), "server", listItem.url);
					Utils.saveDetails(getApplicationContext(), "mblurbService", listItem.mblurbServiceUrl);
					Utils.saveDetails(getApplicationContext(), "mblurbRegister", listItem.mblurbRegisterUrl);
					setResult(RESULT_OK);
					MBConst.MBLURB_WEBSERVICE_URL = listItem.mblurbServiceUrl;
					MBConst.MBLURB_REGISTER_URL = listItem.mblurbRegisterUrl;
					PapyrusConst.WEBSERVICE_URL = listItem.url;
				}
			}
		});
		lvBookshelfServer.setAdapter(new ServerListAdapter(getApplicationContext(), R.layout.bookshelf_serverlistitem, mServerList));
		btndone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
	}

	private void init() {
		lvBookshelfServer = (ListView) findViewById(R.id.bookshelf_list);
		etbookshelId = (EditText)findViewById(R.id.bookshelfid);
		btndone = (Button)findViewById(R.id.btndone);
		buildversion = (TextView) findViewById(R.id.buildversion);
		pickServer = (TextView) findViewById(R.id.pickServer);
	}

	private void configUI() {
		// Outside debug mode only the bookshelf id field and the Done button stay visible, so a
		// release user can change the id but not the server.
		if (!PapyrusConst.IS_DEBUG_MODE){
			buildversion.setVisibility(View.GONE);
			lvBookshelfServer.setVisibility(View.GONE);
			pickServer.setVisibility(View.GONE);
		}
		buildversion.setText(PapyrusConst.BOOKSHELF_RCS_VERSION);
		etbookshelId.setText(PapyrusConst.BOOK_SHELF_ID);
	}

	private void finishActivity() {
		// For example, if Live was current and the user tapped Staging, the URLs differ, so the
		// else branch runs even when the id text is unchanged.
		if (prevWebServiceUrl.equals(PapyrusConst.WEBSERVICE_URL) && prevShelfID.equals(etbookshelId.getText().toString())) {
			setResult(RESULT_CANCELED);
			finish();
		} else {
			CustomBookShelfUtils.logoutUser(this);
			bookshelfId = etbookshelId.getText().toString();
			SharedPref.setValueBookShelf(mContext, SharedPref.BookShelfSharedPrefKeys.BOOKSHELF_ID, bookshelfId);
			// Killing the process drops every in-memory static value, so on the next launch only
			// the persisted server URLs and bookshelf id remain.
			Process.killProcess(Process.myPid());
		}
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes the activity first, but finishActivity still runs its
		// comparison afterwards and can still log out and kill the process.
		super.onBackPressed();
		finishActivity();
		overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
	}

	/**
	 * List positions follow insertion order: 0 is Live, 1 is Staging and 2 is Dev.
	 */
	private void initArray() {
		mServerList.add(new Bookshelf_ServerList("Live",
				"https://api.shelfhost.example/Applications/",
				"https://api.shelfhost.example/",
				"https://api.shelfhost.example/"));
		mServerList.add(new Bookshelf_ServerList("Staging",
				"http://stagingapi.shelfhost.example/Applications/",
				"http://stagingsocial.shelfhost.example:81/",
				"http://stagingsocial.shelfhost.example:81/"));
		mServerList.add(new Bookshelf_ServerList("Dev","http://192.168.2.35/Applications/","http://203.0.113.25:81/","http://203.0.113.25:81/"));
	}

	/**
	 * Holds a display name, the main web service base URL and the two mblurb URLs that a click
	 * copies into the saved details.
	 */
	class Bookshelf_ServerList {
		public String serverName;
		public String url;
		public String mblurbServiceUrl;
		public String mblurbRegisterUrl;

		public Bookshelf_ServerList(String serverName, String url, String mblurbServiceUrl, String mblurbRegisterUrl) {
			this.serverName = serverName;
			this.url = url;
			this.mblurbServiceUrl = mblurbServiceUrl;
			this.mblurbRegisterUrl = mblurbRegisterUrl;
		}
	}

	public class ServerListAdapter extends ArrayAdapter<Bookshelf_ServerList> {
		LayoutInflater inflater;
		int resourceid;

		public ServerListAdapter(Context context, int viewResourceId,
				List<Bookshelf_ServerList> listItems) {
			super(context, viewResourceId, listItems);
			resourceid = viewResourceId;
			// The inflater comes from the application context rather than from the constructor's
			// context argument.
			inflater = (LayoutInflater) getApplicationContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = (LinearLayout) inflater.inflate(resourceid, null);

			synchronized (convertView) {
				Bookshelf_ServerList server = getItem(position);
				TextView txtServerName = (TextView) convertView
						.findViewById(R.id.txtbookshelfservername);
				txtServerName.setText(server.serverName.toString());
				// The current server's row is painted orange. Every other row is reset to
				// transparent because a recycled row may still carry the orange from an earlier
				// position.
				if(PapyrusConst.WEBSERVICE_URL.equals(server.url)) convertView.setBackgroundColor(Color.parseColor("#FFA500"));
				else convertView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				return convertView;
			}
		}
	}
}
