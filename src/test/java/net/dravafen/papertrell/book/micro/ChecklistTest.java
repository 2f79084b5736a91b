/*
 * Checks MA04 checklists: ticking a seeded item, checking and unchecking items by id through book
 * links, adding an item on its screen, and adding a group from a link. reopen builds a second
 * activity from the same intent, so every state it reads must come from storage and not from the
 * views already on screen.
 */
package net.dravafen.papertrell.book.micro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import net.dravafen.papertrell.AppStartTest;
import net.dravafen.papertrell.components.microapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import android.view.ViewGroup;
import net.dravafen.papertrell.components.microapp.MA04CheckButton;
import org.robolectric.Robolectric;

/** MA04 checklists seeded from the book: a group opens its items; an item checked stays checked. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChecklistTest {

	/**
	 * Each test starts from a fresh library, so the checked items and the added group or item do
	 * not carry over between tests.
	 */
	@org.junit.Before
	public void freshLibrary() throws Exception {
		net.dravafen.papertrell.book.BookRun.freshLibrary();
	}

	/**
	 * Searches depth first and in child order, so it returns the check button that comes first in
	 * the view tree, or null when there is none.
	 */
	static MA04CheckButton firstCheck(View v) {
		if (v instanceof MA04CheckButton) return (MA04CheckButton) v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			MA04CheckButton b = firstCheck(((ViewGroup) v).getChildAt(i));
			if (b != null) return b;
		}
		return null;
	}

	/**
	 * Goes through the tree in the same order as firstCheck, so index 0 of the list is the button
	 * that firstCheck returns.
	 */
	static java.util.List<Boolean> checks(View v) {
		java.util.List<Boolean> out = new ArrayList<Boolean>();
		if (v instanceof MA04CheckButton) out.add(((MA04CheckButton) v).isChecked());
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(checks(((ViewGroup) v).getChildAt(i)));
		return out;
	}

	/**
	 * Nothing of the old activity is reused except its class and intent.
	 */
	static View reopen(Activity items) {
		Activity again = Robolectric.buildActivity(items.getClass(), items.getIntent()).setup().get();
		AppStartTest.settle(1500);
		return again.getWindow().getDecorView();
	}

	@Test
	public void aSeededItemCheckedStaysChecked() throws Exception {
		Activity items = Micro.tap(Micro.open("Checklists"), "At dusk");
		String shown = Micro.texts(items);
		assertTrue(shown, shown.contains("Trim the wick") && shown.contains("Wind the clockwork"));
		MA04CheckButton check = firstCheck(items.getWindow().getDecorView());
		assertTrue(!check.isChecked());
		check.performClick();
		AppStartTest.settle(500);
		// Three items, and only the first one ticked: the click was saved, and it touched no other
		// item.
		assertEquals("[true, false, false]", checks(reopen(items)).toString());
		// a book page's links check and uncheck items by their ids
		Micro.link(items, "papertrell://executeInComponent/ma04?method=checkItems&parametertype=json&parameters="
				+ java.net.URLEncoder.encode("{\"items\":[\"I2\",\"I3\"]}", "utf-8"));
		// The result [false, true, true] shows that I1, I2 and I3 are the three items in screen
		// order.
		Micro.link(items, "papertrell://executeInComponent/ma04?method=uncheckItem&UID=I1");
		assertEquals("[false, true, true]", checks(reopen(items)).toString());
	}

	@Test
	public void anItemAddedOnItsScreenIsListed() {
		Activity items = Micro.tap(Micro.open("Checklists"), "At dusk");
		Activity add = Micro.tapId(items, R.id.btnAddNew);
		Micro.type(add, R.id.etAddNew, "Fill the oil");
		Micro.save(items, add);
		// texts() puts each label on its own line, so this adjacency shows the new item was added
		// right after the last seeded one.
		assertTrue(Micro.texts(items), Micro.texts(items).contains("Wind the clockwork\nFill the oil"));
	}

	@Test
	public void aGroupAddedFromAPageWithLowercaseIdsOpensItsItems() throws Exception {
		Activity home = AppStartTest.start();
		// The group and item JSON carries its name and uid in lowercase keys under "@attributes".
		Micro.link(home, "papertrell://executeInComponent/ma04?method=addGroup&parametertype=json&parameters=" + java.net.URLEncoder.encode(
				"{\"groups\":{\"group\":[{\"@attributes\":{\"name\":\"At dawn\",\"uid\":\"G9\"},"
				+ "\"items\":{\"item\":[{\"@attributes\":{\"name\":\"Douse the lamp\",\"uid\":\"I9\"}}]}}]}}", "utf-8"));
		Activity items = Micro.tap(Micro.tap(home, "Checklists"), "At dawn");
		assertTrue(Micro.texts(items), Micro.texts(items).contains("Douse the lamp"));
	}
}
