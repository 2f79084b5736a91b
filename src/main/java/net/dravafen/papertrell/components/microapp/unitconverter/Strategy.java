/*
 * Declares the single conversion call that each category's converter provides, returning rows of
 * UnitConvertResultData.
 */
package net.dravafen.papertrell.components.microapp.unitconverter;

import java.util.ArrayList;

/**
 * Converts a value given in inputUnit into every unit of one category. A category without
 * tables returns null.
 */
public interface Strategy {

	ArrayList<UnitConvertResultData> Convert(String inputUnit, String selectedUnit, double userInput);
}
