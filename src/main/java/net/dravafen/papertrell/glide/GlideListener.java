/*
 * Three callbacks for one bitmap load: start; failure, with Glide's exception and the target
 * ImageView; and success, with the bitmap plus a width and a height.
 */
package net.dravafen.papertrell.glide;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

/**
 * Told by GlideLib when a load starts, fails (with the ImageView it was meant for) or finishes.
 */
public interface GlideListener {

    void onLoadingStarted();

    void onLoadingFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource, ImageView ivTarget);

    void onLoadingComplete(Bitmap bitmap, int width, int height);
}
