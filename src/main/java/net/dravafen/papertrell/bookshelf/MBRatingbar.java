/*
 * A compound view that shows a title's average star rating and its rating count, and turns a touch
 * into a rating dialog instead of a direct rating change. initRating fills in the displayed values
 * and the title ids that a later post needs, so it must run before any submit. A touch opens
 * LastReadAndListenAlert through the host BookDetailActivity's fragment manager, and the static
 * isDialogShowing flag keeps a second dialog from opening. When the dialog submits a positive
 * rating, Ratingasync sends it with the review text through SocialLayer on a background thread,
 * then restarts BookDetailActivity with a "fromRating" extra.
 */
package net.dravafen.papertrell.bookshelf;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.papertrellbookshelf.R;
import net.dravafen.papertrell.sociallayer.MBConst;
import net.dravafen.papertrell.sociallayer.MBlurbUtils;
import net.dravafen.papertrell.sociallayer.SocialLayer;
import net.dravafen.papertrell.utils.Utils;

public class MBRatingbar extends RelativeLayout implements LastReadAndListenAlert.AlertListener {

    private Context mContext = null;
    private RatingBar ratingBar1;
    /**
     * The bar inflated by this instance; each MBRatingbar tints and rates only its own view.
     */
    private RatingBar titleratingbar;
    private RelativeLayout mbratingbar;
    private EditText txtReview;
    /**
     * Static, so one flag is shared by every instance in the process: it is set when a dialog
     * opens and cleared on reject, on submit and in the constructor.
     */
    private static boolean isDialogShowing = false;

    private MBRatingbar ratingbarComponent = null;
    private TextView ratingcount;
    private SocialLayer socialLayer;
    private String titlename, titleid, instanceId, totalcount;
    private int userRating;
    private String createOrupdate;
    String reviewText = "";

    public MBRatingbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Clearing here lets a newly built bar open the dialog even when an earlier instance's
        // dialog never reported back.
        isDialogShowing = false;
        init();
    }

    public void changeRatingbarTint() {
        // A RatingBar's progress drawable layers are background (0), secondary progress (1) and
        // progress (2), so only the filled stars turn yellow and the rest white.
        LayerDrawable stars = (LayerDrawable) titleratingbar
                .getProgressDrawable();
        stars.getDrawable(2).setColorFilter(Color.YELLOW,
                PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(0).setColorFilter(Color.WHITE,
                PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(1).setColorFilter(Color.WHITE,
                PorterDuff.Mode.SRC_ATOP);

    }

    @SuppressLint("NewApi")
    public void init() {

        socialLayer = new SocialLayer();
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With this view as root, inflate attaches the layout to it and returns this view itself,
        // so mbratingbar and this are the same object.
        mbratingbar = (RelativeLayout) inflater.inflate(R.layout.mbratingbar, this);
        LayoutInflater factory = LayoutInflater.from(mContext);
        titleratingbar = (RatingBar) mbratingbar.findViewById(R.id.MBRatingbar);
        ratingcount = (TextView) mbratingbar.findViewById(R.id.MBratingcount);

        if (PapyrusConst.IS_TABLET) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleratingbar.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // A rule value of 0 removes ALIGN_PARENT_LEFT, so on tablets the bar is centred rather
            // than pinned to the left edge.
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            params.leftMargin = 0;
            titleratingbar.setLayoutParams(params);
        }
        AlertDialog.Builder messageBox;
        try {
            messageBox = new AlertDialog.Builder(mContext,
                    AlertDialog.THEME_HOLO_LIGHT);
        } catch (NoSuchMethodError e) {
            messageBox = new AlertDialog.Builder(mContext);
        }

        if (Build.VERSION.SDK_INT >= 12) {
            // Scaling enlarges only the drawn stars by 1.5 times; the layout bounds stay unscaled.
            titleratingbar.setScaleX(1.5f);
            titleratingbar.setScaleY(1.5f);
        }

        titleratingbar.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The listener returns true for every event, so the bar itself never changes
                // value; the first event opens the dialog and the flag stops the following move
                // and up events from reopening it.
                if (!isDialogShowing) {
                    showRationgDialog();
                }
                return true;
            }
        });
    }

    private void showRationgDialog() {
        isDialogShowing = true;
        // The context must be a BookDetailActivity, or this cast throws ClassCastException.
        FragmentManager fm = ((BookDetailActivity) mContext)
                .getSupportFragmentManager();
        Utils.Logv("MBRatingbar", "showRationgDialog");
        LastReadAndListenAlert lastREadAndListen = LastReadAndListenAlert.newInstance();
        lastREadAndListen.setAlertListener(this, true, mContext);
        // The dialog starts from the user's own earlier rating, not from the average shown on the
        // bar.
        lastREadAndListen.setRating(userRating);
        if (lastREadAndListen.getDialog() == null)
            lastREadAndListen.show(fm, "Rating Dialog");
    }

    public void initRating(int rating, String totalcountval, int userRatingval, String createorupdateval, String contextkey, String contextname) {
        titleratingbar.setRating(rating);
        // For example, a totalcountval of "12" is shown as "(12)".
        ratingcount.setText("(" + totalcountval + ")");
        this.titleid = contextkey;
        this.titlename = contextname;
        this.userRating = userRatingval;
        this.createOrupdate = createorupdateval;

        LayerDrawable stars = (LayerDrawable) titleratingbar
                .getProgressDrawable();
        // Only the filled-star layer is recoloured, so the stars that are not filled keep their
        // existing tint.
        stars.getDrawable(2).setColorFilter(Color.parseColor("#CBB24B"),
                PorterDuff.Mode.SRC_ATOP);
        titleratingbar.setRating(rating);
    }

    @SuppressLint("NewApi")
    private void initRatingComponent(int userrating) {
        this.userRating = userrating;
        MBlurbUtils.initSocialLayerValues(mContext);
        Boolean login_status = MBlurbUtils.mbIsUserLoggedIn(mContext);
        // A rating of 0 means no star was picked, so nothing is posted. On Honeycomb and later the
        // thread pool lets this task run alongside other AsyncTasks instead of queueing behind
        // them.
        if (userrating > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new Ratingasync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new Ratingasync().execute();
            }
        }
    }

    @Override
    public void onAccept() {

    }

    @Override
    public void onReject() {
        isDialogShowing = false;
    }

    @Override
    public void onSubmit(int value, String txt) {
        isDialogShowing = false;
        // reviewText is stored before the task starts because doInBackground reads this field.
        reviewText = txt;
        initRatingComponent(value);
    }

    private class Ratingasync extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {

            // The shared current-book id is set from titleid, which stays null until initRating
            // has run. A null id skips the post, and onPostExecute checks the same global to
            // decide whether to show the error toast.
            PapyrusConst.CURRENT_BOOK_ID = titleid;

            if (PapyrusConst.CURRENT_BOOK_ID != null) {
                socialLayer.createRating(MBlurbUtils.getInstaceId(""), MBConst.ACCESS_TOKEN, titlename, titleid, userRating, createOrupdate, reviewText);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            if (PapyrusConst.CURRENT_BOOK_ID == null) {
                Utils.showToast(mContext, "Something went wrong. Please try again later");
            }

            // This runs whatever the outcome: the stored flag is set and the detail screen is
            // restarted with "fromRating".
            Utils.storeMbratingbarvalue(mContext, true);
            Intent i = new Intent(mContext, BookDetailActivity.class);
            i.putExtra("fromRating", true);
            mContext.startActivity(i);
            super.onPostExecute(aVoid);
        }

    }
}
