/*
 * Converts an area value into seven area units: it turns the input into square centimeters, then
 * scales that by one factor per unit. Convert chains convertToCentiMtre into getResult. The result
 * list is one static instance shared by all calls.
 */
package net.dravafen.papertrell.components.microapp.unitconverter;

import java.util.ArrayList;

public class AreaStrategy implements Strategy {
	/**
	 * Cleared and refilled on each call, so a list returned earlier changes when Convert runs
	 * again.
	 */
	private  static ArrayList<UnitConvertResultData> arrResult = new ArrayList<UnitConvertResultData>(); 
	
	/**
	 * Multiplies by the unit's size in square centimeters; square centimeters and any unmatched
	 * unit are returned unchanged.
	 */
	private final static double convertToCentiMtre( String type, double userInput )
	{
		if(type.equals( UnitConverterTypes.AREA_SQR_CM))
		{}
		else if(type.equals(UnitConverterTypes.AREA_SQR_FEET))
		{
			userInput *= 929.03 ;
		}
		else if(type.equals(UnitConverterTypes.AREA_SQR_INCHES))
		{
			userInput *= 6.451599999999999 ;
		}
		else if(type.equals(UnitConverterTypes.AREA_SQR_KM))
		{
			userInput *= 10002480620.155  ;
		}
		else if(type.equals(UnitConverterTypes.AREA_SQR_METER))
		{
			userInput *= 10000;
		}
		else if(type.equals(UnitConverterTypes.AREA_SQR_MILES))
		{
			userInput *= 25899000000.0 ;
		}
		else if(type.equals(UnitConverterTypes.AREA_SQR_YARDS))
		{
			userInput *= 8361.269999999999 ;
		}
		
		return userInput  ;
		
	}//convertToCentiMtre
	
	/**
	 * Entries always come in the same seven-unit order. Example: 2 square meters arrive as 20000,
	 * giving 2.0 square meters and about 21.53 square feet.
	 */
	private final static ArrayList<UnitConvertResultData> getResult( String selectedUnit,  double sqrCentiMeters )
	{
		arrResult.clear();
		
		arrResult.add(new UnitConvertResultData(UnitConverterTypes.AREA_SQR_CM,Double.toString(sqrCentiMeters*1)));
		arrResult.add(new UnitConvertResultData(UnitConverterTypes.AREA_SQR_FEET,Double.toString(sqrCentiMeters*1.0763915051182416e-3)));
		arrResult.add(new UnitConvertResultData(UnitConverterTypes.AREA_SQR_INCHES,Double.toString(sqrCentiMeters*1.55000310000620e-1)));
		arrResult.add(new UnitConvertResultData(UnitConverterTypes.AREA_SQR_KM,Double.toString(sqrCentiMeters*1.00e-10)));
		arrResult.add(new UnitConvertResultData(UnitConverterTypes.AREA_SQR_METER,Double.toString(sqrCentiMeters*1.00e-4)));
		arrResult.add(new UnitConvertResultData(UnitConverterTypes.AREA_SQR_MILES,Double.toString(sqrCentiMeters*3.8610187684122340e-11)));
		arrResult.add(new UnitConvertResultData(UnitConverterTypes.AREA_SQR_YARDS,Double.toString(sqrCentiMeters*1.19599056124249080e-4)));
		
		return arrResult;
	}//getResult

	@Override
	public ArrayList<UnitConvertResultData> Convert(String inputUnit,String SelectedUnit, double userInput) 
	{
		return getResult(SelectedUnit, convertToCentiMtre(inputUnit, userInput));
	}//Convert

}
