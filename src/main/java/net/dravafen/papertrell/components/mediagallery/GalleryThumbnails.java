/*
 * An activity that shows the current content list from MG01 as a grid of thumbnails, each loaded
 * with GlideLib from a path under the open book's directory. Tapping a cell writes its position
 * into the static ImageGallery.index and finishes with RESULT_OK, while Back finishes with
 * RESULT_CANCELED.
 */
package net.dravafen.papertrell.components.mediagallery;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.ArrayList;

import net.dravafen.papertrell.baselibrary.ContentData;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.glide.GlideLib;
import net.dravafen.papertrell.glide.GlideListener;
import net.dravafen.papertrell.utils.Utils;

public class GalleryThumbnails extends Activity {
	private GridView lazygrid;
	private ArrayList<ContentData> contentList = new ArrayList<ContentData>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallerythumbnails);
		
		// The list comes from a static field, so MG01.currentList must be set before this activity
		// starts.
		contentList = MG01.currentList.contentlist;
		
		lazygrid = (GridView)findViewById(R.id.lazygrid);
		lazygrid.setAdapter(new ImageAdapter(getApplicationContext(), R.layout.gvthumbnailsitem, contentList));
		
		lazygrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				// The chosen position is passed back through a static field rather than through
				// the result intent.
				ImageGallery.index = pos;
				
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
	}//end of onCreate
	
	@Override
	public void onBackPressed() {
		// The result is set before super.onBackPressed, which finishes the activity.
		setResult(Activity.RESULT_CANCELED);
		super.onBackPressed();
	}
	
	private class ImageAdapter extends ArrayAdapter<ContentData> {
		private ArrayList<Drawable> cacheImageList = new ArrayList<Drawable>();

		private int resourceid;
		private LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		private AbsListView.LayoutParams iconParam;
		
		/**
		 * Cells are fixed at 100 by 100 in columns 116 wide, which leaves 16 pixels per column
		 * around each cell. The constructor uses the outer activity's grid, so it must run after
		 * lazygrid has been found in onCreate.
		 */
		public ImageAdapter(Context applicationContext, int resourceId, ArrayList<ContentData> contentlist) {
			super(applicationContext, resourceId, contentlist);
			resourceid = resourceId;
			iconParam = new AbsListView.LayoutParams(100,100);
			lazygrid.setColumnWidth(116);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A recycled cell is reused, and a new one is inflated only when the grid has none to
			// offer.
			if (convertView == null)
				convertView = inflater.inflate(resourceid, null);
			synchronized (convertView) {
				ContentData currContent = contentList.get(position);
				ImageView ivThumb = (ImageView) convertView.findViewById(R.id.gvthumbnail);
				ivThumb.setBackgroundResource(R.drawable.imageview_border);
				ivThumb.setScaleType(ImageView.ScaleType.FIT_XY);
				
				convertView.setLayoutParams(iconParam);
				
				// The image path is the base directory, then book ID, checksum and the item's url;
				// for example, base/B1/C9/img/p1.jpg.
				final File file = new File(PapyrusConst.PAPYRUS_BASE_DIRECTORY + File.separator,
						PapyrusConst.CURRENT_BOOK_ID + File.separator + PapyrusConst.CURRENT_OPEN_BOOK_CHECKSUM + File.separator + currContent.url);
				
				net.dravafen.papertrell.glide.GlideLib glideLib;
                glideLib = new GlideLib(getApplicationContext(), file, 0, null);
                glideLib.loadImageInto(ivThumb, new GlideListener() {

                    @Override
                    public void onLoadingStarted() {

                    }

                    @Override
                    public void onLoadingFailed(GlideException exception, Object model, Target target, boolean isFirstResource, ImageView imageView) {
                    }

                    @Override
                    public void onLoadingComplete(Bitmap resource, int originalWidth, int originalHeight) {
                        // Nothing is cached here; a finished load is only logged.
                        Utils.Loge("jordan", "completed");
                    }
                });

				return convertView;
			}
		}		
	}	//end of ImageAdapter
	
}
