/*
 * Builds a horizontal row of image buttons, one per package name, and on a tap launches an
 * ACTION_SEND intent to the matching app. The list-taking constructor stores the package list, the
 * parallel ResolveInfo list and the query map, then calls bindItems, which tags each button with
 * its list index. The shared click listener reads that index back and passes the package and
 * ResolveInfo at the same position to invokeApplication, so the two lists must stay aligned.
 * invokeApplication reads the share text, image, link and callback from the map, sends the intent,
 * and may then run a JavaScript callback in the WebView.
 */
package net.dravafen.papertrell.customviews;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.dravafen.papertrell.baselibrary.R;
import net.dravafen.papertrell.glide.GlideUtils;
import net.dravafen.papertrell.utils.FileUtils;
import net.dravafen.papertrell.utils.Utils;

/**************************************************************************************************
 * 
 * ShareHorizontalScroolView.java
 * 
 * Horizontal row of share targets. Tapping an icon sends a share intent to that application.
 * 
 ***************************************************************************************************/

public class ShareHorizontalScroolView extends LinearLayout {

	private LayoutInflater inflater;
	Context mContext;
	PackageManager mPm ;
	List<String> packages= new ArrayList<String>();
	List<ResolveInfo> resInfosNew= new ArrayList<ResolveInfo>();
	HashMap<String, Object> mapQuery;
	WebView webView=null;
	/**
	 * The share fields keep their values between taps, so a key missing from the map on a later
	 * tap reuses the earlier value.
	 */
	String userActionText="";
	String imageUrl="";
	String shareUrl="";
	String callback="";
	File imageUri;
	

    public ShareHorizontalScroolView(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs, defStyle);
        mContext=context;
    }
    public ShareHorizontalScroolView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext=context;
    }
	
    public ShareHorizontalScroolView(Context context,final List<String> packages,List<ResolveInfo> resInfosNew,HashMap<String, Object> mapQuery ,WebView webView) {
        super(context);
        mContext=context;
        this.packages=packages;
        this.resInfosNew=resInfosNew;
        this.mapQuery=mapQuery;
        this.webView=webView;
        bindItems();
    }

	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag holds the Integer index set in bindItems; toString plus parseInt turns it
			// back into an int.
			int position=Integer.parseInt(v.getTag().toString());
			invokeApplication(packages.get(position), resInfosNew.get(position));
		}
	};

	private void bindItems() {
		mPm=mContext.getPackageManager();
		try {
			for (String  pkg : packages) {

				inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				LinearLayout scrollView = (LinearLayout) inflater.inflate(
						R.layout.share_scroll_item, null);
				ImageButton iButton = (ImageButton) scrollView
						.findViewById(R.id.ibButton);

				// A "More" entry, in any letter case, gets a stock icon instead of an app lookup.
				if (pkg.equalsIgnoreCase("More")) {
					Drawable more = getResources().getDrawable(
							R.drawable.bs_ic_more_light);
					iButton.setImageDrawable(more);
				} else {
					// Throws NameNotFoundException for a package that is not installed; the catch
					// sits outside the loop, so that package and every later one get no button.
					ApplicationInfo ai = mPm.getApplicationInfo(pkg, 0);
					mPm.getApplicationLabel(ai);
					Drawable appIcon=mPm.getApplicationIcon(pkg);		           
					iButton.setImageDrawable(appIcon);
				}
				// indexOf returns the first match, so a duplicated package name tags both buttons
				// with the first index.
				int position=packages.indexOf(pkg);
				iButton.setTag(position);
				iButton.setOnClickListener(onClick);
				addView(scrollView);

			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}
	private void invokeApplication(String packageName,ResolveInfo resolveInfo){	

		if (mapQuery.containsKey("text")) {
			userActionText=mapQuery.get("text").toString();
		}
		if (mapQuery.containsKey("imageurl")) {
			imageUrl=mapQuery.get("imageurl").toString();

			// Paths containing userdata lose every "../" and are resolved through FileUtils; other
			// paths with no file on disk go through GlideUtils.getCachedUrlIfExists, and the
			// result is written back into the map.
			if (imageUrl.toLowerCase().contains("userdata")){
				imageUrl=imageUrl.replace("../","");
				imageUrl=FileUtils.getSDCardPathWithoutChecksumOf(imageUrl);                		
			}
			else{
				if (!new File(imageUrl).exists()) {
					imageUrl=GlideUtils.getCachedUrlIfExists(imageUrl,"");
					mapQuery.put("imageurl",imageUrl );
				}
			}
		}
		if (mapQuery.containsKey("shareurl")) {
			shareUrl=mapQuery.get("shareurl").toString();
		}

		if (mapQuery.containsKey("onSuccess")) {
			callback=mapQuery.get("onSuccess").toString();
		}

		Intent shareIntent=new Intent();	
		// With a null ResolveInfo no component or package is set, and the system chooses the
		// target.
		if(resolveInfo!=null){
			shareIntent.setComponent(new ComponentName(packageName, resolveInfo.activityInfo.name));
			shareIntent.setPackage(packageName);
		}
		shareIntent.setAction(Intent.ACTION_SEND);
		// Image mode is used only if imageUrl now names an existing file; for example text "Hi"
		// and shareurl "p" give EXTRA_TEXT "Hi\np" in either mode.
		if (new File(imageUrl).exists()) {
			shareIntent.setType("image/*");
			Uri pictureUri = Utils.getFileUri(mContext,imageUrl);
			shareIntent.putExtra(Intent.EXTRA_STREAM, pictureUri);
		}else {
			shareIntent.setType("text/plain");
		}

		shareIntent.putExtra(Intent.EXTRA_TITLE, userActionText);
		shareIntent.putExtra(Intent.EXTRA_TEXT, userActionText+"\n"+shareUrl);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, userActionText);
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);	   
		mContext.startActivity(shareIntent);
		// The callback runs right after startActivity returns, not once the target app has
		// finished sharing.
		if (webView!=null&&!TextUtils.isEmpty(callback)){
			Utils.callJavascript(webView, "javascript:"+callback+"();"); 
		}
	}
}
