/*
 * Acts as a single shared entry point for in-app billing. setUp reads the configured store type
 * and, when the network is available and the store is Play, builds an InAppPlay that does the real
 * work; otherwise it reports failed setup to the listener. Later calls for purchases, activity
 * results, product info and resume are forwarded to that instance, and are silently ignored while
 * none exists.
 */
package net.dravafen.papertrell.inapp.common;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import net.dravafen.papertrell.baselibrary.R;
import net.dravafen.papertrell.inapp.play.InAppPlay;
import net.dravafen.papertrell.utils.Utils;

public class InAppPurchase{
	
	
	private Context context;
	private String productIdentifier;
	private InAppPurchaseListener inAppListener;
	private static InAppPurchase instance=new InAppPurchase();
	private InApp inApp=null;
	/**
	 * Read only when setUp builds the Play instance, so isConsumabaleProduct must be called before
	 * setUp to take effect.
	 */
	private boolean isConsumableItem=true;
	
	private InAppPurchase()
	{}
	
	public static InAppPurchase getInstance(){
		return instance;
	}
	
	public void isConsumabaleProduct(boolean consumableItem){
		isConsumableItem = consumableItem;
	}
	
	/**
	 * If the network is up but the store type matches none of the four strings, no listener call
	 * is made and inApp keeps whatever it held before.
	 */
	public void setUp(Context mContext,String productIdentifier,InAppPurchaseListener inAppListener){
		this.context = mContext;
		this.productIdentifier = productIdentifier;
		this.inAppListener = inAppListener;
		
		String currStoreType=context.getResources().getString(R.string.curr_app_store_type);
		if (Utils.checkNetworkStatus(context)) {

			// Only the Play store has a billing implementation; other stores report setup failure
			if (currStoreType.equals(context.getResources().getString(
					R.string.app_store_type_play))) {
				inApp=new InAppPlay(context, productIdentifier, inAppListener,isConsumableItem);
			} else if (currStoreType.equals(context.getResources().getString(
					R.string.app_store_type_kindle))) {
				inAppListener.onSetUpComplete(false);
			}else if (currStoreType.equals(context.getResources().getString(
					R.string.app_store_type_nook))) {
				inAppListener.onSetUpComplete(false);
			}else if (currStoreType.equals(context.getResources().getString(
					R.string.app_store_type_samsung))) {
				inAppListener.onSetUpComplete(false);
			}

		}else{
			inAppListener.onSetUpComplete(false);
		}

		
	}

	public void purchaseItem(boolean isSubscription){
		if(inApp!=null){
			inApp.purchaseItem(isSubscription);
		}
	}
	
	public void handleActivityResult(int requestCode,int resultCode,Intent data){
		if(inApp!=null){
			inApp.handleActivityResult(requestCode,resultCode,data);
		}
	}

	  
	public void getProductInfo (ArrayList<String> arrProductIDS, IProductInfo productInfoListener){
		if(inApp!=null)
		inApp.getProductInfo(arrProductIDS, productInfoListener);
	}

	public void onResumeInApp(){
		if(inApp!=null)
			inApp.onResumeInApp();
		
	}
	public void onDestroy(){
	}
	
}
