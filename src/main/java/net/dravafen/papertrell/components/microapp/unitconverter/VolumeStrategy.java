/*
 * Converts a volume into nine kitchen and metric units: it normalises the input to cubic
 * centimeters, then scales by one factor per unit. Convert runs getCubicCentiMtre and then
 * getResults. The static result list is cleared and reused on every call.
 */
package net.dravafen.papertrell.components.microapp.unitconverter;

import static net.dravafen.papertrell.components.microapp.unitconverter.UnitConverterTypes.*;

import java.util.ArrayList;

public class VolumeStrategy implements Strategy {
	
	/**
	 * The same instance is returned every time, so the next conversion overwrites a list a caller
	 * got earlier.
	 */
	private static ArrayList<UnitConvertResultData> arrResult = new ArrayList<UnitConvertResultData>();
	
	
	/**
	 * Example: 1 cup is 236.588236 cc, reported as about 48.0 tea spoons and 236.588236 ml; cubic
	 * units are not part of the output.
	 */
	private final static ArrayList<UnitConvertResultData> getResults(String slectedType, double cubicCentiMtre )
	{
		arrResult.clear();
		
		arrResult.add(new UnitConvertResultData(VOL_TEA_SPOON,Double.toString(cubicCentiMtre* 0.202884136)));
		arrResult.add(new UnitConvertResultData(VOL_TBL_SPOON,Double.toString(cubicCentiMtre* 0.0676280454)));
		arrResult.add(new UnitConvertResultData(VOL_CUPS,Double.toString(cubicCentiMtre* 0.00422675284)));
		arrResult.add(new UnitConvertResultData(VOL_MILLILITRE,Double.toString(cubicCentiMtre* 1.0)));
		arrResult.add(new UnitConvertResultData(VOL_FL_OUNCES,Double.toString(cubicCentiMtre* 0.03381402)));
		arrResult.add(new UnitConvertResultData(VOL_LITRE,Double.toString(cubicCentiMtre* 0.0010)));
		arrResult.add(new UnitConvertResultData(VOL_US_GALLONE,Double.toString(cubicCentiMtre*  0.00026417217685798894))); 
		arrResult.add(new UnitConvertResultData(VOL_US_PINT,Double.toString(cubicCentiMtre* 0.002113378531455526)));
		arrResult.add(new UnitConvertResultData(VOL_US_QUART,Double.toString(cubicCentiMtre* 0.0010566881491367386)));
		
		return arrResult ;
	}//getResults
	
	/**
	 * Multiplies by the unit's size in cubic centimeters, so a milliliter equals a cubic
	 * centimeter; unmatched units pass through as cubic centimeters.
	 */
	private final static double getCubicCentiMtre(String type, double inputUnit )
	{
		if(type.equals(VOL_CUBIC_CM))
		{
		}
		else if(type.equals(VOL_CUBIC_FEET))
		{
			inputUnit *= 28316.8 ;
		}
		else if(type.equals(VOL_CUBIC_M))
		{
			inputUnit *= 1000000 ;
		}
		else if(type.equals(VOL_CUBIC_MM))
		{
			inputUnit *= 0.001 ;
		}
		else if(type.equals(VOL_LITRE))
		{
			inputUnit *= 1000.0000000000001  ;
		}
		else if(type.equals(VOL_MILLILITRE))
		{
			inputUnit *= 1;
		}
		else if(type.equals(VOL_US_GALLONE))
		{
			inputUnit *= 3785.41 ;
		}
		else if(type.equals(VOL_US_PINT))
		{
			inputUnit *= 473.17600000000004 ;
		}
		else if(type.equals(VOL_US_QUART))
		{
			inputUnit *= 946.352946 ;
		}
		else if(type.equals(VOL_TEA_SPOON))
		{
			inputUnit *= 4.92892159 ;
		}
		else if(type.equals(VOL_TBL_SPOON))
		{
			inputUnit *= 14.7867648 ;
		}
		else if(type.equals(VOL_FL_OUNCES))
		{
			inputUnit *= 29.5735296 ;
		}
		else if(type.equals(VOL_CUPS))
		{
			inputUnit *= 236.588236 ;
		}
		
		return inputUnit  ;
		
	}//getCubicCentiMtre

	@Override
	public ArrayList<UnitConvertResultData> Convert(String inputUnit,String SelectedUnit, double userInput) 
	{
		return getResults(SelectedUnit, getCubicCentiMtre(inputUnit, userInput));
	}//Convert

}
