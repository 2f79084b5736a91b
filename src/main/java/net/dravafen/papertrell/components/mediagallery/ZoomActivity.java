/*
 * Shows one image from local storage full screen in a pinch-to-zoom view. onCreate makes an
 * ImageViewTouch the whole content, then configUI maps the "url" extra to its storage path and has
 * GlideLib load that file, placing the bitmap into the view when loading completes.
 */
package net.dravafen.papertrell.components.mediagallery;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.io.File;

import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.glide.GlideLib;
import net.dravafen.papertrell.glide.GlideListener;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.FileUtils;
import net.dravafen.papertrell.utils.Utils;

public class ZoomActivity extends Activity {

	private Bitmap bmp;
	private boolean sampling;
	private ImageViewTouch imgView;
	


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayUtils.setScreenConfiguration(ZoomActivity.this);
		imgView = new ImageViewTouch(getApplicationContext(),null);
		setContentView(imgView);

		String imageUrl = getIntent().getExtras().getString("url");
		Utils.Logd("imageUrl" + imageUrl, "logd");
		configUI(imageUrl);
	}

	private void configUI(String imgPath) {
		Bundle budnle=new Bundle();
		// The screen height is handed to GlideLib as the maxWidth option.
		budnle.putInt("maxWidth", PapyrusConst.SCREEN_HEIGHT);
		String sdcard = FileUtils.getSDCardPathOf(imgPath);
    	File file = new File(sdcard);
		GlideLib glideLib=new GlideLib(this,file,0,budnle);
		glideLib.loadImageInto(imgView, new GlideListener() {
			
			@Override
			public void onLoadingStarted() {
				
			}
			
			@Override
			public void onLoadingFailed(GlideException e, Object model, Target target, boolean isFirstResource, ImageView imgView) {
				
			}
			
			@Override
			public void onLoadingComplete(Bitmap bmp,int rWidth,int rHeight) {
				// Null or recycled bitmaps are skipped, since drawing a recycled bitmap throws.
				if(bmp !=null && !bmp.isRecycled())
				imgView.setImageBitmap(bmp, null, -1, -1);	
			}
		});
		setRequestedOrientation(10);
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(bmp !=null && !bmp.isRecycled())
		imgView.setImageBitmap(bmp, null, -1, -1);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Requests a garbage collection as the activity is torn down; the VM may ignore it.
		System.gc();
	}
	
}
