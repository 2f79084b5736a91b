/*
 * Static text helpers: reading files and assets into strings, unescaping entities, fitting text
 * into a TextView width with trailing dots, parsing with fallbacks, URL and percent encoding, and
 * a SHA-1 digest. setTVValue chains getMaxCharsForTV into addDotOnLengthExceeds, and
 * setHeaderTextProperties builds on setTVValue. Static fields keep the first Resources seen and
 * the last header decision across calls.
 */
package net.dravafen.papertrell.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Base64;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;

import net.dravafen.papertrell.baselibrary.PapyrusConst;

public final class TextUtils {
    private static Resources mResource = null;
    private static boolean showHeaderTitle;

    /**
     * Returns null when the file does not exist or any read fails; bytes are decoded with the
     * platform default charset.
     */
    public static String getStringData(String filepath) {
        try {
            File f = new File(filepath);
            if (!f.exists()) {
                return null;
            }
            InputStream is = new FileInputStream(filepath);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String text = new String(buffer);
            return text;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Example: "a&#65;b&amp;c" becomes "aAb&c".
     */
    public static String unescape(String s) {
        // Replace numeric character references (&#NNN;) first, then the named entities
        while (true) {
            // Each pass replaces only the earliest reference and then searches again, so one pass
            // can form a new reference: "&#38;#65;" first becomes "&#65;" and then "A".
            int n = s.indexOf("&#");
            if (n < 0) {
                break;
            }
            int m = s.indexOf(";", n + 2);
            if (m < 0) {
                break;
            }
            try {
                // The digits are parsed as decimal only, so a hex form like "&#x41;" fails to
                // parse and returns the partly unescaped string without the named entities
                // replaced.
                s = s.substring(0, n) + ((char) Integer.parseInt(s.substring(n + 2, m))) + s.substring(m + 1);
            } catch (Exception e) {
                return s;
            }
        }
        s = s.replace("&quot;", "\"");
        s = s.replace("&lt;", "<");
        s = s.replace("&gt;", ">");
        // &amp; is replaced last so that "&amp;lt;" becomes "&lt;" rather than "<".
        s = s.replace("&amp;", "&");
        return s;
    }

    /**
     * Reads from the app's assets instead of the file system; a missing asset ends in the catch
     * and returns null.
     */
    public static String getStringData(AssetManager assetManager, String filePath) {
        try {
            InputStream is = assetManager.open(filePath);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String text = new String(buffer);
            return text;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Counts how many leading characters fit in widthOfTV at the view's text size and then cuts
     * with dots. A null text or view leaves the view unchanged.
     */
    public static void setTVValue(TextView tv, String text, int widthOfTV) {
        if (text != null && tv != null) {
            tv.setText(addDotOnLengthExceeds(text, getMaxCharsForTV(tv, text, widthOfTV)));
        }
    }

    public static String addDotOnLengthExceeds(String value, int maxLength) {
        if (value == null) {
            value = "";
        }
        if (value.length() <= maxLength) {
            return value;
        }
        // If maxLength is below 3 the dots do not fit, so the value is only cut to maxLength.
        if (maxLength < 3) {
            return value.substring(0, maxLength);
        }
        // For "Hello World" with maxLength 8 this keeps "Hello" and adds "...", giving exactly 8
        // characters.
        String nvalue = value.substring(0, maxLength - 3) + "...";
        return nvalue;
    }

    /**
     * Only a showHeader of "true", in any letter case, shows the header; null, empty or other text
     * hides it. Visibility 0 is VISIBLE and 4 is INVISIBLE, so a hidden header still takes its
     * layout space.
     */
    public static int setHeaderTextProperties(TextView tv, int color, String text, int widthOfTV, String showHeader) {
        showHeaderTitle = false;
        if (showHeader == null || showHeader.equals("")) {
            showHeaderTitle = false;
        } else {
            showHeaderTitle = Boolean.parseBoolean(showHeader);
        }
        if (showHeaderTitle) {
            tv.setVisibility(0);
            tv.setTextSize(PapyrusConst.layoutHeights.getBookNameFontSize());
            tv.setTextColor(color);
            setTVValue(tv, text, widthOfTV);
        } else {
            tv.setVisibility(4);
        }
        return tv.getVisibility();
    }

    public static int getMaxCharsForTV(TextView tv, String text, int widthOfTv) {
        Paint paint = new Paint();
        paint.setTextSize(tv.getTextSize());
        // The fresh Paint takes only the text size from the view and measures with the default
        // typeface, counting forward from the start.
        return paint.breakText(text, true, widthOfTv, null);
    }

    public static Boolean parseStringToBoolean(String val) {
        try {
            return Boolean.valueOf(Boolean.parseBoolean(val));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A null or non-numeric val also throws NumberFormatException here and returns defaultVal,
     * which may itself be null.
     */
    public static Integer parseStringToInt(String val, Integer defaultVal) {
        try {
            return Integer.valueOf(Integer.parseInt(val));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return defaultVal;
        }
    }

    public static int parseStringToColor(String colorToParse, String defaultColor) {
        try {
            return Color.parseColor(colorToParse);
        } catch (Exception e) {
            int color = 0;
            // The fallback is parsed only when it has the shape "#RRGGBB" or "#AARRGGBB";
            // otherwise the result is 0, fully transparent black.
            if (defaultColor != null && defaultColor.startsWith("#") && (defaultColor.length() == 7 || defaultColor.length() == 9)) {
                color = Color.parseColor(defaultColor);
            }
            e.printStackTrace();
            return color;
        }
    }

    /**
     * Splits on ":" and returns field number what, so "a:b" with 1 gives "b". A null input or an
     * index past the last field returns an empty string.
     */
    public static final String getUserNameOrPassWord(String userNamePassword, int what) {
        try {
            return userNamePassword.split(":")[what];
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static final String getStringFromRes(Context mContext, int resourceId) {
        if (mResource == null) {
            mResource = mContext.getResources();
        }
        return mResource.getString(resourceId);
    }

    public static String utf8Encode(String textToEncode) {
        try {
            // Uses form encoding, so a space becomes "+" rather than "%20".
            return URLEncoder.encode(textToEncode, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Computes a one-way SHA-1 digest of the UTF-8 bytes: 20 bytes returned as 28 Base64
     * characters. Flag 2 is NO_WRAP, so no newline is appended.
     */
    public static String getEncryptedData(String dataToEncrypt) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA1");
        digest.update(dataToEncrypt.getBytes("UTF8"));
        byte[] encrypyBytes = digest.digest();
        return Base64.encodeToString(encrypyBytes, 2);
    }

    public static float getListViewTextSize() {
        float fontSize;
        // Tablets ignore IS_HIGH_RESOLUTION and get 18 at extra-high resolution, 25 otherwise;
        // other devices get 15 or 10.
        if (PapyrusConst.IS_TABLET) {
            if (PapyrusConst.IS_EXTRA_HIGH_RESOLUTION) {
                fontSize = 18.0f;
            } else {
                fontSize = 25.0f;
            }
        } else if (PapyrusConst.IS_HIGH_RESOLUTION) {
            fontSize = 15.0f;
        } else {
            fontSize = 10.0f;
        }
        return fontSize;
    }

    public static String replaceWith(String strToReplace, String expr, String replacement) {
        // expr is a regular expression, and "$" and "\" in replacement have special meaning.
        return strToReplace.replaceAll(expr, replacement);
    }

    public static String stringByAddingPercentEscapesUsingEncoding(String input, String charset) throws UnsupportedEncodingException {
        byte[] bytes = input.getBytes(charset);
        StringBuilder sb = new StringBuilder(bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            // Java bytes are signed, so adding 256 maps negative bytes to 128..255 before the
            // checks.
            int cp = bytes[i] < 0 ? bytes[i] + 256 : bytes[i];
            // Percent-encode control, non-ASCII and URL-unsafe characters
            if (cp <= 32 || cp >= 127 || cp == 34 || cp == 37 || cp == 60 || cp == 62 || cp == 32 || cp == 91 || cp == 92 || cp == 93 || cp == 94 || cp == 96 || cp == 123 || cp == 124 || cp == 125) {
                // Each listed byte becomes "%" plus two uppercase hex digits: a space gives "%20",
                // and "é" in UTF-8 gives "%C3%A9". Characters such as "#", "&", "/" and "?" are
                // not listed and pass through unchanged.
                sb.append(String.format("%%%02X", Integer.valueOf(cp)));
            } else {
                sb.append((char) cp);
            }
        }
        return sb.toString();
    }

    /**
     * Returns null when the file cannot be opened; otherwise the caller owns the stream and must
     * close it.
     */
    public static InputStream readToInputStream(String fileName) {
        InputStream stream = null;
        try {
            stream = new FileInputStream(fileName);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return stream;
    }
}
