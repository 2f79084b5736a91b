package net.dravafen.papertrell.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Wraps URLEncoder and URLDecoder with UTF-8. The methods return null if the charset is rejected,
 * and they throw on null input.
 */
public class Encoder
{
    /**
     * encode the given string to UTF-8
     * 
     * @param strToEncode
     *            string to encode
     * @return encoded string
     */
    public static String utf8Encode(String strToEncode)
    {
        // Stays null only if UnsupportedEncodingException is thrown.
        String result = null;
        try
        {
            result = URLEncoder.encode(strToEncode, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * decodes the given string from UTF-8
     * 
     * @param strToDecode
     *            string to decod
     * @return decoded string
     */
    public static String utf8Decode(String strToDecode)
    {
        String result = null;
        try
        {
            // Turns '+' into a space and decodes %XX sequences.
            result = URLDecoder.decode(strToDecode, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return result;
    }
}
