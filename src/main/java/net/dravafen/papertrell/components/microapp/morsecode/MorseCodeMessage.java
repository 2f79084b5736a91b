/*
 * Lets the user type a message, shows its Morse code as they type, and can either save the text to
 * the MA07 table or start the Transmit activity with it. Each text change rebuilds two strings
 * through translateToMorseCode: the visible dot/dash text and a units string, which is what
 * Transmit receives together with the repeat and screen-or-flash flags. Intent extras decide the
 * mode. MessageToEdit pre-fills the field, and the presence of IsEditable marks an existing
 * message, so saving updates row MorseCodeMsgId instead of inserting. mContext must be set before
 * init, which reads the package manager through it.
 */
package net.dravafen.papertrell.components.microapp.morsecode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

import net.dravafen.papertrell.baselibrary.DBProcessor;
import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.components.microapp.MA07;
import net.dravafen.papertrell.components.microapp.R;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.glide.GlideUtils;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.TextUtils;
import net.dravafen.papertrell.utils.Utils;

public class MorseCodeMessage extends PapyrusBaseLibraryActivity {

	private EditText etMorseCodeMessage;
	private Button btnSetRepeat;
	private Button btnUseFlashLight;
	private Button btnSaveMorseCodeMessage;
	private PTextView txtMessageMorseCode;
	private ImageView ivHeader;
	private ImageView ivBG;
	private PTextView tvHeaderTitle;
	private LinearLayout llBtnTransmit;
	private LinearLayout llBtnRepeatBtnFlashDivider;
	private GlideUtils glideUtils;
	private FrameLayout flHeader;

	private Context mContext;

	private static final int BTN_SAVE_MORSE_CODE_MSG_ID = 1;
	private static final int BTN_SET_REPEAT_ID = 2;
	private static final int BTN_USE_FLASH_LIGHT_ID = 3;
	private static final int BTN_TRANSMIT_ID = 4;

	/**
	 * Toggled by the repeat button and passed to Transmit as RepeatTransmission.
	 */
	private boolean isSetRepeat = false;
	private boolean isflashlightexist;
	/**
	 * Set by a space during translation so the next letter skips its own three-unit gap; the
	 * seven-unit word gap already covers it.
	 */
	private boolean isPreviousSpaceExist = false;
	/**
	 * True means Transmit is told to use the screen rather than the camera flash; forced true when
	 * the device has no flash.
	 */
	private boolean useScreen = false;

	private String mMessageMorseCode = "";
	/**
	 * Unit string built alongside mMessageMorseCode; this, not the typed text, is what gets
	 * transmitted.
	 */
	private String mMessageMorseCodeUnits = "";
	private String mMessageToEdit = null;
	/**
	 * Primary key used by the update query; stays -1 when the intent carries no id.
	 */
	private int morseCodeMsgId = -1;
	private boolean isNewMsg = true;
	private boolean isEditable;

	private DBProcessor dbProcessor;

	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Each clickable view gets an integer tag in initListener, and that tag picks the case
			// below.
			int btnId = Integer.parseInt(v.getTag().toString());

			switch (btnId) {

			case BTN_SAVE_MORSE_CODE_MSG_ID:
				// Input that is empty or only whitespace is refused.
				if (!etMorseCodeMessage.getText().toString().trim().equals("")) {
					saveMorseCodeMessage();
				}
				else {
					Utils.showToast(mContext, "Enter a Word to Save");
				}
				break;

			case BTN_SET_REPEAT_ID:
				if (isSetRepeat) {
					isSetRepeat = false;
					btnSetRepeat.setText("Repeat Off");
					btnSetRepeat.setText(Html.fromHtml("Repeat <b> Off </b>"));
				}
				else {
					isSetRepeat = true;
					btnSetRepeat.setText(Html.fromHtml("Repeat <b> On </b>"));
				}
				break;

			case BTN_USE_FLASH_LIGHT_ID:
				// The label shows the flash state, so useScreen true is displayed as "Flash Off".
				if (useScreen) {
					useScreen = false;
					btnUseFlashLight.setText(Html.fromHtml("Flash <b> On </b>"));
				}
				else {
					useScreen = true;
					btnUseFlashLight.setText(Html.fromHtml("Flash <b> Off </b>"));
				}

				break;

			case BTN_TRANSMIT_ID:

				// Sends the units string from the last translation, which tracks the field because
				// the watcher retranslates on every change.
				if (!etMorseCodeMessage.getText().toString().trim().equals("")) {
					Intent intent = new Intent(mContext, Transmit.class);
					intent.putExtra("MessageUnitsToTransmit", mMessageMorseCodeUnits);
					intent.putExtra("UseScreen", useScreen);
					intent.putExtra("RepeatTransmission", isSetRepeat);
					startActivity(intent);
				}
				else {
					Utils.showToast(mContext, "Enter a Word to Transmit");
				}
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// A recreated instance, for example after a configuration change, closes itself instead of
		// rebuilding its state.
		if (savedInstanceState != null) {
			finish();
		}

		else {

			setContentView(R.layout.morsecodemessage);

			DisplayUtils.setScreenConfiguration(this);
			Utils.setHardWareFlags(getWindow());

			mContext = this;
			init();
			initListener();
			setUI();
			configUI();

			Intent intent = getIntent();
			mMessageToEdit = intent.getStringExtra("MessageToEdit");
			morseCodeMsgId = intent.getIntExtra("MorseCodeMsgId", -1);

			// Only the presence of the extra matters for isNewMsg. Without it the message counts
			// as new and isEditable keeps its default of false.
			if (intent.hasExtra("IsEditable")) {
				isNewMsg = false;
				isEditable = intent.getBooleanExtra("IsEditable", false);
			}

			if (mMessageToEdit != null) {
				etMorseCodeMessage.setText(mMessageToEdit);
				// The watcher is attached only afterwards, so the pre-filled text has to be
				// translated here explicitly.
				translateToMorseCode(mMessageToEdit.toUpperCase().trim());
			}

			etMorseCodeMessage.addTextChangedListener(new TextWatcher() {

				public void onTextChanged(CharSequence s, int start, int before, int count) {
					String message = s.toString();
					// The whole message is retranslated each time, uppercased and trimmed, so
					// leading or trailing spaces add no gaps.
					translateToMorseCode(message.toUpperCase().trim());
				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void afterTextChanged(Editable s) {
				}
			});

			dbProcessor = initDB(mContext);
		}

	}

	// Handle DB Generation
	private DBProcessor initDB(Context context) {
		// Assigns the field and also returns it; onCreate stores the same instance again.
		dbProcessor = new DBProcessor(context, 1);

		Utils.Logd("ma07Table : ", "ma07Table : " + MA07.MA07_TABLE_NAME);

		return dbProcessor;
	}

	private void init() {
		btnSaveMorseCodeMessage = (Button) findViewById(R.id.btnSaveMorseCodeMessage);
		etMorseCodeMessage = (EditText) findViewById(R.id.etMorseCodeMessage);
		txtMessageMorseCode = (PTextView) findViewById(R.id.txtMessageMorseCode);
		btnUseFlashLight = (Button) findViewById(R.id.btnUseFlashLight);
		btnSetRepeat = (Button) findViewById(R.id.ibtnRepeat);
		flHeader = (FrameLayout) findViewById(R.id.layoutheader);
		ivHeader = (ImageView) findViewById(R.id.ivheader);
		ivBG = (ImageView) findViewById(R.id.ivBG);
		tvHeaderTitle = (PTextView) findViewById(R.id.txtheader);
		llBtnTransmit = (LinearLayout) findViewById(R.id.llbtntransmit);
		llBtnRepeatBtnFlashDivider = (LinearLayout) findViewById(R.id.llBtnRepeatBtnFlashDivider);

		btnSetRepeat.setText(Html.fromHtml("Repeat <b> Off </b>"));
		btnUseFlashLight.setText(Html.fromHtml("Flash <b> On </b>"));

		isflashlightexist = mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

		// When the device reports no camera flash, or on the Kindle build, the flash toggle and
		// its divider are hidden, leaving the screen as the only output.
		if (!isflashlightexist || PapyrusConst.IS_KINDLE) {
			llBtnRepeatBtnFlashDivider.setVisibility(View.GONE);
			btnUseFlashLight.setVisibility(View.GONE);
			btnUseFlashLight.setClickable(false);

			useScreen = true;
		}
		else {
			llBtnRepeatBtnFlashDivider.setVisibility(View.VISIBLE);
			btnUseFlashLight.setVisibility(View.VISIBLE);
			btnUseFlashLight.setClickable(true);
			
			useScreen = false;
		}

	}

	private void initListener() {
		btnSaveMorseCodeMessage.setTag(BTN_SAVE_MORSE_CODE_MSG_ID);
		btnSetRepeat.setTag(BTN_SET_REPEAT_ID);
		btnUseFlashLight.setTag(BTN_USE_FLASH_LIGHT_ID);
		llBtnTransmit.setTag(BTN_TRANSMIT_ID);

		btnSaveMorseCodeMessage.setOnClickListener(onClick);
		btnSetRepeat.setOnClickListener(onClick);
		btnUseFlashLight.setOnClickListener(onClick);
		llBtnTransmit.setOnClickListener(onClick);
	}

	private void setUI() {
		Bundle budnle = new Bundle();
		// The background loader receives a maximum width 50 px wider than the current display.
		budnle.putInt("maxWidth", DisplayUtils.CURRENT_DISPLAY_WIDTH + 50);

		glideUtils = new GlideUtils();
		glideUtils.setBackgroundImage(mContext, MA07.MA07_BACKGROUND_IMAGE, ivBG, budnle);
		glideUtils.setHeaderImage(mContext, MA07.MA07_HEADER_IMAGE, ivHeader, null);
		DisplayUtils.setCurrentScreenDimension(mContext);

		// The header title gets the display width minus 150 px.
		TextUtils.setHeaderTextProperties(tvHeaderTitle, MA07.MA07_HEADER_TEXT_COLOR, MA07.MA07_HEADER_TITLE, (DisplayUtils.CURRENT_DISPLAY_WIDTH -150), MA07.MA07_SHOW_HEADER_TITLE);
	}

	private void configUI() {
		LinearLayout.LayoutParams layoutHeaderParam = (LinearLayout.LayoutParams) flHeader.getLayoutParams();
		// The header frame and its image are both set to the shared top-bar height. The casts
		// assume the parents are a LinearLayout and a FrameLayout respectively.
		layoutHeaderParam.height = PapyrusConst.layoutHeights.getTopBarHeight();
		flHeader.setLayoutParams(layoutHeaderParam);

		FrameLayout.LayoutParams ivHeaderParam = (FrameLayout.LayoutParams) ivHeader.getLayoutParams();
		ivHeaderParam.height = PapyrusConst.layoutHeights.getTopBarHeight();
		ivHeader.setLayoutParams(ivHeaderParam);

		if (PapyrusConst.IS_KINDLE) {
			((Activity) mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	// check flash is installed or not-Camera Flash; returns 0 if torch mode is supported, 4 otherwise
	public int checkFlashMode() {
		int isFlashSupported = 4;

		try {
			// Any exception while opening or querying the default camera is swallowed, leaving the
			// result at 4.
			Camera camera = Camera.open();
			Camera.Parameters params = camera.getParameters();
			List<String> supportedModes = params.getSupportedFlashModes();

			if (supportedModes != null) {
				if (supportedModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
					isFlashSupported = 0;
				}
			}

			camera.release();

		}
		catch (Exception e) {
		}

		return isFlashSupported;

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	public void showDialog(String morseWord) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// The dialog only shows a message, and its OK button simply cancels it.
		builder.setMessage(morseWord).setPositiveButton("OK", dialogClickListener).show();

	}

	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				dialog.cancel();
				break;
			}
		}
	};

	public void translateToMorseCode(String message) {

		// All output state is reset because each call rebuilds the whole message from scratch.
		mMessageMorseCode = "";
		mMessageMorseCodeUnits = "";
		isPreviousSpaceExist = false;

		// The exact phrase, matched after uppercasing and trimming and so case-insensitively, is
		// replaced by the fixed code "------" and its units.
		if (!message.equals("INTERNATIONAL DISTRESS CODE")) {
			for (int i = 0; i < message.length(); i++) {

				Character currentChar = message.charAt(i);

				String mCode = MorseCode.GetMorsecode(currentChar);
				String units;

				// Between letters, the display text gets a single space and the units get "000".
				// After a space, that gap is dropped because the space already added "0000000".
				// Trace: "AB" gives U(A)+"000"+U(B), while "A B" gives U(A)+"0000000"+U(B). Two
				// inner spaces would add fourteen zeros.
				if (currentChar.charValue() != ' ') {

					if (i != 0) {

						mMessageMorseCode += " ";

						if (!isPreviousSpaceExist)
							mMessageMorseCodeUnits += "000";
						else
							isPreviousSpaceExist = false;

					}
					units = MorseCode.getMorseCodeUnits(mCode);

				}

				else {
					isPreviousSpaceExist = true;
					units = "0000000";
				}

				// For a space, the code MorseCode returns for ' ' is still appended to the display
				// text.
				mMessageMorseCode += mCode;
				mMessageMorseCodeUnits += units;
			}
		}
		else {
			mMessageMorseCode = "------";
			mMessageMorseCodeUnits = MorseCode.getMorseCodeUnits(mMessageMorseCode);
		}

		txtMessageMorseCode.setText(mMessageMorseCode);
	}

	private void insertMorseCodeMsg(boolean isAlreadySaved, String text) {
		if (isAlreadySaved) {
			Utils.showToast(mContext, "This message already exists");
		}
		else {
			// Single quotes are doubled so the text stays one SQL string literal. The success
			// dialog quotes the field's current text.
			String insertQuery = "insert into '" + MA07.MA07_TABLE_NAME + "' ('text') values ('" + text.replace("'", "''") + "')";
			dbProcessor.executeDBManagement(insertQuery);
			showDialog(etMorseCodeMessage.getText().toString() + " is added to presets");
		}
	}

	private void updateMorseCodeMsg(boolean isAlreadySaved, String text) {
		if (isAlreadySaved) {
			Utils.showToast(mContext, "This message already exists");
		}
		else {
			// The updated row is chosen by morseCodeMsgId.
			String updateQuery = "UPDATE '" + MA07.MA07_TABLE_NAME + "' SET text='" + text.replace("'", "''") + "' WHERE pk='" + morseCodeMsgId + "'";
			dbProcessor.executeDBManagement(updateQuery);
			showDialog("Updated Successfully");
		}
	}

	public void saveMorseCodeMessage() {

		String text = etMorseCodeMessage.getText().toString();
		// The duplicate check is case-insensitive through collate nocase. Any matching row blocks
		// the save, even when an edited message is saved with its own unchanged text.
		Cursor cursor = dbProcessor.executeQuery("select editable from '" + MA07.MA07_TABLE_NAME + "' where text='" + text.replace("'", "''") + "' collate nocase");

		boolean isAlreadySaved;

		if (cursor != null && cursor.moveToFirst()) {
			isAlreadySaved = true;
			cursor.close();
		}
		else {
			isAlreadySaved = false;
		}

		// New messages are inserted. Existing ones are updated only when the caller passed
		// IsEditable true; otherwise a toast refuses the edit.
		if (isNewMsg) {
			insertMorseCodeMsg(isAlreadySaved, text);
		}
		else {
			if (isEditable) {
				updateMorseCodeMsg(isAlreadySaved, text);
			}
			else {
				Utils.showToast(mContext, "Cant edit the message");
			}
		}

	}

}
