/*
 * Holds one category's id, name, HasChild value and title count, set once by the constructor and
 * only read after that.
 */
package net.dravafen.papertrell.bookshelfparser;

/**
 * One store category. All values are kept as the strings read from the XML.
 */
public class CategoryData {

	private String categoryId;
	private String categoryName;
	private String childCount;
	/**
	 * This is kept as text like the other fields, so a caller must parse it before doing any
	 * arithmetic with it.
	 */
	private String totalTitleCount;

	public CategoryData(String categoryId, String categoryName, String childCount,
			String totalTitleCount) {
		this.categoryId = categoryId;
		this.categoryName = categoryName;
		this.childCount = childCount;
		this.totalTitleCount = totalTitleCount;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	/**
	 * The HasChild value of the category.
	 */
	public String getChildCount() {
		return childCount;
	}

	public String getTotalTitleCount() {
		return totalTitleCount;
	}
}
