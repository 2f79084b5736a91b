/*
 * Extends Robolectric's TabHost shadow so that every added tab's indicator ends up inside the
 * TabWidget, where it can be found and clicked by its caption. It also keeps every TabSpec in the
 * order added, so content can return the intent that a given tab would start.
 */
package net.dravafen.papertrell.book.media;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric's TabHost keeps each tab's indicator in itself; this one puts it in the TabWidget,
 * as Android does, and keeps the specs in order, so a test can start each tab's content activity.
 */
@Implements(TabHost.class)
public class TabHostShadow extends ShadowTabHost {
	@RealObject private TabHost host;
	private final List<TabHost.TabSpec> specs = new ArrayList<>();

	@Implementation
	@Override
	protected void addTab(TabHost.TabSpec spec) {
		// Added before the superclass call so that indexes follow the order of addition.
		specs.add(spec);
		super.addTab(spec);
		View indicator = ((ShadowTabSpec) Shadow.extract(spec)).getIndicatorAsView();
		((ViewGroup) indicator.getParent()).removeView(indicator);
		host.getTabWidget().addView(indicator);
	}

	Intent content(int tab) {
		// The index is the tab's position in order of addition; an index with no tab throws
		// IndexOutOfBoundsException.
		return ((ShadowTabSpec) Shadow.extract(specs.get(tab))).getContentAsIntent();
	}
}
