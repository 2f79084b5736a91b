/*
 * Keeps pending purchase payloads per title id in one private preferences file, together with a
 * "<titleId>_pushing" flag marking a payload as being sent. Payloads are encoded on write and
 * decoded on read, and clearing the flag also removes the payload.
 */
package net.dravafen.papertrell.purchase;

import android.content.Context;
import android.content.SharedPreferences;

import net.dravafen.papertrell.utils.Encoder;

public class PendingPurchases {
	/**
	 * Created on first use from whichever Context is passed, and later contexts are ignored.
	 */
	private static SharedPreferences sharedPref = null;

	public static void storeData(Context mContext,String titleId,String postData){
		SharedPreferences.Editor editor = getSharedPref(mContext).edit();
		editor.putString(titleId,Encoder.utf8Encode(postData));
		editor.commit();
	}

	public static String getStoreData(Context mContext,String titleId){
		String storeData=getSharedPref(mContext).getString(titleId, "");
		// A missing key and a stored empty string both return "" without decoding.
		return storeData.equals("")?"":Encoder.utf8Decode(storeData);
	}

	public static void setIsPushindData(Context mContext,String titleID,boolean status){
		SharedPreferences.Editor editor=getSharedPref(mContext).edit();
		if(status){
			editor.putBoolean(titleID + "_pushing", status);
		}else{
			editor.remove(titleID+"_pushing");
			editor.remove(titleID);
		}
		editor.commit();
	}

	public static void deleteAllPendingDatas(Context mContext){
		SharedPreferences.Editor editor = getSharedPref(mContext).edit();
		editor.clear();
		editor.commit();
	}

	public static boolean isPushingData(Context mContext,String titleID) {
		return getSharedPref(mContext).getBoolean(titleID + "_pushing", false);
	}

	private static SharedPreferences getSharedPref(Context mContext) {
		if (sharedPref == null) {
			sharedPref = mContext.getSharedPreferences("bookshelf.pending.purchase",
					Context.MODE_PRIVATE);
		}

		return sharedPref;

	}

}
