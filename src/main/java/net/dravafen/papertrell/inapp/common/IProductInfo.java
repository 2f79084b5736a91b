/*
 * One callback that receives the info of all requested products together in a single map.
 */
package net.dravafen.papertrell.inapp.common;

import java.util.HashMap;

/** Receives the store's product info, keyed by product id (null for a product the store does not list). */
public interface IProductInfo {

	void onProductInfoRecieved(HashMap<String, ProductInfo> mapProdInfo);
}
