/*
 * Converts a temperature into Celsius and Fahrenheit by passing through Celsius. Convert chooses
 * the input path, and getResult fills a two-entry static list that each call reuses.
 */
package net.dravafen.papertrell.components.microapp.unitconverter;

import java.util.ArrayList;

public class TemperatureStrategy implements Strategy {
	
	private  static ArrayList<UnitConvertResultData> arrResult = new ArrayList<UnitConvertResultData>();
	
	@Override
	public ArrayList<UnitConvertResultData> Convert(String inputUnit,String SelectedUnit, double userInput) 
	{
		// A Celsius input skips conversion.
		double convertedCelciusFrom = ( inputUnit.equals(UnitConverterTypes.TEMP_CELCIUS)) ?  userInput : convertToCelcius( inputUnit, userInput );
		
		return getResult(SelectedUnit, convertedCelciusFrom);
	}
	
	/**
	 * Kelvin 300 becomes 26.85 °C, which is output as about 80.33 °F; any unit other than
	 * Fahrenheit or Kelvin yields 0 °C.
	 */
	private final static double convertToCelcius( String type, double userInput )
	{
		if(type.equals(UnitConverterTypes.TEMP_FAHRENHEIT))
		{
			userInput = (userInput - 32.0) * 5.0 / 9.0;
		}
		else if(type.equals(UnitConverterTypes.TEMP_KELVIN))
		{
			userInput -= 273.15 ;
		}
		else
		{
			// unknown units yield zero
			userInput = 0.0;
		}
		
		return userInput  ;
		
	}//convertToCelcius
	
	/**
	 * Fahrenheit is 9c/5 + 32, so 100 °C gives 212; Fahrenheit comes first, then Celsius.
	 */
	private final static ArrayList<UnitConvertResultData> getResult( String selectedType,  double inputCelcius )
	{
		arrResult.clear();
		arrResult.add(new UnitConvertResultData("Fahrenheit [f]",Double.toString(9.0 * inputCelcius / 5.0 + 32.0)) );
		arrResult.add(new UnitConvertResultData("Celsius [c]",Double.toString(inputCelcius)) );
		
		return arrResult ;
	}//getResult

}
