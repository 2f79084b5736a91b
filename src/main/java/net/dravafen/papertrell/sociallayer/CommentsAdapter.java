/*
 * Binds comment records to list rows, showing an avatar, the comment text, a relative posting time
 * and a header naming the commenter. Rows are reused through a view holder stored in the view tag.
 * The header, time string and avatar URL for each position are computed once into three lists that
 * grow as positions are requested. Top-level comments get a reply button that opens PostComment
 * for a result, while replies show an arrow instead, and author rows and replies get their own
 * background colors. getDisplayTime is static and turns the gap between the server time and a
 * comment's creation time into coarse text such as a number of days ago.
 */
package net.dravafen.papertrell.sociallayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.dravafen.papertrell.baselibrary.R;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.customviews.RoundedImageView;
import net.dravafen.papertrell.glide.GlideLib;
import net.dravafen.papertrell.glide.GlideListener;
import net.dravafen.papertrell.utils.Utils;

public class CommentsAdapter extends ArrayAdapter<CommentListData>
{

	private int resourceId;
	private Context mContext;
	private ArrayList<CommentListData> arrCommentData;

	private TextPaint clickableTextStyle = new TextPaint();
	/**
	 * Static and reset by every constructor, so all adapters compute times against the server time
	 * given to the newest one.
	 */
	private static String serverGMT;
	/**
	 * The HH pattern is the 24-hour field, matching the 0 to 23 hours in the input. The formatter
	 * is static and SimpleDateFormat is not thread-safe.
	 */
	private static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	/**
	 * When true, the header is built by getDisplayName with the commented-on or replied wording;
	 * otherwise it shows only the display name.
	 */
	private boolean isAllComments;
	private String instanceId;
	private static final String commentedOn = " commented on ";
	private static final String replied = " replied";

	/**
	 * These caches are indexed by row position, so entry i belongs to arrCommentData item i.
	 */
	private ArrayList<SpannableString> spDisplayNameList = new ArrayList<SpannableString>();
	private ArrayList<String> commentTimeList = new ArrayList<String>();
	private ArrayList<AdapterImageURl> imageUrlList = new ArrayList<AdapterImageURl>();
	private LayoutInflater inflator;
	/**
	 * The span offsets in getDisplayName depend on these lengths: 14 for the commented-on text and
	 * 8 for the replied text.
	 */
	private static final int commentedOnLength = commentedOn.length();
	private static final int repliedLength = replied.length();
	private static final int commentedOnColor = Color.parseColor("#dd666666");

	public CommentsAdapter(Context context, int resourceId, ArrayList<CommentListData> objects,
			String serverGMT, boolean isAllComments, String instanceId)
	{
		super(context, resourceId, objects);
		Utils.Logd("Length", "Length:" + objects.size());
		mContext = context;
		CommentsAdapter.serverGMT = serverGMT;
		this.resourceId = resourceId;
		arrCommentData = objects;
		this.isAllComments = isAllComments;
		this.instanceId = instanceId;
		clickableTextStyle.setUnderlineText(false);
		inflator = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, final ViewGroup parent)
	{
		View view = convertView;

		CommentsItemHolder holder;
		CommentListData currItemData = arrCommentData.get(position);
		String instanceParentId = currItemData.getInstanceParentId();
		boolean isAuthor = currItemData.isAuthorValue();
		// Views are inflated without a parent, and the typefaces that never change are set only
		// here, once per new row view.
		if (view == null)
		{
			view = inflator.inflate(resourceId, null);
			holder = new CommentsItemHolder(
					(RoundedImageView) view.findViewById(R.id.ivAvatar),
					null,
					(PTextView) view.findViewById(R.id.tvComment),
					(PTextView) view.findViewById(R.id.tvTimePosted),
					(PTextView) view.findViewById(R.id.tvCommentedOn),
					(PTextView) view.findViewById(R.id.tvReplyButton),
					(PTextView) view.findViewById(R.id.tvAuthor),
					(ImageView) view.findViewById(R.id.ivArrowReply));
			holder.tvAuthor.setTypeFace(5);
			holder.tvReply.setTypeFace(5);
			holder.tvCommentedOn.setTypeFace(7);
			view.setTag(holder);

		}
		else
		{
			holder = (CommentsItemHolder) view.getTag();
		}

		LinearLayout.LayoutParams mparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		// Only top-level comments can be replied to
		if (instanceParentId
				.equalsIgnoreCase("00000000-0000-0000-0000-000000000000"))
		{
			holder.tvReply.setVisibility(View.VISIBLE);
			holder.ivArrowReply.setVisibility(View.GONE);

		}
		else
		{
			// INVISIBLE rather than GONE keeps the reply button's space in the layout.
			holder.tvReply.setVisibility(View.INVISIBLE);
			holder.ivArrowReply.setVisibility(View.VISIBLE);
		}

		view.findViewById(R.id.llContainer).setLayoutParams(mparams);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Background by row kind: author rows get one tint, replies by others another, and other
		// top-level rows are transparent. Every branch sets a color because the row view may be
		// reused from a different kind of row.
		if (isAuthor)
		{
			holder.tvAuthor.setVisibility(View.VISIBLE);

			view.findViewById(R.id.llContainer).setLayoutParams(params);
			view.findViewById(R.id.llContainer).setBackgroundColor(Color.parseColor("#f9f3da"));

		}
		else
		{
			if (!isAuthor
					&& !instanceParentId
							.equalsIgnoreCase("00000000-0000-0000-0000-000000000000"))
			{
				holder.tvAuthor.setVisibility(View.INVISIBLE);
				view.findViewById(R.id.llContainer).setLayoutParams(params);

				view.findViewById(R.id.llContainer).setBackgroundColor(
						Color.parseColor("#f4f4f4"));
			}
			else
			{
				view.findViewById(R.id.llContainer).setLayoutParams(params);
				holder.tvAuthor.setVisibility(View.INVISIBLE);
				view.findViewById(R.id.llContainer).setBackgroundColor(
						Color.TRANSPARENT);
			}

		}

		// The position goes in the tag and is read back at click time, and the listener is
		// replaced on every bind, so a recycled row opens the comment it shows now.
		holder.tvReply.setTag(position);
		holder.tvReply.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				int pos = (Integer) v.getTag();
				CommentListData cmldata = arrCommentData.get(pos);
				String instanceParentId = cmldata.getInstanceParentId();
				// The cast requires the adapter's context to be an Activity, and the result comes
				// back to that Activity under this request code.
				android.content.Intent i = new android.content.Intent(
						mContext, PostComment.class);
				i.putExtra("commentId", cmldata.getCommentid());
				i.putExtra("instanceParentId", instanceParentId);
				i.putExtra("instnaceId", instanceId);
				((Activity) mContext).startActivityForResult(i, 65331);

			}
		});
		if (isAllComments)
		{
			// These caches grow by appending every row up to the requested position; they are
			// never cleared when the data changes.
			while (spDisplayNameList.size() <= position)
			{
				CommentListData fillData = arrCommentData.get(spDisplayNameList.size());
				spDisplayNameList.add(getDisplayName(fillData,
						fillData.getInstanceParentId()));
			}
			holder.tvCommentedOn.setText(spDisplayNameList.get(position),
					TextView.BufferType.SPANNABLE);
		}
		else
		{
			holder.tvCommentedOn.setText(currItemData.getDisplayName());
		}
		while (commentTimeList.size() <= position)
		{
			commentTimeList.add(getDisplayTime(mContext,
					arrCommentData.get(commentTimeList.size()).getCreatedDate(),serverGMT));
		}

		while (imageUrlList.size() <= position)
		{
			imageUrlList.add(MBlurbUtils.getAdapterUrl(mContext,
					arrCommentData.get(imageUrlList.size()).getProfileImageUrl()));
		}
		holder.tvComment.setText(currItemData.getCommentText());
		holder.tvTimePosted.setText(commentTimeList.get(position));
		holder.tvComment.setTypeFace(5);
		holder.tvTimePosted.setTypeFace(5);

		{


			// A new loader is made on every bind, and its callbacks do nothing, so load results
			// only reach the image view itself.
			GlideLib glideLib = new GlideLib(mContext);
			glideLib.setTitleImgUrl(imageUrlList.get(position).url);
			glideLib.loadImageInto(holder.ivAvatar, new GlideListener()
			{
				@Override
				public void onLoadingStarted()
				{
				}

				@Override
				public void onLoadingFailed(GlideException e, Object model, Target target,
						boolean isFirstResource, ImageView view)
				{
				}

				@Override
				public void onLoadingComplete(Bitmap loadedImage, int loadedWidth, int loadedHeight)
				{
				}
			});

		}
		return view;
	}

	/**
	 * For a top-level comment the header is the name, the commented-on text and the context name;
	 * for a reply it is the name and the replied text. For a 3-character name the top-level case
	 * colors characters 3 to 17 grey and puts the font span on 0 to 3 and on 17 to the end.
	 */
	private SpannableString getDisplayName(CommentListData currItemData,
			String instanceParentId)
	{
		SpannableString strUserName;
		int displayNameLength = currItemData.getDisplayName().length();
		if (instanceParentId
				.equalsIgnoreCase("00000000-0000-0000-0000-000000000000"))
		{

			strUserName = new SpannableString(currItemData.getDisplayName()
					+ commentedOn + currItemData.getContextName());
			strUserName.setSpan(new ForegroundColorSpan(commentedOnColor),
					displayNameLength, displayNameLength + commentedOnLength, 18);
			strUserName.setSpan(new TypefaceSpan("fonts/Raleway-SemiBold.otf"),
					0, displayNameLength, 18);
			strUserName.setSpan(new TypefaceSpan(
					"fonts/Raleway-SemiBold.otf"), displayNameLength + commentedOnLength,
					strUserName.length(), 18);
		}
		else
		{
			// For a 3-character name the grey span here covers characters 3 to 11, which is the
			// end of the text.
			strUserName = new SpannableString(currItemData.getDisplayName()
					+ replied);

			strUserName.setSpan(new ForegroundColorSpan(commentedOnColor),
					displayNameLength, displayNameLength + repliedLength, 18);
			strUserName.setSpan(new TypefaceSpan("fonts/Raleway-SemiBold.otf"),
					0, displayNameLength, 18);
			strUserName.setSpan(new TypefaceSpan(
					"fonts/Raleway-SemiBold.otf"), displayNameLength + repliedLength,
					strUserName.length(), 18);
		}
		return strUserName;
	}

	/**
	 * Both strings must match the yyyy-MM-dd'T'HH:mm:ss pattern, and if either fails to parse, an
	 * empty string is returned after logging. Both are parsed by the same shared formatter in the
	 * default time zone.
	 */
	public static String getDisplayTime(Context context, String GMTTime, String serverGMT)
	{
		Date gmtDate = null;
		try
		{
			gmtDate = format.parse(GMTTime);
		}
		catch (ParseException e)
		{
			Utils.Logd("errortime ", "errortimegmt :"+GMTTime);
			e.printStackTrace();
			return "";
		}
		Date serverDate = null;
		try
		{
			serverDate = format.parse(serverGMT);
		}
		catch (ParseException e)
		{
			Utils.Logd("errortime ", "errortimeserver :"+serverGMT);
			e.printStackTrace();
			return "";
		}
		// Positive when the comment is older than the server time.
		long diff = serverDate.getTime() - gmtDate.getTime();

		long sec, min, hrs, days, months, years;
		StringBuffer sb = new StringBuffer();

		long diffInSeconds = diff / 1000;

		// Each step keeps the remainder for the current unit and passes the quotient up, using
		// 30-day months and 12-month years; for example, 90061 seconds gives 1 second, 1 minute, 1
		// hour and 1 day.
		sec = (diffInSeconds >= 60 ? diffInSeconds % 60 : diffInSeconds);
		diffInSeconds = diffInSeconds / 60;
		min = (diffInSeconds >= 60 ? diffInSeconds % 60 : diffInSeconds);
		diffInSeconds = diffInSeconds / 60;
		hrs = (diffInSeconds >= 24 ? diffInSeconds % 24 : diffInSeconds);
		diffInSeconds = diffInSeconds / 24;
		days = (diffInSeconds >= 30 ? diffInSeconds % 30 : diffInSeconds);
		diffInSeconds = diffInSeconds / 30;
		months = (diffInSeconds >= 12 ? diffInSeconds % 12 : diffInSeconds);
		diffInSeconds = diffInSeconds / 12;
		years = diffInSeconds;

		// Only the largest non-zero unit is shown, so the example above yields the one-day text. A
		// negative difference leaves every unit at zero or below and ends in the about-a-second
		// text.
		if (years > 0)
			sb.append(years == 1 ? context.getResources()
					.getString(R.string.str_over)
					+ context.getResources().getString(R.string.str_1_year)
					: context.getResources().getString(R.string.str_over)
							+ years
							+ context.getResources().getString(
									R.string.str_years));
		else if (months > 0)
			sb.append(months == 1 ? context.getResources().getString(
					R.string.str_1_month)
					: months
							+ context.getResources().getString(
									R.string.str_months));
		else if (days > 0)
			sb.append(days == 1 ? context.getResources().getString(
					R.string.str_1_day) : days
					+ context.getResources().getString(R.string.str_days));
		else if (hrs > 0)
			sb.append(hrs == 1 ? context.getResources().getString(
					R.string.str_1_hour) : hrs
					+ context.getResources().getString(R.string.str_hours));
		else if (min > 0)
			sb.append(min == 1 ? context.getResources().getString(
					R.string.str_1_minute) : min
					+ context.getResources().getString(R.string.str_minutes));
		else
			sb.append(sec <= 1 ? context.getResources().getString(
					R.string.str_about_a_sec) : sec
					+ context.getResources().getString(R.string.str_seconds));

		// Every result, whatever its unit, ends with the ago text.
		sb.append(context.getResources().getString(R.string.str_ago));
		return sb.toString();
	}

}
