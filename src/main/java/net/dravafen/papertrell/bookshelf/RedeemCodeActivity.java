/*
 * A screen where a logged-in user types or scans a redeem code and submits it for validation. On
 * create, a user who is not logged in is sent to login with this screen's class name and any code
 * passed in, and this screen finishes. Submitting lowercases the code, then RedeemTitleAsync calls
 * SocialLayer.validateRedeemCouponCode off the main thread. parseReedemXML stores the XML reply in
 * the status, statusCode, message and titlesList fields, which onPostExecute then reads on the
 * main thread. Status code 0 opens the library with the redeemed titles, 1 shows the server
 * message, and 2 sends the user to login carrying the code. The screen finishes whenever it
 * pauses, except while the scanner app is open.
 */
package net.dravafen.papertrell.bookshelf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPathConstants;

import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.baselibrary.XMLParser;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.glide.GlideLib;
import net.dravafen.papertrell.glide.GlideListener;
import net.dravafen.papertrell.papertrellbookshelf.R;
import net.dravafen.papertrell.sociallayer.MBConst;
import net.dravafen.papertrell.sociallayer.MBlurbUtils;
import net.dravafen.papertrell.sociallayer.SocialLayer;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.Utils;

import org.dom4j.Node;

public class RedeemCodeActivity extends Activity {

    /**
     * Intent action of the ZXing barcode scanner app, which scanQR launches for a QR result.
     */
    static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";
    private PTextView tvHeader;
    private EditText qrEditView;
    private TextView qrTxtView;
    private Button qrBtnSubmit;
    private Context mContext;
    private ImageView ivBG, ivHeaderBG, ivBack;
    private FrameLayout flTopBar;
    private String pagetypeDisplayText = "Redeem";

    /**
     * Written by parseReedemXML on the background thread and read in onPostExecute; AsyncTask
     * makes the doInBackground writes visible to onPostExecute. Titles are appended and never
     * cleared here.
     */
    ArrayList<String> titlesList = new ArrayList<String>();
    String status = "";
    String statusCode = "";
    String message = "";
    /**
     * Holds the code as sent, lowercased, so "AB12" is sent as "ab12". It is also the code handed
     * to login when the reply is status 2.
     */
    String EnteredRedeemcode = "";
    ProgressDialog progressDialog;
    /**
     * A code passed in under "RedeemCode" inside the "BundleExtra" bundle, put into the input
     * field in init.
     */
    String returncode = "";
    Bundle extras = new Bundle();
    private boolean scanning = false;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.animator.next_activity_in_1, R.animator.current_activity_out_1);
        mContext = this;
        Utils.setHardWareFlags(getWindow());
        DisplayUtils.setScreenConfiguration(this);
        setContentView(R.layout.redeem_code);
        DisplayUtils.setCurrentScreenDimension(mContext);

        Intent intent = getIntent();
        // The code arrives as a nested bundle, not as a top-level extra; getString returns null
        // when the key is absent.
        if (intent.hasExtra("BundleExtra")) {
            extras = intent.getBundleExtra("BundleExtra");

            if (extras != null) {
                if (extras.containsKey("RedeemCode")) {
                    returncode = extras.getString("RedeemCode");
                }
            }

            if (extras != null) {
                returncode = extras.getString("RedeemCode");
            }
        }

        // Login is required before the form is built; the bundle names this class and carries the
        // code under the same "RedeemCode" key that onCreate reads.
        if (!(MBlurbUtils.mbIsUserLoggedIn(mContext))) {
            extras = new Bundle();
            extras.putString("startActivityOnSuccess", mContext.getClass().getName());
            extras.putString("RedeemCode", returncode);
            CustomBookShelfUtils.showLoginScreen(mContext, extras);
            finish();
        } else {
            // init must come first, because configUI and setUI use the views it looks up.
            init();
            configUI();
            setUI();
        }
    }

    public void init() {

        ivHeaderBG = (ImageView) findViewById(R.id.ivheaderbg);
        ivBG = (ImageView) findViewById(R.id.ivbg);
        qrTxtView = (TextView) findViewById(R.id.qrTxtView);
        qrEditView = (EditText) findViewById(R.id.qreditCode);
        qrBtnSubmit = (Button) findViewById(R.id.qrBtnSubmit);
        tvHeader = (PTextView) findViewById(R.id.tvheadertext);
        tvHeader.setTextColor(BookShelfTheme.HEADER_TEXT_COLOR);

        flTopBar = (FrameLayout) findViewById(R.id.fltopbar);
        ivBack = (ImageView) findViewById(R.id.ivheaderback);

        qrBtnSubmit.setOnClickListener(redeemCodeListener);

        qrEditView.setText(returncode);

        GradientDrawable gradientDrawable = new GradientDrawable();
        // Colour 0 is fully transparent, so the field shows only a 2-pixel border in the theme
        // colour.
        gradientDrawable.setColor(0);
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setStroke(2, BookShelfTheme.BOOKSHELF_THEME_COLOUR);

        qrEditView.setBackground(gradientDrawable);

    }


    private void configUI() {


        // The header image is 3 dp shorter than the top bar; for example, a 150 px bar at density
        // 2.0 gives 150 - 6 = 144 px.
        FrameLayout.LayoutParams headerParam = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                (int) (PapyrusConst.layoutHeights.getTopBarHeight() - (3 * PapyrusConst.DISPLAY_DENSITY))
        );
        ivHeaderBG.setLayoutParams(headerParam);

        flTopBar.getLayoutParams().height = PapyrusConst.layoutHeights.getTopBarHeight();
        tvHeader.setText(pagetypeDisplayText);

        qrBtnSubmit.setBackgroundColor(BookShelfTheme.BOOKSHELF_THEME_COLOUR);
    }

    private void setUI() {

        BookShelfTheme.SetHeader(ivHeaderBG, null);
        // SHELF_BACKGROUND is either a colour string starting with "#", such as "#FFFFFF", or a
        // file name under the bookshelf base directory, which Glide loads at screen width. When it
        // is null, the layout's own background stays.
        if (BookShelfTheme.SHELF_BACKGROUND != null) {
            if (BookShelfTheme.SHELF_BACKGROUND.startsWith("#")) {
                ivBG.setBackgroundColor(Color.parseColor(BookShelfTheme.SHELF_BACKGROUND));
            } else {

                File bgImageFile = new File(PapyrusConst.PAPYRUS_BOOKSHELF_BASE_DIRECTORY + File.separator + BookShelfTheme.SHELF_BACKGROUND);

                GlideLib glideLib = new GlideLib(mContext,
                        bgImageFile,
                        PapyrusConst.SCREEN_WIDTH,
                        null);

                glideLib.loadImageInto(ivBG, new GlideListener() {

                    @Override
                    public void onLoadingStarted() {

                    }

                    @Override
                    public void onLoadingFailed(GlideException e, Object model, Target target, boolean isFirstResource, ImageView ivTarget) {

                    }

                    @Override
                    public void onLoadingComplete(Bitmap resource, int bmWidth, int bmHeight) {

                    }
                });
            }
        }

    }

    private View.OnClickListener redeemCodeListener = new View.OnClickListener() {

        @SuppressLint("NewApi")
        @Override
        public void onClick(View v) {

            Utils.Logv("ABCD", "Clicked apply button");
            // With no network, a click does nothing and no message is shown.
            boolean status = Utils.checkNetworkStatus(mContext);

            if (status) {
                // The progress dialog cannot be cancelled; onPostExecute dismisses it unless the
                // screen is finishing.
                progressDialog = ProgressDialog.show(mContext, "", "Please wait..", true, false, null);

                Utils.Logv("ABCD", "Opening ReedemTitle Async");
                EnteredRedeemcode = qrEditView.getText().toString().toLowerCase();
                if (Utils.doExecuteOnExecutor()) {
                    new RedeemTitleAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, EnteredRedeemcode);
                } else {
                    new RedeemTitleAsync().execute(EnteredRedeemcode);
                }
            }
        }
    };

    /**
     * Request code 0 matches the check in onActivityResult. scanning is set once the launch call
     * returns, which is before onPause runs on the main thread, so onPause does not finish the
     * screen. If no scanner is installed, the exception skips this and a toast is shown.
     */
    public void scanQR(View v) {
        try {
            Intent intent = new Intent(ACTION_SCAN);
            intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
            startActivityForResult(intent, 0);
            scanning = true;
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(mContext, "Scanner app not found. Please download it from store.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Offers a store search for the scanner package; the positive button opens it and ignores a
     * missing store app, and the negative button only closes the dialog.
     */
    private static AlertDialog showDialog(final Activity act,
                                          CharSequence title, CharSequence message, CharSequence buttonYes,
                                          CharSequence buttonNo) {
        AlertDialog.Builder downloadDialog = new AlertDialog.Builder(act);
        downloadDialog.setTitle(title);
        downloadDialog.setMessage(message);
        downloadDialog.setPositiveButton(buttonYes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Uri uri = Uri.parse("market://search?q=pname:"
                                + "com.google.zxing.client.android");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            act.startActivity(intent);
                        } catch (ActivityNotFoundException anfe) {
                        }
                    }
                });
        downloadDialog.setNegativeButton(buttonNo,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
        return downloadDialog.show();
    }

    public void onActivityResult(int requestCode, int resultCode,
                                 Intent intent) {
        // scanning is cleared whether or not a scan happened. A cancelled scan leaves the field as
        // it was, and a result only fills the field without submitting it.
        if (requestCode == 0) {
            scanning = false;
            if (resultCode == Activity.RESULT_OK) {
                String contents = intent.getStringExtra("SCAN_RESULT");
                String format = intent.getStringExtra("SCAN_RESULT_FORMAT");
                qrEditView.setText(contents, TextView.BufferType.EDITABLE);

            }
        }
    }

    public class RedeemTitleAsync extends AsyncTask<String, Void, String> {

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(final String result) {

            // -1 matches no branch, so an empty status code only dismisses the dialog.
            int redeemStatusCode = -1;

            // Leaving the app finishes the screen (see onPause): its dialog goes with its window,
            // and the result is dropped.
            if (isFinishing())
                return;
            progressDialog.dismiss();
            super.onPostExecute(result);

            if (statusCode != null) {
                if (statusCode.length() > 0) {
                    // For example, a StatusCode of "0" becomes 0 and takes the success branch.
                    redeemStatusCode = Integer.parseInt(statusCode);
                }

                Utils.Logv("ABCD", "redeem code--->" + redeemStatusCode);

                if (redeemStatusCode == 0) {
                    // Login is checked again before the library opens; if the user is no longer
                    // logged in, the login screen is set to open LibraryActivity afterwards
                    // instead.
                    if (!(MBlurbUtils.mbIsUserLoggedIn(mContext))) {
                        Toast toast = Toast.makeText(mContext, "You need" + " to be logged in to redeem", Toast.LENGTH_LONG);
                        toast.show();

                        Bundle extras = new Bundle();
                        extras.putString("startActivityOnSuccess", LibraryActivity.class.getCanonicalName());
                        CustomBookShelfUtils.showLoginScreen(mContext, extras);
                    } else {
                        Intent intentLibrary = new Intent(mContext, LibraryActivity.class);
                        intentLibrary.putStringArrayListExtra("title_list", titlesList);
                        intentLibrary.putExtra("activityType", 16711681);
                        intentLibrary.putExtra("FROM_REDEEM", true);
                        startActivity(intentLibrary);
                    }
                } else if (redeemStatusCode == 1) {
                    // Status 1 shows the server's Message text in a dialog that only OK can close.
                    showAlertDialog(message, mContext);
                } else if (redeemStatusCode == 2) {
                    // Status 2 sends the user to login with this screen as the return target and
                    // the lowercased code, which onCreate reads back under "RedeemCode".
                    Bundle extras = new Bundle();
                    extras.putString("startActivityOnSuccess", RedeemCodeActivity.class.getCanonicalName());
                    extras.putString("RedeemCode", EnteredRedeemcode);
                    extras.putString("FromActivity", "RedeemCodeActivity");
                    CustomBookShelfUtils.showLoginScreen(mContext, extras);
                }
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // The code comes from the EnteredRedeemcode field, not from params, and the task
            // always returns null. A null reply stream skips parsing, so the result fields keep
            // their earlier values.
            Utils.Logv("ABCD", "entered code" + EnteredRedeemcode);

            InputStream redeemCouponCode = SocialLayer.validateRedeemCouponCode(MBConst.ACCESS_TOKEN, EnteredRedeemcode, "en-es");

            if (redeemCouponCode != null) {
                parseReedemXML(redeemCouponCode);
            }

            return null;
        }
    }

    /**
     * Reads Status and StatusCode, then Message for any code other than "0", or the
     * RedeemableTitles for "0". Each title's text is split on whitespace and every token is
     * appended, so "id1 id2" adds two entries; text that starts with whitespace also adds an empty
     * first token.
     */
    private void parseReedemXML(InputStream redeemCoderesult) {
        org.dom4j.Node titleModel;
        XMLParser redeemCodeParser = new XMLParser(redeemCoderesult);

        if (redeemCodeParser == null) {
            Utils.Logv("ABCD", "redeemCodeParser is null ---> ");
        } else {
            Utils.Logv("ABCD", "redeemCodeParser not null ---> ");

            titleModel = (org.dom4j.Node) redeemCodeParser.parse("./Result/Status", XPathConstants.NODE);
            if (titleModel.getText() != null) {
                status = titleModel.getText();
            }
            Utils.Logv("ABCD", "status ---> " + status);

            titleModel = (org.dom4j.Node) redeemCodeParser.parse("./Result/StatusCode", XPathConstants.NODE);
            if (titleModel.getText() != null) {
                statusCode = titleModel.getText();
            }
            Utils.Logv("ABCD", "statusCode ---> " + statusCode);

            if (!statusCode.equals("0")) {
                titleModel = (org.dom4j.Node) redeemCodeParser.parse("./Result/Message", XPathConstants.NODE);
                if (titleModel.getText() != null) {
                    message = titleModel.getText();
                }
                Utils.Logv("ABCD", "message ---> " + message);
            } else {
                List<Node> titles = (List<Node>) redeemCodeParser.parse("/Result/RedeemableTitles/RedeemableTitle", XPathConstants.NODESET);
                Utils.Logv("ABCD", "titles.size() --> " + titles.size());

                for (int i = 0; i < titles.size(); i++) {
                    String[] splitStr = titles.get(i).getStringValue().split("\\s+");
                    Utils.Logv("ABCD", "splitStr.length --> " + splitStr.length);
                    if (splitStr.length > 0) {
                        for (int ctr = 0; ctr < splitStr.length; ctr++) {
                            Utils.Logv("ABCD", "splitStr.length --> " + splitStr[ctr]);
                            titlesList.add(splitStr[ctr]);
                        }
                    }
                }
            }
        }
    }

    /**
     * Joins lines without separators, so "<a>\n<b>" becomes "<a><b>". After an IOException it
     * returns what was read so far, and closing the reader also closes the stream.
     */
    private static String getStringFromInputStream(InputStream lastreadXml) {

        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();

        String line;
        try {

            br = new BufferedReader(new InputStreamReader(lastreadXml));
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return sb.toString();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the reverse of the entry transition set in onCreate.
        overridePendingTransition(R.animator.next_activity_in_2, R.animator.current_activity_out_2);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Finishing on pause means returning from login recreates the screen; while the scanner is
     * open the screen stays, so the scanned result reaches this instance.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (!scanning)
            finish();
    }

    /**
     * The dialog cannot be cancelled, so only OK closes it.
     */
    private static void showAlertDialog(String message, Context mContext) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, @SuppressWarnings("unused") int id) {
                                dialog.dismiss();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

}
