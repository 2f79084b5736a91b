/*
 * Turns a forced-orientation string into L, P or A, ignoring case and returning A for any
 * unmatched value; a null string throws.
 */
package net.dravafen.papertrell.baselibrary;

public enum EnumForcedOrientations {
	L, P, A;
	
	public static EnumForcedOrientations getEnum(String forcedOrientation)
	{
		EnumForcedOrientations expectedType;
		
		try
		{
			expectedType = valueOf(forcedOrientation.toUpperCase());
		}
		catch (IllegalArgumentException e) 
		{
			expectedType = EnumForcedOrientations.A;
		}
		
		return expectedType;
	}
}
