/*
 * Backs an AutoCompleteTextView with the user's earlier searches. update() replaces the list, and
 * the Filter narrows it as the user types. Both paths rebuild arrShown through getMatches, using
 * the last filter text and the showAll flag. Rows reuse the platform one-line drop-down layout.
 */
package net.dravafen.papertrell.bookshelf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Drop-down of earlier searches. With showAll every stored search is listed; otherwise only the
 * searches containing the text last filtered on. Each row is a TextView holding the search text.
 */
public class HistoryAdapter extends BaseAdapter implements Filterable {

	private LayoutInflater inflater;
	private ArrayList<String> arrHistory;
	/**
	 * The rows currently on screen; getCount, getItem and getView all read only this list.
	 */
	private ArrayList<String> arrShown = new ArrayList<String>();
	private boolean showAll;
	/**
	 * Kept across update() calls, so new history is matched against the text last typed.
	 */
	private String filterText = "";

	public HistoryAdapter(Context context, ArrayList<String> arrHistory, boolean showAll) {
		this.inflater = LayoutInflater.from(context);
		this.arrHistory = arrHistory;
		this.showAll = showAll;
		arrShown = getMatches(filterText, showAll);
	}

	/**
	 * Takes the current history and redraws the list.
	 */
	public void update(ArrayList<String> arrHistory, boolean showAll) {
		this.arrHistory = arrHistory;
		this.showAll = showAll;
		arrShown = getMatches(filterText, showAll);
		notifyDataSetChanged();
	}

	private ArrayList<String> getMatches(String text, boolean showAll) {
		ArrayList<String> matches = new ArrayList<String>();
		if (arrHistory != null) {
			// Iterates over a copy of the history. Filtering runs on a worker thread while the
			// caller may still own the list.
			for (String search : new ArrayList<String>(arrHistory)) {
				// Matching is case-insensitive. Typing "har" keeps "Harry Potter", while null or
				// empty text keeps every search.
				if (showAll || text == null || text.length() == 0
						|| search.toLowerCase().contains(text.toLowerCase())) {
					matches.add(search);
				}
			}
		}
		return matches;
	}

	@Override
	public int getCount() {
		return arrShown.size();
	}

	@Override
	public String getItem(int position) {
		return arrShown.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The root of this platform layout is a TextView, which is why the cast below works.
			convertView = inflater.inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
		}
		((TextView) convertView).setText(getItem(position));
		return convertView;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				// This count is worked out without showAll; the rows actually shown are rebuilt in
				// publishResults.
				ArrayList<String> matches = getMatches(constraint == null ? "" : constraint.toString(), false);
				results.values = matches;
				results.count = matches.size();
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Runs on the UI thread. It saves the constraint and rebuilds the rows from it, so
				// showAll still decides whether everything is listed.
				filterText = (constraint == null) ? "" : constraint.toString();
				arrShown = getMatches(filterText, showAll);
				notifyDataSetChanged();
			}

			@Override
			public CharSequence convertResultToString(Object resultValue) {
				// What the text field receives when a row is picked: the search text itself.
				return (String) resultValue;
			}
		};
	}
}
