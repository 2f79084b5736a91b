/*
 * Shows a compass micro-app screen that labels the hemisphere passed in by the launching intent
 * and sends the user on to the Directions screen. onCreate runs a fixed sequence: it looks up the
 * views and reads the hemisphere, attaches one shared click listener, loads the background and
 * header images, then resizes the header and bars for the device. The later steps use fields that
 * init fills, so this order must be kept. The top bar and the Next button both open Directions and
 * forward the same hemisphere string.
 */
package net.dravafen.papertrell.components.microapp.compass;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.components.microapp.MA08;
import net.dravafen.papertrell.components.microapp.R;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.glide.GlideUtils;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.TextUtils;
import net.dravafen.papertrell.utils.Utils;

public class Navigation extends Activity {

    private ImageView ivHeader, ivBG, ivHemisphere;
    private PTextView tvHeaderTitle, tvHemisphere;
    private FrameLayout flHeader;
    private LinearLayout llTopBar, llBottomBar;
    private String selectedHemisphere;
    private GlideUtils glideUtils;
    private Context mContext;
    private Button btnNext;
    /**
     * Tag values stored on the clickable views; the shared listener switches on them to tell the
     * top bar from the Next button.
     */
    private static final int BTN_HOME_ID = 1;
    private static final int BTN_NEXT_ID = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated instance, one that has saved state, closes at once instead of rebuilding its
        // UI, so nothing in the else branch runs in that case.
        if (savedInstanceState != null) {
            finish();
        } else {
            setContentView(R.layout.ma08_navigation);
            DisplayUtils.setScreenConfiguration(this);
            Utils.setHardWareFlags(getWindow());
            mContext = this;
            // Passing zero for both animation resources switches off the enter and exit
            // transitions for this screen.
            overridePendingTransition(0, 0);
            init();
            initListener();
            setUI();
            configUI();
        }
    }

    private void init() {
        ivHemisphere = (ImageView) findViewById(R.id.ivhemisphere);
        btnNext = (Button) findViewById(R.id.btnnext);
        flHeader = (FrameLayout) findViewById(R.id.layoutheader);
        ivHeader = (ImageView) findViewById(R.id.ivheader);
        ivBG = (ImageView) findViewById(R.id.ivBG);
        tvHeaderTitle = (PTextView) findViewById(R.id.txtheader);
        tvHemisphere = (PTextView) findViewById(R.id.tvhemisphere);
        llTopBar = (LinearLayout) findViewById(R.id.llTopBar);
        llBottomBar = (LinearLayout) findViewById(R.id.llBottomBar);
        // This stays null when the intent carries no such extra, and the branch below then throws,
        // so callers must always supply it on high-density or tablet devices.
        selectedHemisphere = getIntent().getStringExtra("SelectedHemisphere");

        // Only high-density or tablet devices get the label and icon. Any value other than North
        // or South, compared ignoring case, leaves the layout's defaults in place.
        if ((PapyrusConst.DISPLAY_DENSITY > 1.0F)
                || PapyrusConst.IS_TABLET) {
            if (selectedHemisphere.equalsIgnoreCase("North")) {
                tvHemisphere.setText("Northern hemisphere");
                ivHemisphere.setImageDrawable(getResources().getDrawable(R.drawable.icon_northern_hemishere));
            } else if (selectedHemisphere.equalsIgnoreCase("South")) {
                tvHemisphere.setText("Southern hemisphere");
                ivHemisphere.setImageDrawable(getResources().getDrawable(R.drawable.icon_southern_hemishere));
            }
        }
    }

    private void initListener() {
        llTopBar.setTag(BTN_HOME_ID);
        btnNext.setTag(BTN_NEXT_ID);
        llTopBar.setOnClickListener(onClick);
        btnNext.setOnClickListener(onClick);
    }

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tags were set as Integer, so toString followed by parseInt turns them back into
            // 1 or 2. A view without a tag would throw here.
            int btnId = Integer.parseInt(v.getTag().toString());
            switch (btnId) {
                case BTN_HOME_ID:
                    Intent intent = new Intent(getApplicationContext(), Directions.class);
                    intent.putExtra("SelectedHemisphere", selectedHemisphere);
                    startActivity(intent);
                    break;
                case BTN_NEXT_ID:
                    Intent directionsIntent = new Intent(getApplicationContext(), Directions.class);
                    directionsIntent.putExtra("SelectedHemisphere", selectedHemisphere);
                    startActivity(directionsIntent);
                    break;
                default:
                    break;
            }
        }
    };

    private void setUI() {
        Bundle budnle = new Bundle();
        // The background may be up to 50 pixels wider than the display, for example 1130 on a
        // 1080-wide screen.
        budnle.putInt("maxWidth", DisplayUtils.CURRENT_DISPLAY_WIDTH + 50);
        glideUtils = new GlideUtils();
        glideUtils.setBackgroundImage(mContext, MA08.MA08_BACKGROUND_IMAGE, ivBG, budnle);
        glideUtils.setHeaderImage(mContext, MA08.MA08_HEADER_IMAGE, ivHeader, null);
        // The header title width is the display width less 150, for example 930 on a 1080-wide
        // screen.
        TextUtils.setHeaderTextProperties(tvHeaderTitle, MA08.MA08_HEADER_TEXT_COLOR, MA08.MA08_HEADER_TITLE,
                DisplayUtils.CURRENT_DISPLAY_WIDTH - 150, MA08.MA08_SHOW_HEADER_TITLE);
    }

    private void configUI() {
        // These casts require the header to sit in a LinearLayout, the header image in a
        // FrameLayout and both bars in a RelativeLayout; any other parent type throws
        // ClassCastException.
        LinearLayout.LayoutParams layoutHeaderParam = (LinearLayout.LayoutParams) flHeader.getLayoutParams();
        layoutHeaderParam.height = PapyrusConst.layoutHeights.getTopBarHeight();
        flHeader.setLayoutParams(layoutHeaderParam);
        FrameLayout.LayoutParams ivHeaderParam = (FrameLayout.LayoutParams) ivHeader.getLayoutParams();
        ivHeaderParam.height = PapyrusConst.layoutHeights.getTopBarHeight();
        ivHeader.setLayoutParams(ivHeaderParam);

        // On high-density or tablet devices both bars take the MA08 heights. Otherwise the top bar
        // keeps its layout height and the bottom bar is made 20 pixels shorter than the MA08
        // value.
        if ((PapyrusConst.DISPLAY_DENSITY > 1.0F)
                || PapyrusConst.IS_TABLET) {
            RelativeLayout.LayoutParams topBarParam = (RelativeLayout.LayoutParams) llTopBar.getLayoutParams();
            topBarParam.height = MA08.MA08_TOPBAR_HEIGHT;
            llTopBar.setLayoutParams(topBarParam);
            RelativeLayout.LayoutParams bottomBarParam = (RelativeLayout.LayoutParams) llBottomBar.getLayoutParams();
            bottomBarParam.height = MA08.MA08_BOTTOMBAR_HEIGHT;
            llBottomBar.setLayoutParams(bottomBarParam);
        } else {
            RelativeLayout.LayoutParams bottomBarParam = (RelativeLayout.LayoutParams) llBottomBar.getLayoutParams();
            bottomBarParam.height = MA08.MA08_BOTTOMBAR_HEIGHT - 20;
            llBottomBar.setLayoutParams(bottomBarParam);
        }
        // On Kindle devices the fullscreen window flag is cleared, so the status bar is shown.
        if (PapyrusConst.IS_KINDLE)
            ((Activity) mContext).getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
