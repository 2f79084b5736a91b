/*
 * Wraps a remote web service for accounts, sign-in, purchases, subscriptions, store and library
 * catalog, logging and social actions such as comments, likes, loves and ratings. Each method
 * builds one request URL from the base URLs in MBConst and the static configuration in
 * PapyrusConst and BookShelfTheme, then hands it to HTTPHandler. Most methods return the response
 * InputStream, or null when anything fails, so callers must check for null. POST-style calls go
 * through getStream, which passes a body back only on status 200. Social calls first normalize
 * compound instance ids with getContextKey, and postComment reports its result through the
 * optional listener instead of returning it.
 */
package net.dravafen.papertrell.sociallayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.format.DateFormat;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;

import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.baselibrary.R;
import net.dravafen.papertrell.utils.CustomLog;
import net.dravafen.papertrell.utils.Encoder;
import net.dravafen.papertrell.utils.TextUtils;
import net.dravafen.papertrell.utils.Utils;

/**
 * Instance methods cover the social actions that use getContextKey or the listener, plus the
 * registration calls. Static methods need no instance state. Every failure is caught here and
 * turned into a null result or a false callback, so exceptions rarely reach callers, apart from
 * the ones thrown before a try block.
 */
public class SocialLayer {

    /**
     * Mode passed to getContextKey by read requests. It reduces a compound id to the part after
     * the separator.
     */
    private final static int ACTION_TYPE_GET = 1;
    /**
     * Mode passed to getContextKey by write requests. It keeps the first two parts joined by their
     * separator and drops anything after a second separator.
     */
    private final static int ACTION_TYPE_SET = 2;
    /**
     * Receives postComment's outcome. It stays null when the no-argument constructor is used, and
     * onCommentPosted then drops the result.
     */
    private SocialLayerListener listener = null;
    HTTPHandler httphandler = new HTTPHandler();

    /**
     * Without a listener, postComment's success or failure is discarded. Every other method
     * returns its stream directly and behaves the same either way.
     */
    public SocialLayer() {

    }

    /**
     * The listener may be null; onCommentPosted checks for that before every callback.
     */
    public SocialLayer(SocialLayerListener socialLayerListener) {
        listener = socialLayerListener;

    }

    /**
     * Reads the tracker held statically by PapyrusBaseLibraryActivity. It returns 0 when no
     * tracker has been set, so a caller cannot tell a missing tracker from a real latitude of 0.
     */
    private static double getCurrLatitude() {

        double latitude = 0;
        if (PapyrusBaseLibraryActivity.gpsTracker != null) {
            latitude = PapyrusBaseLibraryActivity.gpsTracker.getLatitude();
        }
        return latitude;
    }

    /**
     * Mirrors getCurrLatitude for longitude, with the same 0 fallback when the shared tracker is
     * null.
     */
    private static double getCurrLongitude() {
        double longitude = 0;
        if (PapyrusBaseLibraryActivity.gpsTracker != null) {
            longitude = PapyrusBaseLibraryActivity.gpsTracker.getLongitude();
        }

        return longitude;

    }

    /**
     * Returns url exactly as given; no transformation is applied.
     */
    private static String getFinalUrl(String url) {
        String val = url;
        return val;

    }

    /**
     * entityName and entityValue are added to the query only when non-empty, and they are
     * concatenated without URL encoding, so callers must pass query-safe text. A null value for
     * either throws NullPointerException from equals before the try, instead of producing a null
     * stream. params is forwarded as the second argument of getUpdatedWebResponse.
     */
    public InputStream registerUser(String deviceId, String params, String entityName, String entityValue) {
        InputStream response = null;
        String registrationUrl = MBConst.MBLURB_REGISTER_URL + "user/" + "Register?deviceId=" + deviceId
                + "&deviceType=Android" + ((entityName.equals("")) ? "" : "&entityName=" + entityName)
                + ((entityValue.equals("")) ? "" : "&value=" + entityValue );
        try {
            response = HTTPHandler.getUpdatedWebResponse(registrationUrl, params);
        } catch (Exception e) {
            // The logged URL has params appended, so the log line shows both pieces that were
            // sent.
            logError(registrationUrl + " " + params, "registerUser", e.getLocalizedMessage());
        }
        return response;
    }

    /**
     * postComment passes true when the server answered 200 or 201. It passes false for any other
     * status, for code 0 (no connection or an I/O failure reading the status), and for any
     * exception while building or sending the request.
     */
    public interface SocialLayerListener {

        public void onCommentPosted(boolean status);
    }

    /**
     * Posts postData_xml with a text/xml accept value to purchase/save. The boolean renders as
     * "true" or "false" in the query. Exceptions are only printed, not passed to logError, and the
     * method returns null.
     */
    public static InputStream savePurchaseInfo(String postData_xml, String accessToken, boolean skipsignup) {
        String postURL = MBConst.MBLURB_WEBSERVICE_URL + "purchase/save?accesstoken=" + accessToken + "&skipSignup=" + skipsignup;
        HttpURLConnection connection = null;
        InputStream instream = null;
        try {
            String accept = "text/xml";
            connection = HTTPHandler.postUpdatedWebRequest(postURL, accept, postData_xml);
            // getStream hands back a body only for status 200. A request the server accepts with
            // another code, such as 201, still yields null here.
            instream = getStream(connection);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return instream;
    }

    /**
     * Same flow as savePurchaseInfo against subscription/save, without the skipSignup flag. The
     * URL and body are written to the debug log before sending.
     */
    public static InputStream saveSubscriptionPurchaseInfo(String postData_xml, String accessToken) {
        String postURL = MBConst.MBLURB_WEBSERVICE_URL + "subscription/save?accesstoken=" + accessToken;
        Utils.Logd("robin_subscription", "robin_subscription" + postURL + "postData" + postData_xml);
        HttpURLConnection connection = null;
        InputStream instream = null;
        try {
            String accept = "text/xml";
            connection = HTTPHandler.postUpdatedWebRequest(postURL, accept, postData_xml);
            instream = getStream(connection);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return instream;
    }

    /**
     * Sends only the access token to subscription/verify. A failure is logged with the full URL
     * and null is returned.
     */
    public static InputStream verifySubscrition(String accessToken) {
        InputStream is = null;
        String action = MBConst.MBLURB_WEBSERVICE_URL + "subscription/verify?accesstoken=" + accessToken;
        try {
            is = HTTPHandler.getUpdatedWebResponse(action);
        } catch (Exception e) {
            logError(action, "verifySubscrition", e.getLocalizedMessage());
        }
        return is;
    }


    /**
     * titleId becomes a path segment and is not encoded. For example, titleId "T1" with skipsignUp
     * false gives
     * ".../Purchase/TitlePurchaseVerification/T1?accesstoken=<token>&skipSignup=false".
     */
    public static InputStream getPurchaseVerfication(String titleId, String accessToken, boolean skipsignUp) {
        String action = MBConst.MBLURB_WEBSERVICE_URL + "Purchase/TitlePurchaseVerification/" + titleId
                + "?accesstoken=" + accessToken + "&skipSignup=" + skipsignUp;
        Utils.Logd("robin_skip_verify", "robin_skip_verify_url" + action);
        InputStream is = null;
        try {
            is = HTTPHandler.getUpdatedWebResponse(action);
        } catch (Exception e) {
            logError(action, "getPurchaseVerfication", e.getLocalizedMessage());
        }
        return is;
    }

    /**
     * Only bookshelfId is URL-encoded; deviceId goes in raw. regParam is forwarded as the second
     * argument of getUpdatedWebResponse, which the debug log labels as the header parameter. If
     * encoding throws, the URL stays empty and the request is still attempted with "". That
     * failure is then logged and the method returns null.
     */
    public InputStream bookshelfregisterUser(String deviceId, String regParam, String bookshelfId,
                                             boolean isSkipSignin) {
        String bookshelfActionURL = "";
        InputStream response = null;
        String param = regParam;

        try {
            bookshelfActionURL = MBConst.MBLURB_WEBSERVICE_URL + "user/signup?deviceId="
                    + deviceId + "&deviceType=Android&appid=" + URLEncoder.encode(bookshelfId, "UTF-8")
                    + "&skipSignup=" + isSkipSignin;
            Utils.Logd("robin_skip", "robin_skip_url : " + bookshelfActionURL + " : headerparam : " + param);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        try {
            response = HTTPHandler.getUpdatedWebResponse(bookshelfActionURL, param);
            // The early return and the final return yield the same value. Any exception leaves
            // response null.
            return response;
        } catch (Exception e) {
            logError(bookshelfActionURL + " " + param, "bookshelfregisterUser", e.getLocalizedMessage());
        }
        return response;
    }

    /**
     * Targets the Register path on MBLURB_REGISTER_URL and always adds appId from
     * PapyrusConst.STANDALONE_APP_ID. jsonData is sent through getUpdatedWebResponseSignUp along
     * with params. entityName and entityValue are optional as in registerUser, and null values
     * throw before the try. Request failures are only printed.
     */
    public InputStream bookshelfregisterUserCustom(String deviceId, String params, String entityName,
                                                   String entityValue, String jsonData) {
        InputStream response = null;
        String url = MBConst.MBLURB_REGISTER_URL + "user/" + "Register?deviceId=" + deviceId
                + "&deviceType=Android" + ((entityName.equals("")) ? "" : "&entityName=" + entityName)
                + ((entityValue.equals("")) ? "" : "&value=" + entityValue) + "&appId=" + PapyrusConst.STANDALONE_APP_ID;
        try {
            response = HTTPHandler.getUpdatedWebResponseSignUp(url, params, jsonData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * This overload is chosen by its boolean parameter. Unlike bookshelfregisterUser, it uses
     * MBLURB_REGISTER_URL and the sign-up variant of HTTPHandler, sending jsonDataToPost as the
     * payload. Its error log reuses the name "bookshelfregisterUser".
     */
    public InputStream bookshelfregisterUserCustom(String deviceId, String regParam, String bookshelfId,
                                                   boolean isSkipSignin, String jsonDataToPost) {
        String bookshelfActionURL = "";
        InputStream response = null;
        String param = regParam;

        try {

            bookshelfActionURL = MBConst.MBLURB_REGISTER_URL + "user/signup?deviceId="
                    + deviceId + "&deviceType=Android&appid=" + URLEncoder.encode(bookshelfId, "UTF-8")
                    + "&skipSignup=" + isSkipSignin;
            Utils.Logd("robin_skip", "robin_skip_url : " + bookshelfActionURL + " : headerparam : " + param);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        try {
            response = HTTPHandler.getUpdatedWebResponseSignUp(bookshelfActionURL, param, jsonDataToPost);
            return response;
        } catch (Exception e) {
            logError(bookshelfActionURL + " " + param, "bookshelfregisterUser", e.getLocalizedMessage());
        }
        return response;
    }

    /**
     * socialnetworktype becomes a raw path segment. The same path is used by setpassword, which
     * differs only by sending a header parameter.
     */
    public static InputStream disconnectSocialNetwork(String socialnetworktype, String accessToken) {
        String action = MBConst.MBLURB_WEBSERVICE_URL + "user/disconnect/" + socialnetworktype
                + "?accesstoken=" + accessToken;
        InputStream is = null;
        try {
            is = HTTPHandler.getUpdatedWebResponse(action);
        } catch (Exception e) {
            logError(action, "disconnectSocialNetwork", e.getLocalizedMessage());
        }
        return is;
    }

    /**
     * The second argument to HTTPHandler is the encrypted password followed by ":encrypted", so
     * the plain password is not passed on from here. Exceptions are printed and null is returned.
     */
    public static InputStream deleteFromApp(String accessToken, String emailID, String password) {
        InputStream is = null;
        try {
            String action = MBConst.MBLURB_WEBSERVICE_URL + "user/delete?accesstoken=" + accessToken;
            String headerParam = TextUtils.getEncryptedData(password) + ":" + "encrypted";
            is = HTTPHandler.getUpdatedWebResponse(action, headerParam);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return is;
    }

    /**
     * emailID and socialNetworkId become unencoded path segments, so an address containing '/' or
     * '?' changes the path. password is passed to HTTPHandler unchanged; unlike bookshelfSignIn,
     * nothing here encrypts it.
     */
    public static InputStream userSignIn(String emailID, String password, String deviceId,
                                         String bookshelfId, String socialNetworkId) {
        String action = MBConst.MBLURB_REGISTER_URL + "user/signin/" + socialNetworkId
                + "/" + emailID
                + "?deviceid=" + deviceId + "&devicetype=Android&appid=" + bookshelfId;
        InputStream is = null;
        try {
            is = HTTPHandler.getUpdatedWebResponse(action, password);
        } catch (Exception e) {
            logError(action, "userSignIn", e.getLocalizedMessage());
        }
        return is;
    }


    /**
     * Same shape as userSignIn, but the session is identified by accessToken instead of device and
     * app ids. password is forwarded as given.
     */
    public static InputStream userConnect(String emailID, String password, String socialNetworkId, String accessToken) {
        String action = MBConst.MBLURB_REGISTER_URL + "User/Connect/" + socialNetworkId
                + "/" + emailID
                + "?accesstoken=" + accessToken;
        InputStream is = null;
        try {
            is = HTTPHandler.getUpdatedWebResponse(action, password);
        } catch (Exception e) {
            logError(action, "userConnect", e.getLocalizedMessage());
        }
        return is;
    }

    /**
     * Credentials are URL-encoded into the query alongside the encrypted=true flag. This method
     * does not encrypt anything itself; the flag is simply sent with the password the caller
     * supplies.
     */
    public InputStream loginUser(String emailID, String password, String deviceId) {
        InputStream is = null;
        String action = "";
        try {
            action = MBConst.MBLURB_WEBSERVICE_URL + "Register/Login?userName="
                    + URLEncoder.encode(emailID, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8")
                    + "&deviceId=" + deviceId + "&deviceType=Android&encrypted=true";
            is = HTTPHandler.getUpdatedWebResponse(action);
        } catch (Exception e) {
            // Keeping only the part before "&password=" drops the password and everything after it
            // from the log. For example, ".../Login?userName=a%40b.com&password=x&deviceId=d" logs
            // as ".../Login?userName=a%40b.com". If action is still "", split returns a
            // one-element array, so indexing 0 is always valid.
            logError(action.split("&password=")[0], "loginUser", e.getLocalizedMessage());
        }
        return is;
    }

    /**
     * Uses the same user/disconnect/{type} path as disconnectSocialNetwork. The only difference is
     * the second argument, built as password, a colon, then emailID.
     */
    public static InputStream setpassword(String emailID, String password, String socialnetworktype, String accessToken) {
        InputStream is = null;
        String action = "";
        String headerparam = "";
        try {
            action = MBConst.MBLURB_WEBSERVICE_URL + "user/disconnect/" + socialnetworktype + "?accesstoken=" + accessToken;
            headerparam = password + ":" + emailID;
            is = HTTPHandler.getUpdatedWebResponse(action, headerparam);
        } catch (Exception e) {
            logError(action, "setpassword", e.getLocalizedMessage());
        }
        return is;

    }

    /**
     * Chooses between two request shapes using PapyrusConst.IS_STANDALONE_APP. The standalone
     * shape signs in with the standalone app id and sends email, encrypted password and the word
     * "encrypted", joined by colons; accessToken is not sent in that branch. The other shape puts
     * URL-encoded credentials and accessToken into a register/Login query.
     */
    public static InputStream loginMergeUser(String emailID, String password, String deviceId, String accessToken) {
        InputStream is = null;
        String action = "";
        try {
            String headerparam = "";
            if (PapyrusConst.IS_STANDALONE_APP) {
                action = MBConst.MBLURB_WEBSERVICE_URL + "user/signin?" + "deviceid=" + deviceId
                        + "&devicetype=Android&appid=" + URLEncoder.encode(PapyrusConst.STANDALONE_APP_ID, "UTF-8");
                headerparam = emailID + ":" + TextUtils.getEncryptedData(password) + ":" + "encrypted";
                is = HTTPHandler.getUpdatedWebResponse(action, headerparam);

            } else {
                action = MBConst.MBLURB_WEBSERVICE_URL + "register/Login?userName="
                        + URLEncoder.encode(emailID, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8")
                        + "&deviceId=" + deviceId + "&deviceType=Android&encrypted=true" + "&accesstoken=" + accessToken;
                is = HTTPHandler.getUpdatedWebResponse(action);
            }
        } catch (Exception e) {
            // Same password trimming as loginUser. The standalone URL has no "&password=", so in
            // that branch the whole URL is logged.
            logError(action.split("&password=")[0], "loginMergeUser", e.getLocalizedMessage());
        }
        return is;
    }

    /**
     * Matches the standalone branch of loginMergeUser, but takes the device type and shelf id from
     * the caller. shelfId is URL-encoded; deviceId and deviceType are not.
     */
    public static InputStream bookshelfSignIn(String deviceId, String deviceType, String shelfId, String emailID,
                                              String password) {
        InputStream is = null;
        String action = "";
        String headerparam = "";
        try {
            action = MBConst.MBLURB_WEBSERVICE_URL + "user/signin?" + "deviceid=" + deviceId
                    + "&devicetype=" + deviceType + "&appid=" + URLEncoder.encode(shelfId, "UTF-8");
            headerparam = emailID + ":" + TextUtils.getEncryptedData(password) + ":" + "encrypted";
            is = HTTPHandler.getUpdatedWebResponse(action, headerparam);
        } catch (Exception e) {
            logError(action, "bookshelfSignIn", e.getLocalizedMessage());
        }
        return is;
    }


    /**
     * The single-argument URLEncoder.encode uses the platform default charset. It runs outside the
     * try, so a null displayName throws NullPointerException to the caller instead of returning
     * null.
     */
    public static InputStream updateDisplayName(String displayName, String accessToken) {
        String url = MBConst.MBLURB_WEBSERVICE_URL + "user/update/displayname?accesstoken=" + accessToken +
                "&displayName=" + URLEncoder.encode(displayName);
        InputStream in = null;
        try {
            in = HTTPHandler.getUpdatedWebResponse(url);
        } catch (Exception e) {
            logError(url, "updateDisplayName", e.getLocalizedMessage());
        }
        return in;
    }

    /**
     * userId and deviceId go into the query unencoded. On failure, the logged URL contains both.
     */
    public static InputStream loginWithUserID(String userId, String deviceId) {
        InputStream is = null;
        String action = MBConst.MBLURB_WEBSERVICE_URL + "User/Login?userid=" + userId
                + "&deviceId=" + deviceId + "&deviceType=Android";
        try {
            is = HTTPHandler.getUpdatedWebResponse(action);
        } catch (Exception e) {
            logError(action, "loginWithUserID", e.getLocalizedMessage());
        }
        return is;
    }

    /**
     * A null bookshelfId throws on isEmpty before the try. context is used only to compare two
     * string resources. When bookshelfId is empty and the current app type equals the bookshelf
     * type, PapyrusConst.BOOK_SHELF_ID is used instead; otherwise an empty AppId is sent.
     */
    public InputStream getAccessToken(String oauthToken, String oauthSignature, String userName, String bookshelfId,
                                      Context context) {

        InputStream instream = null;
        String urlStr = "";

        if (bookshelfId.isEmpty() && context.getResources().getString(R.string.curr_app_type).equals(context.getResources().getString(R.string.app_type_book_shelf))) {
            bookshelfId = PapyrusConst.BOOK_SHELF_ID;
        }
        try {
            // The query carries OAuth-style names. The nonce comes from getRandomNo, the timestamp
            // is System.currentTimeMillis in milliseconds, the signature is sent empty, and the
            // consumer key and social_network_id are fixed literals.
            String paramString = "oauth_consumer_key=consumerkey&oauth_token="
                    + URLEncoder.encode(oauthToken, "utf-8") + "&"
                    + "oauth_nonce=" + URLEncoder.encode(getRandomNo(), "utf-8") + "&"
                    + "oauth_timestamp=" + System.currentTimeMillis() + "&"
                    + "oauth_signature_method=" + "HMAC-SHA1" + "&"
                    + "AppId=" + URLEncoder.encode(bookshelfId, "utf-8") + "&"
                    + "oauth_signature=&" + "user_name=" + URLEncoder.encode(userName, "utf-8")
                    + "&social_network_id=5";

            urlStr = MBConst.MBLURB_WEBSERVICE_URL + "Home/AccessToken?" + paramString;
            Utils.Logd("robin_skip_home_access", "robin_skip_home_access" + urlStr
                    + " :paramString: " + paramString);
            // The whole query travels in the URL. On failure, logError records urlStr including
            // the user name.
            instream = HTTPHandler.getUpdatedWebResponse(urlStr);

        } catch (Exception e) {
            logError(urlStr, "getAccessToken", e.getLocalizedMessage());
        }
        return (instream);
    }

    /**
     * AppId is taken from PapyrusConst.CURRENT_BOOK_ID without encoding. No user credential is
     * sent.
     */
    public static InputStream getDefaultAccessToken() {
        String urlStr = MBConst.MBLURB_WEBSERVICE_URL + "Home/StatsAccessToken?AppId="
                + PapyrusConst.CURRENT_BOOK_ID;
        InputStream instream = null;
        try {
            instream = HTTPHandler.getUpdatedWebResponse(urlStr);
        } catch (Exception e) {
            logError(urlStr, "getDefaultAccessToken", e.getLocalizedMessage());
        }
        return (instream);
    }

    /**
     * Only deviceId and a fixed device type are sent. Interpreting the response is left to the
     * caller.
     */
    public static InputStream deviceExists(String deviceId) {

        String requestUrl = MBConst.MBLURB_WEBSERVICE_URL + "Register/"
                + "DeviceExist?deviceId=" + deviceId + "&deviceType=Android";
        InputStream instream = null;
        try {
            instream = HTTPHandler.getUpdatedWebResponse(requestUrl);
        } catch (Exception e) {
            logError(requestUrl, "deviceExists", e.getLocalizedMessage());
        }
        return instream;
    }

    /**
     * Math.random() * 9999999 lies in [0, 9999999). The pattern pads the value to seven digits and
     * rounds the fraction (DecimalFormat defaults to half-even), so 42.7 gives "0000043" and
     * 1234567.2 gives "1234567". The result is always seven digits, because even 9999998.6 rounds
     * to 9999999.
     */
    private String getRandomNo() {
        DecimalFormat oneDecimal = new DecimalFormat("0000000");

        return "" + oneDecimal.format(Math.random() * 9999999);
    }


    /**
     * Returns nothing; the outcome reaches the listener through onCommentPosted. The date is local
     * time in "yyyy-MM-dd'T'HH:mm:ss" form with no zone. getContextKey runs inside the try here,
     * so a malformed or null instanceId produces a false callback rather than an exception.
     */
    @SuppressLint("NewApi")
    public void postComment(String instanceId, String text, String accessToken,
                            String contextName, String bookshelfId, String instanceParentId, String commentId) {

        Date date = new Date();
        CharSequence dateformat = DateFormat.format("yyyy-MM-dd'T'HH:mm:ss", date);
        String urlStr;
        try {

            instanceId = getContextKey(instanceId, ACTION_TYPE_SET);

            // Only when instanceParentId equals the literal compared here, ignoring case, does the
            // URL also carry commentId as InstanceParentId. Null, empty or any other value gets
            // the plain URL.
            if (instanceParentId != null && !instanceParentId.equalsIgnoreCase("")
                    && instanceParentId.equalsIgnoreCase("00000000-0000-0000-0000-000000000000")) {
                urlStr = MBConst.MBLURB_WEBSERVICE_URL + "instance/create/comment?contextkey="
                        + URLEncoder.encode(instanceId, "UTF-8")
                        + "&accesstoken=" + accessToken
                        + "&contextName=" + URLEncoder.encode(contextName, "UTF-8") + "&appid=" + bookshelfId
                        + "&InstanceParentId=" + commentId;
            } else {
                urlStr = MBConst.MBLURB_WEBSERVICE_URL + "instance/create/comment?contextkey="
                        + URLEncoder.encode(instanceId, "UTF-8")
                        + "&accesstoken=" + accessToken
                        + "&contextName=" + URLEncoder.encode(contextName, "UTF-8") + "&appid=" + bookshelfId;
            }

            String accept = "text/xml";

            // Only the comment text is HTML-encoded, so characters such as '<' or '&' in it cannot
            // break the XML. The context key and MBConst.USER_ID are inserted as they are.
            String postData = "<Instance><ContextKey>" + instanceId + "</ContextKey><DateModified>"
                    + dateformat.toString() + "</DateModified><InstanceValues><InstanceValue>" + "<Entityname>Text</Entityname>"
                    + "<Value>" + android.text.TextUtils.htmlEncode(text) + "</Value>" + "</InstanceValue></InstanceValues>" + "<UserID>" + MBConst.USER_ID
                    + "</UserID></Instance>";

            HttpURLConnection connection = HTTPHandler.postUpdatedWebRequest(urlStr, accept, postData);
            // getResposeCode is used here instead of getStream so that 201 can count as success. A
            // code of 0 means a null connection or an I/O failure, and reports false.
            int responseCode = getResposeCode(connection);
            int successCode = 201;
            if (responseCode == successCode || responseCode == 200) {
                onCommentPosted(true);
            } else {
                onCommentPosted(false);
            }

        } catch (Exception e) {
            e.printStackTrace();
            onCommentPosted(false);
        }

    }

    /**
     * The body carries only the modification date from Utils.getDateNow. A stream is returned only
     * when the server answers 200.
     */
    public InputStream createLike(String instanceId, String accessToken, String contextName, String bookshelfId) {
        InputStream inputStream = null;

        String urlStr = "";
        try {
            instanceId = getContextKey(instanceId, ACTION_TYPE_SET);
            urlStr = MBConst.MBLURB_WEBSERVICE_URL + "instance/create/like?contextkey="
                    + URLEncoder.encode(instanceId, "UTF-8") + "&accesstoken="
                    + accessToken + "&contextName=" + URLEncoder.encode(contextName, "UTF-8")
                    + "&appid=" + bookshelfId;
            String datemod = Utils.getDateNow();

            String accept = "text/xml";
            String postData = "<Instance><DateModified>" + datemod + "</DateModified></Instance>";
            HttpURLConnection connection = HTTPHandler.postUpdatedWebRequest(urlStr, accept, postData);
            inputStream = getStream(connection);
        } catch (Exception e) {
            logError(urlStr, "createLike", e.getLocalizedMessage());
        }

        return (inputStream);
    }

    /**
     * Same flow as createLike against the create/love path. An exception is both printed and
     * logged with the URL built so far.
     */
    public InputStream createLove(String instanceId, String accessToken, String contextName, String bookshelfId) {

        InputStream inputStream = null;
        String urlStr = "";
        try {
            instanceId = getContextKey(instanceId, ACTION_TYPE_SET);
            urlStr = MBConst.MBLURB_WEBSERVICE_URL + "instance/"
                    + "create/love?contextkey=" + URLEncoder.encode(instanceId, "UTF-8") + "&accesstoken="
                    + accessToken + "&contextName="
                    + URLEncoder.encode(contextName, "UTF-8")
                    + "&appid=" + bookshelfId;

            String accept = "text/xml";
            String postData = "<Instance><DateModified>" + Utils.getDateNow() + "</DateModified></Instance>";
            HttpURLConnection connection = HTTPHandler.postUpdatedWebRequest(urlStr, accept, postData);
            inputStream = getStream(connection);
        } catch (Exception e) {
            e.printStackTrace();
            logError(urlStr, "createLove", e.getLocalizedMessage());
        }

        return (inputStream);
    }

    /**
     * CreateOrUpdate is compared ignoring case. "Create" or "create" selects the create path; any
     * other value, including "Update" or "", selects update. A null CreateOrUpdate throws inside
     * the try and yields null, with the error only printed.
     */
    public InputStream createRating(String instanceId, String accessToken, String contextName,
                                    String bookshelfId, int Ratingvalue, String CreateOrUpdate, String Reviewtext) {
        InputStream inputStream = null;

        try {
            instanceId = getContextKey(instanceId, ACTION_TYPE_SET);
            String urlStr = "";
            if (CreateOrUpdate.equalsIgnoreCase("Create")) {
                urlStr = MBConst.MBLURB_WEBSERVICE_URL + "instance/"
                        + "create/rating?contextkey=" + URLEncoder.encode(instanceId, "UTF-8") + "&accesstoken="
                        + accessToken + "&contextName="
                        + URLEncoder.encode(contextName, "UTF-8")
                        + "&appid=" + bookshelfId;
            } else {
                urlStr = MBConst.MBLURB_WEBSERVICE_URL + "instance/"
                        + "update/rating?contextkey=" + URLEncoder.encode(instanceId, "UTF-8") + "&accesstoken="
                        + accessToken + "&contextName="
                        + URLEncoder.encode(contextName, "UTF-8")
                        + "&appid=" + bookshelfId;
            }

            String accept = "text/xml";
            String postData = "";
            // A null or empty review sends only the rating value. Otherwise a ReviewText entry is
            // added, HTML-encoded. Each value carries a trailing space, so rating 4 is sent as
            // "<Value>4 </Value>".
            if (android.text.TextUtils.isEmpty(Reviewtext)) {
                postData = "<Instance><InstanceValues><InstanceValue><Entityname>Value</Entityname><Value>" + Ratingvalue + " </Value> "
                        + "</InstanceValue></InstanceValues> </Instance>";
            } else {
                postData = "<Instance><InstanceValues><InstanceValue><Entityname>Value</Entityname><Value>" + Ratingvalue + " </Value> "
                        + "</InstanceValue><InstanceValue><Entityname>ReviewText</Entityname><Value>" + android.text.TextUtils.htmlEncode(Reviewtext) + " </Value> "
                        + "</InstanceValue></InstanceValues> </Instance>";
            }

            HttpURLConnection connection = HTTPHandler.postUpdatedWebRequest(urlStr, accept, postData);
            inputStream = getStream(connection);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return (inputStream);
    }

    /**
     * getContextKey runs before the try, so a null or malformed instanceId throws to the caller
     * instead of returning null. The key is encoded with the project's TextUtils.utf8Encode rather
     * than URLEncoder.
     */
    public InputStream deleteLove(String instanceId, String accessToken, String instanceValueId, String bookshelfId) {
        InputStream is = null;
        String urlStr = "";
        instanceId = getContextKey(instanceId, ACTION_TYPE_SET);
        urlStr = MBConst.MBLURB_WEBSERVICE_URL + "instance/" + "delete/love?contextkey="
                + TextUtils.utf8Encode(instanceId) + "&accesstoken=" + accessToken
                + "&appid=" + bookshelfId;
        try {
            is = HTTPHandler.getUpdatedWebResponse(urlStr);
        } catch (Exception e) {
            logError(urlStr, "deleteLove", e.getLocalizedMessage());
        }
        return is;
    }

    /**
     * Mirrors deleteLove on the delete/like path, with the same exceptions escaping from
     * getContextKey.
     */
    public InputStream deleteLike(String instanceId, String accessToken, String instanceValueId, String bookshelfId) {
        InputStream is = null;
        String urlStr = "";
        instanceId = getContextKey(instanceId, ACTION_TYPE_SET);
        urlStr = MBConst.MBLURB_WEBSERVICE_URL + "instance/" + "delete/like?contextkey="
                + TextUtils.utf8Encode(instanceId) + "&accesstoken=" + accessToken
                + "&appid=" + bookshelfId;
        try {
            is = HTTPHandler.getUpdatedWebResponse(urlStr);
        } catch (Exception e) {
            logError(urlStr, "deleteLike", e.getLocalizedMessage());
        }

        return is;

    }

    /**
     * type 1 selects loves and any other value selects likes. isDisplayFriends true sends
     * own=false. The GET normalization keeps only the part after the separator, and here neither
     * that key nor the token is URL-encoded.
     */
    public InputStream getUserActionList(String instanceId, String accessToken, int type, boolean isDisplayFriends, String bookshelfId) {
        instanceId = getContextKey(instanceId, ACTION_TYPE_GET);
        String urlStr = MBConst.MBLURB_WEBSERVICE_URL + "instance/get/"+ (type == 1 ? "loves" : "likes") +"?contextkey=" + instanceId + "&accesstoken=" + accessToken +  "&own="+( isDisplayFriends ? "false" : "true" ) +  "&appid=" + bookshelfId;
        InputStream inputstream = null;
        try {
            inputstream = HTTPHandler.getUpdatedWebResponse(urlStr);
        } catch (Exception e) {
            logError(urlStr, "getUserActionList", e.getLocalizedMessage());
        }
        return inputstream;

    }

    /**
     * deviceId is inserted raw. Failures are logged and return null.
     */
    public static InputStream getUsers(String deviceId) {
        String urlStr = MBConst.MBLURB_WEBSERVICE_URL + "Device/GetUser?deviceId=" + deviceId + "&deviceType=Android";
        InputStream inputstream = null;
        try {
            inputstream = HTTPHandler.getUpdatedWebResponse(urlStr);
        } catch (Exception e) {
            logError(urlStr, "getUsers", e.getLocalizedMessage());
        }
        return inputstream;

    }

    /**
     * Results are forwarded only when a listener was supplied; otherwise they are silently
     * dropped.
     */
    private void onCommentPosted(boolean status) {
        if (listener != null) {
            listener.onCommentPosted(status);
        }
    }

    /**
     * The normalized id is sent twice, as searchexpression and as contextkey, and self_id fills
     * the accesstoken parameter. getContextKey runs outside the try, so a null instanceId escapes
     * as an exception. A null self_id or bookshelfId fails inside the try, is logged, and returns
     * null.
     */
    public InputStream getComments(String instanceId, String self_id, boolean isDisplayFriends, String bookshelfId) {
        InputStream inputstream = null;
        instanceId = getContextKey(instanceId, ACTION_TYPE_GET);
        String urlStr = "";

        try {
            String paramString = "searchexpression=" + URLEncoder.encode(instanceId, "utf-8") + "&accesstoken=" + URLEncoder.encode(self_id, "utf-8")
                    + "&own=" + (isDisplayFriends ? "false" : "true") + "&appid=" + URLEncoder.encode(bookshelfId, "utf-8") + "&contextkey=" + URLEncoder.encode(instanceId, "utf-8");

            urlStr = MBConst.MBLURB_WEBSERVICE_URL + "instance/get/Comments?" + paramString;
            inputstream = HTTPHandler.getUpdatedWebResponse(urlStr);

        } catch (Exception e) {
            logError(urlStr, "getComments", e.getLocalizedMessage());
        }
        return (inputstream);

    }

    /**
     * Queries search/get/All rather than a comments-only path. own is the inverse of
     * isDisplayFriends, as in getComments.
     */
    public InputStream getAllCommentCount(String instanceId, String accessToken, boolean isDisplayFriends, String bookshelfId) {
        instanceId = getContextKey(instanceId, ACTION_TYPE_GET);
        InputStream inputstream = null;
        String urlStr = "";

        try {
            String paramString = "searchexpression=" + URLEncoder.encode(instanceId, "utf-8") + "&accesstoken=" + URLEncoder.encode(accessToken, "utf-8")
                    + "&own=" + (isDisplayFriends ? "false" : "true") + "&appid=" + URLEncoder.encode(bookshelfId, "utf-8");

            urlStr = MBConst.MBLURB_WEBSERVICE_URL + "search/get/All?" + paramString;
            inputstream = HTTPHandler.getUpdatedWebResponse(urlStr);
        } catch (Exception e) {
            logError(urlStr, "getAllCommentCount", e.getLocalizedMessage());
        }
        return (inputstream);
    }

    /**
     * Like getAllCommentCount but on search/get/Comments, and with no own flag, so the friend
     * filter cannot be chosen here.
     */
    public InputStream getTotalComments(String instanceId, String accessToken, String bookshelfId) {
        InputStream inputstream = null;
        instanceId = getContextKey(instanceId, ACTION_TYPE_GET);
        String urlStr = "";
        try {
            String paramString = "searchexpression=" + URLEncoder.encode(instanceId, "utf-8") + "&accesstoken=" + URLEncoder.encode(accessToken, "utf-8")
                    + "&appid=" + URLEncoder.encode(bookshelfId, "utf-8");

            urlStr = MBConst.MBLURB_WEBSERVICE_URL + "search/get/Comments?" + paramString;
            inputstream = HTTPHandler.getUpdatedWebResponse(urlStr);
        } catch (Exception e) {
            logError(urlStr, "getTotalComments", e.getLocalizedMessage());
        }
        return (inputstream);
    }


    /**
     * Same parameters as getTotalComments, sent to search/get/likes.
     */
    public InputStream getTotalLikeCount(String instanceId, String accessToken, String bookshelfId) {
        instanceId = getContextKey(instanceId, ACTION_TYPE_GET);
        InputStream inputstream = null;
        String urlStr = "";
        try {
            String paramString = "searchexpression=" + URLEncoder.encode(instanceId, "utf-8") + "&accesstoken=" + URLEncoder.encode(accessToken, "utf-8")
                    + "&appid=" + URLEncoder.encode(bookshelfId, "utf-8");

            urlStr = MBConst.MBLURB_WEBSERVICE_URL + "search/get/likes?" + paramString;
            inputstream = HTTPHandler.getUpdatedWebResponse(urlStr);
        } catch (Exception e) {
            logError(urlStr, "getTotalLikeCount", e.getLocalizedMessage());
        }
        return (inputstream);
    }

    /**
     * Same parameters as getTotalComments, sent to search/get/loves.
     */
    public InputStream getTotalLoveCount(String instanceId,
                                         String accessToken, String bookshelfId) {
        instanceId = getContextKey(instanceId, ACTION_TYPE_GET);
        InputStream instream = null;
        String urlStr = "";
        try {
            String paramString = "searchexpression=" + URLEncoder.encode(instanceId, "utf-8") + "&accesstoken=" + URLEncoder.encode(accessToken, "utf-8")
                    + "&appid=" + URLEncoder.encode(bookshelfId, "utf-8");

            urlStr = MBConst.MBLURB_WEBSERVICE_URL + "search/get/loves?" + paramString;
            instream = HTTPHandler.getUpdatedWebResponse(urlStr);
        } catch (Exception e) {
            logError(urlStr, "getTotalLoveCount", e.getLocalizedMessage());
        }
        return (instream);
    }

    /**
     * A non-null PapyrusConst.BOOK_SHELF_ID selects the bookshelf form with language code and
     * shelf id. Otherwise the standalone app id is sent. The email is encoded with
     * Encoder.utf8Encode.
     */
    public static InputStream getForgotPassword(String emailId) {

        String action;
        if (PapyrusConst.BOOK_SHELF_ID != null) {
            action = MBConst.MBLURB_WEBSERVICE_URL + "User/ForgotPassword?email=" + Encoder.utf8Encode(emailId)
                    + "&langCode=" + BookShelfTheme.LANGUAGE_CODE
                    + "&shelfId=" + PapyrusConst.BOOK_SHELF_ID;
        } else {
            action = MBConst.MBLURB_WEBSERVICE_URL + "User/ForgotPassword?email=" + Encoder.utf8Encode(emailId)
                    + "&appId=" + PapyrusConst.STANDALONE_APP_ID;
        }
        InputStream is = null;
        try {
            is = HTTPHandler.getUpdatedWebResponse(action);
        } catch (Exception e) {
            logError(action, "getForgotPassword", e.getLocalizedMessage());
        }
        return is;
    }

    /**
     * When BookShelfTheme.IS_ONLINE is set, the URL is replaced by the store home path and appID
     * is not sent at all. The URL and the resulting stream, possibly null, are written to the
     * debug log after the call.
     */
    public static InputStream getStoreData(String appID, String accessToken) {

        String action = MBConst.MBLURB_WEBSERVICE_URL + "Store/GetbyShelfID/" + appID
                + "?accesstoken=" + accessToken;
        if (BookShelfTheme.IS_ONLINE) {
            action = MBConst.MBLURB_WEBSERVICE_URL + "Store/home/?"
                    + "accesstoken=" + accessToken;
        }
        InputStream is = null;
        try {
            is = HTTPHandler.getUpdatedWebResponse(action);
        } catch (Exception e) {
            logError(action, "getStoreData", e.getLocalizedMessage());
        }
        Utils.Logd("ABCD", "getstoreData url-->" + action);
        Utils.Logd("ABCD", "getstoreData stream-->" + is);
        return is;
    }

    /**
     * A productType of -1 leaves out the type filter. catCode, tagCode and searchKeyword are
     * concatenated raw, so a null value is sent as the text "null". For example, page 2, size 20
     * and type -1 give "...store/titles?accesstoken=T&page=2&size=20&categoryid=C&tagid=G&q=K".
     */
    public static InputStream getAllTitlesByPagination(String accessToken, String searchKeyword, int groupId, String catCode, String tagCode, int pageNo, int pageSize, int productType) {
        InputStream is = null;
        String action = "";
        try {

            action = MBConst.MBLURB_WEBSERVICE_URL + "store/titles" + "?accesstoken=" + accessToken
                    + "&page=" + pageNo
                    + "&size=" + pageSize
                    + "&categoryid=" + catCode
                    + "&tagid=" + tagCode
                    + "&q=" + searchKeyword;

            if (productType != -1)
                action += "&type=" + productType;

            try {
                is = HTTPHandler.getUpdatedWebResponse(action);

            } catch (Exception e) {
                logError(action, "getAllTitlesByPagination", e.getLocalizedMessage());
            }

        } catch (Exception e) {
            logError(action, "getAllTitlesByPagination", e.getLocalizedMessage());
        }
        return is;
    }

    /**
     * Sends no category filter, only paging and the raw search keyword. The stream, possibly null,
     * is logged after the call.
     */
    public static InputStream getLibraryDataByPagination(String accessToken, String searchKeyword, int groupId, String catCode, int pageNo, int pageSize) {
        InputStream is = null;
        String action = "";
        try {
            action = MBConst.MBLURB_WEBSERVICE_URL + "library/titles" + "?accesstoken=" + accessToken
                    + "&page=" + pageNo
                    + "&size=" + pageSize
                    + "&q=" + searchKeyword;

            Utils.Logd("SocialLayer", "URL--->" + action);
            is = HTTPHandler.getUpdatedWebResponse(action);

        } catch (Exception e) {
            logError(action, "getLibraryDataByPagination", e.getLocalizedMessage());
        }
        Utils.Logd("SocialLayer", "instream--->" + is);
        return is;
    }


    /**
     * Returns the top-level categories for the given product type. Unlike
     * getAllTitlesByPagination, the type is always sent, even when it is -1.
     */
    public static InputStream getAllCategories(String accessToken, int productType) {

        InputStream is = null;
        String action = "";
        try {

            action = MBConst.MBLURB_WEBSERVICE_URL + "store/categories" + "?accesstoken=" + accessToken
                    + "&type=" + productType;
            is = HTTPHandler.getUpdatedWebResponse(action);

        } catch (Exception e) {
            logError(action, "getAllCategories", e.getLocalizedMessage());
        }
        return is;
    }

    /**
     * Same path as getAllCategories, with categoryid added to ask for one category's children.
     */
    public static InputStream getChildCategoriesAPI(String accessToken, String catId, int productType) {

        InputStream is = null;
        String action = "";
        try {

            action = MBConst.MBLURB_WEBSERVICE_URL + "store/categories" + "?accesstoken=" + accessToken
                    + "&categoryid=" + catId
                    + "&type=" + productType;

            Utils.Logd("SocialLayer", "URL categories--->" + action);
            is = HTTPHandler.getUpdatedWebResponse(action);

        } catch (Exception e) {
            logError(action, "getChildCategoriesAPI", e.getLocalizedMessage());
        }
        Utils.Logd("SocialLayer", "instream categories--->" + is);
        return is;
    }

    /**
     * Page size is fixed at 20, and only the page number varies between calls.
     */
    public static InputStream getLibraryData(String appID, String accessToken, int pageNo) {
        InputStream is = null;
        String action = "";
        try {
            action = MBConst.MBLURB_WEBSERVICE_URL + "library/titles/?accesstoken=" + accessToken + "&page=" + pageNo + "&size=20";
            Utils.Logd("library_URL", "library_URL --> " + action);
            is = HTTPHandler.getUpdatedWebResponse(action);

        } catch (Exception e) {
            logError(action, "getLibraryData", e.getLocalizedMessage());
        }
        return is;
    }

    /**
     * titleID becomes a path segment. The URL is logged before sending.
     */
    public static InputStream getTitleDetails(String titleID, String accessToken) {

        String action = MBConst.MBLURB_WEBSERVICE_URL + "TitleDetails/GetbyTitleID/" + titleID
                + "?accesstoken=" + accessToken;
        Utils.Logd("titledetail_URL", "titledetail_URL --> " + action);
        InputStream is = null;
        try {
            is = HTTPHandler.getUpdatedWebResponse(action);
        } catch (Exception e) {
            logError(action, "getTitleDetails", e.getLocalizedMessage());
        }
        return is;
    }

    /**
     * isSampleExist is unboxed in the if, so a null Boolean throws NullPointerException before any
     * request. The isSample flag is added to the query only when it is true.
     */
    public static InputStream getDownloadUrl(String titleID, String accessToken, Boolean isSampleExist) {
        String action;
        if (isSampleExist) {
            action = MBConst.MBLURB_WEBSERVICE_URL + "DownloadUrl/GetByTitleID/" + titleID
                    + "?accesstoken=" + accessToken + "&isSample=" + isSampleExist;
        } else {
            action = MBConst.MBLURB_WEBSERVICE_URL + "DownloadUrl/GetByTitleID/" + titleID
                    + "?accesstoken=" + accessToken;
        }
        InputStream is = null;
        try {
            is = HTTPHandler.getUpdatedWebResponse(action);
        } catch (Exception e) {
            logError(action, "getDownloadUrl", e.getLocalizedMessage());
        }
        return is;
    }

    /**
     * appID becomes a path segment, and the device type is fixed to android. No access token is
     * needed.
     */
    public static InputStream getAboutContent(String appID) {
        String action = MBConst.MBLURB_WEBSERVICE_URL + "globalsettings/GetbyShelfID/" + appID + "?devicetype=android";
        InputStream is = null;
        try {
            is = HTTPHandler.getUpdatedWebResponse(action);
        } catch (Exception e) {
            logError(action, "getAboutContent", e.getLocalizedMessage());
        }
        return is;
    }

    /**
     * downloadStatus 0 maps to Title_Download and any other value to Title_Update. isSample
     * overrides both with Sample_Title_Download and also adds isSample to the query. For example,
     * downloadStatus 3 with isSample false logs Title_Update.
     */
    public static InputStream saveTitle(String titleID, String AccessToken, int downloadStatus, String titleName, boolean isSample) {
        InputStream in = null;
        String type;
        if (downloadStatus == 0) {
            type = "Title_Download";
        } else {
            type = "Title_Update";
        }
        try {

            String action;

            if (isSample) {
                action = MBConst.MBLURB_WEBSERVICE_URL + "log/"
                        + "save?AccessToken=" + AccessToken + "&isSample=" + isSample;
            } else
                action = MBConst.MBLURB_WEBSERVICE_URL + "log/"
                        + "save?AccessToken=" + AccessToken;

            String accept = "text/xml";
            // titleID and titleName are inserted into the XML without escaping.
            String postData = "<LogInfo>"
                    + "<TitleId>" + titleID + "</TitleId>"
                    + "<EventType>" + (isSample ? "Sample_Title_Download" : type) + "</EventType>"
                    + "<EventDetails>downloaded title " + titleName + "</EventDetails>"
                    + "</LogInfo>";
            HttpURLConnection connection = HTTPHandler.postUpdatedWebRequest(action, accept, postData);
            in = getStream(connection);


        } catch (Exception e) {
            e.printStackTrace();

        }
        return in;
    }

    /**
     * Posts to log/add without any access token. The shelf and device ids go in the XML body.
     */
    public static InputStream logBookshelfEvent(String appId, String deviceId) {
        InputStream in = null;
        try {
            String action = MBConst.MBLURB_WEBSERVICE_URL + "log/"
                    + "add";
            String accept = "text/xml";
            String postData = "<LogInfo>"
                    + "<ShelfId>" + appId + "</ShelfId>"
                    + "<EventType>SHELF_FIRST_DOWNLOAD</EventType>"
                    + "<DeviceID>" + deviceId + "</DeviceID>"
                    + "<DeviceType>Android</DeviceType>"
                    + "</LogInfo>";

            HttpURLConnection connection = HTTPHandler.postUpdatedWebRequest(action, accept, postData);
            in = getStream(connection);

        } catch (Exception e) {
            e.printStackTrace();

        }
        return in;
    }

    /**
     * The push token becomes a raw path segment. A failure is logged with the URL and null is
     * returned.
     */
    public static InputStream registerPushNotification(String regPNSToken, String accessToken) {
        InputStream is = null;
        String actionURL = MBConst.MBLURB_WEBSERVICE_URL + "Device/Update/PnsToken/" + regPNSToken + "?accesstoken=" + accessToken;
        try {
            is = HTTPHandler.getUpdatedWebResponse(actionURL);
        } catch (Exception e) {
            logError(actionURL, "registerPushNotification", e.getLocalizedMessage());
        }
        return is;
    }

    /**
     * A null or empty email returns null without any request, which looks the same to the caller
     * as a failed request.
     */
    public static InputStream getProfileDetails(String emailID) {

        InputStream is = null;
        if (emailID != null && !emailID.equals("")) {
            String action = "";
            try {
                action = MBConst.MBLURB_WEBSERVICE_URL + "register/GetProfileDetails?emailid="
                        + emailID;
                is = HTTPHandler.getUpdatedWebResponse(action);
            } catch (Exception e) {
                logError(action, "getProfileDetails", e.getLocalizedMessage());
            }
        }
        return is;
    }

    /**
     * Identifies the user only by accessToken. Failures are logged and return null.
     */
    public static InputStream getUserProfileDetails(String accessToken) {

        InputStream is = null;
        String action = "";
        try {
            action = MBConst.MBLURB_WEBSERVICE_URL + "user/profile?accesstoken=" + accessToken;
            is = HTTPHandler.getUpdatedWebResponse(action);
        } catch (Exception e) {
            logError(action, "getUserProfileDetails", e.getLocalizedMessage());
        }
        return is;
    }


    /**
     * socialNetworkType becomes the entity name and socialNetworkId the value, both unescaped, in
     * one instance posted to instance/create/user.
     */
    public static InputStream saveSocialNetworkId(String socialNetworkType, String socialNetworkId, String accessToken) {
        InputStream in = null;

        try {
            String action = MBConst.MBLURB_WEBSERVICE_URL + "instance/create/user?accesstoken=" + accessToken;
            String accept = "text/xml";
            String postData = "<Instance>" + "<InstanceValues>" + "<InstanceValue>" + "<Entityname>" + socialNetworkType + "</Entityname>"
                    + "<Value>" + socialNetworkId + "</Value>" + "</InstanceValue>" + "</InstanceValues>" + "</Instance>";
            HttpURLConnection connection = HTTPHandler.postUpdatedWebRequest(action, accept, postData);
            in = getStream(connection);


        } catch (Exception e) {
            e.printStackTrace();

        }
        return in;
    }


    /**
     * The shelf id always comes from BookShelfTheme.DEFAULT_BOOKSHELF_ID, not from a parameter.
     */
    public static InputStream getAccountShelfDetails(String accessToken) {
        InputStream is = null;
        String URL = MBConst.MBLURB_WEBSERVICE_URL + "UserShelfs/GetAllShelfsByUserId?AccessToken=" + accessToken
                + "&shelfid=" + BookShelfTheme.DEFAULT_BOOKSHELF_ID;
        try {
            is = HTTPHandler.getUpdatedWebResponse(URL);
        } catch (Exception e) {
            logError(URL, "getAccountShelfDetails", e.getLocalizedMessage());
        }
        return is;
    }


    /**
     * PapyrusConst.INSTANCE_ID_SPLIT_CHAR is checked before "|". split treats its argument as a
     * regular expression, which is why "|" is escaped below. An id with neither separator is
     * returned unchanged. For "a|b|c", GET gives "b" and SET gives "a|b". A null contextKey throws
     * NullPointerException.
     */
    private static String getContextKey(String contextKey, int actionType) {
        if (contextKey.contains(PapyrusConst.INSTANCE_ID_SPLIT_CHAR.toString())) {
            String[] arrSplitValues = contextKey.split(PapyrusConst.INSTANCE_ID_SPLIT_CHAR.toString());
            if (actionType == ACTION_TYPE_GET) {
                // At least one non-empty part must follow the separator. split drops trailing
                // empty strings, so an id such as "a|" produces one element and indexing 1 throws
                // ArrayIndexOutOfBoundsException.
                contextKey = arrSplitValues[1];
            } else if (actionType == ACTION_TYPE_SET) {
                contextKey = arrSplitValues[0] + PapyrusConst.INSTANCE_ID_SPLIT_CHAR.toString()
                        + arrSplitValues[1];
            }
        } else if (contextKey.contains("|")) {
            String[] arrSplitValues = contextKey.split("\\|");
            if (actionType == ACTION_TYPE_GET) {
                contextKey = arrSplitValues[1];
            } else if (actionType == ACTION_TYPE_SET) {
                contextKey = arrSplitValues[0] + "|" + arrSplitValues[1];
            }
        }
        return contextKey;
    }

    /**
     * The coupon is HTML-encoded into the XML body. The base shelf and language code go in the
     * query. Failures are printed and logged at debug level only, not through logError.
     */
    public static InputStream validateRedeemCouponCode(String accessToken, String couponCode, String langCode) {
        InputStream in = null;
        try {
            String action = MBConst.MBLURB_WEBSERVICE_URL + "redeem/apply?accesstoken=" + accessToken + "&baseshelfid=" + BookShelfTheme.DEFAULT_BOOKSHELF_ID
                    + "&langCode=" + langCode;
            String accept = "text/xml";
            String postData = "<Redeem>"
                    + "<Coupon>" + android.text.TextUtils.htmlEncode(couponCode) + "</Coupon>"
                    + "</Redeem>";
            HttpURLConnection connection = HTTPHandler.postUpdatedWebRequest(action, accept, postData);
            in = getStream(connection);


        } catch (Exception e) {
            e.printStackTrace();
            Utils.Logd("ABCD", "Exception --> " + e.getMessage());
        }
        return in;
    }


    /**
     * newShelfId becomes a raw path segment. The current token is sent so the server can issue a
     * token for the other shelf.
     */
    public static InputStream getNewAccessTokenForShelf(String currentAccessToken, String newShelfId) {
        InputStream inputStream = null;
        String action = MBConst.MBLURB_WEBSERVICE_URL + "AccessToken/GetByShelfId/" + newShelfId + "?accesstoken=" + currentAccessToken;
        try {
            Utils.Logd("ABCD", "URL --> " + action);
            inputStream = HTTPHandler.getUpdatedWebResponse(action);
        } catch (Exception e) {
            logError(action, "getNewAccessTokenForShelf", e.getLocalizedMessage());
        }
        return inputStream;
    }


    /**
     * Only searchKeyword is URL-encoded here. A null keyword throws inside the try, is logged, and
     * returns null.
     */
    public static InputStream getSearchTitleCount(String accessToken, String catCode, String tagCode, String searchKeyword) {

        InputStream is = null;
        String action = "";
        try {
            action = MBConst.MBLURB_WEBSERVICE_URL + "store/titles/count" + "?accesstoken=" + accessToken
                    + "&categoryid=" + catCode
                    + "&tagid=" + tagCode
                    + "&q=" + URLEncoder.encode(searchKeyword, "UTF-8");
            Utils.Logd("SocialLayer", "URL --> " + action);
            is = HTTPHandler.getUpdatedWebResponse(action);
        } catch (Exception e) {
            logError(action, "getSearchTitleCount", e.getLocalizedMessage());
        }
        return is;
    }

    /**
     * Counts library titles for a keyword, which is URL-encoded; a null keyword is logged and
     * returns null.
     */
    public static InputStream getLibraryTitleCount(String accessToken, String searchKeyword) {
        InputStream is = null;
        String action = "";
        try {
            action = MBConst.MBLURB_WEBSERVICE_URL + "library/titles/count" + "?accesstoken=" + accessToken
                    + "&q=" + URLEncoder.encode(searchKeyword, "UTF-8");

            Utils.Logd("SocialLayer", "URL --> " + action);
            is = HTTPHandler.getUpdatedWebResponse(action);
        } catch (Exception e) {
            logError(action, "getLibraryTitleCount", e.getLocalizedMessage());
        }
        return is;
    }

    /**
     * Any exception is swallowed with no log, so the caller gets only null.
     */
    public static InputStream getShelfSettings(String shelfId, String accessToken) {
        InputStream is = null;
        try {
            String urlString = MBConst.MBLURB_WEBSERVICE_URL + "Shelf/ShelfSettings" + "?shelfid=" + shelfId + "&accessToken=" + accessToken;
            Utils.Logd("SocialLayer", "URL --> " + urlString);
            is = HTTPHandler.getUpdatedWebResponse(urlString);
        } catch (Exception e) {

        }
        return is;
    }

    /**
     * imgUrl is requested exactly as given, with no base URL. Failures are swallowed silently.
     */
    public static InputStream getTwitterProfileImage(String imgUrl) {

        InputStream is = null;
        try {
            is = HTTPHandler.getUpdatedWebResponse(imgUrl);
        } catch (Exception e) {

        }
        return is;
    }

    /**
     * lastSeverTimeStamp is passed through raw. Errors return null without logging.
     */
    public static InputStream getUserRecentActivity(String accessToken, String lastSeverTimeStamp) {
        InputStream is = null;
        try {
            String urlString = MBConst.MBLURB_WEBSERVICE_URL + "user/actions" + "?accesstoken=" + accessToken + "&LastTimestamp=" + lastSeverTimeStamp + "&baseshelfid=" + BookShelfTheme.DEFAULT_BOOKSHELF_ID;
            is = HTTPHandler.getUpdatedWebResponse(urlString);
        } catch (Exception e) {

        }
        return is;
    }

    /**
     * The standalone app id replaces the bookshelf id when IS_STANDALONE_APP is set. Errors are
     * logged under the name getTitleDetails.
     */
    public static InputStream getCustomSignUpData() {
        String action = MBConst.MBLURB_REGISTER_URL + "store/customsignupfields/" + PapyrusConst.BOOK_SHELF_ID;
        if (PapyrusConst.IS_STANDALONE_APP) {
            action = MBConst.MBLURB_REGISTER_URL + "store/customsignupfields/" + PapyrusConst.STANDALONE_APP_ID;
        }
        Utils.Logd("titledetail_URL", "titledetail_URL --> " + action);
        InputStream is = null;
        try {
            is = HTTPHandler.getUpdatedWebResponse(action);
        } catch (Exception e) {
            logError(action, "getTitleDetails", e.getLocalizedMessage());
        }
        return is;
    }

    /**
     * The date is local time without a zone. accessToken fills both the token query parameter and
     * the UserID element. The default bookshelf id serves as app id and context key. A null
     * BOOK_SHELF_NAME makes the encoder throw, which is logged at debug level and returns null.
     */
    public InputStream setNewsLetterSignUp(String emaiId, String accessToken) {
        InputStream inStream = null;
        Date date = new Date();
        CharSequence dateformat = DateFormat.format("yyyy-MM-dd'T'HH:mm:ss", date);
        String urlStr;
        try {
            String accept = "text/xml";
            String postData = "<Instance>" + "<ContextKey>" + BookShelfTheme.DEFAULT_BOOKSHELF_ID + "</ContextKey>" + "<DateModified>" + dateformat.toString()
                    + "</DateModified>" + "<UserID>" + accessToken + "</UserID></Instance>";
            urlStr = MBConst.MBLURB_WEBSERVICE_URL + "instance/create/newslettersignup?accesstoken=" + accessToken + "&appID=" + BookShelfTheme.DEFAULT_BOOKSHELF_ID
                    + "&contextkey=" + BookShelfTheme.DEFAULT_BOOKSHELF_ID + "&contextName=" + URLEncoder.encode(PapyrusConst.BOOK_SHELF_NAME, "UTF-8");
            Utils.Logd("SOCIAL LAYER", "NEWS LETTER URL :- " + urlStr);
            Utils.Logd("SOCIAL LAYER", "NEWS LETTER POST DATA :- " + postData);
            HttpURLConnection connection = HTTPHandler.postUpdatedWebRequest(urlStr, accept, postData);
            inStream = getStream(connection);
        } catch (Exception e) {
            Utils.Logd("SOCIAL LAYER", "NEWS LETTER ERROR :- " + e.getLocalizedMessage());
        }

        return inStream;

    }

    /**
     * searchexpression is the default bookshelf id, so the result is scoped to that shelf. Errors
     * are swallowed and return null.
     */
    public InputStream getNewsLetterSignUp(String accessToken) {

        InputStream inStream = null;
        try {
            inStream = HTTPHandler.getUpdatedWebResponse(MBConst.MBLURB_WEBSERVICE_URL + "search/get/newslettersignups?accesstoken=" + accessToken
                    + "&searchexpression=" + BookShelfTheme.DEFAULT_BOOKSHELF_ID);
        } catch (Exception e) {

        }

        return inStream;
    }

    /**
     * Requests a fixed external address directly, bypassing MBConst. Any failure is swallowed and
     * yields null.
     */
    public static InputStream getUserLocationFromIp() {

        InputStream inputStream = null;
        try {
            inputStream = HTTPHandler.getUpdatedWebResponse("http://ip-api.com/json");
        } catch (Exception e) {

        }

        return inputStream;
    }

    /**
     * Returns 0 for a null connection or an IOException, a value that no HTTP status uses. That
     * lets postComment treat both cases as failure.
     */
    private static int getResposeCode(HttpURLConnection connection) {
        int responseCode = 0;
        if (connection != null) {
            try {
                responseCode = connection.getResponseCode();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return responseCode;
    }

    /**
     * Only status 200 hands back the body; any other status, a null connection or an exception
     * gives null. The connection is left for the returned stream to use, so the caller must close
     * the stream.
     */
    private static InputStream getStream(HttpURLConnection connection) {
        InputStream in = null;
        if (connection != null) {
            try {
                if (connection.getResponseCode() == 200) {
                    in = connection.getInputStream();
                }
            } catch (Exception e) {
                Utils.Logd("SocialLayer", "SocialLayer getStream :- " + e.getLocalizedMessage());
            }
        }
        return in;
    }


    /**
     * The debug log gets the function name and message joined without a space. The persistent
     * CustomLog gets the URL, which is why callers trim passwords out of it before calling.
     */
    private static void logError(String actionUrl, String functionName, String error) {
        Utils.Logd("SocialLayer", "SocialLayer :- " + functionName + " error" + error);
        CustomLog.writeCustomLog("SocialLayer :-  " + functionName + " URL" + actionUrl);
    }


    /**
     * Sends the map through HTTPHandler.postFormData to support/contact, with the token in the
     * query. Exceptions are printed and null is returned.
     */
    @SuppressLint("NewApi")
    public static InputStream postSupportForm(HashMap<String, String> supportFormData, String accessToken){
        InputStream response = null;
        String urlStr = "";
        try {
            urlStr = MBConst.MBLURB_WEBSERVICE_URL;

            response = HTTPHandler.postFormData(urlStr + "support/contact?accesstoken=" + accessToken, supportFormData);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return response;
    }
}
