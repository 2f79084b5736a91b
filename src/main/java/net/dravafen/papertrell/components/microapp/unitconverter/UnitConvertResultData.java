/*
 * Plain holder for one converted row, a unit name and its value as text, with public fields and no
 * logic.
 */
package net.dravafen.papertrell.components.microapp.unitconverter;

/**
 * One result row: the unit name and the converted value as unrounded text.
 */
public class UnitConvertResultData {

	public String displayVal;
	public String resultVal;

	public UnitConvertResultData(String displayVal, String resultVal) {
		this.displayVal = displayVal;
		this.resultVal = resultVal;
	}
}
