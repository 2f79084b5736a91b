/*
 * Each of three design heights is scaled to the screen by dividing it by a reference total and
 * multiplying by the screen height. The constructor and resetRatio both store the inputs and
 * recompute, and the setters overwrite a computed result directly.
 */
package net.dravafen.papertrell.baselibrary;

/**
 * Changes the layout height ratio according to the screen size
 * 
 */
public class LayoutHeightRatio {

	private float topBarHeight;
	private float contentHeight;
	private float bottomBarHeight;

	private float newTopHeight;
	private float newContentHeight;
	private float newBottomHeight;

	private float screenHeight;
	private float findRatioOf;

	public LayoutHeightRatio(int topBarHeight, int contentHeight,
			int bottomBarHeight, int screenHeight, int findRatioOf) {
		this.topBarHeight = topBarHeight;
		this.contentHeight = contentHeight;
		this.bottomBarHeight = bottomBarHeight;
		this.screenHeight = screenHeight;
		this.findRatioOf = findRatioOf;
		calculateRatio();
	}

	public void resetRatio(int topBarHeight, int contentHeight,
			int bottomBarHeight, int screenHeight, int findRatioOf) {
		this.topBarHeight = topBarHeight;
		this.contentHeight = contentHeight;
		this.bottomBarHeight = bottomBarHeight;
		this.screenHeight = screenHeight;
		this.findRatioOf = findRatioOf;
		calculateRatio();
	}

	private void calculateRatio() {
		// The fields are floats, so the division keeps its fraction. For example, top 50 with
		// findRatioOf 1000 and a screen of 1920 gives 0.05 × 1920 = 96. If findRatioOf is 0 the
		// result is Infinity or NaN, which the int getters turn into Integer.MAX_VALUE or 0.
		newTopHeight = (topBarHeight / findRatioOf) * screenHeight;
		newContentHeight = (contentHeight / findRatioOf) * screenHeight;
		newBottomHeight = (bottomBarHeight / findRatioOf) * screenHeight;
	}

	/**
	 * The cast truncates, so 95.9 becomes 95.
	 */
	public int getTopBarHeight() {
		return (int) newTopHeight;
	}

	public int getContentHeight() {
		return (int) newContentHeight;
	}

	public int getBottomBarHeight() {
		return (int) newBottomHeight;
	}

	/**
	 * This value holds only until the next resetRatio recomputes all three heights.
	 */
	public void setTopBarHeight(int newTopHeight) {
		this.newTopHeight = newTopHeight;
	}

	public void setContentHeight(int newContentHeight) {
		this.newContentHeight = newContentHeight;
	}

	public void setBottomBarHeight(int newBottomHeight) {
		this.newBottomHeight = newBottomHeight;
	}

}
