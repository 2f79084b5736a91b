/*
 * Holds the unit converter's terms: integer category ids, the display string for each unit, and
 * lists that group those strings by category. The unit strings also serve as keys that the
 * strategy classes compare with equals, so editing one changes both the label and which conversion
 * branch matches. initList rebuilds the static arrMainCategory from a list of category names and
 * attaches each supported category's unit list. unitConverterkeys is built once when the class
 * loads.
 */
package net.dravafen.papertrell.components.microapp.unitconverter;

import java.util.ArrayList;
import java.util.HashMap;

import net.dravafen.papertrell.components.microapp.MA01;

public class UnitConverterTypes 
{
	/**
	 * Category ids passed to UnitMainCategoryData; initList uses UNIT_LENGTH, UNIT_TEMPERATURE,
	 * UNIT_VOLUME and UNIT_WEIGHT.
	 */
	public  static final int  UNIT_AREA = 0,
					   		  UNIT_ENERGY = 1 ,
					   		  UNIT_LENGTH = 2,
					   		  UNIT_POWER = 3,
					   		  UNIT_TEMPERATURE = 4,
					   		  UNIT_VELOCITY= 5,
					   		  UNIT_VOLUME = 6,
					   		  UNIT_WEIGHT = 7;
	
	public  static final String AREA_SQR_CM = "square centimeters" ,
								AREA_SQR_FEET = "square feet" ,
								AREA_SQR_INCHES ="square inches",
								AREA_SQR_KM ="square kilometers" ,
								AREA_SQR_METER ="square meters" ,
								AREA_SQR_MILES ="square miles" ,
								AREA_SQR_YARDS ="square yards" ;
	
	public  static final String ENERGY_CALORIES = "calories" ,
								ENERGY_JOULES = "joules" ,
								ENERGY_KILO_CALORIES = "kilocalories";
	
	public  static final String VELOCITY_FEET_S = "feet/s" ,
								VELOCITY_KM_HR = "Km/hr" ,
								VELOCITY_M_S = "m/s" ,
								VELOCITY_MILES_HR = "miles/hr" ;
	
	
	public  static final String POWER_HORSE_POWER = "horsepower",
								POWER_KILO_WATTS = "kilowatts",
								POWER_WATTS = "watts" ;
	
	/**
	 * Matched exactly, case included, by TemperatureStrategy, whose output labels use the same
	 * texts.
	 */
	public  static final String TEMP_CELCIUS = "Celsius [c]",
								TEMP_FAHRENHEIT ="Fahrenheit [f]",
								TEMP_KELVIN = "Kelvin [k]" ;
	
	/**
	 * LengthStrategy writes these same texts as literals in its results, so the two must stay in
	 * step.
	 */
	public  static final String LENGTH_MILE = "Mile [mile]" ,
								LENGTH_CM = "Centimeter [cm]" ,
								LENGTH_KM = "Kilometer [km]" ,
								LENGTH_MM = "Millimeter [mm]" ,
								LENGTH_FT = "Foot [ft]" ,
								LENGTH_INCH = "Inch [in]" ,
								LENGTH_M = "Meter [m]" ;
	
	
	
	/**
	 * VolumeStrategy accepts all thirteen as input but reports only the nine from tea spoon
	 * onward.
	 */
	public static final String VOL_CUBIC_CM = "cubic cm",
								VOL_CUBIC_MM = "cubic mm",
								VOL_CUBIC_FEET = "cubic feet",
								VOL_CUBIC_M = "cubic m",
								VOL_TEA_SPOON = "tea spoon [tsp]",
								VOL_TBL_SPOON = "table spoon [tbsp]",
								VOL_CUPS = "cups [cups]",
								VOL_LITRE = "Litre [l]",
								VOL_FL_OUNCES = "Fluid ounces [oz]",
								VOL_MILLILITRE = "Millilitre [ml]",
								VOL_US_GALLONE = "US gallon [gal]",
								VOL_US_PINT = "US pint [pt]",
								VOL_US_QUART = "US quart [qt]" ;
	
	
	/**
	 * WeightStrategy accepts WEIGHT_MG as input, but mg is neither offered in getWeightList nor
	 * reported in the results.
	 */
	public static final String WEIGHT_KG = "Kilogram [kg]",
								WEIGHT_GM="Gram [gm]",
								WEIGHT_LB = "Pound [lb]",
								WEIGHT_OUNCE = "Ounce [oz]",
								WEIGHT_MG = "mg";
	
	
	/**
	 * Shared static list; initList empties it first, so it holds only the result of the latest
	 * call.
	 */
	public static ArrayList<UnitMainCategoryData> arrMainCategory = new ArrayList<UnitMainCategoryData>();
	/**
	 * Each category key maps to itself; storingKeys fills it during class initialisation.
	 */
	public static HashMap<String, String> unitConverterkeys = storingKeys();
					
	private static HashMap<String, String> storingKeys(){
		HashMap<String, String> unitConverterkeys = new HashMap<String, String>();
		unitConverterkeys.put("area", "area");
		unitConverterkeys.put("energy", "energy");
		unitConverterkeys.put("length", "length");
		unitConverterkeys.put("power", "power");
		unitConverterkeys.put("temperature", "temperature");
		unitConverterkeys.put("volume", "volume");
		unitConverterkeys.put("weight", "weight");
		return unitConverterkeys;
	}
	/**
	 * Walks the names in order and compares them ignoring case, except Velocity, which must match
	 * exactly. Only Length, Temperature, Volume and Weight add an entry; Area, Energy, Power,
	 * Velocity and unknown names add nothing. Example: the names Weight, Area, Length give two
	 * entries, Weight then Length.
	 */
	public static void initList(ArrayList<MA01.MainCategoryData> mainCategoryData)
	{
		arrMainCategory.clear();
		for (int i = 0; i < mainCategoryData.size(); i++) {
			String categoryName = mainCategoryData.get(i).name;
			
			if ( categoryName.equalsIgnoreCase("Area") )
			{
			}
			else if(categoryName.equalsIgnoreCase("Energy"))
			{
			}
			else if(categoryName.equalsIgnoreCase("Length"))
			{
				arrMainCategory.add(new UnitMainCategoryData(UNIT_LENGTH, getLengthList() ,"Length"));
			}
			else if(categoryName.equalsIgnoreCase("Power"))
			{
			}
			else if(categoryName.equalsIgnoreCase("Temperature"))
			{
				arrMainCategory.add(new UnitMainCategoryData(UNIT_TEMPERATURE, getTemperatureList() ,"Temperature"));
			}
			else if(categoryName.equals("Velocity"))
			{
			}
			else if(categoryName.equalsIgnoreCase("Volume"))
			{
				arrMainCategory.add(new UnitMainCategoryData(UNIT_VOLUME, getVolumeList() ,"Volume"));
			}
			else if(categoryName.equalsIgnoreCase("Weight"))
			{
				arrMainCategory.add(new UnitMainCategoryData(UNIT_WEIGHT, getWeightList() ,"Weight"));
			}
		}
	}//initList
	
	private final static ArrayList<String> getAreaList()
	{
		ArrayList<String> arrAreaList = new ArrayList<String>();
		arrAreaList.add(UnitConverterTypes.AREA_SQR_INCHES) ;
		arrAreaList.add(UnitConverterTypes.AREA_SQR_KM) ;
		arrAreaList.add(UnitConverterTypes.AREA_SQR_MILES) ;
		arrAreaList.add(UnitConverterTypes.AREA_SQR_METER) ;
		arrAreaList.add(UnitConverterTypes.AREA_SQR_FEET) ;
		arrAreaList.add(UnitConverterTypes.AREA_SQR_CM) ;
		arrAreaList.add(UnitConverterTypes.AREA_SQR_YARDS) ;
		
		return arrAreaList ;
	}//getAreaList
	
	
	private final static ArrayList<String> getEnergyList()
	{
		ArrayList<String> arrEnergyList = new ArrayList<String>();
		arrEnergyList.add(UnitConverterTypes.ENERGY_CALORIES) ;
		arrEnergyList.add(UnitConverterTypes.ENERGY_JOULES) ;
		arrEnergyList.add(UnitConverterTypes.ENERGY_KILO_CALORIES) ;
		
		return arrEnergyList ;
	}//getEnergyList
	
	/**
	 * Same seven units and order that LengthStrategy reports.
	 */
	private final static ArrayList<String> getLengthList()
	{
		ArrayList<String> arrLengthList = new ArrayList<String>();
		arrLengthList.add(UnitConverterTypes.LENGTH_CM) ;
		arrLengthList.add(UnitConverterTypes.LENGTH_FT) ;
		arrLengthList.add(UnitConverterTypes.LENGTH_INCH) ;
		arrLengthList.add(UnitConverterTypes.LENGTH_KM) ;
		arrLengthList.add(UnitConverterTypes.LENGTH_M) ;
		arrLengthList.add(UnitConverterTypes.LENGTH_MILE) ;
		arrLengthList.add(UnitConverterTypes.LENGTH_MM) ;
		
		return arrLengthList ;
	}//getLengthList
	
	private final static ArrayList<String> getPowerList()
	{
		ArrayList<String> arrPowerList = new ArrayList<String>();
		arrPowerList.add(UnitConverterTypes.POWER_HORSE_POWER);
		arrPowerList.add(UnitConverterTypes.POWER_KILO_WATTS);
		arrPowerList.add(UnitConverterTypes.POWER_WATTS);
		
		return arrPowerList ;
	}//getPowerList
	
	/**
	 * Offers Celsius and Fahrenheit only; Kelvin is left out here although TemperatureStrategy
	 * converts from it.
	 */
	private final static ArrayList<String> getTemperatureList()
	{
		ArrayList<String> arrTemperatureList = new ArrayList<String>();
		arrTemperatureList.add(UnitConverterTypes.TEMP_CELCIUS);
		arrTemperatureList.add(UnitConverterTypes.TEMP_FAHRENHEIT);
		
		return arrTemperatureList ;
	}//getTemperatureList
	
	private final static ArrayList<String> getVelocityList()
	{
		ArrayList<String> arrVelocityList = new ArrayList<String>();
		arrVelocityList.add(UnitConverterTypes.VELOCITY_FEET_S) ;
		arrVelocityList.add(UnitConverterTypes.VELOCITY_KM_HR) ;
		arrVelocityList.add(UnitConverterTypes.VELOCITY_M_S) ;
		arrVelocityList.add(UnitConverterTypes.VELOCITY_MILES_HR) ;
		
		return arrVelocityList ;
	}//getVelocityList
	
	/**
	 * Only the nine units VolumeStrategy reports are offered; cubic units are input-only.
	 */
	private final static ArrayList<String> getVolumeList()
	{
		ArrayList<String> arrVolumeList = new ArrayList<String>();
		arrVolumeList.add(UnitConverterTypes.VOL_TEA_SPOON);
		arrVolumeList.add(UnitConverterTypes.VOL_TBL_SPOON);
		arrVolumeList.add(UnitConverterTypes.VOL_CUPS);
		arrVolumeList.add(UnitConverterTypes.VOL_MILLILITRE);
		arrVolumeList.add(UnitConverterTypes.VOL_FL_OUNCES);
		arrVolumeList.add(UnitConverterTypes.VOL_LITRE);
		arrVolumeList.add(UnitConverterTypes.VOL_US_GALLONE);
		arrVolumeList.add(UnitConverterTypes.VOL_US_PINT);
		arrVolumeList.add(UnitConverterTypes.VOL_US_QUART);
		return arrVolumeList ;
	}//getVolumeList
	
	/**
	 * Grams come first, matching the first entry in WeightStrategy's results.
	 */
	private final static ArrayList<String> getWeightList()
	{
		ArrayList<String> arrWeightList = new ArrayList<String>();
		arrWeightList.add(UnitConverterTypes.WEIGHT_GM);
		arrWeightList.add(UnitConverterTypes.WEIGHT_KG);
		arrWeightList.add(UnitConverterTypes.WEIGHT_LB);
		arrWeightList.add(UnitConverterTypes.WEIGHT_OUNCE);
		
		return arrWeightList ;
	}//getWeightList
	

}
