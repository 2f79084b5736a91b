/*
 * Animates a compass screen from the current local time. After styling the header and bars, it
 * turns the hour hand (and, for "North", the sun icon) to the angle from getAngle. rotate then
 * turns the direction needle to half that angle, shifted by 180 degrees for the north case.
 * onCreate fixes the order of steps. init reads the SelectedHemisphere extra and the views that
 * every later step dereferences, so it must run first. getAngle and rotate also write systemTime,
 * currentDegree and previousDegree as side effects.
 */
package net.dravafen.papertrell.components.microapp.compass;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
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

public class Compass extends Activity {

    private ImageView img;
    private ImageView sun;
    private ImageView ivhour;
    private ImageView ivHemisphere;
    private PTextView tvHemisphere;
    private ImageView ivHeader;
    private ImageView ivBG;
    private PTextView tvHeaderTitle;
    private FrameLayout flHeader;
    private LinearLayout llTopBar;
    private LinearLayout llBottomBar;
    private GlideUtils glideUtils;
    private Context mContext;


    private String selectedHemisphere;
    private static final int BTN_HOME_ID = 1;

    /**
     * Needle angles in degrees written by rotate: currentDegree is the end angle of the needle
     * animation and previousDegree a copy of it.
     */
    float previousDegree = 0;
    float currentDegree = 0;
    float systemTime = 0;

    Animation anim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // A restored instance closes itself instead of rebuilding, so the screen is only ever
        // built from a fresh launch intent.
        if (savedInstanceState != null) {
            finish();

        } else {

            setContentView(R.layout.ma08_compass);

            DisplayUtils.setScreenConfiguration(this);

            Utils.setHardWareFlags(getWindow());

            mContext = this;

            overridePendingTransition(0, 0);

            init();

            initListener();

            setUI();

            configUI();

            // This check is case-sensitive, unlike the one in init: "north" gets its label but no
            // rotation, and any value other than "North" or "South" leaves hands and needle still.
            // The extra must be present, since selectedHemisphere is dereferenced directly.
            if (selectedHemisphere.equals("North")) {
                // Pivots are half the drawables' intrinsic sizes, integer-divided, so each image
                // turns about its own centre when the view is drawn at that size.
                int sunIconWidth = getResources().getDrawable(R.drawable.sun_icon).getIntrinsicWidth();
                int sunIconHeight = getResources().getDrawable(R.drawable.sun_icon).getIntrinsicHeight();

                int hourHandWidth = getResources().getDrawable(R.drawable.hour_hand).getIntrinsicWidth();
                int hourHandHeight = getResources().getDrawable(R.drawable.hour_hand).getIntrinsicHeight();

                // Each getAngle call reads the clock anew, so sun, hour hand and needle can differ
                // by half a degree if a minute boundary passes between calls; fillAfter keeps the
                // end rotation after the one-second run instead of snapping back to 0.
                RotateAnimation anim1 = new RotateAnimation(0f, getAngle(), sunIconWidth / 2, sunIconHeight / 2);
                anim1.setInterpolator(new LinearInterpolator());
                anim1.setRepeatCount(0); // No repeat
                anim1.setDuration(1000);
                anim1.setFillAfter(true);
                sun.startAnimation(anim1);

                RotateAnimation anim = new RotateAnimation(0f, getAngle(), hourHandWidth / 2, hourHandHeight / 2);
                anim.setInterpolator(new LinearInterpolator());
                anim.setRepeatCount(0); // No repeat
                anim.setDuration(1000);
                anim.setFillAfter(true);
                ivhour.startAnimation(anim);

                rotate("north");
            } else if (selectedHemisphere.equals("South")) {
                int hourHandWidth = getResources().getDrawable(R.drawable.hour_hand).getIntrinsicWidth();
                int hourHandHeight = getResources().getDrawable(R.drawable.hour_hand).getIntrinsicHeight();

                RotateAnimation anim = new RotateAnimation(0f, getAngle(), hourHandWidth / 2, hourHandHeight / 2);
                anim.setInterpolator(new LinearInterpolator());
                anim.setRepeatCount(0); // No repeat
                anim.setDuration(1000);
                anim.setFillAfter(true);
                ivhour.startAnimation(anim);
                rotate("south");
            }
        }
    }

    private void init() {
        ivHemisphere = (ImageView) findViewById(R.id.ivhemisphere);
        img = (ImageView) findViewById(R.id.ivNeedle);
        ivhour = (ImageView) findViewById(R.id.hourhand);
        sun = (ImageView) findViewById(R.id.sun);
        flHeader = (FrameLayout) findViewById(R.id.layoutheader);
        ivHeader = (ImageView) findViewById(R.id.ivheader);
        ivBG = (ImageView) findViewById(R.id.ivBG);
        tvHeaderTitle = (PTextView) findViewById(R.id.txtheader);
        tvHemisphere = (PTextView) findViewById(R.id.tvhemisphere);
        llTopBar = (LinearLayout) findViewById(R.id.llTopBar);
        llBottomBar = (LinearLayout) findViewById(R.id.llBottomBar);

        selectedHemisphere = (String) getIntent().getStringExtra("SelectedHemisphere");

        // Label and icon are set only on screens denser than 1.0 or on tablets; elsewhere they
        // keep what the layout gives them.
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
        llTopBar.setOnClickListener(onClick);
    }

    private View.OnClickListener onClick = new View.OnClickListener() {
        public void onClick(View v) {
            // initListener stores the tag as an Integer, so toString yields digits that parseInt
            // reads back.
            int btnId = Integer.parseInt(v.getTag().toString());

            switch (btnId) {
                case BTN_HOME_ID:
                    break;
            }
        }
    };

    private void setUI() {
        Bundle budnle = new Bundle();
        // Width hint for the background loader: display width plus 50, e.g. 1080 becomes 1130.
        budnle.putInt("maxWidth", DisplayUtils.CURRENT_DISPLAY_WIDTH + 50);

        glideUtils = new GlideUtils();
        glideUtils.setBackgroundImage(mContext, MA08.MA08_BACKGROUND_IMAGE, ivBG, budnle);
        glideUtils.setHeaderImage(mContext, MA08.MA08_HEADER_IMAGE, ivHeader, null);
        TextUtils.setHeaderTextProperties(tvHeaderTitle, MA08.MA08_HEADER_TEXT_COLOR, MA08.MA08_HEADER_TITLE,
                (DisplayUtils.CURRENT_DISPLAY_WIDTH - 150), MA08.MA08_SHOW_HEADER_TITLE);

    }

    private void configUI() {
        // The casts require the header frame to sit in a LinearLayout, the header image in a
        // FrameLayout and both bars in a RelativeLayout, or ClassCastException is thrown.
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

    private void rotate(String hemisphere) {
        // The bitmap is decoded only to measure the needle image; half its width and height form
        // the rotation pivot.
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.direction);
        if (hemisphere.equals("south")) {
            // The needle goes to half the hour-hand angle: at 15:30 getAngle returns 105, so the
            // needle ends at 52.5 degrees; over a day this runs from -180 to 179.75.
            currentDegree = getAngle() / 2;
            RotateAnimation anim = new RotateAnimation(0f, currentDegree, bmp.getWidth() / 2, bmp.getHeight() / 2);
            anim.setInterpolator(new LinearInterpolator());
            anim.setDuration(3000);
            anim.setRepeatCount(0); // No repeat
            anim.setFillAfter(true);
            img.startAnimation(anim);

            previousDegree = currentDegree;
        } else {
            // The north case subtracts 180 from the same half angle: at 15:30, 52.5 - 180 =
            // -127.5; over a day the result runs from -360 to -0.25.
            currentDegree = getAngle() / 2 - (float) 180;
            RotateAnimation anim = new RotateAnimation(0f, currentDegree, bmp.getWidth() / 2, bmp.getHeight() / 2);
            anim.setInterpolator(new LinearInterpolator());
            anim.setDuration(3000);
            anim.setRepeatCount(0); // No repeat
            anim.setFillAfter(true);
            img.startAnimation(anim);

            previousDegree = currentDegree;
            if (currentDegree > 90) {
                anim.setDuration(2000);
            }
        }
    }

    /**
     * Returns the hour-hand angle on a 12-hour dial, half a degree per minute counted from noon in
     * local time. At 15:30 hrs becomes 3, giving (3*60 + 30) / 2 = 105. Before noon the value is
     * negative: 09:00 gives -90, and midnight gives -360, which lands where 0 does after a full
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
