/*
 * Requests a downloadable font by family name and weight and applies it to a TextView or Button
 * when it arrives, falling back to the bundled Aleo Regular asset when the request fails. Both
 * request methods build a query string, wrap it in a FontRequest with the provider authority,
 * package and certificate array, and pass it to FontsContractCompat with one shared background
 * Handler. Exceptions while building or sending a request are printed, and the view keeps its
 * current typeface.
 */
package net.dravafen.papertrell.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.provider.FontRequest;
import android.support.v4.provider.FontsContractCompat;
import android.widget.Button;
import android.widget.TextView;

import net.dravafen.papertrell.baselibrary.R;

public class TypeFaceProvider {
    private static Handler mHandler = null;
    public static final String aleo_regular = "fonts/Aleo-Regular.otf";

    public static void requestDownloadFont(Context mContext,final String familyName, final TextView textView, int weight) {
        try {
            // Weights of 100 or less, including 0 and negatives, become 400; the Button variant
            // passes its weight through unchanged.
            if (weight <= 100) {
                weight = 400;
            }
            QueryBuilder queryBuilder = new QueryBuilder(familyName).withBestEffort(true).withItalic(0).withWeight(weight).withWidth(1);
            String query = queryBuilder.build();
            FontRequest fontRequest = new FontRequest("com.google.android.gms.fonts", "com.google.android.gms", query, R.array.google_fonts_certs);
            final FontsContractCompat.FontRequestCallback fontRequestCallback = new FontsContractCompat.FontRequestCallback() {
                @Override
                public void onTypefaceRetrieved(Typeface typeface) {
                    // Logs success before applying the font; a null textView is only logged.
                    Utils.Logv("TypefaceTextView:" + familyName, "success");
                    try {
                        if (textView != null) {
                            textView.setTypeface(typeface);
                        } else {
                            Utils.Logv("TypefaceTextView", "null");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Utils.Logv("TypefaceTextView", "exception");
                    }
                }

                @Override
                public void onTypefaceRequestFailed(int reason) {
                    Utils.Logv("TypefaceTextView", "fail=" + familyName);
                    // getTypeFace loads the asset afresh on each call, so this fallback reads it
                    // twice.
                    if (textView != null && TypeFaceProvider.getTypeFace(mContext) != null) {
                        textView.setTypeface(TypeFaceProvider.getTypeFace(mContext));
                    }
                }
            };
            FontsContractCompat.requestFont(mContext, fontRequest, fontRequestCallback, getThreadHandler());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void requestDownloadFontButton(Context mContext,final String familyName, final Button button, int weight) {
        try {
            QueryBuilder queryBuilder = new QueryBuilder(familyName).withBestEffort(true).withItalic(0).withWeight(weight).withWidth(1);
            String query = queryBuilder.build();
            FontRequest fontRequest = new FontRequest("com.google.android.gms.fonts", "com.google.android.gms", query, R.array.google_fonts_certs);
            final FontsContractCompat.FontRequestCallback fontRequestCallback = new FontsContractCompat.FontRequestCallback() {
                @Override
                public void onTypefaceRetrieved(Typeface typeface) {
                    Utils.Logv("TypefaceButton", "success");
                    button.setTypeface(typeface);
                }

                @Override
                public void onTypefaceRequestFailed(int reason) {
                    Utils.Logv("TypefaceButton", "fail");
                    if (TypeFaceProvider.getTypeFace(mContext) != null) {
                        button.setTypeface(TypeFaceProvider.getTypeFace(mContext));
                    }
                }
            };
            FontsContractCompat.requestFont(mContext, fontRequest, fontRequestCallback, getThreadHandler());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts one HandlerThread named "fonts" on first use and reuses its Looper for every later
     * request from either method.
     */
    private static Handler getThreadHandler() {
        if (mHandler == null) {
            HandlerThread handlerThread = new HandlerThread("fonts");
            handlerThread.start();
            mHandler = new Handler(handlerThread.getLooper());
        }
        return mHandler;
    }

    /**
     * Builds a new Typeface from the asset path on every call, with no caching.
     */
    public static Typeface getTypeFace(Context mCntext) {
        Typeface font = Typeface.createFromAsset(mCntext.getAssets(), aleo_regular);
        return font;
    }
}
