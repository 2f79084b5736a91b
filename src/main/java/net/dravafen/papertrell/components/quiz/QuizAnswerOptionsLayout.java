/*
 * Shows the result view of one quiz question: a vertical layout holding a single transparent
 * WebView that renders the question and its options from a Mustache template. The constructor
 * first collects the positions of the correct options into a string, then builds the page. The
 * page starts with a script that sets isResultPage to true, and the WebView stays hidden until
 * loading finishes. When loading finishes, the WebView fades in and calls the page's
 * showCorrectOptions function with this question's JSON, read from the shared QZ01 quiz data by
 * questionIndex.
 */
package net.dravafen.papertrell.components.quiz;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import net.dravafen.papertrell.components.quiz.dataprocessor.QuizOptionData;
import net.dravafen.papertrell.mustache.Mustache;
import net.dravafen.papertrell.mustache.Template;
import net.dravafen.papertrell.utils.CustomWebClient;
import net.dravafen.papertrell.utils.FileUtils;
import net.dravafen.papertrell.utils.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ViewConstructor")
public class QuizAnswerOptionsLayout extends LinearLayout
{
	private ArrayList<QuizOptionData> arrQuizOptions = null;

	private String question;

	private int questionIndex;

	/**
	 * Zero-based option positions, each followed by a comma; if the options at list indices 1 and
	 * 3 are correct, this becomes "0,2,".
	 */
	private String correctOptionPos = "";

	private UserSelectedData userselecteddata;

	private Template template = null;

	private Animation animFade = null;

	private Context mContext;

	private WebView wvQAndOptions;

	/**
	 * Fields must be assigned before the two calls below, because both read arrQuizOptions, and
	 * loadContent also reads question and questionIndex.
	 */
	public QuizAnswerOptionsLayout(Context context, ArrayList<QuizOptionData> arrQuizOptions, String question, int wt, int ht, UserSelectedData userselecteddata, int questionIndex)
	{
		super(context);
		this.mContext = context;
		this.arrQuizOptions = arrQuizOptions;
		this.question = question;
		this.userselecteddata = userselecteddata;
		this.questionIndex = questionIndex;
		this.setOrientation(LinearLayout.VERTICAL);
		this.setCorrectOptions();
		this.loadContent();
	}

	private void setCorrectOptions()
	{
		QuizOptionData option = null;
		// Index 0 is never examined, and list index i is recorded as position i - 1, so the option
		// at index 1 is position 0.
		for (int i = 1; i < this.arrQuizOptions.size(); i++)
		{
			option = this.arrQuizOptions.get(i);
			// Entries flagged isQuestion are skipped even after index 0; only the first property
			// map's "Correct" value is checked.
			if (!option.isQuestion && TextUtils.parseStringToBoolean(option.propertylist.get(0).get("Correct")))
				this.correctOptionPos += (i - 1) + ",";
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setWebSettings(WebView wv)
	{
		wv.getSettings().setJavaScriptEnabled(true);
	}

	private void loadContent()
	{
		this.wvQAndOptions = new WebView(this.mContext);
		this.wvQAndOptions.setBackgroundColor(Color.TRANSPARENT);
		this.setWebSettings(this.wvQAndOptions);
		this.wvQAndOptions.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// Compiled once per instance; escapeHTML(false) inserts markup from the quiz data raw
		// instead of escaping it.
		if (template == null)
		{
			template = Mustache.compiler().escapeHTML(false).compile(QZ01.TEMPLATE1);
		}
		// This script sits before the template output, so isResultPage is already defined when the
		// template's own scripts run.
		String script = "<script type='text/javascript'>";
		script = script + "var isResultPage=true;";
		script = script + "</script>";
		String dataToLoad = script + QuizUtils.GetSingleSelectData(mContext, arrQuizOptions, template, this.question, false);

		// The view stays hidden until onCustomPageFinished, which fades it in, so a half-rendered
		// page is not shown.
		this.wvQAndOptions.setVisibility(View.INVISIBLE);
		this.addView(this.wvQAndOptions);
		this.wvQAndOptions.setWebViewClient(new CustomWebClient(mContext, true, null, new CustomWebClient.WebClientListener()
		{

			@Override
			public WebView getWebView()
			{
				return wvQAndOptions;
			}

			@Override
			public void onCustomPageFinished(WebView view, String url)
			{
				// Built lazily on the first page finish and reused on later ones: a 200 ms fade
				// from alpha 0 to 1.
				if (animFade == null)
				{
					animFade = new AlphaAnimation(0, 1);
					animFade.setDuration(200);
				}
				view.startAnimation(animFade);
				view.setVisibility(View.VISIBLE);
				try
				{
					// Passes the JSON of entry questionIndex in Quiz.Question to
					// showCorrectOptions; on a JSONException the trace is printed and the page
					// stays visible without the call.
					view.loadUrl("javascript:showCorrectOptions(" + ((JSONObject) QZ01.jsonCurrentQuizData.get("Quiz")).getJSONArray("Question").get(questionIndex).toString() + ");");
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public String getInternalLink()
			{
				return null;
			}

			@Override
			public boolean onCustomOverrideUrl(WebView wv, String url)
			{
				return false;
			}

			@Override
			public String getContextName()
			{
				return null;
			}
		}));
		// Overriding onJsAlert only to call super leaves the default alert handling in place.
		this.wvQAndOptions.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
			{
				return super.onJsAlert(view, url, message, result);
			}
		});
		// The base URL comes from QZ01.xmlUrl, so relative paths in the generated markup resolve
		// against that content location.
		this.wvQAndOptions.loadDataWithBaseURL(FileUtils.getContentPath(this.mContext, QZ01.xmlUrl), dataToLoad, "text/html", null, null);
	}

}
