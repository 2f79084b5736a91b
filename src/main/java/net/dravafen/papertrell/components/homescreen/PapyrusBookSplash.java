/*
 * Shows a book's splash screen, then moves on to the book's first component or its home screen.
 * onCreate fills the image through loadSplashImage, which reads the splash settings from the
 * current component's properties, stores the chosen image name on the book record and hands it to
 * setSplashScreen. That shows a colour, a file from the book's directory, or a bundled drawable,
 * plus a blurred copy behind it. The move on is run by splashRunnble, either from the handler
 * after splashWait milliseconds or at once on a tap, which first cancels the pending run.
 * bringHomeScreen and onDestroy null splashHandler, so the home screen is started at most once.
 */
package net.dravafen.papertrell.components.homescreen;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.baselibrary.XMLParser;
import net.dravafen.papertrell.baselibrary.librarydb.Books;
import net.dravafen.papertrell.glide.GlideLib;
import net.dravafen.papertrell.glide.GlideListener;
import net.dravafen.papertrell.utils.BlurBuilder;
import net.dravafen.papertrell.utils.DataProcessor;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.TextUtils;
import net.dravafen.papertrell.utils.Utils;

public class PapyrusBookSplash extends PapyrusBaseLibraryActivity {

    private RelativeLayout rlSplashParent;
    /**
     * Delay in milliseconds before splashRunnble fires on its own; 2000 means the splash shows for
     * two seconds unless tapped.
     */
    private int splashWait = 2000;
    private Handler splashHandler = new Handler();

    private ImageView splashImage;
    private ImageView blurSplashImage;
    private XMLParser parser;
    private Resources mResources;

    private Context thisContext;
    /**
     * Static so the parsed background colour stays readable after this activity is gone; set only
     * when the splash value is a "#" colour string.
     */
    public static int splashImageColor;
    private boolean isSampling;
    private String strHomeComponentXPath;

    /**
     * Replaced by the SplashScreenMode property in loadSplashImage, which may be null, so readers
     * must null-check it.
     */
    private String scaleType = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // A non-null state means the activity is being recreated, for example after a process
        // restart; it finishes at once instead of showing the splash and navigating a second time.
        if (savedInstanceState != null) {
            finish();
        } else {
            setContentView(R.layout.splashscreen);
            mResources = getResources();
            DisplayUtils.setScreenConfiguration(PapyrusBookSplash.this);
            Utils.Logd("heap size on spalsh create : "
                            + android.os.Debug.getNativeHeapAllocatedSize(),
                    "loge");
            rlSplashParent = (RelativeLayout) findViewById(R.id.rlSplashParent);
            strHomeComponentXPath = getIntent().getStringExtra("xpath");
            splashImage = (ImageView) findViewById(R.id.imgSplash);
            blurSplashImage = (ImageView) findViewById(R.id.imgBlurSplash);
            thisContext = PapyrusBookSplash.this;

            // The image is set up before the timer is posted, so the splash is already filled when
            // the delay starts.
            loadSplashImage();
            splashImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removing the listener stops a second tap from opening the component twice.
                    splashImage.setOnClickListener(null);
                    // splashHandler is null once bringHomeScreen or onDestroy has run, hence the
                    // check.
                    if (splashHandler != null) {
                        // Cancels the timed run so the timer does not navigate a second time after
                        // this tap.
                        splashHandler.removeCallbacks(splashRunnble);
                    }

                    HashMap<String, String> homeMap = parseHomeScreenButtons();

                    // A null map means there is no home screen button to open, so the full home
                    // screen activity is shown instead.
                    if (homeMap != null) {
                        String componentActionParameter = homeMap.get("ActionParameters");
                        String componentInternalLink = homeMap.get("InternalLink");
                        String componentTemplateID = homeMap.get("Action");

                        String componentTitle = homeMap.get("Caption");
                        // The caption limit is 28 characters on tablets and 18 on phones.
                        componentTitle = TextUtils.addDotOnLengthExceeds(componentTitle,
                                PapyrusConst.IS_TABLET ? 28 : 18);

                        String componentXmlFile = homeMap.get("XmlFile");

                        openComponent(mContext, componentTitle, componentTemplateID,
                                componentActionParameter, componentInternalLink, componentXmlFile);

                    } else {
                        bringHomeScreen();
                    }
                }
            });


            // Same work as the tap handler; whichever comes first cancels or pre-empts the other.
            splashHandler.postDelayed(splashRunnble, splashWait);
        }
    }

    /**
     * Logs a tracking event holding the title under the current instance ID, passes the three
     * action strings in a bundle to startComponent, then closes the splash so Back does not return
     * to it.
     */
    protected void openComponent(Context mContext, String componentTitle, String componentTemplateID,
                               String componentActionParameter, String componentInternalLink, String componentXmlFile) {

        Map<String, String> dataContext = new HashMap<>();
        dataContext.put(PapyrusConst.CURRENT_COMPONENT_DATA.getInstanceID(), componentTitle);
        TrackEvent(dataContext, mContext);

        Bundle bundle = new Bundle();
        bundle.putString("ActionParameters", componentActionParameter);
        bundle.putString("InternalLink", componentInternalLink);
        bundle.putString("XmlFile", componentXmlFile);

        startComponent(mContext, componentTemplateID, bundle, false);
        finish();
    }

    /**
     * Picks the layout and scale for the splash, then shows a colour, or loads the named file from
     * the book directory. If the loaded bitmap is unusable, it falls back to the bundled drawable.
     */
    private void setSplashScreen(String splashimg) {
        boolean isFill = false;
        // "fill" mode (any case) stretches the image over the whole screen and, through isFill,
        // turns off the blurred backdrop.
        if (scaleType != null && scaleType.equalsIgnoreCase("fill")) {
            isFill = true;
            RelativeLayout.LayoutParams xMarginLayout = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            xMarginLayout.setMargins(0, 0, 0, 0);
            splashImage.setLayoutParams(xMarginLayout);
            splashImage.setScaleType(ImageView.ScaleType.CENTER_CROP);


        }
        // Runs after the fill block, so in a standalone app its full-width, wrap-height params
        // replace the fill layout.
        if (PapyrusConst.IS_STANDALONE_APP) {

            RelativeLayout.LayoutParams xMarginLayout = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            xMarginLayout.setMargins(0, 0, 0, 0);
            splashImage.setLayoutParams(xMarginLayout);
            splashImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        }


        blurSplashImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        if (splashimg != null) {
            // A value such as "#336699" is a colour, not a file name; parsing falls back to
            // "#ffffff".
            if (splashimg.startsWith("#")) {
                splashImageColor = TextUtils.parseStringToColor(splashimg,
                        "#ffffff");
                splashImage.setBackgroundColor(splashImageColor);
            } else {

                // The file lives under base directory / book ID / book checksum / image name, for
                // example base/42/abc123/splash.png.
                String sdcard = PapyrusConst.PAPYRUS_BASE_DIRECTORY + File.separator
                        + PapyrusConst.CURRENT_BOOK_ID + File.separator
                        + PapyrusConst.CURRENT_BOOK_CHECKSUM + File.separator
                        + splashimg;
                File file = null;
                try {
                    file = new File(sdcard);
                    if (file.exists() && file.isFile()) {
                        Utils.Logd("File exists ", "loge");
                        Bundle options = new Bundle();
                        options.putInt("maxWidth", PapyrusConst.SCREEN_HEIGHT);
                        GlideLib glideLib = new GlideLib(mContext, file, PapyrusConst.SCREEN_WIDTH, options);
                        // Copied into an effectively final local so the anonymous listener can
                        // read it.
                        boolean finalIsFill = isFill;

                        glideLib.loadImageInto(splashImage, new GlideListener() {
                            @Override
                            public void onLoadingStarted() {

                            }

                            @Override
                            public void onLoadingFailed(GlideException e, Object o, Target target, boolean b, ImageView imageView) {
                            }

                            @Override
                            public void onLoadingComplete(Bitmap loadedImage, int width, int height) {
                                // A null or recycled bitmap cannot be drawn, so the bundled splash
                                // for the current orientation is used instead.
                                if (loadedImage != null
                                        && !loadedImage.isRecycled()) {
                                    splashImage.setImageBitmap(loadedImage);
                                    if (!finalIsFill) {
                                        Bitmap bitmap = BlurBuilder.blur(mContext, loadedImage);
                                        blurSplashImage.setImageBitmap(bitmap);
                                    }

                                } else {
                                    setWelcomeImg(getResources()
                                            .getConfiguration().orientation);
                                }
                            }
                        });


                    }
                } catch (OutOfMemoryError error) {
                    Utils.Logd("heap size on error : "
                                    + android.os.Debug.getNativeHeapAllocatedSize(),
                            "loge");
                    error.printStackTrace();
                    Runtime.getRuntime().gc();
                    System.gc();
                }
                file.deleteOnExit();
            }
        }
    }

    /**
     * Chooses the bundled splash by device and orientation: separate portrait and landscape images
     * on tablets, one image on phones. It stores the result in bmpSplash and shows it with a
     * blurred copy.
     */
    private void setWelcomeImg(int configuration) {
        Drawable drawable;
        if (PapyrusConst.IS_TABLET) {
            if (configuration == Configuration.ORIENTATION_PORTRAIT) {
                drawable = mResources
                        .getDrawable(R.drawable.papertrell_splash_tab_portrait);
            } else {
                drawable = mResources
                        .getDrawable(R.drawable.papertrell_splash_tab_landscape);
            }
        } else {
            drawable = mResources
                    .getDrawable(R.drawable.papertrell_splash_mobile);
        }

        // A BitmapDrawable already holds a bitmap, so no drawing is needed.
        if (drawable instanceof BitmapDrawable) {
            bmpSplash = ((BitmapDrawable) drawable).getBitmap();
        } else {
            // Other drawables are drawn onto a new bitmap of their intrinsic size. Drawables that
            // report no size, such as a plain colour giving -1, get a 1x1 bitmap, which still
            // scales to fill the view.
            if (drawable.getIntrinsicWidth() > 0
                    && drawable.getIntrinsicHeight() > 0) {
                bmpSplash = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            } else {
                bmpSplash = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            }
            if (bmpSplash != null && !bmpSplash.isRecycled()) {
                Canvas canvas = new Canvas(bmpSplash);
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
            }
        }
        if (bmpSplash != null && !bmpSplash.isRecycled()) {
            splashImage.setImageBitmap(bmpSplash);
            blurSplashImage.setImageBitmap(BlurBuilder.blur(mContext, bmpSplash));
        }
    }

    /**
     * Reads the first ComponentProperties row for SplashScreenMode and SplashImage, saves the
     * chosen image name on the current book, then shows it.
     */
    private void loadSplashImage() {
        String splashImg = "";

        ArrayList<HashMap<String, String>> componentProperties = DataProcessor.parseProperties("/sections/section[@name='ComponentProperties']/properties",
                PapyrusConst.CURRENT_COMPONENT_DATA);
        if (componentProperties != null && !componentProperties.isEmpty()) {
            scaleType = componentProperties.get(0).get("SplashScreenMode");
        }

        // splashImg is empty at this point, so the else branch is the one that runs.
        if (splashImg != null && !splashImg.trim().equalsIgnoreCase("")) {
            setSplashScreen(splashImg);
        } else {
            if (componentProperties != null && !componentProperties.isEmpty()) {
                splashImg = componentProperties.get(0).get("SplashImage");
                if (PapyrusConst.DEVICE_DISPLAY_TYPE != null && splashImg != null && splashImg.contains("\\.")) {
                    String albumImage[] = splashImg.split("\\.");
                    if (PapyrusConst.DEVICE_DISPLAY_TYPE.equalsIgnoreCase("mdpi")) {
                        splashImg = albumImage[0] + "@ldpi." + albumImage[1];
                    } else if (PapyrusConst.DEVICE_DISPLAY_TYPE.equalsIgnoreCase("xxhdpi")) {
                        splashImg = albumImage[0] + "@xxhdpi." + albumImage[1];
                    } else if (PapyrusConst.DEVICE_DISPLAY_TYPE.equalsIgnoreCase("hdpi")) {
                        splashImg = albumImage[0] + "@hdpi." + albumImage[1];
                    } else if (PapyrusConst.DEVICE_DISPLAY_TYPE.equalsIgnoreCase("ldpi")) {
                        splashImg = albumImage[0] + "@lhdpi." + albumImage[1];
                    } else if (PapyrusConst.DEVICE_DISPLAY_TYPE.equalsIgnoreCase("xhdpi")) {
                        splashImg = albumImage[0] + "@xhdpi." + albumImage[1];
                    }
                }

                // Only the splash image is updated; other fields are marked as unchanged
                Books book = new Books();
                book.setBookID(PapyrusConst.CURRENT_BOOK_ID);
                book.setSplashImage(splashImg);
                book.setBookImageCheckSum("NoUpdate");

                book.setDownloadedChecksum("NoUpdate");
                book.setDownloadedDateTime("NoUpdate");
                book.setTitlePrice("NoUpdate");
                book.setImgUrl("NoUpdate");
                book.setCdnUrl("NoUpdate");
                book.setBookName("NoUpdate");
                book.setZipUrl("NoUpdate");
                book.setDownloadStatus(-2);
                book.setZipStatus(-2);
                book.setTitlePurchaseStatus(-2);
                // booksViewModel comes from the base class; this stores the resolved splash name
                // for the book with the current ID.
                booksViewModel.updateBook(book);

            }

            // Runs even when there were no properties, in which case splashImg is still empty and
            // neither a colour nor an image is set.
            setSplashScreen(splashImg);
        }
    }

    /**
     * Timed version of the tap action; it runs on the main thread through splashHandler.
     */
    private Runnable splashRunnble = new Runnable() {
        @Override
        public void run() {
            HashMap<String, String> homeMap = parseHomeScreenButtons();

            if (homeMap != null) {
                String componentActionParameter = homeMap.get("ActionParameters");
                String componentInternalLink = homeMap.get("InternalLink");
                String componentTemplateID = homeMap.get("Action");

                String componentTitle = homeMap.get("Caption");
                componentTitle = TextUtils.addDotOnLengthExceeds(componentTitle,
                        PapyrusConst.IS_TABLET ? 28 : 18);

                String componentXmlFile = homeMap.get("XmlFile");

                openComponent(mContext, componentTitle, componentTemplateID,
                        componentActionParameter, componentInternalLink, componentXmlFile);

                finish();
            } else {
                bringHomeScreen();
            }

        }
    };

    /**
     * Set only by setWelcomeImg; onConfigurationChanged reads it to decide whether to redraw the
     * bundled image.
     */
    private Bitmap bmpSplash = null;


    /**
     * The null check on splashHandler makes this run once: the handler is cleared before leaving,
     * so later calls from the timer or a tap do nothing.
     */
    private void bringHomeScreen() {
        if (splashHandler != null) {

            if (splashHandler != null) {
                splashHandler.removeCallbacks(splashRunnble);
                splashHandler = null;
            }
            finish();
            try {
                // The home activity class is found by name from the current component's template
                // ID. Any lookup or start failure is printed, and the fade transition is still
                // applied.
                Intent intent = new Intent(
                        thisContext,
                        Class.forName(getClassName(PapyrusConst.CURRENT_COMPONENT_DATA
                                .getTemplateID())));
                intent.putExtra("xpath", strHomeComponentXPath);
                // The extra key is spelled "instnaceId"; the activity that reads it must use the
                // same spelling.
                intent.putExtra("instnaceId",
                        PapyrusConst.CURRENT_COMPONENT_DATA.getInstanceID());
                startActivity(intent);
            } catch (Exception t) {
                t.printStackTrace();
            }
            overridePendingTransition(R.animator.fadein, R.animator.fadeout);
        }
    }

    private void unbindDrawables(View view) {
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        bmpSplash = null;
        parser = null;
        rlSplashParent = null;
        splashImage = null;
        if (splashHandler != null) {
            // Cancels the pending run so it cannot start a component after this activity has been
            // destroyed.
            splashHandler.removeCallbacks(splashRunnble);
        }
        splashHandler = null;
        thisContext = null;
        System.gc();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Once bmpSplash is set it is not redrawn, so rotation swaps in the bundled image only
        // while none has been stored, and only when rotation is allowed.
        if (PapyrusConst.ALLOW_SCREEN_ROTATION && bmpSplash == null) {
            setWelcomeImg(newConfig.orientation);
        }
    }
}
