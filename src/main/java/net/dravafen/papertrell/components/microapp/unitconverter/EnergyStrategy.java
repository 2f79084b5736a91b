/*
 * Energy strategy whose Convert returns null for every input, so callers get no result list.
 */
package net.dravafen.papertrell.components.microapp.unitconverter;

import java.util.ArrayList;

public class EnergyStrategy implements Strategy {

	@Override
	public ArrayList<UnitConvertResultData> Convert(String inputUnit, String SelectedUnit, double userInput) 
	{

		return null;
	}

}
