/*
 * Callback that receives a tapped app bar item's action, caption, parameters, link and XML file.
 */
package net.dravafen.papertrell.components.homescreen;

/**
 * Told when an item of the app bar is tapped; the home screens open the item's component.
 */
public interface MenuItemListener {

	public void onItemClicked(String action, String caption, String actionParams, String internalLink,
			String xmlFile);
}
