package net.dravafen.papertrell.purchase;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.bookshelf.BookShelf;
import net.dravafen.papertrell.bookshelf.BookStoreActivity;
import net.dravafen.papertrell.bookshelf.BookView;
import net.dravafen.papertrell.inapp.common.IProductInfo;
import net.dravafen.papertrell.inapp.common.InAppPurchase;
import net.dravafen.papertrell.inapp.common.InAppPurchaseListener;
import net.dravafen.papertrell.inapp.common.InAppPurchaseResult;
import net.dravafen.papertrell.inapp.common.ProductInfo;
import net.dravafen.papertrell.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static holder for store prices and raw store responses, keyed by SKU. The maps live for the
 * whole process and are shared by every caller; the SharedPreferences copies let prices be shown
 * before the store answers.
 */
public class ProductPriceHandler {

    /**
     * Product and subscription data are kept in separate maps, and each is filled only by its own
     * init path.
     */
    private static HashMap<String, String> hmapInAppProductPrice = new HashMap<String, String>();
    private static HashMap<String, String> hmapInAppSubsProductPrice = new HashMap<String, String>();
    private static HashMap<String, String> hmapInAppProductJson = new HashMap<String, String>();
    private static HashMap<String, String> hmapInAppSubProductJson = new HashMap<String, String>();

    private static HashMap<String, String> playStoreResponse = new HashMap<String, String>();

    static BookView bookView = null;
    /**
     * Set as a side effect of isBookConsumable and the non-consumable lookups, and read back
     * through the getters. Each call overwrites it for all callers.
     */
    private static String currentBookIDtoBuy = "0";
    private static String currentBookPricetoBuy = "0";
    private static String creditsRequired = "0";
    private static Context context = null;
    private static BookShelf bookShelf = null;

    /**
     * Taken once, when the class loads, from the store activity's title list. It is the same list
     * object, so the rewrite in inAppGetNonComsumableBooks changes it for every holder.
     */
    static ArrayList<String> arrNonConsumableIds = BookStoreActivity.getStoreTitleIDs();
    public static ArrayList<String> arrAllProducts = new ArrayList<String>();

    private ProductPriceHandler() {
    }

    /**
     * Stores the context statically, so later calls to any init method replace the one used by
     * pending callbacks in inAppGetNonComsumableBooks.
     */
    public static void init(Context mContext) {
        context = mContext;
        inAppGetproductInfo(mContext);
    }

    public static void initSubscriptionProductInfo(Context mContext) {
        context = mContext;
        inAppSubscriptionGetproductInfo(mContext);
    }

    /**
     * mContext must be a BookStoreActivity, because the billing callback casts the stored context
     * to refresh the page.
     */
    public static void initNonConsumableBooks(Context mContext, BookShelf mBookShelf) {
        bookShelf = mBookShelf;
        context = mContext;
        inAppGetNonComsumableBooks(mContext);
    }

    /**
     * This function is used to get Product Prices from the Google Play Store.
     *
     * @param mContext Context is used to access the Product Information of the
     * Google Play Store.
     */
    private static void inAppGetproductInfo(final Context mContext) {
        InAppPurchase.getInstance().setUp(mContext, "", new InAppPurchaseListener() {

            @Override
            public void onSetUpComplete(boolean issucess) {
                // On a failed setup nothing is fetched, and lookups rely only on the cached
                // strings.
                if (issucess) {
                    ArrayList<String> arrAllProducts = InAppProductIds.getAllProductSkuIds(mContext);

                    // Printing Purchase Product IDs before sending them to Playstore Billing
                    for (String prod : arrAllProducts) {
                        Utils.Logd("InApp", "Before sending to Playstore by Tobin Product ID --> " + prod);
                    }
                    // Sending All Products IDs to Google Play Store 
                    InAppPurchase.getInstance().getProductInfo(
                            InAppProductIds.getAllProductSkuIds(mContext), new IProductInfo() {
                        /**
                         * Saving the Price and its jsonPlay Response into
                         * hashmap Receiving the product info from the play
                         * store.
                         */
                        @Override
                        public void onProductInfoRecieved(HashMap<String, ProductInfo> mapProductInfo) {

                            // Entries with a null ProductInfo are skipped, so those products keep
                            // any price stored earlier and are absent otherwise.
                            for (Map.Entry<String, ProductInfo> elem : mapProductInfo.entrySet()) {
                                String prodId = elem.getKey();
                                ProductInfo prodInfo = elem.getValue();
                                if (prodInfo != null) {
                                    Utils.Logd("InApp", "by tobin Response from play --> " + prodId + " : " + prodInfo.getPrice());
                                    hmapInAppProductPrice.put(prodId, prodInfo.getPrice());
                                    hmapInAppProductJson.put(prodId, prodInfo.getjsonPlay());

                                    Utils.Logd("nerys_inapp", "nerys_inapp_1 " + hmapInAppProductPrice.toString());
                                    Utils.Logd("nerys_inapp", "nerys_inapp_1 " + prodInfo.getjsonPlay());

                                }

                            }

                            // The whole map is written, not just this response, so the cache also
                            // keeps prices from earlier calls, including those added by
                            // inAppGetNonComsumableBooks.
                            setCachedTitlePrice(mContext, hmapInAppProductPrice.toString());
                            setCachedProdResp(mContext, hmapInAppProductJson.toString());

                        }
                    });

                }
            }

            @Override
            public void onPurchaseComplete(InAppPurchaseResult result) {

            }

            @Override
            public boolean launchAddAccount() {
                return false;
            }

        });

    }

    /**
     * This function is used to get Subscription Details from the Google Play Store.
     *
     * @param mContext Context is used to access the Product Information of the
     * Google Play Store.
     */
    private static void inAppSubscriptionGetproductInfo(final Context mContext) {
        InAppPurchase.getInstance().setUp(mContext, "", new InAppPurchaseListener() {

            @Override
            public void onSetUpComplete(boolean issucess) {
                if (issucess) {
                    ArrayList<String> arrAllProducts = InAppProductIds.getAllSubscriptionProductSkuIds(mContext);

                    // Sending All Products IDs to Google Play Store
                    InAppPurchase.getInstance().getProductInfo(
                            InAppProductIds.getAllSubscriptionProductSkuIds(mContext), new IProductInfo() {
                        /**
                         * Saving the Price and its jsonPlay Response into
                         * hashmap Receiving the subscription details from the
                         * play store.
                         */
                        @Override
                        public void onProductInfoRecieved(HashMap<String, ProductInfo> mapProductInfo) {

                            for (Map.Entry<String, ProductInfo> elem : mapProductInfo.entrySet()) {
                                String prodId = elem.getKey();
                                ProductInfo prodInfo = elem.getValue();
                                if (prodInfo != null) {
                                    Utils.Logd("InApp", "by tobin Response from play --> " + prodId + " : " + prodInfo.getPrice());
                                    hmapInAppSubsProductPrice.put(prodId, prodInfo.getPrice());
                                    hmapInAppSubProductJson.put(prodId, prodInfo.getjsonPlay());

                                    Utils.Logd("nerys_inapp", "nerys_inapp_1 " + hmapInAppSubsProductPrice.toString());
                                    Utils.Logd("nerys_inapp", "nerys_inapp_1 " + prodInfo.getjsonPlay());

                                }

                            }

                            // Subscription prices go to their own preference file, separate from
                            // title prices, so the two caches never overwrite each other.
                            setCachedSubscriptionPrice(mContext, hmapInAppSubsProductPrice.toString());
                            setCachedSubscriptionProdResp(mContext, hmapInAppSubProductJson.toString());

                        }
                    });
                }
            }

            @Override
            public void onPurchaseComplete(InAppPurchaseResult result) {

            }

            @Override
            public boolean launchAddAccount() {
                return false;
            }

        });

    }

    /**
     * This Function is used to initialize all Non-Consumable Books
     *
     * @param mContext Context is used to access the resources.
     */
    private static void inAppGetNonComsumableBooks(final Context mContext) {
        // Replaces the public list with a fresh one from InAppProductIds, then appends the
        // non-consumable SKUs. Callers holding the old list do not see the additions.
        arrAllProducts = InAppProductIds.getAllProductSkuIds(mContext);
        try {
            for (int ctr = 0; ctr < arrNonConsumableIds.size(); ctr++) {
                String key = arrNonConsumableIds.get(ctr);
                // Drops the last three characters of each title ID before building the SKU, so
                // "12345abc" becomes "12345". An ID shorter than three characters throws here. The
                // catch below then ends the loop and leaves the remaining entries as raw title
                // IDs.
                key = key.substring(0, key.toString().length() - 3);
                String id = BookShelfTheme.DEFAULT_BOOKSHELF_ID.replace("-", "");
                // Two package names share the shelf-qualified SKU form, one of them using the
                // other's prefix. Every other package uses packageName + ".book" + id.
                if (mContext.getPackageName().toString().equals("net.dravafen.papertrell")) {
                    key = mContext.getPackageName() + ".shelf" + id + ".book" + key;
                } else if (mContext.getPackageName().toString().equals("com.dravafen.sas")) {
                    key = "net.dravafen.papertrell.shelf" + id + ".book" + key;
                } else {
                    key = mContext.getPackageName() + ".book" + key;
                }
                // The list from BookStoreActivity.getStoreTitleIDs() is rewritten in place, so
                // after this loop it holds full SKUs instead of title IDs. Running this method
                // again would strip and prefix those SKUs a second time.
                arrNonConsumableIds.set(ctr, key);
                if (PapyrusConst.IS_KINDLE) {
                    arrAllProducts.add(arrNonConsumableIds.get(ctr));
                } else {
                    arrAllProducts.add(arrNonConsumableIds.get(ctr));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        InAppPurchase.getInstance().setUp(mContext, "", new InAppPurchaseListener() {
            @Override
            public void onSetUpComplete(boolean issucess) {
                if (issucess) {

                    Utils.Logd("Arlo", "Playstore Product ID sent --> ");
                    // Sending All Products IDs to Google Play Store 
                    InAppPurchase.getInstance().getProductInfo(arrAllProducts, new IProductInfo() {

                        @Override
                        public void onProductInfoRecieved(HashMap<String, ProductInfo> mapProductInfo) {
                            Utils.Logd("NERYS", "-------11111e" + mapProductInfo.toString());
                            Utils.Logd("Arlo", "Response from play --> ");
                            for (Map.Entry<String, ProductInfo> elem : mapProductInfo.entrySet()) {
                                String prodId = elem.getKey();
                                ProductInfo prodInfo = elem.getValue();
                                if (prodInfo != null) {
                                    Utils.Logd("NERYS", "-------11111e" + mapProductInfo.toString());
                                    if (prodId.contains("tier")) {
                                        Utils.Logd("Arlo", "Consumable Book -->" + prodId + " : " + prodInfo.getPrice() + "PLAY ---> " + prodInfo.getjsonPlay());
                                    } else {
                                        Utils.Logd("Arlo", "Non Consumable Book --> " + prodId + " : " + prodInfo.getPrice() + "Play --> " + prodInfo.getjsonPlay());
                                    }
                                    // playStoreResponse is filled only here, so isBookConsumable,
                                    // getBookIDFromPlaystoreResponse and the getNonConsumable
                                    // methods find nothing until this callback has run.
                                    playStoreResponse.put(prodId, prodInfo.getPrice());
                                    hmapInAppProductPrice.put(prodId, prodInfo.getPrice());
                                    hmapInAppProductJson.put(prodId, prodInfo.getjsonPlay());
                                }
                            }
                            Utils.Logd("arlo", "Length of Response Ids --> " + playStoreResponse.size());
                            // Cache the received prices and responses in shared preferences
                            setCachedTitlePrice(mContext, hmapInAppProductPrice.toString());
                            setCachedProdResp(mContext, hmapInAppProductJson.toString());
                            Utils.Logd("nerys_inapp", "nerys_inapp_2 " + hmapInAppProductPrice.toString());
                            Utils.Logd("nerys_inapp", "nerys_inapp_2 " + hmapInAppProductJson.toString());
                            ((BookStoreActivity) context).refreshPage(true, false, false);
                        }
                    });
                }
            }

            @Override
            public void onPurchaseComplete(InAppPurchaseResult result) {

            }

            @Override
            public boolean launchAddAccount() {
                return false;
            }

        });
    }

    /**
     * This function is used to store the titles and prices in shared
     * preferences.
     *
     * @param mContext Context is used to access the DATA in the shardPreference
     * @param value title and its respective prices
     */
    private static void setCachedTitlePrice(Context mContext, String value) {
        SharedPreferences sharedPref = mContext.getSharedPreferences("Cache_Title_Price", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = sharedPref.edit();

        mEditor.putString("Title_Price", value);
        // commit() writes synchronously, so the cache is on disk before the next step runs.
        mEditor.commit();
    }

    /**
     * This function is used to store the subscriptions and its prices in shared
     * preferences.
     *
     * @param mContext Context is used to access the DATA in the shardPreference
     * @param value title and its respective prices
     */
    private static void setCachedSubscriptionPrice(Context mContext, String value) {
        SharedPreferences sharedPref = mContext.getSharedPreferences("Cache_Subscription_Price", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = sharedPref.edit();

        mEditor.putString("Subscription_Price", value);
        mEditor.commit();
    }

    /**
     * This function is used to store the titles and their Play Store responses
     * in shared preferences.
     *
     * @param mContext Context is used to access the DATA in the shardPreference
     * @param value title and its respective responses
     */
    private static void setCachedProdResp(Context mContext, String value) {

        SharedPreferences sharedPref = mContext.getSharedPreferences("Cache_Prod_Resp", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = sharedPref.edit();

        mEditor.putString("Prod_Resp", value);
        mEditor.commit();
    }

    /**
     * This function is used to store the subscriptions and their Play Store
     * responses in shared preferences.
     *
     * @param mContext Context is used to access the DATA in the shardPreference
     * @param value subscription and its respective responses
     */
    private static void setCachedSubscriptionProdResp(Context mContext, String value) {

        SharedPreferences sharedPref = mContext.getSharedPreferences("Cache_Prod_Subscription_Resp", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = sharedPref.edit();

        mEditor.putString("Prod_Subscription_Resp", value);
        mEditor.commit();
    }

    /**
     * This function is used to fetch the subscription prices from shared
     * preferences.
     *
     * @param mContext Context is used to access the DATA in the shardPreference
     * @param defaultvalue value returned when nothing is cached
     */
    public static String getCachedSubscriptionPrice(Context mContext, String defaultvalue) {
        SharedPreferences sharedpreferences = mContext.getSharedPreferences("Cache_Subscription_Price", Context.MODE_PRIVATE);
        return sharedpreferences.getString("Subscription_Price", defaultvalue);
    }

    /**
     * This function is used to fetch the cachedTitle prices from shared
     * preferences.
     *
     * @param mContext Context is used to access the DATA in the shardPreference
     * @param defaultvalue value returned when nothing is cached
     */
    private static String getCachedTitlePrice(Context mContext, String defaultvalue) {
        SharedPreferences sharedpreferences = mContext.getSharedPreferences("Cache_Title_Price", Context.MODE_PRIVATE);
        return sharedpreferences.getString("Title_Price", defaultvalue);
    }

    /**
     * This function is used to fetch the cached title responses from shared
     * preferences.
     *
     * @param mContext Context is used to access the DATA in the shardPreference
     * @param defaultvalue value returned when nothing is cached
     */
    private static String getCachedProdResp(Context mContext, String defaultvalue) {
        SharedPreferences sharedpreferences = mContext.getSharedPreferences("Cache_Prod_Resp", Context.MODE_PRIVATE);
        return sharedpreferences.getString("Prod_Resp", defaultvalue);
    }

    /**
     * This function is used to fetch the cached subscription responses from
     * shared preferences.
     *
     * @param mContext Context is used to access the DATA in the shardPreference
     * @param defaultvalue value returned when nothing is cached
     */
    private static String getCachedSubscriptionProdResp(Context mContext, String defaultvalue) {
        SharedPreferences sharedpreferences = mContext.getSharedPreferences("Cache_Prod_Subscription_Resp", Context.MODE_PRIVATE);
        return sharedpreferences.getString("Prod_Subscription_Resp", defaultvalue);
    }

    /**
     * This function is used to store the Play Store response in shared
     * preferences.
     *
     * @param mContext Context is used to access the DATA in the shardPreference
     * @param value the Play Store response
     */
    public static void setCachedPlayStoreResponse(Context mContext, String value) {
        SharedPreferences sharedPref = mContext.getSharedPreferences("Cache_PlayStore_Response", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = sharedPref.edit();

        mEditor.putString("PlayStoreResponse", value);
        mEditor.commit();
    }

    /**
     * This function is used to fetch the cached Play Store response from
     * shared preferences.
     *
     * @param mContext Context is used to access the DATA in the shardPreference
     * @param defaultvalue value returned when nothing is cached
     */
    public static String getCachedPlayStoreResponse(Context mContext, String defaultvalue) {
        SharedPreferences sharedpreferences = mContext.getSharedPreferences("Cache_PlayStore_Response", Context.MODE_PRIVATE);
        return sharedpreferences.getString("PlayStoreResponse", defaultvalue);
    }

    /**
     * This function returns the price of any prodId .
     *
     * @param mContext Context is used to access the Resources.
     * @param prodId String is used check the pricing details from the hasmap
     * Cache
     */
    public static String getInAppproductPrice(Context mContext, String prodId, String titleID) {
        Utils.Logd("Arlo", "getInAppproductPrice START--> ");

        // The cached string is read only while the in-memory map is empty. Once any price has been
        // stored, even a single one, the cache on disk is ignored.
        if (!(hmapInAppProductPrice != null && !hmapInAppProductPrice.isEmpty())) {

            String productPrice = getCachedTitlePrice(mContext, "");

            if (!"".equals(productPrice)) {
                try {
                    // The cache holds HashMap.toString() output in the form {id=price,
                    // id2=price2}, not JSON written by a JSON writer. If parsing fails, the
                    // exception is only printed and the map stays empty, so the lookup below
                    // returns null.
                    JSONObject jObj = new JSONObject(productPrice);

                    Iterator<String> keys = jObj.keys();

                    while (keys.hasNext()) {
                        String key = keys.next();

                        Utils.Logd("Arlo", "getInAppproductPrice --> " + jObj.get(key));
                        try {
                            hmapInAppProductPrice.put(key, "" + jObj.get(key));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // return price from hashmap
        String price = hmapInAppProductPrice.get(prodId);

        // An empty or missing price falls back to the non-consumable SKU derived from titleID. The
        // result can still be null.
        if (price == null || price.equals("")) {
            price = hmapInAppProductPrice.get(InAppProductIds.getNonConsumableSku(mContext, titleID));
        }

        return price;
    }

    /**
     * This function returns the price of any prodId .
     *
     * @param mContext Context is used to access the Resources.
     * @param prodId String is used check the prices from the hasmap Cache
     */
    public static String getInAppSubscriptionproductPrice(Context mContext, String prodId) {
        Utils.Logd("Arlo", "getInAppproductPrice START--> ");

        if (!(hmapInAppSubsProductPrice != null && !hmapInAppSubsProductPrice.isEmpty())) {

            String productPrice = getCachedSubscriptionPrice(mContext, "");

            if (!"".equals(productPrice)) {
                try {
                    JSONObject jObj = new JSONObject(productPrice);

                    Iterator<String> keys = jObj.keys();

                    while (keys.hasNext()) {
                        String key = keys.next();

                        try {
                            hmapInAppSubsProductPrice.put(key, "" + jObj.get(key));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // return price from hashmap
        String price = hmapInAppSubsProductPrice.get(prodId);

        if (price != null && price.equals("")) {

        }

        return price;
    }

    /**
     * This function returns the Hash Map .
     *
     * @param mContext Context is used to access the Resources.
     * @param prodId String is used check the prices from the hasmap Cache
     */
    public static HashMap<String, String> getInAppSubscriptionproductHashMap(Context mContext, String prodId) {
        Utils.Logd("Arlo", "getInAppproductPrice START--> ");

        if (!(hmapInAppSubsProductPrice != null && !hmapInAppSubsProductPrice.isEmpty())) {

            String productPrice = getCachedSubscriptionPrice(mContext, "");

            if (!"".equals(productPrice)) {
                try {
                    JSONObject jObj = new JSONObject(productPrice);

                    Iterator<String> keys = jObj.keys();

                    while (keys.hasNext()) {
                        String key = keys.next();

                        try {
                            hmapInAppSubsProductPrice.put(key, "" + jObj.get(key));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Returns the live static map, so changes made by the caller alter the prices every later
        // lookup sees.
        return hmapInAppSubsProductPrice;
    }

    /**
     * This function returns the Play Store response of any prodId .
     *
     * @param mContext Context is used to access the Resources.
     * @param prodId String is used check the response details from the hasmap
     * Cache
     */
    public static String getInAppproductResp(Context mContext, String prodId, String titleID) {

        if (!(hmapInAppProductJson != null && !hmapInAppProductJson.isEmpty())) {

            String productResp = getCachedProdResp(mContext, "");

            if (!"".equals(productResp)) {
            }
        }
        // return response from hashmap
        String jsonPlay = hmapInAppProductJson.get(prodId);
        // Same fallback as getInAppproductPrice, but responses are never reloaded from the cache,
        // so this reads only what a billing callback stored in this process.
        if (jsonPlay == null || jsonPlay.equals("")) {
            jsonPlay = hmapInAppProductJson.get(InAppProductIds.getNonConsumableSku(mContext, titleID));
        }

        return jsonPlay;
    }

    /**
     * This function returns the Play Store response of any subscription prodId .
     *
     * @param mContext Context is used to access the Resources.
     * @param prodId String is used check the responses from the hasmap Cache
     */
    public static String getInAppSubscriptionproductResp(Context mContext, String prodId) {

        if (!(hmapInAppSubProductJson != null && !hmapInAppSubProductJson.isEmpty())) {

            String productResp = getCachedSubscriptionProdResp(mContext, "");

        }
        // return response from hashmap
        String jsonPlay = hmapInAppSubProductJson.get(prodId);

        return jsonPlay;
    }

    /**
     * This function returns the value from the Playstore Response whose key
     * matches the given Book ID.
     *
     * @param mContext Context is used to access the Resources.
     * @param titleID the Book ID to look up in the Playstore Response
     */
    public static String getBookIDFromPlaystoreResponse(Context mContext, String titleID) {
        String mTitleID = titleID;
        // mTitleID always loses its last three characters, but key loses them only when longer
        // than 11 characters. An ID of three characters or fewer throws here, before the try
        // block.
        mTitleID = mTitleID.substring(0, mTitleID.toString().length() - 3);
        String key = titleID;
        int length = key.toString().length();
        // For example, a 12-character ID loses its last three characters, while an 11-character ID
        // is kept whole in the SKU.
        if (length > 11) {
            key = key.substring(0, length - 3);
        }
        String id = BookShelfTheme.DEFAULT_BOOKSHELF_ID.replace("-", "");
        if (mContext.getPackageName().toString().equals("net.dravafen.papertrell")) {
            key = mContext.getPackageName() + ".shelf" + id + ".book" + key;
        } else if (mContext.getPackageName().toString().equals("com.dravafen.sas")) {
            key = "net.dravafen.papertrell.shelf" + id + ".book" + key;
        } else {
            key = mContext.getPackageName() + ".book" + key;
        }
        try {

            if (playStoreResponse != null) {
                if (playStoreResponse.size() > 0) {
                    Iterator it = playStoreResponse.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry pairs = (Map.Entry) it.next();

                        // Matches on a substring of the key, and the first matching entry wins.
                        // HashMap iteration order is unspecified, so when several SKUs contain the
                        // same trimmed ID, the entry returned can differ between runs.
                        if (pairs.getKey().toString().contains(mTitleID)) {
                            mTitleID = pairs.getKey().toString();
                            key = mTitleID;
                            Utils.Logd("arlo", "Title ID found --> " + pairs.getKey() + " Title Value Found -->  " + pairs.getValue());
                            break;
                        } else {
                            Utils.Logd("arlo", "Key --> " + pairs.getKey() + " Value -->  " + pairs.getValue());
                        }
                    }
                }

                Utils.Logd("arlo", "playStoreResponse.size --> " + playStoreResponse.size());
                Utils.Logd("arlo", "titleID --> " + mTitleID);
                Utils.Logd("arlo", "key Value --> " + key);
                Utils.Logd("arlo", "playStoreResponse key --> " + playStoreResponse.get(key));

                // When key is not in playStoreResponse, get() returns null and indexOf throws
                // NullPointerException. The catch below turns that into a null return. index and
                // mlength are only logged.
                int index = playStoreResponse.get(key).indexOf("book");
                int mlength = playStoreResponse.get(key).length();

                Utils.Logd("arlo", "index --> " + index + " mlength --> " + mlength);
                Utils.Logd("arlo", "ID found in playstore response --> " + playStoreResponse.get(key));
                return playStoreResponse.get(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Resets the purchase state on every call. Returns false when a non-consumable SKU in
     * playStoreResponse matches the trimmed ID. Otherwise returns true even if no tier SKU fits
     * the price; in that case currentBookIDtoBuy and creditsRequired stay "0".
     */
    public static boolean isBookConsumable(Context context, String id, String price) {
        currentBookIDtoBuy = "0";
        creditsRequired = "0";

        Utils.Logd("PRICE", " Book id passed --> " + id);

        // Same three-character trim as getBookIDFromPlaystoreResponse. The id must be at least
        // three characters long, or this throws.
        String s = id.substring(0, id.toString().length() - 3);
        Iterator it = playStoreResponse.entrySet().iterator();
        String shelfId = BookShelfTheme.DEFAULT_BOOKSHELF_ID.replace("-", "");
        while (it.hasNext()) {
            Map.Entry pairs = (Map.Entry) it.next();
            String bookId = pairs.getKey().toString();
            Utils.Logd("PRICE", "BookID BUY --> " + bookId + " id --> " + s);

            if (bookId.contains(s)) {
                Utils.Logd("PRICE", "Non Consumable BUY --> " + pairs.getKey() + " = " + pairs.getValue());
                currentBookIDtoBuy = bookId;
                ProductPriceHandler.currentBookPricetoBuy = pairs.getValue().toString();

                return false;
            }
        }

        String sku = InAppProductIds.getSkuByPrice(context, price);
        if (sku != null) {
            currentBookIDtoBuy = sku;
            Utils.Logd("PRICE", "Consumable BUY --> " + sku + " price --> " + price);
            int length = sku.length();
            int index = sku.indexOf("tier");
            // Takes everything after "tier" as the credit count, so "x.tier5" gives "5". If the
            // SKU has no "tier", indexOf returns -1 and the substring starts at index 3 of the
            // SKU.
            creditsRequired = sku.substring(index + 4, length);
            if (context.getPackageName().toString().equals("net.dravafen.papertrell")) {
                // Rebuilds the tier SKU with the same package-specific prefix rules used for book
                // SKUs, so the purchased ID matches the form sent to the store.
                currentBookIDtoBuy = context.getPackageName() + ".shelf" + shelfId + ".tier" + creditsRequired;
            } else if (context.getPackageName().toString().equals("com.dravafen.sas")) {
                currentBookIDtoBuy = "net.dravafen.papertrell.shelf" + shelfId + ".tier" + creditsRequired;
            } else {
                currentBookIDtoBuy = context.getPackageName() + ".tier" + creditsRequired;
            }
        }
        return true;
    }

    /**
     * Returns "0" unless the last isBookConsumable call resolved a tier SKU.
     */
    public static String getCreditsRequired() {
        return creditsRequired;
    }

    public static String getProductPrice(Context context, String id, String price) {
        String productPrice = getBookIDFromPlaystoreResponse(context, id);
        // Also checks for the literal text "null", so a price stored from a null value is treated
        // as missing and falls back to a tier SKU chosen by price.
        if (productPrice == null || productPrice.equals("null")) {
            String key = InAppProductIds.getSkuByPrice(context, price);
            Utils.Logv("PRICE", "Book ID  --> " + key);
            productPrice = ProductPriceHandler.getInAppproductPrice(context, key, id);
            Utils.Logd("PRICE", "Consumable Book productPrice  --> " + productPrice);
        }
        return productPrice;
    }

    public static String getApplicationName(Context context) {
        return (String) context.getApplicationInfo().loadLabel(context.getPackageManager());
    }

    public static String getCurrentBookIDtoBuy() {
        return currentBookIDtoBuy;
    }

    /**
     * Unlike getNonConsumableBookID, this does not stop at the first match, so the last matching
     * entry in iteration order wins. With no match, it returns whatever price an earlier call left
     * in currentBookPricetoBuy. The id is not trimmed here.
     */
    public static String getNonConsumableBookPrice(String id) {
    	Utils.Logd("BOOKID", "getNonConsumableBookPrice ID --> " + id );
    	Iterator it = playStoreResponse.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pairs = (Map.Entry) it.next();
            String bookId = pairs.getKey().toString();
            if (bookId.contains(id)) {
            	ProductPriceHandler.currentBookPricetoBuy = pairs.getValue().toString();
            }
        }
        
        return currentBookPricetoBuy;
    }
    
    /**
     * Returns the first SKU containing the id minus its last three characters, or null when
     * playStoreResponse is empty or has no match.
     */
    public static String getNonConsumableBookID(String id) {
    	Utils.Logd("BOOKID", "getNonConsumableBookPrice ID --> " + id );
    	String s = id.substring(0, id.toString().length() - 3);
    	Iterator it = playStoreResponse.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pairs = (Map.Entry) it.next();
            String bookId = pairs.getKey().toString();
            Utils.Logd("BOOKID", "BookID  --> " + bookId + " id --> " + s );
            if (bookId.contains(s)) {
            	return bookId;
            }
        }
        
        return null;
    }

}
