/*
 * A list adapter that renders gallery groups and folders as fixed-height menu rows, reusing
 * recycled row views when the list offers them. Group header rows show groupName in yellow, and
 * folder rows show folderName in white.
 */
package net.dravafen.papertrell.components.mediagallery;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import java.util.List;

import net.dravafen.papertrell.baselibrary.MenuItem;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.customviews.PTextView;

public class MG01ListAdapter extends ArrayAdapter<MenuItem> {
	private List<MenuItem> folderList;
	private Drawable menuitemDrawable;
	private Context mContext;
	private LayoutInflater inflater;
	private int resourceid;
	private AbsListView.LayoutParams mItemParam;

	public MG01ListAdapter(Context context, int resourceID, List<MenuItem> folder) {
		super(context, resourceID, folder);
		resourceid = resourceID;
		folderList = folder;
		mContext = context;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Every row takes the full width and the shared menu item height, and getView reapplies
		// this on each call.
		mItemParam = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PapyrusConst.layoutHeights.getMenuComponenentItemHeight());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
    View gridItemView = null;
		if (convertView == null) {
			gridItemView = (LinearLayout) inflater.inflate(resourceid, null);		
		} else {
			gridItemView = convertView;
		}

		// The row view is locked while its caption is set, so text, padding and colour change
		// together.
		synchronized (gridItemView) {
    	MenuItem currFolder = folderList.get(position);

      PTextView tvCaption= (PTextView) gridItemView.findViewById(R.id.tvCaption);

      // Folder captions get a 30-pixel left padding against 10 for groups, so folders appear
      // indented under their group header.
      if (currFolder.isGroup) {
        tvCaption.setText(currFolder.groupName);
				tvCaption.setPadding(10,10,10,10);
        tvCaption.setTextColor(Color.YELLOW);
      } else {
        tvCaption.setText(currFolder.folderName);
				tvCaption.setPadding(30,10,10,10);
        tvCaption.setTextColor(Color.WHITE);
      }
      
			gridItemView.setLayoutParams(mItemParam);
			return gridItemView;
		}
	}
}
