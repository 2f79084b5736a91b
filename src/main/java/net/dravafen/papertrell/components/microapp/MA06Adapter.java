/*
 * Renders bookmark rows, one for each BookmarkData, in a row layout whose background height,
 * colors and fonts come from PapyrusConst and the constructor arguments. Titles and subtitles are
 * URL-decoded as UTF-8 before display. A row without a subtitle hides that view and lets the title
 * wrap to two lines.
 */
package net.dravafen.papertrell.components.microapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.utils.ColorUtils;
import net.dravafen.papertrell.utils.TextUtils;

/**
 * Bookmark Adapter
 * */

public class MA06Adapter extends ArrayAdapter<BookmarkData> {

    private LayoutInflater inflater;
    private Context mContext;
    private int resourceid;
    /**
     * A resolved color int applied to both the caption and the subtitle.
     */
    private int btnTextColor;
    private String btnBackground;
    private int captionFontSize;
    private int subCaptionFontSize;

    ArrayList<BookmarkData> arrBookmarkDBData;

    /**
     * -1 marks the color as unset; the constructor always replaces it.
     */
    private int menuItembgColor = -1;
    private int itemHeight;

    private RelativeLayout.LayoutParams menuItemParam;

    public MA06Adapter(Context context, int resource,
                       ArrayList<BookmarkData> object, int btnTextColor, String btnBackground) {
        super(context, resource, object);

        this.arrBookmarkDBData = object;
        this.mContext = context;
        this.resourceid = resource;
        this.btnTextColor = btnTextColor;
        this.btnBackground = btnBackground;

        captionFontSize = PapyrusConst.layoutHeights.getMenuFontSize();
        // The subtitle font is 75% of the menu font, truncated: 20 gives 15.
        subCaptionFontSize = (int) (captionFontSize*.75);

        this.inflater = (LayoutInflater) mContext
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        initValues();

        // A "#..." background becomes that color at opacity 200, and any other value gives 0, a
        // fully transparent color.
        if (menuItembgColor == -1) {
            if (btnBackground.startsWith("#")) {
                menuItembgColor = TextUtils.parseStringToColor(ColorUtils.getColorWithOpacity(200,
                    btnBackground), "#cccccc");
            } else {
                menuItembgColor = 0;
            }
        }
    }

    private void initValues() {
        itemHeight = PapyrusConst.layoutHeights.getMenuComponenentItemHeight();

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View layout = null;
        // Inflates only when there is no row to recycle. Everything below runs on every bind,
        // since a reused row may hold another bookmark.
        if (convertView == null) {
            layout = (RelativeLayout) inflater.inflate(resourceid, null);
        } else {
            layout = convertView;
        }

        ImageView ivBg = (ImageView) layout.findViewById(R.id.ivBackground);
        // Takes the background image's own params and sets their height to itemHeight. The same
        // object is then assigned to the stripe overlay, so both views get that height.
        menuItemParam = (RelativeLayout.LayoutParams) ivBg.getLayoutParams();
        menuItemParam.height = itemHeight;
        ivBg.setLayoutParams(menuItemParam);
        ivBg.setBackgroundColor(menuItembgColor);

        layout.findViewById(R.id.falternateColors).setLayoutParams(menuItemParam);

        PTextView tvCaption = (PTextView)layout.findViewById(R.id.tvCaption);
        PTextView tvSubCaption = (PTextView)layout.findViewById(R.id.tvSubCaption);

        // URLDecoder turns "%20" and "+" into spaces, so "My%20Page" shows as "My Page". An
        // UnsupportedEncodingException is only printed.
        try {

            tvCaption.setText(URLDecoder
                .decode(arrBookmarkDBData.get(position).bookmarkTitle,
                    "utf-8"));
            tvCaption.setTextSize(captionFontSize);
            tvCaption.setTextColor(btnTextColor);
            tvCaption.setTypeFace(6);


            String subTitle = arrBookmarkDBData.get(position).bookmarkSubTitle;
            // A null subtitle shows as empty text rather than being decoded.
            tvSubCaption.setText(subTitle == null ? "" : URLDecoder
                .decode(subTitle,
                    "utf-8"));
            tvSubCaption.setTextSize(subCaptionFontSize);
            tvSubCaption.setTextColor(btnTextColor);
            tvSubCaption.setTypeFace(5);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // A non-empty subtitle limits the title to one line; without one, the subtitle is hidden
        // and the title may use two lines.
        if((arrBookmarkDBData.get(position).bookmarkSubTitle !=null)&&!arrBookmarkDBData.get(position).bookmarkSubTitle.equals("")){
            tvSubCaption.setVisibility(View.VISIBLE);
            tvCaption.setMaxLines(1);
        }else{
            tvSubCaption.setVisibility(View.GONE);
            tvCaption.setMaxLines(2);
        }

        // Odd positions show the stripe overlay and even positions hide it.
        layout.findViewById(R.id.falternateColors).setVisibility(position % 2 == 0 ? View.GONE : View.VISIBLE);
        return layout;
    }

}
