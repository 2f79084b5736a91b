package net.dravafen.papertrell.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import net.dravafen.papertrell.AppStartTest;
import net.dravafen.papertrell.bookshelfparser.TitleObject;
import net.dravafen.papertrell.papertrellbookshelf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/** The store's other screens, reached from the store home as a user would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreScreensTest extends StoreTestBase {

	/** All Titles lists the store's titles; a filter tag keeps only its titles. */
	@Test
	public void allTitlesFilterByTag() throws Exception {
		Activity all = menu(AppStartTest.start(), "All Titles");
		assertEquals(AllTitlesActivity.class, all.getClass());
		assertTrue(texts(all).contains("Birdsong Walks"));
		all.findViewById(R.id.rlsubheaderlayout).performClick();
		assertTrue(texts(all).contains("Family"));
		ListView tags = (ListView) all.findViewById(R.id.gvTags);
		assertTrue(tags.isShown());
		for (int i = 0; i < tags.getChildCount(); i++)
			if (texts(tags.getChildAt(i)).equals("Classics\n")) tags.performItemClick(tags.getChildAt(i), tags.getFirstVisiblePosition() + i, 0);
		AppStartTest.settle(3000);
		String shown = texts(all);
		assertTrue(shown, shown.contains("Night Trains"));
		assertFalse(shown, shown.contains("Birdsong Walks"));
	}

	/** The search button opens the search; Enter finds matching titles, keeps the query in the history and the field for the next search. */
	@Test
	public void searchFindsTitlesAndKeepsHistory() throws Exception {
		Activity store = AppStartTest.start();
		store.findViewById(R.id.bssStoreSearchButton).performClick();
		Activity search = follow();
		assertEquals(SearchTitleActivity.class, search.getClass());
		TextView field = (TextView) search.findViewById(R.id.etSearchText);
		field.setText("night");
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		AppStartTest.settle(4000);
		String shown = texts(search);
		assertTrue(shown, shown.contains("Night Trains"));
		assertFalse(shown, shown.contains("Star Chart"));
		assertTrue("the search field is gone after the search", field.isShown());
		assertTrue(search.getSharedPreferences("Search_History", 0).getAll().toString().contains("night"));
	}

	/** A library opened over an all-titles list and closed again leaves the list in its mode: its menu's Library opens the library. */
	@Test
	public void allTitlesListKeepsItsModeAfterALibraryOverIt() throws Exception {
		Activity store = AppStartTest.start();
		Intent all = new Intent(store, LibraryActivity.class).putExtra("activityType", LibraryActivity.ACTIVITY_TYPE_ALL_TITLES);
		Activity list = AppStartTest.launch(all).get();
		AppStartTest.launch(new Intent(store, LibraryActivity.class).putExtra("activityType", LibraryActivity.ACTIVITY_TYPE_LIBRARY)).get().finish();
		Activity library = menu(list, "Library");
		assertTrue(list.isFinishing());
		assertEquals(LibraryActivity.class, library.getClass());
	}

	/** A query with a comma comes back from the saved history as one entry. */
	@Test
	public void historyKeepsQueryWithComma() throws Exception {
		Activity store = AppStartTest.start();
		store.findViewById(R.id.bssStoreSearchButton).performClick();
		TextView field = (TextView) follow().findViewById(R.id.etSearchText);
		field.setText("night, trains");
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		store.findViewById(R.id.bssStoreSearchButton).performClick();
		assertEquals(Arrays.asList("night, trains"), ((SearchTitleActivity) follow()).arrayList);
	}

	/** On an online shelf, scrolling to the end of the results appends the next page; the list the adapter shows is not changed off the UI thread. */
	@Test
	public void searchLoadsNextPageOnUiThread() throws Exception {
		StringBuilder more = new StringBuilder();
		for (int i = 10; i < 32; i++)
			more.append("<Title id=\"81190" + i + "\" name=\"Night Walk " + i + "\" author=\"Eli Moss\" type=\"1\" price=\"0.00\" category=\"10\">A walk.</Title>");
		File xml = new File(data, "store.xml");
		Files.write(xml.toPath(), new String(Files.readAllBytes(xml.toPath()), "UTF-8").replace("<Titles>", "<Titles>" + more).getBytes("UTF-8"));
		SearchTitleActivity search = onlineSearch("night");
		final List<String> changedOff = new ArrayList<>();
		ArrayList<TitleObject> shown = new ArrayList<TitleObject>(search.arrAllTitles) {
			@Override
			public boolean addAll(Collection<? extends TitleObject> c) {
				if (!Looper.getMainLooper().isCurrentThread()) changedOff.add(Thread.currentThread().getName());
				return super.addAll(c);
			}
		};
		search.arrAllTitles = shown;
		search.adapter.setArrTitles(shown);
		RecyclerView list = (RecyclerView) search.findViewById(R.id.recyclerView);
		texts(search);
		list.scrollBy(0, 100000);
		AppStartTest.settle(4000);
		assertEquals(23, list.getAdapter().getItemCount());
		assertEquals(new ArrayList<String>(), changedOff);
	}

	/** On an online shelf, a search answered without titles (an error result) resets the shown list on the UI thread. */
	@Test
	public void searchAnswerWithoutTitlesNotifiesOnUiThread() throws Exception {
		SearchTitleActivity search = onlineSearch("night");
		final List<String> notifiedOff = new ArrayList<>();
		search.adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override
			public void onChanged() {
				if (!Looper.getMainLooper().isCurrentThread()) notifiedOff.add(Thread.currentThread().getName());
			}
		});
		withWebServiceAnswer("<Result><Status>0</Status><Message>Session expired</Message></Result>", 0, () -> enter(search, "trains"));
		assertEquals(new ArrayList<String>(), notifiedOff);
	}

	/** Enter on the emptied field after a search clears the shown results, and the list still scrolls. */
	@Test
	public void emptiedSearchClearsResults() throws Exception {
		AppStartTest.start().findViewById(R.id.bssStoreSearchButton).performClick();
		SearchTitleActivity search = (SearchTitleActivity) follow();
		enter(search, "e");
		enter(search, "");
		RecyclerView list = (RecyclerView) search.findViewById(R.id.recyclerView);
		list.scrollBy(0, 300);
		assertEquals(0, list.getChildCount());
	}

	/** Closing the search lets go of the result rows it built. */
	@Test
	public void closedSearchKeepsNoRows() throws Exception {
		AppStartTest.start().findViewById(R.id.bssStoreSearchButton).performClick();
		AppStartTest.settle(3000);
		ActivityController<? extends Activity> search = AppStartTest.launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		enter((SearchTitleActivity) search.get(), "night");
		texts(search.get());
		assertFalse(SearchAdapter.mapBookViews.isEmpty());
		search.pause().stop().destroy();
		assertEquals(new HashMap<String, BookView>(), SearchAdapter.mapBookViews);
	}

	/** Turns the shelf online (search pages come from the server), opens the search from the store home and runs the query. */
	private SearchTitleActivity onlineSearch(String query) throws Exception {
		editStore("</Settings>", "<property name=\"EnabledShelfOnline\" value=\"true\"/></Settings>");
		Activity store = AppStartTest.start();
		store.findViewById(R.id.bssStoreSearchButton).performClick();
		SearchTitleActivity search = (SearchTitleActivity) follow();
		enter(search, query);
		return search;
	}

	private static void enter(SearchTitleActivity search, String query) {
		TextView field = (TextView) search.findViewById(R.id.etSearchText);
		field.setText(query);
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		AppStartTest.settle(4000);
	}

	/** A downloaded title is in the Library's Downloaded tab; the other titles are not. */
	@Test
	public void libraryShowsDownloadedTitle() throws Exception {
		Activity store = AppStartTest.start();
		tile(store, "8110001").getIvbookicon().performClick();
		Activity details = follow();
		details.findViewById(R.id.bssDetailDownload).performClick();
		runServices(8000);
		details.finish();
		Activity library = menu(store, "Library");
		assertEquals(LibraryActivity.class, library.getClass());
		String shown = texts(library);
		assertTrue(shown, shown.contains("The Lighthouse Keeper"));
		assertFalse(shown, shown.contains("Night Trains"));
	}
}
