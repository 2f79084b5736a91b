/*
 * A ListView-style adapter that shows tag captions from a list of strings. Each row is inflated
 * from the layout id passed in, given the shelf theme colour, and gets the caption for its
 * position.
 */
package net.dravafen.papertrell.bookshelf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.papertrellbookshelf.R;

public class LibraryTagsAdapter extends BaseAdapter{

	private Context mContext;
	private ArrayList<String> arrTagItems;
	private LayoutInflater inflater;
	public PTextView tvCaption;
	private int resourceid;
	private int selectedPos = -1;

	public LibraryTagsAdapter(Context context,int viewResourceId , ArrayList<String> arrTagItems) {
		this.resourceid=viewResourceId;
		mContext = context;
		this.arrTagItems = arrTagItems;
		inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return arrTagItems.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Callers get no item object and no distinct id from this adapter, so a row is identified
		// by its position.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		String tagCaption = arrTagItems.get(position);
		// Recycled rows are reused as they are. Only the colour and caption are set again.
		if(convertView == null)
			convertView = (RelativeLayout)inflater.inflate(resourceid,null);

		final RelativeLayout rlTagItems = (RelativeLayout) convertView.findViewById(R.id.llTagItems);
		rlTagItems.setBackgroundColor(BookShelfTheme.BOOKSHELF_THEME_COLOUR);

		// This public field ends up holding the caption view of whichever row was bound most
		// recently.
		tvCaption = (PTextView)convertView.findViewById(R.id.tvCaption);
		tvCaption.setText(tagCaption);
		return convertView;
	}

	public void setSelectedPosition(int pos){
		selectedPos = pos;
	}

}
