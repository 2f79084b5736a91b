/*
 * Full-screen text-entry dialog with a header bar, a title, one input field, and Save and Cancel
 * buttons. The constructor only stores the caller's values. onCreate then inflates the layout,
 * finds and fills the views, wires the buttons, styles the header and width, and asks for the
 * keyboard, in that order because later steps use the views that init finds. The listener's return
 * value decides whether Save closes the dialog, so a caller can keep it open to reject the text.
 */
package net.dravafen.papertrell.customviews;

import android.app.AlertDialog;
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

import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.baselibrary.R;
import net.dravafen.papertrell.glide.GlideLib;
import net.dravafen.papertrell.glide.GlideListener;
import net.dravafen.papertrell.glide.GlideUtils;
import net.dravafen.papertrell.utils.FileUtils;

public class AddNewView extends AlertDialog{

	private PTextView tvHeader;
	private PTextView tvTitle;
	private EditText etAddNew;
	private PTextView btnCancel;
	private PTextView btnSave;
	private ImageView ivHeader;
	private ImageView ivheaderShadow;
	private RelativeLayout rlContainer;
	
	//Global Data
	private Context mContext;
	
	private static final int BTN_CANCEL = 0;
	private static final int BTN_SAVE = 1;
	
	private boolean showHeaderTitle;
	private String headerText;
	private String title;
	private String textToPrefilled;
	private String headerImage;
	
	//Listener
	private AddNewListener listener = null;
	
	public AddNewView(Context context, boolean showTitle, String headerTitle, String dialogTitle, String prefillText, String headerImg, AddNewListener listener) {
		
		// Kindle builds use the plain black theme. Other devices get the black theme with no title
		// bar, full screen.
		super(context,PapyrusConst.IS_KINDLE ? android.R.style.Theme_Black : android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		this.mContext = context;
		this.title = dialogTitle;
		this.textToPrefilled = prefillText;
		this.headerImage = headerImg;
		this.showHeaderTitle = showTitle;
		this.headerText = headerTitle;
		
		this.listener = listener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.add_new_view);
		
		// Clearing both flags lets the EditText take focus and bring up the soft keyboard.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		
		init();
		initListener();
		setUI();
		showKeyboard();
	}

	private void init(){
		
		tvHeader = (PTextView) findViewById(R.id.tvHeader);
		tvTitle = (PTextView) findViewById(R.id.tvTitle);
		etAddNew = (EditText) findViewById(R.id.etAddNew);
		btnCancel = (PTextView) findViewById(R.id.btnCancel);
		btnSave = (PTextView) findViewById(R.id.btnSave);
		ivHeader = (ImageView) findViewById(R.id.ivHeader);
		ivheaderShadow = (ImageView) findViewById(R.id.ivheaderShadow);
		rlContainer = (RelativeLayout) findViewById(R.id.rlContainer);
		
		btnSave.setTypeFace(10);
		btnCancel.setTypeFace(5);

        /* Title */
		tvTitle.setText(title);
		
		// The header text shows only when requested and non-null. An empty header falls back to
		// the dialog title.
		if(showHeaderTitle && (headerText != null)){
			if(headerText.equals("")){
				tvHeader.setText(title);
			}else{
				tvHeader.setText(headerText);
			}
			
		}
		
		// prefillText must not be null, since equals is called on it. An empty string leaves the
		// field blank.
		if(!textToPrefilled.equals("")){
			etAddNew.setText(textToPrefilled);
		}
	}
	
	private void initListener(){
		btnCancel.setId(BTN_CANCEL);
		btnSave.setId(BTN_SAVE);
		
		btnSave.setOnClickListener(onBtnClicked);
		btnCancel.setOnClickListener(onBtnClicked);
	}
	
	private View.OnClickListener onBtnClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Save sends the trimmed text to the listener and closes only when it returns true.
			// Cancel notifies the listener and always closes. With no listener, either button just
			// closes the dialog.
			switch(v.getId()){
			case BTN_CANCEL : {
				if(listener != null){
					listener.onBtnCancelClick();
				}
				cancelDialog();
				break;
			}
			case BTN_SAVE : {
				String textEntered = etAddNew.getText().toString().trim();
				if(listener != null){
					boolean returnedValue = listener.onBtnDoneClick(textEntered);
					if(returnedValue){
						cancelDialog();
					}
				}else{
					cancelDialog();
				}
				break;
			}
			}
			
		}
	};
	
	private void setUI() {
		
		/* Header Image */
		if(headerImage.startsWith("#")){
			// headerImage must be non-null. A value starting with "#" is a colour string, and
			// Color.parseColor throws IllegalArgumentException if it is malformed.
			ivHeader.setBackgroundColor(Color.parseColor(headerImage));
		}else{
			// Any other value is resolved to a storage path by FileUtils and loaded into ivHeader
			// at screen width. The load callbacks do nothing.
			String sdcard = FileUtils.getSDCardPathOf(headerImage);
			File file = new File(sdcard);
			GlideLib glideLib = new GlideLib(mContext, file, 
					PapyrusConst.SCREEN_WIDTH, null);
			glideLib.loadImageInto(ivHeader, new GlideListener() {
                @Override
                public void onLoadingStarted() {

                }

                @Override
                public void onLoadingFailed(GlideException e, Object model, Target target, boolean isFirstResource, ImageView imageView) {

                }

                @Override
                public void onLoadingComplete(Bitmap bitmap, int width, int height) {

                }
            });
		}
		
		FrameLayout.LayoutParams headerParam = (FrameLayout.LayoutParams) ivHeader.getLayoutParams();
		headerParam.height = PapyrusConst.layoutHeights.getTopBarHeight();
		// tvHeader receives the same params object as ivHeader, so both share the top bar height.
		tvHeader.setLayoutParams(headerParam);
		
		GlideUtils glideUtils = new GlideUtils();
		glideUtils.setheadershadowImg(mContext,ivheaderShadow);
		
		LinearLayout.LayoutParams containerParam = (LinearLayout.LayoutParams) rlContainer.getLayoutParams();
		// Tablets get 70% of the screen width and phones all of it. A 1200-pixel screen gives 840.
		containerParam.width = (int) ((PapyrusConst.IS_TABLET) ? PapyrusConst.SCREEN_WIDTH * 0.7 : PapyrusConst.SCREEN_WIDTH);
		
		rlContainer.setLayoutParams(containerParam);
	}

	private void cancelDialog(){
		// cancel also triggers any cancel listener registered on the dialog.
		this.cancel();
		this.dismiss();
	}
	
	private void showKeyboard(){
		// The keyboard is shown whenever this window gains input focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
	
	public interface AddNewListener{
		/**
		 * Return true to close the dialog after Save, or false to keep it open.
		 */
		public boolean onBtnDoneClick(String title);
		public void onBtnCancelClick();
	}
	
}
