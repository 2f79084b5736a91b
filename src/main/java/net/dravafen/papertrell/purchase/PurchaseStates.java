/*
 * Purchase states of a title, each with an integer code; getValue(int) maps a code back to its
 * constant and returns null when no constant matches.
 */
package net.dravafen.papertrell.purchase;

public enum PurchaseStates {
	PURCHASED(1), NOT_PURCHASED(0),COMING_SOON(2);

	private int value;

	private PurchaseStates(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}

	public static PurchaseStates getValue(int value) {
		for (PurchaseStates state : values()) {
			if (state.value == value) {
				return state;
			}
		}
		return null;
	}

}
