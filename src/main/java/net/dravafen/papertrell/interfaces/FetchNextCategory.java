/*
 * One callback carries the chosen category's id, its caption and the PapyrusConst fetch type for
 * the next load.
 */
package net.dravafen.papertrell.interfaces;

import net.dravafen.papertrell.baselibrary.PapyrusConst;

/**
 * Told which category was picked in the category list, so its child categories can be fetched.
 */
public interface FetchNextCategory {
	void onCategorySelected(String catId, String catCaption, PapyrusConst.FetchType selectedTypes);
}
