/*
 * Shows a graded fill-in-the-blanks question for review. The question HTML loads into a hidden
 * WebView. Once the page finishes, a script replaces each input with a span showing the stored
 * answer, green when correct and red and struck through with the accepted answers when wrong.
 * After that, the view fades in.
 */
package net.dravafen.papertrell.components.quiz;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import net.dravafen.papertrell.utils.FileUtils;
import net.dravafen.papertrell.utils.Utils;

import org.json.JSONObject;

public class QuizAnswerFillintheBlanksLayout extends LinearLayout {

	private Context mContext;
	private LinearLayout itemView;
	private WebView wvAnswers;
	private String currentQuestion;
	private UserSelectedData selectedData;
	private ProgressDialog pdLoader;

	/**
	 * The script expects JSON whose "ids" array holds objects with id, userAnswer, rightAnswer and
	 * correct; pipe-separated answers are shown joined by " / ", so "Paris|Lutetia" becomes "Paris
	 * / Lutetia".
	 */
	private static final String jsScript = "function replaceTextFieldsWithValue(objs){"
			+ "var obj = new Object(); obj = JSON.parse(objs); var txtfields = '';"
			+ "for(var i=0; i< obj.ids.length; i++){var txtField = document.getElementById(obj.ids[i].id);var val='';"
			+ "if(obj.ids[i].correct == true){"
			+ "val = \"<font color='#009933'><U><b>\"+obj.ids[i].userAnswer+\"</b></U></font>\";"
			+ "}else {var answers = new Array();" + "answers = obj.ids[i].rightAnswer.split('|');"
			+ "val = \"<font color='#ff0000'><U><b><strike>\"+obj.ids[i].userAnswer+\"</strike> (\"+answers.join(' / ')+\")</b></U></font>\";"
			+ "}var mySpan = document.createElement('span');mySpan.innerHTML = val;"
			+ "txtField.parentNode.replaceChild(mySpan, document.getElementById(txtField.id));}}";

	private WebViewClient webViewClient = new WebViewClient() {
		public void onPageFinished(WebView view, String url) {
			Utils.Logd("comeshere", "page finished");
			// pass the stored answers as a properly escaped JS string literal
			view.loadUrl("javascript:" + jsScript + "replaceTextFieldsWithValue("
					+ JSONObject.quote(selectedData.rightAnswer) + ");");
			Handler mhandler = new Handler();
			// fade the answers in shortly after the blanks are replaced
			mhandler.postDelayed(new Runnable() {
				public void run() {
					Animation anim = new AlphaAnimation(0.0f, 1.0f);
					// The fade runs from fully transparent to opaque over 250 ms.
					anim.setDuration(250);
					wvAnswers.startAnimation(anim);
					wvAnswers.setVisibility(View.VISIBLE);
				}
			}, 50);
		}
	};

	public QuizAnswerFillintheBlanksLayout(Context context, String currentQuestion, UserSelectedData userselecteddata) {
		super(context);
		mContext = context;
		this.currentQuestion = currentQuestion;
		this.selectedData = userselecteddata;
		loadAnswers();
	}

	private void loadAnswers() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		itemView = (LinearLayout) inflater.inflate(R.layout.quizreviewfillintheblanks, null);
		wvAnswers = (WebView) itemView.findViewById(R.id.wvanswers);
		// Zero is a fully transparent color, so the layout behind shows through the page.
		wvAnswers.setBackgroundColor(0);

		// JavaScript must be enabled, or the injected replacement script cannot run.
		wvAnswers.getSettings().setJavaScriptEnabled(true);
		String baseUrl = FileUtils.getContentPath(mContext, QZ01.xmlUrl);
		wvAnswers.loadDataWithBaseURL(baseUrl, currentQuestion, "text/html", null, null);
		wvAnswers.setWebViewClient(webViewClient);
		// The view is kept invisible until the blanks are replaced, so raw input fields are never
		// shown.
		wvAnswers.setVisibility(View.INVISIBLE);
		addView(itemView);
	}

	private OnClickListener onDescClicked = new OnClickListener() {
		@Override
		public void onClick(View v) {

		}
	};

	public void clearOldViews() {

	}

}
