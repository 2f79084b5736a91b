/*
 * Lets the user type a name for a new checklist group or item, or rename an existing one, and
 * writes it to the MA04 table. onCreate reads a serialized string map: "Name" chooses edit or
 * insert, "AddnewNames" holds the names already in use, and "addGroup" picks group or item. Save
 * rejects blank text and names that match an existing one ignoring case. It then runs one SQL
 * statement through a DBProcessor that is created on the first save and closed in onDestroy. The
 * result is RESULT_OK after a write and RESULT_CANCELED on cancel or an unchanged edit.
 */
package net.dravafen.papertrell.components.microapp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;

import net.dravafen.papertrell.baselibrary.DBProcessor;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.glide.GlideLib;
import net.dravafen.papertrell.glide.GlideListener;
import net.dravafen.papertrell.glide.GlideUtils;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.FileUtils;
import net.dravafen.papertrell.utils.Utils;

public class MA04AddNew extends Activity implements GlideListener {
	public static final String ADD_GROUP = "addGroup";
	private static final int BTN_CANCEL = 0;
	private static final int BTN_SAVE = 1;
	public static final String MAP_CHECK_LIST_DATA_KEY = "extraDatas";

	private Context mContext;
	private EditText etAddNew;
	private PTextView btnCancel;
	private PTextView btnSave;
	private PTextView tvTitle;
	private PTextView tvHeader;
	private String addGroupExtra;
	private boolean addGroup, isEdit;
	private String NameS;
	private String oldText;
	private ImageView ivHeader;
	private ImageView ivheaderShadow;
	private RelativeLayout rlContainer;

	private HashMap<String, String> mapExtraDatas = new HashMap<String, String>();

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A restored instance finishes at once instead of rebuilding, so the extras map is read
		// only on a fresh launch.
		if (savedInstanceState != null) {

			finish();
		} else {
			setContentView(R.layout.add_new_check_list);

			Utils.setHardWareFlags(getWindow());
			DisplayUtils.setScreenConfiguration(this);

			mContext = this;

			// The map arrives serialized inside the "extras" bundle; the keys used here are
			// AddnewNames, addGroup, Name, UID and GroupID.
			mapExtraDatas = (HashMap<String, String>) getIntent().getBundleExtra("extras").getSerializable(
					MAP_CHECK_LIST_DATA_KEY);
			NameS = mapExtraDatas.get("AddnewNames");
			addGroupExtra = mapExtraDatas.get(ADD_GROUP);

			init();
			initListener();
			setUI();

			// Any value other than "true" (case ignored), including a missing key, means an item
			// is being added.
			addGroup = addGroupExtra == null ? false : addGroupExtra.equalsIgnoreCase("true");
			if (MA04.showHeaderTitle.equalsIgnoreCase("true")) {
				tvHeader.setText((addGroup ? "ADD GROUP" : "ADD ITEM"));
			}
			tvTitle.setText((addGroup ? "Add Group" : "Add Item"));

			// an existing name means the screen edits that entry
			oldText = mapExtraDatas.get("Name");
			if (oldText == null) {
				isEdit = false;
			} else {
				etAddNew.setText(oldText);
				isEdit = true;
			}

			showKeyboard();
		}
	}

	private void init() {
		tvHeader = (PTextView) findViewById(R.id.tvHeader);
		tvTitle = (PTextView) findViewById(R.id.tvTitle);
		etAddNew = (EditText) this.findViewById(R.id.etAddNew);
		btnCancel = (PTextView) this.findViewById(R.id.btnCancel);
		btnSave = (PTextView) this.findViewById(R.id.btnSave);
		ivHeader = (ImageView) findViewById(R.id.ivHeader);
		ivheaderShadow = (ImageView) findViewById(R.id.ivheaderShadow);
		rlContainer = (RelativeLayout) findViewById(R.id.rlContainer);

		btnSave.setTypeFace(10);
		btnCancel.setTypeFace(5);
	}

	private void initListener() {
		// Replacing the view ids with BTN_CANCEL and BTN_SAVE lets onBtnClicked tell the buttons
		// apart by getId(), so this must run after init has looked them up by resource id.
		btnCancel.setId(BTN_CANCEL);
		btnSave.setId(BTN_SAVE);
		btnSave.setOnClickListener(onBtnClicked);
		btnCancel.setOnClickListener(onBtnClicked);
	}

	private void setUI() {
		// A headerImage starting with '#' is parsed as a color; any other value is a file path
		// resolved on storage and loaded with Glide at screen width, with this activity as
		// listener.
		if (MA04.headerImage.startsWith("#"))
			ivHeader.setBackgroundColor(Color.parseColor(MA04.headerImage));
		else {
			File headerfile = new File(FileUtils.getSDCardPathOf(MA04.headerImage));
			GlideLib glideLib = new GlideLib(mContext, headerfile, PapyrusConst.SCREEN_WIDTH, null);
			glideLib.loadImageInto(ivHeader, this);
		}

		// The params object, now holding the top bar height, is also handed to tvHeader so the
		// title takes the same height as the header image.
		FrameLayout.LayoutParams headerParam = (FrameLayout.LayoutParams) ivHeader.getLayoutParams();
		headerParam.height = PapyrusConst.layoutHeights.getTopBarHeight();
		tvHeader.setLayoutParams(headerParam);

		GlideUtils glideUtils = new GlideUtils();
		glideUtils.setheadershadowImg(mContext, ivheaderShadow);

		LinearLayout.LayoutParams containerParam = (LinearLayout.LayoutParams) rlContainer.getLayoutParams();
		// On tablets the container is 70% of screen width, so 1200 px gives 840; on phones it is
		// the full width.
		containerParam.width = (int) (PapyrusConst.IS_TABLET ? PapyrusConst.SCREEN_WIDTH * 0.7
				: PapyrusConst.SCREEN_WIDTH);
		rlContainer.setLayoutParams(containerParam);
	}

	private View.OnClickListener onBtnClicked = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case BTN_SAVE:
				onSaveClicked();
				break;
			case BTN_CANCEL:
				onCancelClicked();
				break;
			default:
				break;
			}
		}
	};

	private void onCancelClicked() {
		setResult(RESULT_CANCELED);
		finishActivity();
	}

	private DBProcessor dbProcessor = null;

	private void onSaveClicked() {
		String itemText = etAddNew.getText().toString().trim();
		// The text is trimmed first, so saving an edit whose name only gained surrounding spaces
		// writes nothing and returns RESULT_CANCELED.
		if (isEdit && oldText.equals(itemText)) {
			setResult(RESULT_CANCELED);
			finishActivity();
		} else if (!itemText.equals("")) {
			// existing names arrive joined with '~'
			String[] arraynameS = NameS.split("~");
			for (int i = 0; i < arraynameS.length; i++) {
				if (arraynameS[i].equalsIgnoreCase(itemText)) {
					Utils.showToast(mContext, "Already Exists!");
					return;
				}
			}
			// One DBProcessor is reused across saves on this screen.
			if (dbProcessor == null) {
				dbProcessor = new DBProcessor(mContext, 1);
			}
			String query;
			if (isEdit) {
				// Single quotes are doubled, so Bob's is written as 'Bob''s' inside the SQL
				// literal; the row to rename is chosen by the UID from the map.
				query = "update '" + MA04.MA04_TABLE_NAME + "' set 'Name' = '" + itemText.replace("'", "''")
						+ "' where UID = '" + mapExtraDatas.get("UID") + "'";
			} else {
				String isGroup;
				isGroup = addGroup ? "TRUE" : "FALSE";

				// A missing GroupID is stored as an empty string; each new row gets a random UUID
				// as its UID and is marked editable and deletable.
				String groupID = mapExtraDatas.get("GroupID");
				if (groupID == null) {
					groupID = "";
				}

				query = "insert into '" + MA04.MA04_TABLE_NAME
						+ "' ('IsGroup','UID','Name','GroupID','CanEdit','CanDelete') values  ('" + isGroup + "','"
						+ UUID.randomUUID() + "','" + itemText.replace("'", "''") + "','" + groupID
						+ "','TRUE','TRUE')";
			}

			dbProcessor.executeDBManagement(query);

			setResult(RESULT_OK);
			finishActivity();
		} else {
			Utils.showToast(mContext, "Cannot be empty!");
		}
	}

	private void finishActivity() {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dbProcessor != null) {
			dbProcessor.closeDB();
		}
	}

	/**
	 * Asks for the soft keyboard to be shown whenever this window takes focus, so the text field
	 * is ready to type into.
	 */
	private void showKeyboard() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	/**
	 * The Glide callbacks are empty, so the outcome of the header image load does not change the
	 * screen.
	 */
	@Override
	public void onLoadingStarted() {
	}

	@Override
	public void onLoadingFailed(GlideException e, Object model, Target target, boolean isFirstResource,
			ImageView imageView) {
	}

	@Override
	public void onLoadingComplete(Bitmap bitmap, int width, int height) {
	}

}
