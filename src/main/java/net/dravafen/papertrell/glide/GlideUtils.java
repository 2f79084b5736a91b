/*
 * Loads local image files into ImageViews through GlideLib, or paints a solid colour when the
 * image string starts with '#', and keeps a PNG cache on disk. Each cache file is named by the
 * URL-encoded image path followed by a checksum and ".png". The three setters that take a Bundle
 * copy a positive IMG_MAXWIDTH into the shared maxWidth field before building their GlideLib, so a
 * width set by one call carries into later calls on the same instance. Every loader asks its own
 * GlideLib for the default bitmap when a load fails. The static helpers decode bitmaps
 * synchronously and build, test and write cache paths.
 */
package net.dravafen.papertrell.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.dravafen.papertrell.baselibrary.GlobalProperties;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.utils.FileUtils;
import net.dravafen.papertrell.utils.Utils;

public class GlideUtils {

    /**
     * Overwritten with the runtime's total heap size at the end of every getBitmap call.
     */
    public static long TOTAL_MEMORY;
    public static final String IMG_CHECKSUM = "checkSum";
    /**
     * Bundle key for the width limit; getInt returns 0 for a missing key, so only a value above
     * zero replaces maxWidth.
     */
    public static final String IMG_MAXWIDTH = "maxWidth";

    /**
     * Width limit handed to GlideLib: -1 until a Bundle supplies a positive width, and nothing
     * here resets it after that.
     */
    int maxWidth = -1;

    /**
     * When GlobalProperties turns the shadow off, the view is hidden and nothing is loaded;
     * otherwise the configured shadow image is loaded with width 0 and no extras.
     */
    public void setheadershadowImg(Context mcontext, final ImageView ivHeaderShadow) {
        if (!GlobalProperties.getInstane().doShowHeaderShadow()) {
            ivHeaderShadow.setVisibility(View.GONE);
        } else {
            File newimgXXHDPI = new File(FileUtils.getSDCardPathOf(GlobalProperties.getInstane().getShadowImagePath()));
            final GlideLib glide = new GlideLib(mcontext, newimgXXHDPI, 0, null);

            // The view is made visible before the load starts, so it is shown whether the image
            // loads or the default bitmap is used.
            ivHeaderShadow.setVisibility(View.VISIBLE);
            glide.loadImageInto(ivHeaderShadow, new GlideListener() {
                @Override
                public void onLoadingStarted() {
                }

                @Override
                public void onLoadingComplete(Bitmap loadedImage, int imgWidth, int imgHeight) {
                }

                @Override
                public void onLoadingFailed(GlideException reaseon, Object model, Target target, boolean isFirstResource, ImageView failView) {
                    glide.getDefaultBitmap(ivHeaderShadow);
                }
            });

        }

    }

    /**
     * imgurl must be non-null, because it is tested with startsWith before any check; a string
     * such as "#FF0000" sets the background colour and loads nothing.
     */
    public void setHomeScreenHeader(Context mContext, String imgurl, final ImageView ivBG, Bundle extra) {
        if (extra != null) {
            // For example, extras holding maxWidth=720 set the field to 720, while an empty Bundle
            // reads 0 and leaves the earlier value in place.
            if (extra.getInt(GlideUtils.IMG_MAXWIDTH) > 0) {
                maxWidth = extra.getInt(GlideUtils.IMG_MAXWIDTH);
            }
        }
        if (imgurl.startsWith("#")) {
            // Color.parseColor accepts #RRGGBB or #AARRGGBB and throws IllegalArgumentException
            // for any other text after '#'.
            ivBG.setBackgroundColor(Color.parseColor(imgurl));
        } else {
            File newimgXXHDPI = new File(FileUtils.getSDCardPathOf(imgurl));
            final GlideLib glide = new GlideLib(mContext, newimgXXHDPI, maxWidth, extra);

            glide.loadImageInto(ivBG, new GlideListener() {
                @Override
                public void onLoadingStarted() {

                }

                @Override
                public void onLoadingComplete(Bitmap loadedImage, int imgWidth, int imgHeight) {

                }

                @Override
                public void onLoadingFailed(GlideException reaseon, Object model, Target target, boolean isFirstResource, ImageView failView) {
                    glide.getDefaultBitmap(ivBG);

                }
            });

        }
    }

    /**
     * This follows the same flow as setHomeScreenHeader, but does nothing when the context, URL or
     * view is null; it returns null on every path, so the image reaches the view only through
     * loadImageInto.
     */
    public Bitmap setBackgroundImage(Context mContext, String imgurl, final ImageView ivBG, Bundle extra) {
        if (extra != null) {
            if (extra.getInt(GlideUtils.IMG_MAXWIDTH) > 0) {
                maxWidth = extra.getInt(GlideUtils.IMG_MAXWIDTH);
            }
        }
        if (mContext != null && imgurl != null && ivBG != null) {
            if (imgurl.startsWith("#")) {
                ivBG.setBackgroundColor(Color.parseColor(imgurl));
            } else {
                File newimgXXHDPI = new File(FileUtils.getSDCardPathOf(imgurl));
                final GlideLib glide = new GlideLib(mContext, newimgXXHDPI,
                        maxWidth, extra);

                glide.loadImageInto(ivBG, new GlideListener() {
                    @Override
                    public void onLoadingStarted() {

                    }

                    @Override
                    public void onLoadingComplete(Bitmap loadedImage, int imgWidth, int imgHeight) {

                    }

                    @Override
                    public void onLoadingFailed(GlideException reaseon, Object model, Target target, boolean isFirstResource, ImageView failView) {
                        glide.getDefaultBitmap(ivBG);

                    }
                });

            }
        }
        return null;
    }

    /**
     * maxWidth is updated from extra before the null checks, so a call that returns early can
     * still change the width used by later calls.
     */
    public void setHeaderImage(Context mContext, String imgurl, final ImageView ivBG, Bundle extra) {
        if (extra != null) {
            if (extra.getInt(GlideUtils.IMG_MAXWIDTH) > 0) {
                maxWidth = extra.getInt(GlideUtils.IMG_MAXWIDTH);
            }
        }
        if (mContext == null || imgurl == null || ivBG == null || mContext == null) {
            return;
        }

        if (imgurl.startsWith("#")) {
            ivBG.setBackgroundColor(Color.parseColor(imgurl));
        } else {
            File newimgXXHDPI = new File(FileUtils.getSDCardPathOf(imgurl));
            final GlideLib glide = new GlideLib(mContext, newimgXXHDPI,
                    maxWidth, extra);

            glide.loadImageInto(ivBG, new GlideListener() {
                @Override
                public void onLoadingStarted() {

                }

                @Override
                public void onLoadingComplete(Bitmap loadedImage, int imgWidth, int imgHeight) {

                }

                @Override
                public void onLoadingFailed(GlideException reaseon, Object model, Target target, boolean isFirstResource, ImageView failView) {
                    glide.getDefaultBitmap(ivBG);

                }
            });


        }
    }


    /**
     * This ignores maxWidth and always asks GlideLib for the screen width, with no extras.
     */
    public void setHomeScreenBG(Context mContext, String imgurl, final ImageView ivBG) {
        if (imgurl.startsWith("#")) {
            ivBG.setBackgroundColor(Color.parseColor(imgurl));
        } else {
            File newimgXXHDPI = new File(FileUtils.getSDCardPathOf(imgurl));
            final GlideLib glide = new GlideLib(mContext, newimgXXHDPI,
                    PapyrusConst.SCREEN_WIDTH, null);

            glide.loadImageInto(ivBG, new GlideListener() {
                @Override
                public void onLoadingStarted() {

                }

                @Override
                public void onLoadingComplete(Bitmap loadedImage, int imgWidth, int imgHeight) {

                }

                @Override
                public void onLoadingFailed(GlideException reaseon, Object model, Target target, boolean isFirstResource, ImageView failView) {
                    glide.getDefaultBitmap(ivBG);

                }
            });

        }
    }

    /**
     * Decodes on the calling thread and returns null when BitmapFactory cannot read the file; a
     * decoded image is then resized to PapyrusConst.SCREEN_WIDTH through GlideLib.
     */
    public static Bitmap getBitmap(Context mContext, String imgPath, boolean loadfromSDCard, Bundle extras) {
        String cachedUrl = FileUtils.getSDCardPathOf(imgPath);
        Bitmap bmpLoadedImage;

        // Decodes the SD card path for a relative imgPath; an absolute imgPath is decoded as it
        // stands.
        if (cachedUrl != null && !new File(imgPath).isAbsolute()) {
            bmpLoadedImage = BitmapFactory.decodeFile(cachedUrl);
        } else {
            bmpLoadedImage = BitmapFactory.decodeFile(imgPath);
        }
        // If getResizedBitmap throws IOException, the assignment is skipped and the full-size
        // decoded bitmap is returned.
        if (bmpLoadedImage != null) {
            try {
                GlideLib glide = new GlideLib(mContext);
                bmpLoadedImage = glide.getResizedBitmap(bmpLoadedImage, PapyrusConst.SCREEN_WIDTH, imgPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Memory details are refreshed even when decoding gave null.
        Utils.setMemoryDetails();
        TOTAL_MEMORY = Runtime.getRuntime().totalMemory();

        return bmpLoadedImage;
    }

    /**
     * For example, the path "img/a.png" with checksum "9f" becomes CACHE_IMAGE_DIR +
     * "/img%2Fa.png9f.png"; a null path returns false, and a null checksum is appended as the text
     * "null".
     */
    public static boolean isImageCached(String imgPath, String checkSum) {
        boolean isCached = false;
        if (imgPath != null) {
            try {
                String localPath = PapyrusConst.CACHE_IMAGE_DIR + File.separator
                        + URLEncoder.encode(imgPath, "UTF-8") + checkSum + ".png";
                File localFile = new File(localPath);
                if (localFile.exists()) {
                    isCached = true;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return isCached;
    }

    /**
     * Uses the same file naming as isImageCached, but looks in APP_BASE_PATH.
     */
    public static boolean isImageCachedInBaseFolder(String imgPath, String checkSum) {
        boolean isCached = false;
        if (imgPath != null) {
            try {
                String localPath = PapyrusConst.APP_BASE_PATH + File.separator
                        + URLEncoder.encode(imgPath, "UTF-8") + checkSum + ".png";
                File localFile = new File(localPath);
                if (localFile.exists()) {
                    isCached = true;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return isCached;
    }

    /**
     * Returns the cache file path when that file exists, otherwise imgPath unchanged, so the
     * result can be passed to a loader either way; unlike isImageCached, this method has no null
     * check on imgPath.
     */
    public static String getCachedUrlIfExists(String imgPath, String checkSum) {
        String cache = null;
        try {
            cache = PapyrusConst.CACHE_IMAGE_DIR + File.separator
                    + URLEncoder.encode(imgPath, "UTF-8") + checkSum + ".png";
        } catch (UnsupportedEncodingException usee) {
            usee.printStackTrace();
        }
        // UTF-8 must be supported on every Java platform, so the catch above does not run and
        // cache already holds the built path here.
        File localFile = new File(cache);

        if (!localFile.exists()) {
            cache = imgPath;
        }
        return cache;
    }

    /**
     * Works the same way as getCachedUrlIfExists, but with files under APP_BASE_PATH.
     */
    public static String getCachedUrlIfExistsFromBase(String imgPath, String checkSum) {
        String cache = null;
        try {
            cache = PapyrusConst.APP_BASE_PATH + File.separator
                    + URLEncoder.encode(imgPath, "UTF-8") + checkSum + ".png";
        } catch (UnsupportedEncodingException usee) {
            usee.printStackTrace();
        }
        File localFile = new File(cache);

        if (!localFile.exists()) {
            cache = imgPath;
        }
        return cache;
    }

    /**
     * Saves bmp as a PNG under the name that isImageCached and getCachedUrlIfExists look for; PNG
     * is lossless, so the quality value of 100 is ignored. Every exception is only printed.
     */
    public static void cacheImage(Bitmap bmp, String imgPath, String checkSum) {
        FileOutputStream fos = null;
        ByteArrayOutputStream bos = null;
        try {
            File cacheFile = new File(PapyrusConst.CACHE_IMAGE_DIR + File.separator
                    + URLEncoder.encode(imgPath, "UTF-8") + checkSum + ".png");
            if (cacheFile != null) {
                // Write to a temporary file first, then rename it to the final cache name
                String tempImgPath = cacheFile.getAbsolutePath() + "_temp";
                File tmp = new File(tempImgPath);
                // If a "_temp" file for this name already exists, or bmp is null, nothing is
                // written and any existing temp file stays where it is.
                if (!tmp.exists() && bmp != null) {
                    bos = new ByteArrayOutputStream();
                    // The whole PNG is encoded into memory before the temp file is created, so an
                    // encoding failure leaves no file behind.
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, bos);

                    tmp.createNewFile();
                    fos = new FileOutputStream(tmp);
                    fos.write(bos.toByteArray());

                    // If renameTo returns false, the "_temp" file remains, and later calls for the
                    // same name skip writing because of the check above.
                    tmp.renameTo(cacheFile);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed in finally so that a stream opened before an exception is
            // still released; closing a ByteArrayOutputStream has no effect.
            try {
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
                if (bos != null) {
                    bos.flush();
                    bos.close();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }

        }
    }
}
