/*
 * Loads a bitmap into an `ImageView` with Glide. The source is picked in order: `cdnUrl` if
 * non-empty, else `titleImgUrl`, else an existing local file. A failed CDN load is retried once
 * with `titleImgUrl`, and only a non-CDN failure is reported to the `GlideListener`. File loads
 * pass through a transform that halves the bitmap until its width fits `targetSize`, writes the
 * smaller PNG back over the file, and falls back to a default bitmap. The setters and
 * `disableCache` must be called before `loadImageInto`, which records the view and listener that
 * the shared `requestListener` later reads, along with the `isFromCDN` flag.
 */
package net.dravafen.papertrell.glide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;

import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.utils.Utils;

public class GlideLib {

    /**
     * Set by `loadImageInto`; the failure callback and the default-bitmap fallback use it.
     */
    private ImageView imageView;
    Context mContext;
    private String bgColor;
    String titleImgUrl, cdnUrl;
    File filepathImage;
    GlideListener glideListener;
    ProgressBar progressBar;
    /**
     * Maximum width in pixels for file loads; 0 or less skips resizing.
     */
    int targetSize;
    Bundle bundle;
    /**
     * True while the current request is for `cdnUrl`. It is cleared before the retry, so a second
     * failure is sent to `glideListener` instead of retrying again.
     */
    boolean isFromCDN = false;
    boolean defaultIsBookIcon= false;

    public static final String IMG_COLOR_KEY = "Color";
    public static final String IMG_DEFAULT_IS_BOOK_ICON = "defaulsBookIcon";
    /**
     * A positive value under this key replaces the `targetSize` passed to the constructor.
     */
    public static final String IMG_MAXWIDTH = "maxWidth";

    /**
     * Shared by every request from this instance, including the retry, so its behavior depends on
     * the fields as they stand when Glide calls back.
     */
    private RequestListener requestListener = new RequestListener<Bitmap>() {
        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
            try {
                if (isFromCDN) {
                    Utils.Loge("GLIDE", "FAILED: " + cdnUrl);

                    isFromCDN = false;
                    // The retry is posted to the main looper because Glide's `into` must be called
                    // on the main thread. It also checks the context again, since the activity may
                    // have closed since the first request.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (mContext != null && !isActivityDestroyed(mContext)) {
                                Glide.with(mContext)
                                        .asBitmap()
                                        .load(titleImgUrl)
                                        .apply(requestOptions)
                                        .listener(requestListener)
                                        .into(target);
                            }
                        }
                    });
                } else {
                    if (glideListener != null) {
                        glideListener.onLoadingFailed(e, model, target, isFirstResource, imageView);
                    }
                }
                // Hidden on any failure, including when a retry has just been posted.
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
            } catch(Exception ex) {
                ex.printStackTrace();
            }

            // Returning false lets Glide go on with its own handling of the result on the target.
            return false;
        }

        @Override
        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
            if (isFromCDN) {
                Utils.Logi("GLIDE", "SUCCESS: " + cdnUrl);
            } else {
                Utils.Logi("GLIDE", "SUCCESS: " + titleImgUrl);
            }
            if (glideListener != null) {
                // Passes the decoded size so the caller need not measure the bitmap.
                glideListener.onLoadingComplete(resource, resource.getWidth(), resource.getHeight());
            }
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);

            return false;
        }
    };

    /**
     * One options instance, changed in `loadImageInto` and reused by the retry.
     */
    private RequestOptions requestOptions = new RequestOptions();
    /**
     * Read only in `loadImageInto`: true selects `DiskCacheStrategy.NONE`, false selects `ALL`.
     */
    boolean disableCache = false;

///////Public APIs///
  public GlideLib (Context context) {
    this.mContext = context;
  }

  public GlideLib (Context context, String titleImgUrl, String cdnUrl) {
    this.mContext = context;
    this.titleImgUrl = titleImgUrl;
    this.cdnUrl = cdnUrl;
  }

  /**
   * Example: `targetSize` 300 with a bundle holding maxWidth 500 gives 500. With no maxWidth,
   * `getInt` returns 0 and 300 stays.
   */
  public GlideLib(Context context, File filepathImage, int targetSize, Bundle bundle) {
    this.mContext = context;
    this.filepathImage = filepathImage;
    this.targetSize = targetSize;
    this.bundle = bundle;
    if (bundle != null) {
      this.bgColor = bundle.getString(IMG_COLOR_KEY);
      this.defaultIsBookIcon = bundle.getBoolean(IMG_DEFAULT_IS_BOOK_ICON);
      if (bundle.getInt(IMG_MAXWIDTH) > 0) {
        this.targetSize = bundle.getInt(IMG_MAXWIDTH);
      }
    }
  }

  public void disableCache(boolean disable) {
    this.disableCache = disable;
  }

  public void setTitleImgUrl(String titleImgUrl) {
    this.titleImgUrl = titleImgUrl;
  }

  public void setTitleImageFromFile(File filepathImage) {
    this.filepathImage = filepathImage;
  }

  public void setCdnUrl (String cdnUrl) {
      this.cdnUrl = cdnUrl;
  }
  public void setProgressBar(ProgressBar progressBar) {
    this.progressBar = progressBar;
  }

  /**
   * A null view makes this a no-op. `onLoadingStarted` fires and the progress bar is shown before
   * the context check, so a destroyed activity returns after those steps without starting a load.
   */
  public void loadImageInto(ImageView imageView, GlideListener listener) {
      if (imageView != null) {
          glideListener = listener;
          this.imageView = imageView;

          if (disableCache) {
              requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE);
          } else {
              requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
          }
          if (listener != null) {
              listener.onLoadingStarted();
          }
          if (progressBar != null) {
              progressBar.setVisibility(View.VISIBLE);
          }
          if (mContext == null || isActivityDestroyed(mContext)) {
              //context is null or the Activity has already been destroyed
              return;
          }

          // Empty or null URLs are skipped by `TextUtils.isEmpty`, so a CDN URL wins over the
          // title URL whenever both are set.
          if (!TextUtils.isEmpty(cdnUrl)) {
              isFromCDN = true;
              Glide.with(mContext)
                  .asBitmap()
                  .load(cdnUrl)
                  .apply(requestOptions)
                  .listener(requestListener)
                  .into(imageView);
          } else if (!TextUtils.isEmpty(titleImgUrl)) {
              isFromCDN = false;
              Glide.with(mContext)
                  .asBitmap()
                  .load(titleImgUrl)
                  .apply(requestOptions)
                  .listener(requestListener)
                  .into(imageView);
          } else if (filepathImage != null && filepathImage.exists()) {
              isFromCDN = false;
              Glide.with(mContext)
                  .asBitmap()
                  .load(filepathImage)
                  .apply(requestOptions.transform(new BitmapTransformation() {
                      @Override
                      protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
                          Bitmap bitmap = null;
                          try {
                              bitmap = toTransform;
                              // The three-argument resize also overwrites the source file with the
                              // shrunk PNG, so a later load reads the smaller file.
                              if (bitmap != null && targetSize > 0) {
                                  Utils.Loge("jordan", "resized");
                                  bitmap = getResizedBitmap(bitmap, targetSize, filepathImage.getAbsolutePath());
                              }
                              // Reached when resizing returns null; `getDefaultBitmap` also puts
                              // the fallback straight into the view.
                              if (bitmap == null) {
                                  bitmap = getDefaultBitmap(imageView);
                              }
                          } catch (IOException e) {
                              e.printStackTrace();
                          }

                          return bitmap;
                      }
                      @Override
                      public void updateDiskCacheKey(MessageDigest messageDigest) {
                      }
                  }))
                  .listener(requestListener)
                  .into(imageView);
          }
      }
  }


    /**
     * A null or recycled input is returned as is. `inRect` and `outRect` are equal, so the matrix
     * scale factors are 1 and each pass scales to exactly half the current size.
     */
    public Bitmap getResizedBitmap(Bitmap bmpSrc, int maxWidth) throws IOException {

        Bitmap scaledBitmap = null;

        if (null != bmpSrc) {
            if (bmpSrc.isRecycled()) {
            }
            else {

                // The loop compares the current width to maxWidth. A 1600px bitmap with
                // maxWidth 500 shrinks 1600 -> 800 -> 400, and then stops once 400 is within
                // the limit.
                int width = bmpSrc.getWidth() / 2;
                int height =  bmpSrc.getHeight() / 2;

                // halve the bitmap until its width is within maxWidth
                while (width > 0 && bmpSrc.getWidth() > maxWidth) {

                    Utils.Logd("img resize", "img resize bmpWidth:" + width);
                    Matrix m = new Matrix();
                    RectF inRect = new RectF(0, 0, width, height);
                    RectF outRect = new RectF(0, 0, width, height);
                    m.setRectToRect(inRect, outRect, Matrix.ScaleToFit.CENTER);

                    float[] values = new float[9];
                    m.getValues(values);

                    try {

                        scaledBitmap = Bitmap.createScaledBitmap(bmpSrc, (int) (width * values[Matrix.MSCALE_X]),
                                (int) (height * values[Matrix.MSCALE_Y]), true);
                        bmpSrc = scaledBitmap;

                        // The next target is computed from the bitmap just produced, not from the
                        // original.
                        width = scaledBitmap.getWidth() / 2;
                        height = scaledBitmap.getHeight() / 2;
                    } catch (OutOfMemoryError e) {
                        // After an out-of-memory error, the next attempt aims at a quarter of the
                        // current size instead of half.
                        width = bmpSrc.getWidth() / 4;
                        height = bmpSrc.getHeight() / 4;
                    }
                }
            }
        }
        return bmpSrc;
    }


    /**
     * Resizes first, then writes only when the width changed. For example, 1600 px with max 500
     * becomes 400 px and is saved, while 300 px with max 500 stays as is and nothing is written.
     * It returns the resized bitmap, or the input when nothing changed.
     */
    public Bitmap getResizedBitmap(Bitmap bmpSrc, int maxWidth, String writeBitmapToPath) throws IOException {

        Bitmap bmpReturn = null;

        FileOutputStream out = null;

        if (bmpSrc != null) {
            int origwidth = bmpSrc.getWidth();
            if ((bmpReturn = getResizedBitmap(bmpSrc, maxWidth)) != null) {
                Bitmap resizedBitmap = bmpReturn;
                if (resizedBitmap  != null && !resizedBitmap .isRecycled() && resizedBitmap.getWidth() != origwidth) {

                    Utils.Logd("img resize writing", "img resize writing:" + writeBitmapToPath);

                    try {
                        out = new FileOutputStream(writeBitmapToPath);
                        // PNG is lossless, so Android ignores the quality value of 100.
                        resizedBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.close();

                    } catch (FileNotFoundException e) {
                        // Only `FileNotFoundException` is caught here; other `IOException`s reach
                        // the caller, and the transform in `loadImageInto` catches them.
                        if(out != null)
                            out.close();
                        e.printStackTrace();
                    }
                }
            }
        }

        return bmpReturn;
    }

    /**
     * Chooses the fallback in this order: the book icon if flagged, else the default image when no
     * color is set, else a 50x60 bitmap filled with `bgColor`. The result is also set on `iv`.
     */
    public Bitmap getDefaultBitmap(ImageView iv) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inTempStorage = new byte[16 * 1024];

        Bitmap bmpImage = null;

        if (defaultIsBookIcon) {

            bmpImage = ((BitmapDrawable) PapyrusConst.DEFAULT_BOOKICON).getBitmap();

        } else {

            if (bgColor == null) {
                bmpImage = ((BitmapDrawable) PapyrusConst.DEFAULT_IMAGE).getBitmap();
                if (bmpImage != null)
                    Utils.Logv("MEMORY", "getDefaultBitmap() --> "+bmpImage.getWidth() + "x" +bmpImage.getHeight());
            } else {

                Utils.Logv("RECYCLE", "RECYCLE 1 end");
                bmpImage = Bitmap.createBitmap(50,60, Bitmap.Config.ARGB_8888);
                if (bmpImage != null && !bmpImage.isRecycled() ) {

                    Canvas canvas = new Canvas(bmpImage);
                    Rect rect = new Rect(0, 0, bmpImage.getWidth(), bmpImage.getHeight());
                    RectF rectF = new RectF(rect);
                    Paint mPaint = new Paint();
                    // `bgColor` comes from the bundle as a string and is parsed here by
                    // `Color.parseColor`.
                    mPaint.setColor(Color.parseColor(bgColor));
                    canvas.drawRect(rect, mPaint);
                }
            }
        }
        if (null != bmpImage && !bmpImage.isRecycled()) {
            iv.setImageBitmap(bmpImage);
        }

        return bmpImage;

    }

  //check whether the activity is already destroyed or not
  //return true if already destroyed false otherwise
  private boolean isActivityDestroyed(Context context) {
    // `isDestroyed` exists only from API 17. Below that, and for any context that is not an
    // `Activity`, this returns false. A finishing activity counts as destroyed.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && context instanceof Activity) {
      Activity activity = ((Activity) context);
      Utils.Logi("GlideLib", "Activity: " + activity.getLocalClassName());
      if (activity != null && (activity.isDestroyed() || activity.isFinishing())) {
        return true;
      }
    }

    return false;
  }

}
