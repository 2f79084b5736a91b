/*
 * Converts a length into seven units by normalising it to centimeters and scaling by a fixed
 * factor per unit. The returned list is a static instance that every call reuses.
 */
package net.dravafen.papertrell.components.microapp.unitconverter;

import java.util.ArrayList;

public class LengthStrategy implements Strategy {
	
	private  static ArrayList<UnitConvertResultData> arrResult = new ArrayList<UnitConvertResultData>(); 
	
	/**
	 * Unmatched units are taken as centimeters; millimeters divide by 10, so 25 mm gives 2.5 cm.
	 */
	private final static double convertToCentimtre( String type, double userInput )
	{
		if(type.equals(UnitConverterTypes.LENGTH_CM))
		{}
		else if(type.equals(UnitConverterTypes.LENGTH_FT))
		{
			userInput *= 30.48 ;
		}
		else if(type.equals(UnitConverterTypes.LENGTH_INCH))
		{
			userInput *= 2.54 ;
		}
		else if(type.equals(UnitConverterTypes.LENGTH_KM))
		{
			userInput *= 100000  ;
		}
		else if(type.equals(UnitConverterTypes.LENGTH_M))
		{
			userInput *= 100;
		}
		else if(type.equals(UnitConverterTypes.LENGTH_MILE))
		{
			userInput *= 160934.0;
		}
		else if(type.equals(UnitConverterTypes.LENGTH_MM))
		{
			userInput /= 10 ;
		}
		
		return userInput  ;
		
	}//convertToCentimtre
	
	/**
	 * The labels are literals equal to the LENGTH_ constants. Example: 3 ft is 91.44 cm, shown as
	 * 0.9144 m and about 36.0 in (91.44 × 0.3937).
	 */
	private final static ArrayList<UnitConvertResultData> getResult(String selectedType,  double userInput )
	{
		arrResult.clear();
		
		arrResult.add(new UnitConvertResultData("Centimeter [cm]",Double.toString(userInput *1)) )  ;
		arrResult.add(new UnitConvertResultData("Foot [ft]",Double.toString(userInput *  0.03281 ))) ;
		arrResult.add(new UnitConvertResultData("Inch [in]",Double.toString(userInput *  0.3937 )) );
		arrResult.add(new UnitConvertResultData("Kilometer [km]",Double.toString(userInput *  0.00001 )) );
		arrResult.add(new UnitConvertResultData("Meter [m]",Double.toString(userInput *  0.01 )) );
		arrResult.add(new UnitConvertResultData("Mile [mile]",Double.toString(userInput / 160934.0 )) );
		arrResult.add(new UnitConvertResultData("Millimeter [mm]",Double.toString(userInput * 10.0)) );
		
		return arrResult ;
	}//getResult
	
	
	@Override
	public ArrayList<UnitConvertResultData> Convert(String inputUnit,String SelectedUnit, double userInput) 
	{
		return getResult(SelectedUnit, convertToCentimtre(inputUnit, userInput));
	}//Convert

}
