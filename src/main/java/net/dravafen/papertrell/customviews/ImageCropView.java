/*
 * Shows a bitmap in a full-screen popup where the user picks a crop region, then writes the
 * cropped image as a PNG on a background task. The constructor runs init, setUI, setCropView and
 * setOnClickEvents in that order, each relying on the views made by the one before, and
 * showCropView displays the popup. Crop starts SaveImageAsync, which shows a progress overlay and
 * writes the file under UserData/MA11 with a random six-digit name. It can also record the
 * relative path as a global value, and it closes the popup only when the write got through.
 */
package net.dravafen.papertrell.customviews;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.baselibrary.R;
import net.dravafen.papertrell.utils.FileUtils;
import net.dravafen.papertrell.utils.GlobalVariableProcessor;
import net.dravafen.papertrell.utils.Utils;

public class ImageCropView extends LinearLayout {
	private Activity activity;
	private Context mContext;
	int height,width;
	PopupWindow popupWindow;
	View popupView,viewOverlay;
	private ProgressBar progress;

	private static final int CANCEL_ID = 1;
	private static final int CROP_ID = 2;

	CropImageView cropSeletedImageView;
	Button btnCrop,btnCancel;
	ImageView ivClose;
	Bitmap bitMap = null;

	public ImageCropView(Context context,Bitmap bitmap) {
		super(context);
		this.mContext =context;
		this.bitMap = bitmap;
		init();
		setUI();
		setCropView();
		setOnClickEvents();
	}

	private void init(){
		// The context must be an Activity; any other context makes this cast throw.
		activity = (Activity) mContext;
		width = mContext.getResources().getDisplayMetrics().widthPixels;
		height = mContext.getResources().getDisplayMetrics().heightPixels;
		LayoutInflater layoutInflater = (LayoutInflater)activity.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
		popupView = layoutInflater.inflate(R.layout.image_crop_view, null);
		// Sized to the full display width and height read above; the true flag makes the popup
		// focusable.
		popupWindow = new PopupWindow(popupView,width, height,true);
	}

	private void setUI() {
		cropSeletedImageView = (CropImageView)popupView.findViewById(R.id.cropSeletedImageView);
		btnCrop = (Button)popupView.findViewById(R.id.btnCrop);
		btnCancel = (Button)popupView.findViewById(R.id.btnCancel);
		progress = (ProgressBar)popupView.findViewById(R.id.progressBar);
		viewOverlay = (View)popupView.findViewById(R.id.viewOverlay);
		// Fixed ids replace the layout ids so the single shared listener can switch on CANCEL_ID
		// and CROP_ID.
		btnCrop.setId(CROP_ID);
		btnCancel.setId(CANCEL_ID);
	}

	private void setCropView(){
		// A null or recycled bitmap is skipped, leaving the crop view empty, while the handle and
		// guide settings below still apply.
		if(bitMap!=null && !bitMap.isRecycled()){
		cropSeletedImageView.setImageBitmap(bitMap);
		}
		cropSeletedImageView.setHandleSizeInDp(10);
		cropSeletedImageView.setHandleShowMode(CropImageView.ShowMode.SHOW_ALWAYS);
		cropSeletedImageView.setGuideShowMode(CropImageView.ShowMode.SHOW_ON_TOUCH);
	}

	public void showCropView(){

		popupWindow.showAtLocation(popupView, Gravity.CENTER, 0,0);     
	}

	private void setOnClickEvents() {
		btnCrop.setOnClickListener(onClickListener);
		btnCancel.setOnClickListener(onClickListener);
	}

	@SuppressLint("NewApi")
	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case CANCEL_ID:
			{
				popupWindow.dismiss();
			}
			break;
			case CROP_ID:
			{
				Bitmap cropBitmap = cropSeletedImageView.getCroppedBitmap();
				// Utils decides whether the task goes to the thread pool executor or runs with
				// plain execute.
				if(Utils.doExecuteOnExecutor())
				{
					new SaveImageAsync(cropBitmap).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
				}else
				{
					new SaveImageAsync(cropBitmap).execute(new Void[0]);
				}
				

			}
			break;
			}
		}
	};

	private class SaveImageAsync extends AsyncTask<Void, Void, Void>{
		
		Bitmap bitMap;
		private Random rnd = new Random();
		String imageStorePath;
		File filename;
		String  globalValueKey;
		boolean saved;
		public SaveImageAsync(Bitmap bitmap) {
			this.bitMap = bitmap;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			progress.setVisibility(VISIBLE);
			viewOverlay.setVisibility(VISIBLE);
			// Creates the target folder on the UI thread before doInBackground builds the file
			// path inside it.
			filename = new File(FileUtils.getSDCardPathWithoutChecksumOf("UserData"+File.separator+"MA11"+File.separator));
			filename.mkdirs();
		}

		@Override
		protected Void doInBackground(Void... params) {


			FileOutputStream out = null;
			// nextInt(900000) gives 0 to 899999, so n lies in 100000 to 999999; for example,
			// 100000 + 42 gives the name cropped100042.png.
			int n = 100000 + rnd.nextInt(900000);

			imageStorePath = "UserData"+File.separator+"MA11"+File.separator+"cropped"+String.valueOf(n)+".png";
			filename = new File(FileUtils.getSDCardPathWithoutChecksumOf(imageStorePath));
			// When the extras map holds "filesavekey", the relative image path is stored under
			// that key after the file is written.
			if(PapyrusConst.HASH_MAP_EXTRA_EXECUTE != null && PapyrusConst.HASH_MAP_EXTRA_EXECUTE.size()>0){
				if(PapyrusConst.HASH_MAP_EXTRA_EXECUTE.containsKey("filesavekey")){
					globalValueKey = PapyrusConst.HASH_MAP_EXTRA_EXECUTE.get("filesavekey");

				}
				
			}



			try {
				out = new FileOutputStream(filename);

				bitMap.compress(Bitmap.CompressFormat.PNG, 100, out);
				saved = true;
				// The global value is set only after compress returns, and it stores the relative
				// path, not the full SD card path.
				if(globalValueKey != null){
					GlobalVariableProcessor globalVariable = new GlobalVariableProcessor(mContext, globalValueKey, imageStorePath);
					globalVariable.setKeyValue();
				}
				// Returning from inside try still runs the finally block, so the stream is closed
				// and the bitmap recycled on success too.
				return null;

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}finally{
				try {
					if (out != null) {
						out.close();
					}
					// The cropped bitmap is recycled once written, so it cannot be used again
					// after this task.
					if(bitMap != null && !bitMap.isRecycled()){
						bitMap.recycle();
						bitMap = null;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progress.setVisibility(GONE);
			viewOverlay.setVisibility(GONE);
			// saved stays false when opening the file throws, so the popup stays open with the
			// overlay hidden.
			if(saved){
				popupWindow.dismiss();
			}
		}
	}

}
