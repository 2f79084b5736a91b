/*
 * Maps characters to Morse dot-dash strings and turns those strings into on/off unit patterns.
 * GetMorsecode looks a character up in a static table filled once at class load, and
 * getMorseCodeUnits then expands its result into '1' and '0' units.
 */
package net.dravafen.papertrell.components.microapp.morsecode;

import java.util.HashMap;

/**
 * The International Morse code table, and the on/off units Transmit plays: a dot is one unit on,
 * a dash three units on, with one unit off between the signs of a character.
 */
public class MorseCode {

	/**
	 * Keys are upper case only, so a lower-case letter misses and gives an empty code; nothing
	 * here changes the table after the static block.
	 */
	private static final HashMap<Character, String> CODES = new HashMap<Character, String>();

	static {
		CODES.put('A', ".-");
		CODES.put('B', "-...");
		CODES.put('C', "-.-.");
		CODES.put('D', "-..");
		CODES.put('E', ".");
		CODES.put('F', "..-.");
		CODES.put('G', "--.");
		CODES.put('H', "....");
		CODES.put('I', "..");
		CODES.put('J', ".---");
		CODES.put('K', "-.-");
		CODES.put('L', ".-..");
		CODES.put('M', "--");
		CODES.put('N', "-.");
		CODES.put('O', "---");
		CODES.put('P', ".--.");
		CODES.put('Q', "--.-");
		CODES.put('R', ".-.");
		CODES.put('S', "...");
		CODES.put('T', "-");
		CODES.put('U', "..-");
		CODES.put('V', "...-");
		CODES.put('W', ".--");
		CODES.put('X', "-..-");
		CODES.put('Y', "-.--");
		CODES.put('Z', "--..");
		CODES.put('0', "-----");
		CODES.put('1', ".----");
		CODES.put('2', "..---");
		CODES.put('3', "...--");
		CODES.put('4', "....-");
		CODES.put('5', ".....");
		CODES.put('6', "-....");
		CODES.put('7', "--...");
		CODES.put('8', "---..");
		CODES.put('9', "----.");
		CODES.put('.', ".-.-.-");
		CODES.put(',', "--..--");
		CODES.put('?', "..--..");
		CODES.put('\'', ".----.");
		CODES.put('!', "-.-.--");
		CODES.put('/', "-..-.");
		CODES.put('(', "-.--.");
		CODES.put(')', "-.--.-");
		CODES.put('&', ".-...");
		CODES.put(':', "---...");
		CODES.put(';', "-.-.-.");
		CODES.put('=', "-...-");
		CODES.put('+', ".-.-.");
		CODES.put('-', "-....-");
		CODES.put('_', "..--.-");
		CODES.put('"', ".-..-.");
		CODES.put('$', "...-..-");
		CODES.put('@', ".--.-.");
		// Any character other than '-', this space included, becomes one on unit in
		// getMorseCodeUnits.
		CODES.put(' ', " ");
	}

	/**
	 * Dots and dashes of an upper-case letter, digit or punctuation mark; a space gives " " and a
	 * character without a code gives "".
	 */
	public static String GetMorsecode(Character character) {
		// HashMap.get also accepts a null key and gives null, which comes back as an empty string.
		String code = CODES.get(character);
		return code == null ? "" : code;
	}

	/**
	 * Example: ".-" gives "10111".
	 */
	public static String getMorseCodeUnits(String code) {
		StringBuilder units = new StringBuilder();
		// An empty code gives an empty string; the '0' separator goes only between signs, never
		// before the first or after the last.
		for (int i = 0; i < code.length(); i++) {
			if (units.length() > 0) {
				units.append('0');
			}
			units.append(code.charAt(i) == '-' ? "111" : "1");
		}
		return units.toString();
	}
}
