/*
 * Shows a fixed information image from the app's assets in a WebView below the shared header.
 * onCreate runs init, setUI, configUI and setWebSettings before calling loadUrl, so the background
 * colour, padding and zoom settings are all in place when the asset loads.
 */
package net.dravafen.papertrell.components.microapp.compass;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.components.microapp.MA08;
import net.dravafen.papertrell.components.microapp.R;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.glide.GlideUtils;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.TextUtils;
import net.dravafen.papertrell.utils.Utils;

public class CompassInfo extends Activity {

    private PTextView tvHeaderTitle;
    private WebView wvInfo;
    private FrameLayout flHeader;
    private ImageView ivHeader;
    private ImageView ivBG;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // A restored instance finishes at once rather than rebuilding, so content is only set up
        // from a fresh launch.
        if (savedInstanceState != null) {

            finish();

        } else {

            setContentView(R.layout.ma08_info);

            DisplayUtils.setScreenConfiguration(this);
            Utils.setHardWareFlags(getWindow());

            mContext = this;

            overridePendingTransition(0, 0);
            init();
            setUI();
            configUI();
            setWebSettings();
            wvInfo.loadUrl("file:///android_asset/Compass_Info/suncompass_info_tab.png");
        }
    }

    private void init() {
        flHeader = (FrameLayout) findViewById(R.id.layoutheader);
        ivHeader = (ImageView) findViewById(R.id.ivheader);
        ivBG = (ImageView) findViewById(R.id.ivBG);
        tvHeaderTitle = (PTextView) findViewById(R.id.txtheader);
        wvInfo = (WebView) findViewById(R.id.wvInfo);

        // A background value starting with "#" is parsed as a colour and painted behind the web
        // view; Color.parseColor throws IllegalArgumentException if the rest is not a valid
        // colour. Any other value leaves the web view fully transparent so the background image
        // view shows through.
        if (MA08.MA08_BACKGROUND_IMAGE.startsWith("#")) {
            wvInfo.setBackgroundColor(Color.parseColor(MA08.MA08_BACKGROUND_IMAGE));
        } else {
            wvInfo.setBackgroundColor(0x00000000);
        }
    }

    private void setWebSettings() {
        Utils.fixJellyBeanWebviewIssues(wvInfo);
        WebSettings ws = wvInfo.getSettings();
        ws.setLoadWithOverviewMode(true);
        ws.setUseWideViewPort(true);
        ws.setAllowFileAccess(true);
    }

    private void setUI() {

        Bundle budnle = new Bundle();
        budnle.putInt("maxWidth", DisplayUtils.CURRENT_DISPLAY_WIDTH + 50);

        GlideUtils glideUtils = new GlideUtils();
        glideUtils.setBackgroundImage(mContext, MA08.MA08_BACKGROUND_IMAGE, ivBG, budnle);
        glideUtils.setHeaderImage(mContext, MA08.MA08_HEADER_IMAGE, ivHeader, null);

        TextUtils.setHeaderTextProperties(tvHeaderTitle, MA08.MA08_HEADER_TEXT_COLOR, MA08.MA08_HEADER_TITLE,
                (DisplayUtils.CURRENT_DISPLAY_WIDTH - 150), MA08.MA08_SHOW_HEADER_TITLE);
    }

    private void configUI() {
        // The header frame and header image are both set to the shared top-bar height; the casts
        // require a LinearLayout and a FrameLayout parent respectively.
        LinearLayout.LayoutParams layoutHeaderParam = (LinearLayout.LayoutParams) flHeader.getLayoutParams();
        layoutHeaderParam.height = PapyrusConst.layoutHeights.getTopBarHeight();
        flHeader.setLayoutParams(layoutHeaderParam);


        android.widget.FrameLayout.LayoutParams ivHeaderParam = (android.widget.FrameLayout.LayoutParams) ivHeader.getLayoutParams();
        ivHeaderParam.height = PapyrusConst.layoutHeights.getTopBarHeight();
        ivHeader.setLayoutParams(ivHeaderParam);

        if (PapyrusConst.IS_KINDLE) {
            ((Activity) mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        DisplayUtils.setCurrentScreenDimension(mContext);
        int width = DisplayUtils.CURRENT_DISPLAY_WIDTH;

        // Side padding is a fifth of the width on tablets and a twentieth elsewhere,
        // integer-divided. At a width of 1200 a tablet gets 240 on each side, leaving 720 for the
        // image, and a phone gets 60 per side.
        if (PapyrusConst.IS_TABLET) {
            wvInfo.setPadding(width / 5, 0, width / 5, 0);
        } else {
            wvInfo.setPadding(width / 20, 0, width / 20, 0);

        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
