/*
 * Builds each row of a list of users who liked or loved an item: an avatar, a name line and a
 * display time. getView reuses rows through a holder stored in the row's tag. It fills three
 * per-position caches on demand: the name text, the time text and the image URL. It then loads the
 * avatar through GlideLib and writes the cached texts. The name line is either the bare display
 * name or, in everyone mode, the name followed by the like or love verb and the context name,
 * styled with spans.
 */
package net.dravafen.papertrell.sociallayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

import net.dravafen.papertrell.baselibrary.R;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.customviews.RoundedImageView;
import net.dravafen.papertrell.glide.GlideLib;
import net.dravafen.papertrell.glide.GlideListener;

public class MBUserActionAdapter extends ArrayAdapter<UserActionData> {

    private Context mContext;

    private int resourceId;
    private LayoutInflater inflater;
    private String serverGMT;

    private ArrayList<UserActionData> arrListData;
    private boolean isLove;

    /**
     * Seven characters. getDisplayname uses this as the width of the verb that sits between the
     * name and the context name.
     */
    private static final int loveLikeLength = " loves ".length();
    /**
     * Grey with hex alpha dd, about 87 percent opacity, used for the verb span.
     */
    private static final int  greyColor = Color.parseColor("#dd666666");
    private static ForegroundColorSpan forgroundSpannable = new ForegroundColorSpan(greyColor);
    // Per-position caches, filled the first time a row is shown
    private ArrayList<SpannableString> spDisplayNameList = new ArrayList<SpannableString>();
    private ArrayList<String> commentTimeList = new ArrayList<String>();
    private ArrayList<AdapterImageURl> imageUrlList = new ArrayList<AdapterImageURl>();
    private   boolean isEveryOne;

    /**
     * isLove picks the verb. The everyone-mode flag that getDisplayname reads is taken from the
     * last argument, isAllComments. The row layout is fixed to mb_user_action_item whatever
     * resource is passed. The list is kept by reference, so getView reads entries directly from
     * it.
     */
    public MBUserActionAdapter(Context context, int resource, ArrayList<UserActionData> objects, boolean isLove , String serverGMT , boolean isEveryOne , boolean isAllComments) {
        super(context, resource, objects);
        this.mContext = context;
        this.isEveryOne = isAllComments;
        this.resourceId = R.layout.mb_user_action_item;
        this.arrListData = objects;
        this.isLove = isLove;
        this.serverGMT = serverGMT;

        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        UserActionHolder holder;
        View rowView = convertView;
        // A null convertView means there is no recycled row. A new row is inflated and its three
        // views are stored in a holder tag, so later reuse skips findViewById.
        if (rowView == null) {
            rowView = inflater.inflate(resourceId, null);

            holder = new UserActionHolder((RoundedImageView) rowView.findViewById(R.id.ivAvatar),
                                                    (PTextView) rowView.findViewById(R.id.tvUser),
                                                    (PTextView) rowView.findViewById(R.id.tvUserActionTime));
            rowView.setTag(holder);
        } else {
            holder = (UserActionHolder) rowView.getTag();
        }

        // The caches grow only by appending. Each one is filled in order up to the requested
        // position, so a jump ahead, such as position 5 shown before 3, also caches rows 3 and 4
        // and every entry stays at its own index. Changing the data also leaves
        // stale entries behind, which is why callers drop the whole adapter to refresh.
        while(spDisplayNameList.size() <= position)
            spDisplayNameList.add(getDisplayname(arrListData.get(spDisplayNameList.size())));

        while(commentTimeList.size() <= position)
            commentTimeList.add(CommentsAdapter.getDisplayTime(mContext, arrListData.get(commentTimeList.size()).dateModified, serverGMT));

        while(imageUrlList.size() <= position)
            imageUrlList.add(MBlurbUtils.getAdapterUrl(mContext, arrListData.get(imageUrlList.size()).profileUrl));

        // A new GlideLib is made for each bind. The listener's callbacks are empty, so this
        // adapter takes no action on load start, completion or failure.
        GlideLib glideLib = new GlideLib(mContext);
        final ImageView userProfile = holder.userProfile;
        glideLib.setTitleImgUrl(imageUrlList.get(position).url);
        glideLib.loadImageInto(userProfile, new GlideListener() {

            @Override
            public void onLoadingStarted() {
            }

            @Override
            public void onLoadingComplete(Bitmap loadedImage, int width, int height) {
            }

            @Override
            public void onLoadingFailed(GlideException failReason, Object model, Target target, boolean isFirstResource, ImageView view) {
            }
        });
        // BufferType.SPANNABLE keeps the colour and typeface spans from getDisplayname on the
        // displayed text.
        holder.tvuser.setText(spDisplayNameList.get(position) , TextView.BufferType.SPANNABLE);
        holder.tvUserActionTime.setText(commentTimeList.get(position));
        holder.tvuser.setTypeFace(5);
        holder.tvUserActionTime.setTypeFace(5);
        return rowView;
    }

    /**
     * Holds the three row views, found once at inflation and kept in the row's tag.
     */
    private class UserActionHolder {
        public RoundedImageView userProfile;
        public PTextView tvuser;
        public PTextView tvUserActionTime;

        public UserActionHolder(RoundedImageView userProfile, PTextView tvUser, PTextView tvUserActiontime) {
            super();
            this.userProfile = userProfile;
            this.tvuser = tvUser;
            this.tvUserActionTime = tvUserActiontime;
        }
    }


    /**
     * getView calls this once per position and caches the result.
     */
    private SpannableString getDisplayname(UserActionData userActionData)
	{
    	SpannableString strUserName;
    	 if(isEveryOne) {
    		 // Joins the name, the verb string resource and the context name with no added spaces,
    		 // so any spacing must come from the resource.
    		 strUserName = new SpannableString(userActionData.displayName + (isLove ? mContext.getResources().getString(R.string.str_mblurb_loves) : mContext.getResources().getString(R.string.str_mblurb_likes))  + userActionData.contextName);
             int nameLength =  userActionData.displayName.length();
             // For the name "Ann", nameLength is 3. The grey span then runs from 3 to end offset
             // 9, and the second typeface span starts at 10. These offsets assume the verb is
             // seven characters long.
             strUserName.setSpan(new ForegroundColorSpan(greyColor), nameLength, nameLength+loveLikeLength -1 , Spannable.SPAN_INCLUSIVE_INCLUSIVE);
             strUserName.setSpan(new TypefaceSpan("fonts/Raleway-SemiBold.otf"), 0, nameLength, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
             strUserName.setSpan(new TypefaceSpan("fonts/Raleway-SemiBold.otf"), nameLength+loveLikeLength, strUserName.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    	 }
    	 else {
    		 // Outside everyone mode the row shows only the display name, with no spans.
    		 strUserName = new SpannableString(userActionData.displayName);
    		}
    	return strUserName;
	}
}
