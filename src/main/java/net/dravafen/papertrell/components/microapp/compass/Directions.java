/*
 * Shows a clock face that turns the hour hand (and, for "North", the sun icon) to the current
 * hour-hand angle. Each of its three tappable controls opens Compass with the same hemisphere.
 * onCreate runs init, initListener, setUI and configUI in that order before animating, because
 * init assigns the views and selectedHemisphere that the later steps read. getAngle records its
 * last result in systemTime.
 */
package net.dravafen.papertrell.components.microapp.compass;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.Date;

import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.components.microapp.MA08;
import net.dravafen.papertrell.components.microapp.R;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.glide.GlideUtils;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.TextUtils;
import net.dravafen.papertrell.utils.Utils;

public class Directions extends Activity {

    private ImageView ivhour;
    private ImageView sun;
    private LinearLayout llTopBar;
    private LinearLayout llBottomBar;
    private ImageView ivHemisphere;
    private PTextView tvHemisphere;
    private ImageView ivClock;
    private Button btnShowDirection;
    private ImageView ivHeader;
    private ImageView ivBG;
    private PTextView tvHeaderTitle;
    private FrameLayout flHeader;
    private GlideUtils glideUtils;
    private Context mContext;

    private String selectedHemisphere;
    /**
     * Click tags: initListener stores one of these on each control, and onClick parses it back to
     * pick the case.
     */
    private static final int BTN_HOME_ID = 1;
    private static final int BTN_CLOCK_ID = 2;
    private static final int BTN_SHOW_DIRECTION_ID = 3;


    /**
     * Last hour-hand angle in degrees computed by getAngle.
     */
    private float systemTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // A restored instance finishes at once, so this screen is only built from a launch intent.
        if (savedInstanceState != null) {
            finish();

        } else {

            setContentView(R.layout.ma08_directions);

            DisplayUtils.setScreenConfiguration(this);

            Utils.setHardWareFlags(getWindow());

            mContext = this;

            overridePendingTransition(0, 0);

            init();

            initListener();

            setUI();

            configUI();

            // Animation runs only for a non-null hemisphere. "North", compared case-sensitively,
            // turns the hour hand and sun; any other value, including "north" or "South", turns
            // the hour hand only.
            if (selectedHemisphere != null) {
                if (selectedHemisphere.equals("North")) {
                    // Pivots are half the drawables' intrinsic sizes, integer-divided, so each
                    // image turns about its own centre when drawn at that size.
                    int sunIconWidth = getResources().getDrawable(R.drawable.sun_icon).getIntrinsicWidth();
                    int sunIconHeight = getResources().getDrawable(R.drawable.sun_icon).getIntrinsicHeight();

                    int hourHandWidth = getResources().getDrawable(R.drawable.hour_hand).getIntrinsicWidth();
                    int hourHandHeight = getResources().getDrawable(R.drawable.hour_hand).getIntrinsicHeight();

                    // getAngle is called once per animation and reads the clock each time, so the
                    // two targets can differ by half a degree across a minute boundary; fillAfter
                    // holds the end rotation once the one-second run stops.
                    RotateAnimation anim = new RotateAnimation(0f, getAngle(), hourHandWidth / 2, hourHandHeight / 2);
                    anim.setInterpolator(new LinearInterpolator());
                    anim.setRepeatCount(0); // No repeat
                    anim.setDuration(1000);
                    anim.setFillAfter(true);
                    ivhour.startAnimation(anim);

                    RotateAnimation anim1 = new RotateAnimation(0f, getAngle(), sunIconWidth / 2, sunIconHeight / 2);
                    anim1.setInterpolator(new LinearInterpolator());
                    anim1.setRepeatCount(0); // No repeat
                    anim1.setDuration(1000);
                    anim1.setFillAfter(true);
                    sun.startAnimation(anim1);
                } else {
                    int hourHandWidth = getResources().getDrawable(R.drawable.hour_hand).getIntrinsicWidth();
                    int hourHandHeight = getResources().getDrawable(R.drawable.hour_hand).getIntrinsicHeight();

                    RotateAnimation anim = new RotateAnimation(0f, getAngle(), hourHandWidth / 2, hourHandHeight / 2);
                    anim.setInterpolator(new LinearInterpolator());
                    anim.setRepeatCount(0); // No repeat
                    anim.setDuration(1000);
                    anim.setFillAfter(true);
                    ivhour.startAnimation(anim);
                }
            }
        }
    }

    private void init() {
        ivhour = (ImageView) findViewById(R.id.hourhand);
        sun = (ImageView) findViewById(R.id.sun);
        btnShowDirection = (Button) findViewById(R.id.btnshowdirection);

        ivHemisphere = (ImageView) findViewById(R.id.ivhemisphere);
        ivClock = (ImageView) findViewById(R.id.Imgclock);

        flHeader = (FrameLayout) findViewById(R.id.layoutheader);
        ivHeader = (ImageView) findViewById(R.id.ivheader);
        ivBG = (ImageView) findViewById(R.id.ivBG);
        tvHeaderTitle = (PTextView) findViewById(R.id.txtheader);
        tvHemisphere = (PTextView) findViewById(R.id.tvhemisphere);
        llTopBar = (LinearLayout) findViewById(R.id.llTopBar);
        llBottomBar = (LinearLayout) findViewById(R.id.llBottomBar);

        selectedHemisphere = (String) getIntent().getStringExtra("SelectedHemisphere");

        // Label and icon change only on screens denser than 1.0 or on tablets. This runs before
        // the null check in onCreate, so such devices need the SelectedHemisphere extra present.
        if ((PapyrusConst.DISPLAY_DENSITY > 1.0f) || PapyrusConst.IS_TABLET) {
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
        ivClock.setTag(BTN_CLOCK_ID);
        btnShowDirection.setTag(BTN_SHOW_DIRECTION_ID);

        llTopBar.setOnClickListener(onClick);
        ivClock.setOnClickListener(onClick);
        btnShowDirection.setOnClickListener(onClick);
    }

    private View.OnClickListener onClick = new View.OnClickListener() {
        public void onClick(View v) {
            // Tags are stored as Integer, so toString gives digits for parseInt; only the three
            // tagged controls use this listener.
            int btnId = Integer.parseInt(v.getTag().toString());

            switch (btnId) {
                case BTN_HOME_ID:
                    // All three cases start Compass with selectedHemisphere passed through
                    // unchanged under the same extra key Compass reads.
                    Intent intent = new Intent(getApplicationContext(), Compass.class);
                    intent.putExtra("SelectedHemisphere", selectedHemisphere);
                    startActivity(intent);
                    break;

                case BTN_CLOCK_ID:

                    Intent myintent = new Intent(getApplicationContext(), Compass.class);
                    myintent.putExtra("SelectedHemisphere", selectedHemisphere);
                    startActivity(myintent);
                    break;
                case BTN_SHOW_DIRECTION_ID:
                    Intent compassIntent = new Intent(getApplicationContext(), Compass.class);
                    compassIntent.putExtra("SelectedHemisphere", selectedHemisphere);
                    startActivity(compassIntent);
                    break;
            }
        }
    };

    private void setUI() {

        Bundle budnle = new Bundle();
        // Width hint of display width plus 50, e.g. 1080 becomes 1130. Unlike Compass, the same
        // bundle is also passed for the header image.
        budnle.putInt("maxWidth", DisplayUtils.CURRENT_DISPLAY_WIDTH + 50);

        glideUtils = new GlideUtils();
        glideUtils.setBackgroundImage(mContext, MA08.MA08_BACKGROUND_IMAGE, ivBG, budnle);
        glideUtils.setHeaderImage(mContext, MA08.MA08_HEADER_IMAGE, ivHeader, budnle);

        TextUtils.setHeaderTextProperties(tvHeaderTitle, MA08.MA08_HEADER_TEXT_COLOR, MA08.MA08_HEADER_TITLE,
                (DisplayUtils.CURRENT_DISPLAY_WIDTH - 150), MA08.MA08_SHOW_HEADER_TITLE);
    }

    private void configUI() {
        // The casts require the header frame in a LinearLayout, the header image in a FrameLayout
        // and both bars in a RelativeLayout.
        LinearLayout.LayoutParams layoutHeaderParam = (LinearLayout.LayoutParams) flHeader.getLayoutParams();
        layoutHeaderParam.height = PapyrusConst.layoutHeights.getTopBarHeight();
        flHeader.setLayoutParams(layoutHeaderParam);


        android.widget.FrameLayout.LayoutParams ivHeaderParam = (android.widget.FrameLayout.LayoutParams) ivHeader.getLayoutParams();
        ivHeaderParam.height = PapyrusConst.layoutHeights.getTopBarHeight();
        ivHeader.setLayoutParams(ivHeaderParam);

        // Dense screens and tablets take both bar heights from MA08; other devices keep the
        // layout's top bar and get a bottom bar 20 less than MA08_BOTTOMBAR_HEIGHT.
        if ((PapyrusConst.DISPLAY_DENSITY > 1.0f) || PapyrusConst.IS_TABLET) {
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

        // Clearing FLAG_FULLSCREEN lets the status bar show on Kindle devices.
        if (PapyrusConst.IS_KINDLE) {
            ((Activity) mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Hour-hand angle on a 12-hour dial at half a degree per minute from noon, in local time.
     * 14:20 gives (2*60 + 20) / 2 = 70 and 09:00 gives (-3*60) / 2 = -90, so mornings run negative
     * down to -360 at midnight. That value ends at the same position as 0, but only after a full
     * counter-clockwise turn.
     */
    private float getAngle() {
        int cons = 12;

        float degree;
        Date dt = new Date();
        dt.getTime();
        double min = dt.getMinutes();
        int hrs = dt.getHours();
        hrs = hrs - cons;

        degree = (float) ((hrs * 60) + min) / 2;

        systemTime = degree;

        return systemTime;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
