/*
 * Converts a weight into grams, kilograms, pounds and ounces by normalising it to grams. The
 * results go into a static list that every call clears and reuses.
 */
package net.dravafen.papertrell.components.microapp.unitconverter;

import static net.dravafen.papertrell.components.microapp.unitconverter.UnitConverterTypes.*;

import java.util.ArrayList;

public class WeightStrategy implements Strategy {

	private static ArrayList<UnitConvertResultData> arrResult = new ArrayList<UnitConvertResultData>();
	
	/**
	 * Example: 2 lb is 907.184 g, giving 0.907184 kg and about 32.0 oz.
	 */
	private final static ArrayList<UnitConvertResultData> getResults( String selectedType,double grams )
	{
		arrResult.clear();
		arrResult.add( new UnitConvertResultData( WEIGHT_GM,Double.toString(grams)) );
		arrResult.add( new UnitConvertResultData( WEIGHT_KG,Double.toString(grams*1E-3)) );
		arrResult.add( new UnitConvertResultData( WEIGHT_LB,Double.toString(grams*0.00220462442018377760000) ));
		arrResult.add( new UnitConvertResultData( WEIGHT_OUNCE,Double.toString(grams*0.03527399072294044)) );
		
		return arrResult ;
	}//getResults
	
	/**
	 * Unmatched units are treated as grams; mg scales by 1e-3, so 500 mg is 0.5 g.
	 */
	private final static double getGrams(String type, double userInput){
		if(type.equals(WEIGHT_GM))
		{
		}
		else if(type.equals(WEIGHT_KG))
		{
			userInput *= 1000 ;
		}
		else if(type.equals(WEIGHT_LB))
		{
			userInput *= 453.592 ;
		}
		else if(type.equals(WEIGHT_OUNCE))
		{
			userInput *= 28.3495 ;
		}
		else if(type.equals(WEIGHT_MG))
		{
			userInput *= 1e-3 ;
		}
		
		return userInput  ;
	}
	@Override
	public ArrayList<UnitConvertResultData> Convert(String inputUnit, String SelectedUnit, double userInput) 
	{
		return getResults(SelectedUnit, getGrams(inputUnit, userInput));
	}

}
