/*
 * Three actions that can require a login, each carrying the int that doShowFoceLogin compares with
 * the shelf setting.
 */
package net.dravafen.papertrell.bookshelf;

/**
 * The actions a shelf can put behind a login. The value is the shelf's ShowLogin setting
 * (PapyrusConst.FORCE_LOGIN_TYPE) that turns the login on for that action.
 */
public enum EnumForceLogin {
	DOWNLOAD(1),
	OPENTITLE(2),
	OPENLIBRARY(3);

	private int value;

	EnumForceLogin(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
