/*
 * Header bar view that inflates its own layout into itself and sizes the background image to the
 * app's top bar height. It shows an optional caption over either a solid colour or an image file.
 * initHeader sets caption visibility, text and image in one call, and the setters can also be used
 * on their own.
 */
package net.dravafen.papertrell.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

import java.io.File;

import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.baselibrary.R;
import net.dravafen.papertrell.glide.GlideLib;
import net.dravafen.papertrell.glide.GlideListener;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.FileUtils;

public class CustomHeader extends RelativeLayout{
	private Context mContext;
	
	private RelativeLayout rlHeaderContent;
	private ImageView ivHeaderBG;
	private PTextView txtHeader;

    /**
     * Static, so one Bundle is shared by every header and refilled with the same keys on each
     * setHeaderImage call.
     */
    private static Bundle bundleHeaderImage = null;
	
	public CustomHeader(Context context, AttributeSet attr) {
		super(context, attr);
		mContext = context;
		
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With this as root, inflate attaches the layout to this view and returns this view, so
		// rlHeaderContent is the header itself.
		rlHeaderContent = (RelativeLayout) inflater.inflate(R.layout.custom_header, this);
		
		ivHeaderBG = (ImageView) rlHeaderContent.findViewById(R.id.ivHeader);
		txtHeader = (PTextView) rlHeaderContent.findViewById(R.id.tvHeader);

		LayoutParams headerParam = (LayoutParams) ivHeaderBG.getLayoutParams();
		headerParam.height = PapyrusConst.layoutHeights.getTopBarHeight();
		
		ivHeaderBG.setLayoutParams(headerParam);
	}
	
	public void initHeader(String headerText, String headerImgPath, int txtVisibility){
		txtHeader.setVisibility(txtVisibility);
		
		setHeaderText(headerText);
		setHeaderImage(headerImgPath);
	}

	public void setHeaderText(String txt){
		// A null caption leaves the current text unchanged.
		if(txt != null){
			txtHeader.setText(txt);
		}
	}
	
	public void setHeaderImage(String imgPath){
        if(bundleHeaderImage == null){
            bundleHeaderImage = new Bundle();
        }
        // bitmap is decoded up to three times the current display width
        bundleHeaderImage.putInt("maxWidth", (DisplayUtils.CURRENT_DISPLAY_WIDTH * 3));
        bundleHeaderImage.putString("Color", "#999999");

		// imgPath must be non-null. A "#" prefix marks a colour string for Color.parseColor, which
		// throws IllegalArgumentException if it is malformed.
		if(imgPath.startsWith("#")){
			ivHeaderBG.setBackgroundColor(Color.parseColor(imgPath));
		}else{
			// Other values are resolved to a storage path and loaded by GlideLib with the shared
			// bundle. The callbacks do nothing.
			String sdcard = FileUtils.getSDCardPathOf(imgPath);
			File file = new File(sdcard);
			GlideLib glideLib = new GlideLib(mContext, file, PapyrusConst.SCREEN_WIDTH, bundleHeaderImage);
			glideLib.loadImageInto(ivHeaderBG, new GlideListener() {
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
	}

}
