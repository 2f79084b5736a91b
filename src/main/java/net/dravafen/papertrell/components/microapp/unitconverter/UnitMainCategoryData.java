/*
 * Plain holder describing one converter category, with public fields set by the constructor.
 * arrSubCategory keeps the list it was given, so later changes to that list show through.
 */
package net.dravafen.papertrell.components.microapp.unitconverter;

import java.util.ArrayList;

/**
 * One category of the unit converter: its UNIT_ id, the names of its units and the name shown.
 */
public class UnitMainCategoryData {

	public int categoryId;
	public ArrayList<String> arrSubCategory;
	public String displayName;

	public UnitMainCategoryData(int categoryId, ArrayList<String> arrSubCategory, String displayName) {
		this.categoryId = categoryId;
		this.arrSubCategory = arrSubCategory;
		this.displayName = displayName;
	}
}
