/*
 * Runs one social action on a background thread and reports the outcome on the main thread: action
 * 0 toggles a like, 1 toggles a love, and 2 posts a comment. Each action first asks
 * MBlurbUtils.canDoAction with the same number and does nothing when refused. After the action,
 * doInBackground refreshes the comments count, and then onPostExecute calls the listener method
 * for the action type. One SocialLayer is created by the first constructor and shared by all later
 * tasks.
 */
package net.dravafen.papertrell.sociallayer;

import android.content.Context;
import android.os.AsyncTask;

import net.dravafen.papertrell.baselibrary.PapyrusConst;

public class DoActionAsynch extends AsyncTask<String, Void, Boolean>
{
	private static SocialLayer socialLayer = null;
	private String instanceId;
	private Context mContext;
	private int actionType;
	private String contextName = "";
	private DoActionListener listener;
	private boolean isEveryOne = false;
	private String commentId;
	private String instanceParentID;

	public DoActionAsynch(Context mContext, String instanceId, int actionType,
			DoActionListener listener, String contextName,
			boolean isAllComments, String instanceParentiDD,
			String commentId)
	{
		this.instanceId = instanceId;
		this.mContext = mContext;
		this.actionType = actionType;
		this.contextName = contextName;
		this.listener = listener;
		this.isEveryOne = isAllComments;
		this.commentId = commentId;
		this.instanceParentID = instanceParentiDD;
		if (socialLayer == null)
		{
			socialLayer = new SocialLayer();
		}
	}

	@Override
	protected Boolean doInBackground(String... params)
	{

		boolean result = true;
		// 0 = like, 1 = love, 2 = post comment
		switch (actionType)
		{
			case 0:
			{
				onLikeComment();
				break;
			}
			case 1:
			{
				onLoveComment();
				break;
			}
			case 2:
			{
				// Posting needs the task started with at least two strings: the comment text and
				// the context name.
				result = onPostComment(params[0], params[1]);
				break;
			}

		}
		// Runs for every action type, even when canDoAction refused it; the result tells
		// onCommentPosted whether the comment was posted.
		MBlurbUtils.getAllCommentsCount(
				MBlurbUtils.getInstaceId(instanceId),
				MBConst.ACCESS_TOKEN, isEveryOne);
		// True for like, love and unknown types; for posting it says whether the comment was
		// allowed and sent.
		return result;
	}

	@Override
	protected void onPostExecute(Boolean result)
	{
		super.onPostExecute(result);
		// An action type outside 0 to 2 reaches no listener call.
		switch (actionType)
		{
			case 0:
			{
				listener.onLikePostExecute();
				break;
			}
			case 1:
			{
				listener.onLovePostExecute();
				break;
			}
			case 2:
			{
				listener.onCommentPosted(result);
				break;
			}

		}
	}

	private boolean onPostComment(String commentText, String contextName)
	{
		// A null comment text skips posting and reports false, just like a refused action.
		boolean isCanPost = commentText != null
				&& MBlurbUtils.canDoAction(mContext, 2);
		if (isCanPost)
		{
			// A null context name is sent as an empty string; this parameter hides the field of
			// the same name.
			socialLayer.postComment(
					MBlurbUtils.getInstaceId(instanceId), commentText,
					MBConst.ACCESS_TOKEN,
					(contextName == null ? "" : contextName),
					PapyrusConst.CURRENT_BOOK_ID, instanceParentID,
					commentId);
		}
		return isCanPost;
	}

	private void onLikeComment()
	{
		if (MBlurbUtils.canDoAction(mContext, 0))
		{
			// The count is refreshed here before the toggle and again in doInBackground after it.
			MBlurbUtils.getAllCommentsCount(
					MBlurbUtils.getInstaceId(instanceId),
					MBConst.ACCESS_TOKEN, isEveryOne);
			// The flag decides the toggle: when it is set the like is removed, otherwise the click
			// is tracked and a like is created.
			if (MBConst.IS_LIKE_USER_ACTIVE)
			{
				socialLayer
						.deleteLike(
								MBlurbUtils.getInstaceId(instanceId),
								MBConst.ACCESS_TOKEN, instanceId,
								PapyrusConst.CURRENT_BOOK_ID);
			}
			else
			{
				MBlurbUtils
						.TrackEvent(
								MBFlurryParams.DD_LIKE_CLICKED,
								instanceId, mContext);
				socialLayer.createLike(
						MBlurbUtils.getInstaceId(instanceId),
						MBConst.ACCESS_TOKEN, contextName,
						PapyrusConst.CURRENT_BOOK_ID);
			}
		}
	}

	private void onLoveComment()
	{
		if (MBlurbUtils.canDoAction(mContext, 1))
		{

			MBlurbUtils.getAllCommentsCount(
					MBlurbUtils.getInstaceId(instanceId),
					MBConst.ACCESS_TOKEN, isEveryOne);
			if (MBConst.IS_LOVE_USER_ACTIVE)
			{
				socialLayer
						.deleteLove(
								MBlurbUtils.getInstaceId(instanceId),
								MBConst.ACCESS_TOKEN, instanceId,
								PapyrusConst.CURRENT_BOOK_ID);
			}
			else
			{
				MBlurbUtils
						.TrackEvent(
								MBFlurryParams.DD_LOVE_CLICKED,
								instanceId, mContext);
				socialLayer.createLove(
						MBlurbUtils.getInstaceId(instanceId),
						MBConst.ACCESS_TOKEN, contextName,
						PapyrusConst.CURRENT_BOOK_ID);
			}
		}

	}
}
