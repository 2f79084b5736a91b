/*
 * Carries the launch settings of a free-flow page from FFUtils.getExtraParams to the screen that
 * opens it. A field keeps its Java default (false, null or 0) until its setter runs.
 */
package net.dravafen.papertrell.components.freeflowcontent;

import java.util.HashMap;

/**
 * The launch extras of a free-flow page, as read by FFUtils.getExtraParams.
 */
public class ExtraParamsData {

	private boolean fromNavigation;
	private String contentFile;
	/**
	 * FF05 passes this map only to the first page it loads.
	 */
	private HashMap<String, Object> mapExtras;
	/**
	 * FF05 treats any value of 0 or more as a request to open a given page, and then skips
	 * restoring the last read position.
	 */
	private int navigateToIndex;
	private boolean structuredContent;
	/**
	 * FF05 also treats a non-null path as a navigation request and passes it to
	 * FFUtils.getFirstPageIndex.
	 */
	private String filePath;

	public boolean isFromNavigation() {
		return fromNavigation;
	}

	public void setFromNavigation(boolean fromNavigation) {
		this.fromNavigation = fromNavigation;
	}

	public String getContentFile() {
		return contentFile;
	}

	public void setContentFile(String contentFile) {
		this.contentFile = contentFile;
	}

	public HashMap<String, Object> getMapExtras() {
		return mapExtras;
	}

	public void setMapExtras(HashMap<String, Object> mapExtras) {
		this.mapExtras = mapExtras;
	}

	public int getNavigateToIndex() {
		return navigateToIndex;
	}

	public void setNavigateToIndex(int navigateToIndex) {
		this.navigateToIndex = navigateToIndex;
	}

	public boolean isStructuredContent() {
		return structuredContent;
	}

	public void setStructuredContent(boolean structuredContent) {
		this.structuredContent = structuredContent;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
}
