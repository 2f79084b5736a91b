/*
 * Builds the rows of a home-screen menu list from HS05Data items, one inflated row layout per
 * item. Each getView call sets the row's height, text sizes and colors, and its semi-transparent
 * background. It also sets an overlay frame that either darkens with the row's position (gradient
 * mode) or shows and hides in a repeating pattern chosen from screen orientation (alternating
 * mode). Icons are loaded from a file on the SD card through GlideLib, with this adapter passed as
 * the listener.
 */
package net.dravafen.papertrell.components.homescreen;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.List;

import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.glide.GlideLib;
import net.dravafen.papertrell.glide.GlideListener;
import net.dravafen.papertrell.utils.ColorUtils;
import net.dravafen.papertrell.utils.FileUtils;
import net.dravafen.papertrell.utils.Utils;

class HS05Adapter extends ArrayAdapter<HS05Data> implements GlideListener {

    private Context mContext;
    private int resourceid;
    private List<HS05Data> arrMenuData;

    private LayoutInflater inflater;

    private int captionFontSize = PapyrusConst.layoutHeights.getMenuFontSize();
    /**
     * Truncated to an int, so a caption size of 22 gives a sub-caption size of 16.
     */
    private int subCaptionFontSize = (int) (captionFontSize * 0.75);
    private int menuItembgColor;


    //Image height and width
    private ViewGroup.LayoutParams iconParam;
    private ViewGroup.LayoutParams layoutParam;

    private Drawable itemBgDrawable;
    private int textcolor;

    private String adapterType = ADAPTER_CASCADING; //Alternative or Cascading option

    public static final String ADAPTER_ALTERNATIVE = "Alternating";
    public static final String ADAPTER_CASCADING = "Gradient";
    private static final String overlayColor = "#000000";

    private int incrOpacity;

    /**
     * Repeats every four rows via position % length: rows 0 and 3 have no overlay, rows 1 and 2
     * have one.
     */
    private int[] arrAlternateLandscape = {View.INVISIBLE,

	    View.VISIBLE,

	    View.VISIBLE,

	    View.INVISIBLE};

    /**
     * In portrait the overlay is shown on every second row, starting with row 1.
     */
    private int[] arrAlternatePortrait = {View.INVISIBLE,

	    View.VISIBLE};

    private int[] arrAlternateVisibility;


    public HS05Adapter(Context context, int textViewResourceId, List<HS05Data> objects, String adapterType, String backgroundColor, int textColor, int opacity) {

	super(context, textViewResourceId, objects);

	mContext = context;
	resourceid = textViewResourceId;
	arrMenuData = objects;

	this.incrOpacity = opacity;
	// A null or empty type falls back to gradient mode before the field is assigned below.
	if (adapterType == null || adapterType.equals("")) {
	    adapterType = ADAPTER_CASCADING;
	}

	// Needs mContext, so it must follow the assignment above; it reads the orientation only when
	// called, so a later orientation change keeps the old pattern unless this is called again.
	setAlternateColor();

	this.adapterType = adapterType;
	textcolor = textColor;

	inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	// backgroundColor must not be null. Hex values get alpha 200 applied; any other string gives a
	// fully transparent background.
	if (backgroundColor.startsWith("#")) {
	    menuItembgColor = Color.parseColor(ColorUtils.getColorWithOpacity(200, backgroundColor));
	}else{
	    menuItembgColor = 0x0;
	}
	int iconDimention = PapyrusConst.layoutHeights.getHS05IconSize();
	// Icons are square, and each row's height below equals the icon size.
	iconParam = new RelativeLayout.LayoutParams(iconDimention, iconDimention);
	layoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, iconDimention);

    }

    public void setAlternateColor() {
	if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

	    arrAlternateVisibility = arrAlternatePortrait;
	} else {
	    arrAlternateVisibility = arrAlternateLandscape;
	}
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	HS05Data currData = arrMenuData.get(position);

	if (convertView == null) {
	    // A recycled row keeps its earlier state, which is why each property below is set again on
	    // every call.
	    convertView = (LinearLayout) inflater.inflate(resourceid, null);
	}

	ImageView ivBg = (ImageView) convertView.findViewById(R.id.ivBackground);
	ImageView ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
	PTextView tvCaption = (PTextView) convertView.findViewById(R.id.tvCaption);
	tvCaption.setTypeFace(Typeface.BOLD);
	PTextView tvSubCaption = (PTextView) convertView.findViewById(R.id.tvSubCaption);
	tvSubCaption.setTypeFace(Typeface.NORMAL);
	FrameLayout falternateColors = (FrameLayout) convertView.findViewById(R.id.falternateColors);

	View rlItemContainer = convertView.findViewById(R.id.rlItemContainer);

	rlItemContainer.setLayoutParams(layoutParam);

	tvCaption.setTextSize(captionFontSize);
	tvSubCaption.setTextSize(subCaptionFontSize);

	ivBg.setBackgroundColor(menuItembgColor);
	ivBg.setImageDrawable(itemBgDrawable);

	// if field has value show otherwise hide the field.
	if (currData.getSubCaption() != null && !currData.getSubCaption().equals("")) {

	    tvSubCaption.setVisibility(View.VISIBLE);
	    tvSubCaption.setText(currData.getSubCaption());
	    // With a sub-caption the caption gets one line, otherwise two lines, within the same fixed
	    // row height.
	    tvCaption.setMaxLines(1);
	} else {

	    tvSubCaption.setVisibility(View.GONE);
	    tvCaption.setMaxLines(2);
	}

	tvCaption.setText(currData.getCaption());


	tvCaption.setTextColor(textcolor);
	// Also runs when the sub-caption is hidden, so a recycled view's old text is replaced.
	tvSubCaption.setText(currData.getSubCaption());
	tvSubCaption.setTextColor(textcolor);

	if (adapterType.equalsIgnoreCase(ADAPTER_CASCADING)) {

	    Utils.Logd("cascading", "cascading value" + incrOpacity * (position + 1) + " position:" + (position + 1));

	    // The alpha grows linearly from 16 with position over black. For example, opacity 20 at
	    // position 3 gives 20*3+16 = 76. The logged value above uses position+1 and so differs
	    // from the one applied.
	    falternateColors.setBackgroundColor(Color.parseColor(ColorUtils.getColorWithOpacity(incrOpacity * position + 16, overlayColor)));
	} else {
	    // For example, in landscape position 5 gives 5 % 4 = 1, which is VISIBLE.
	    falternateColors.setVisibility(arrAlternateVisibility[position % arrAlternateVisibility.length]);

	}

	if (currData.getIconImageVisibility()) {
	    //Logic to Display Icon (image)
	    ivIcon.setVisibility(View.VISIBLE);
	    ivIcon.setLayoutParams(iconParam);
	    // The stored icon name is resolved to a path on the SD card, and the image is requested at
	    // screen-width size.
	    String path = FileUtils.getSDCardPathOf(currData.getIconImage());

	    File file = new File(path);
	    GlideLib glideLib = new GlideLib(mContext, file, PapyrusConst.SCREEN_WIDTH, null);
	    glideLib.loadImageInto(ivIcon, HS05Adapter.this);

	} else {
	    ivIcon.setVisibility(View.GONE);
	}

	return convertView;
    }

    /**
     * The load callbacks do nothing, so success or failure of an icon load leaves the row
     * unchanged.
     */
    @Override
    public void onLoadingStarted() {

    }

    @Override
    public void onLoadingFailed(GlideException e, Object model, Target target, boolean isFirstResource, ImageView imageView) {

    }

    @Override
    public void onLoadingComplete(Bitmap resource, int dWidth, int dHeight) {

    }
}
