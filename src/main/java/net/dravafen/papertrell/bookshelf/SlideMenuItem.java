/*
 * Plain holder whose three fields are set once in the constructor and only read afterwards; icon
 * is a drawable resource id.
 */
package net.dravafen.papertrell.bookshelf;

/**
 * One entry of the store's slide menu: its id, caption and icon drawable.
 */
public class SlideMenuItem {

	private int id;
	private String caption;
	private int icon;

	public SlideMenuItem(int id, String caption, int icon) {
		this.id = id;
		this.caption = caption;
		this.icon = icon;
	}

	public int getId() {
		return id;
	}

	public String getCaption() {
		return caption;
	}

	public int getIcon() {
		return icon;
	}
}
