/*
 * Backs a list of categories, showing each CategoryData name on a theme-coloured row whose arrow
 * appears only when the category has children. getView binds a row and tags both arrow views with
 * the row position. The shared click listener reads that tag back, looks up the category and asks
 * the FetchNextCategory listener, if one is set, to load the next level. The adapter holds the
 * list it was given, so getCount follows later changes to that list.
 */
package net.dravafen.papertrell.bookshelf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.bookshelfparser.CategoryData;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.interfaces.FetchNextCategory;
import net.dravafen.papertrell.papertrellbookshelf.R;

public class CategoriesAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private ArrayList<CategoryData> arrTagItems;

    private Context mContext;

    FetchNextCategory fetchNextCategoryListener = null;

    private int resourceid;

    /**
     * These view fields describe only the most recently bound row, because every getView call
     * reassigns them.
     */
    public PTextView tvCaption;

    ImageButton btnArrow;

    LinearLayout llArrow;

    LinearLayout seperator;

    LinearLayout vseperator;

    private int selectedPos = -1;

    public CategoriesAdapter(Context context, int viewResourceId,
            ArrayList<CategoryData> arrTagItems) {
        super();
        this.resourceid = viewResourceId;
        this.mContext = context;
        this.arrTagItems = arrTagItems;
        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return arrTagItems.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CategoryData tagItemsCaption = arrTagItems.get(position);

        RelativeLayout rlTagItems;
        if (convertView == null) {
            // Only a new row is inflated; a recycled convertView keeps its layout and is simply
            // rebound below.
            convertView = inflater.inflate(resourceid, null);
        }

        rlTagItems = (RelativeLayout) convertView
                .findViewById(R.id.llTagItems);

        tvCaption = (PTextView) rlTagItems.findViewById(R.id.tvCaption);
        btnArrow = (ImageButton) rlTagItems.findViewById(R.id.btnArrow);
        vseperator = (LinearLayout) rlTagItems.findViewById(R.id.vseperator);
        seperator = (LinearLayout) rlTagItems.findViewById(R.id.seperator);
        llArrow = (LinearLayout) rlTagItems.findViewById(R.id.llArrow);

        // theme background colour
        rlTagItems.setBackgroundColor(BookShelfTheme.BOOKSHELF_THEME_COLOUR);
        vseperator.setBackgroundColor(BookShelfTheme.BOOKSHELF_THEME_COLOUR);
        seperator.setBackgroundColor(BookShelfTheme.BOOKSHELF_THEME_COLOUR);

        tvCaption.setText(tagItemsCaption.getCategoryName().toString());

        llArrow.setOnClickListener(onClickListener);
        // The tag is reset on every bind, so a recycled row reports its current position rather
        // than the one it first showed.
        llArrow.setTag(position);

        btnArrow.setOnClickListener(onClickListener);
        btnArrow.setTag(position);

        // A null or non-numeric child count falls back to 0 and hides the arrow: "3" shows it,
        // while "" or "abc" leaves it hidden.
        int childCount = 0;
        try {
            childCount = Integer.parseInt(tagItemsCaption.getChildCount());
        } catch (Exception e) {
        }
        if (childCount > 0) {
            btnArrow.setVisibility(View.VISIBLE);
            llArrow.setVisibility(View.VISIBLE);
            vseperator.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the arrow's space, so captions stay aligned across
            // rows with and without children.
            btnArrow.setVisibility(View.INVISIBLE);
            llArrow.setVisibility(View.INVISIBLE);
            vseperator.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Turns the position stored by getView back into an index into arrTagItems.
            int tagPos = Integer.parseInt(v.getTag().toString());

            CategoryData selectedTagItem = arrTagItems.get(tagPos);

            // Without a listener set, arrow clicks do nothing.
            if (fetchNextCategoryListener != null)
                fetchNextCategoryListener.onCategorySelected(
                        selectedTagItem.getCategoryId(),
                        selectedTagItem.getCategoryName(),
                        PapyrusConst.FetchType.NEXT);

        }
    };

    // Stores the selected item position.
    public void setSelectedPosition(int position) {
        selectedPos = position;
    }

    // Sets the callback used when a sub category is opened.
    public void setFetchNextCategoryListener(FetchNextCategory listener) {
        fetchNextCategoryListener = listener;
    }

}
