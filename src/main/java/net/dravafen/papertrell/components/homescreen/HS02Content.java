/*
 * Builds a horizontal row in the constructor, with one inflated item view per MenuList entry. Each
 * item's image gets either a solid color or a file image loaded through Glide, plus its caption
 * text; an empty list gives an empty row.
 */
package net.dravafen.papertrell.components.homescreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.ArrayList;

import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.glide.GlideLib;
import net.dravafen.papertrell.glide.GlideListener;
import net.dravafen.papertrell.utils.FileUtils;

public class HS02Content extends LinearLayout {
    private Context mContext;
    private ArrayList<MenuList> menuList;

    public HS02Content(Context context, ArrayList<MenuList> menuList) {
        super(context);
        this.mContext = context;
        this.menuList = menuList;
        init();
        loadViews();
    }

    private void init() {
        setOrientation(LinearLayout.HORIZONTAL);
    }

    private void loadViews() {

        // One shared params object, 700 by 950 px with a 5 px top and 10 px left margin, is given
        // to every image.
        LayoutParams mParamImage = new LayoutParams(700,950);
        mParamImage.topMargin = 5;
        mParamImage.leftMargin = 10;

        for (int i = 0; i < menuList.size(); i++) {
            LayoutInflater inflater;
            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the item root's XML layout params are not applied;
            // addView gives it default ones.
            View view = inflater.inflate(R.layout.hs02_menu_item, null);
            ImageView iv = (ImageView) view.findViewById(R.id.ivCotnentItem);
            PTextView tvCaption = (PTextView) view.findViewById(R.id.tvCaption);

            // A bgImage starting with "#" is parsed as a color, and Color.parseColor throws
            // IllegalArgumentException if it is malformed; any other value is treated as a file
            // path resolved by FileUtils.getSDCardPathOf.
            if(menuList.get(i).bgImage.startsWith("#")){
                iv.setBackgroundColor(Color.parseColor(menuList.get(i).bgImage));
            }else{
                File file = new File(FileUtils.getSDCardPathOf(menuList.get(i).bgImage));
                // Loaded with PapyrusConst.SCREEN_WIDTH as its size; the listener does nothing on
                // any load event.
                GlideLib glideLib = new GlideLib(mContext, file, PapyrusConst.SCREEN_WIDTH, null);
                glideLib.loadImageInto(iv, new GlideListener() {
                    @Override
                    public void onLoadingStarted() {

                    }

                    @Override
                    public void onLoadingFailed(GlideException failReason, Object view, Target<Bitmap> target, boolean animate, ImageView iv) {

                    }

                    @Override
                    public void onLoadingComplete(Bitmap loadedImage, int width, int height) {

                    }
                });
            }

            tvCaption.setText(menuList.get(i).caption);
            iv.setLayoutParams(mParamImage);
            addView(view);
        }
    }
}
