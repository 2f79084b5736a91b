/*
 * Fetches product details for a list of IDs and hands them to a callback as a map. The query
 * starts as soon as the object is constructed, with this object as its own listener.
 */
package net.dravafen.papertrell.inapp.play;

import java.util.ArrayList;
import java.util.HashMap;

import net.dravafen.papertrell.inapp.common.IProductInfo;
import net.dravafen.papertrell.inapp.common.ProductInfo;
import net.dravafen.papertrell.utils.Utils;

public class InventoryDetails implements IabHelper.QueryInventoryFinishedListener {

	private ArrayList<String> arrProductIDS;
	private IProductInfo productInfoListener;
	private IabHelper mHelper = null;

	public InventoryDetails(ArrayList<String> arrProductIDS, IProductInfo productInfoListener, IabHelper mHelper) {
		this.arrProductIDS = arrProductIDS;
		this.productInfoListener = productInfoListener;
		this.mHelper = mHelper;
		mHelper.queryInventoryAsync(true, arrProductIDS, this);
	}

	/** Called when the SKU details of the requested products have been queried. */

	public void onQueryInventoryFinished(IabResult result, Inventory inv) {
		// Every requested ID becomes a key, with null where the inventory has no details for it.
		// Duplicate IDs collapse into one key, and a null inventory yields an empty map that is
		// still delivered.
		HashMap<String, ProductInfo> mapProdInfo=new HashMap<String, ProductInfo>();
		for(int i=0;i<arrProductIDS.size();i++){
			if(inv!=null){
				SkuDetails skuDetails = inv.getSkuDetails(arrProductIDS.get(i));
				Utils.Logv("SAPNA", "-------11111");
				if(skuDetails==null){
					Utils.Logv("SAPNA", "-------11111a");
					mapProdInfo.put(arrProductIDS.get(i), null);	
				}else{
					Utils.Logv("SAPNA", "-------11111b");
					ProductInfo prodInfo=new ProductInfo();
					prodInfo.setPrice(skuDetails.getPrice());
					prodInfo.setjsonPlay(skuDetails.toString());
					mapProdInfo.put(arrProductIDS.get(i), prodInfo);
				}
				Utils.Logv("SAPNA", "-------11111c");
			}
		}
		productInfoListener.onProductInfoRecieved(mapProdInfo);
	}


}
