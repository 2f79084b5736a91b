/*
 * Shows the outcome of a finished quiz from the shared answer list QZ01.userSelectedList: a
 * "correct out of total" badge, the time taken, and an HTML result page in a WebView. bindResult
 * counts the correct answers into counter. calculateScore turns that count into a percentage and
 * writes it, with the grade bands, into the shared QZ01.jsonCurrentQuizData, and loadCustomResult
 * embeds that JSON in the page. The calls in onCreate must keep their order: counting before
 * scoring, setBaseUrl before scoring because the grade image search starts from baseUrlXMLPath,
 * and scoring before loading so the page gets totalScore and Grade.
 */
package net.dravafen.papertrell.components.quiz;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.util.ArrayList;

import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.FileUtils;
import net.dravafen.papertrell.utils.TextUtils;
import net.dravafen.papertrell.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuizResult extends Activity 
{
	private Context mContext;
	private WebView wvResults;
	
	private LinearLayout llContainer;
	private QuizProperties quizProperties;
	private PTextView txtScore;
	private PTextView txtTimer;
	private ArrayList<UserSelectedData> userSelectedDataList; 
	private int totalScore;
	private float obtainedScore;
	private String TotTimeTaken;
	private ImageView ivquizGrade;
	private int counter = 0;
	private int totalScoreValue = 100;
	
	private String jsonQuiz = "";
	private String baseUrlXMLPath = null;
	private String scoreText = "";
	
	
	private int gradePosition;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// When saved state exists the activity is being recreated, and it closes itself at once
		// instead of building the screen again.
		if (savedInstanceState != null) 
		{
			finish();
		} 
		else 
		{
			quizProperties = (QuizProperties)QuizConst.quizCommonProperties;
			setContentView(R.layout.quizanswers);
			DisplayUtils.setScreenConfiguration(this);
			mContext 				 =  this;
			userSelectedDataList     =  QZ01.userSelectedList;
			// The launching intent must carry extras holding a "TotalTaken" string, which
			// QuizResultMain supplies.
			TotTimeTaken             =  getIntent().getExtras().getString("TotalTaken");
			ivquizGrade =  (ImageView)findViewById(R.id.ivquizGrade);
			txtScore    = 	(PTextView)findViewById(R.id.txtScore);
			txtTimer	= 	(PTextView)findViewById(R.id.txtTimer);
			txtTimer.setText(mContext.getResources().getString(R.string.str_timetaken)+TotTimeTaken);
			llContainer =  (LinearLayout)findViewById(R.id.llContainer);
			wvResults 	=  (WebView)findViewById(R.id.wvResults);
			configUI();
			setBaseUrl();
			bindResult();
			try 
			{
				// Scoring errors, such as a grade percent that is not a number or a missing Quiz
				// object, are only logged, and the page still loads with whatever the JSON holds.
				calculateScore();
			} 
			catch (Exception e1) 
			{
				e1.printStackTrace();
			}
			wvResults.setBackgroundColor(0x00000000);
			loadCustomResult();
			
		}
		
	}
	/**
	 * Picks the base path for the page and for the grade image search: the quiz XML path for the
	 * default template, otherwise the custom template's own path.
	 */
	private void setBaseUrl() 
	{
		if (quizProperties != null)
			quizProperties = (QuizProperties)QuizConst.quizCommonProperties;
				
		if (quizProperties.isDefaultTemplate) 
		{
			baseUrlXMLPath = QZ01.xmlUrl;
		} 
		else 
		{
			baseUrlXMLPath = quizProperties.resultTemplate;
		}
	}
	private void loadCustomResult()
	{
		try 
		{
			// Adds the correct-answer count to the Quiz object before it is serialised, so the
			// page sees it next to totalScore and Grade.
			QZ01.jsonCurrentQuizData.getJSONObject("Quiz").put("noOfCorrectAnswers", this.totalScore);
			jsonQuiz = TextUtils.stringByAddingPercentEscapesUsingEncoding(
							QZ01.jsonCurrentQuizData.toString(), "UTF-8");
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		// The escaped JSON is placed inside a double-quoted JavaScript string, so jsonQuizResults
		// holds encoded text rather than an object; if encoding failed, jsonQuiz keeps its initial
		// value.
		String script = "<script type='text/javascript'>var jsonQuizResults=\""+jsonQuiz+"\";var scorebg='file:///android_asset/quiz/result_star.png';</script>";
		String bodyContent = "";
		if(quizProperties.isDefaultTemplate)
		{
			bodyContent = TextUtils.getStringData(getAssets(),quizProperties.resultTemplate);
		} 
		else 
		{
			bodyContent = TextUtils.getStringData(FileUtils.getSDCardPathOf(quizProperties.resultTemplate));
		}
		// The script comes before the template markup, so its two globals exist before any of the
		// template's own scripts run.
		String dataToLoad = "<html><head>"+script+bodyContent+"</head></html>";
		wvResults.getSettings().setJavaScriptEnabled(true);
		wvResults.setWebChromeClient(new WebChromeClient() 
		{
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) 
			{
				return super.onJsAlert(view, url, message, result);
			}
		});
	
		// Relative URLs in the template, including the ../ grade image paths, resolve against this
		// base.
		wvResults.loadDataWithBaseURL(FileUtils.getContentPath(mContext, baseUrlXMLPath), dataToLoad, "text/html",null, null); 
	}
	private void configUI()
	{
		int bgMargin = 0;
		if(PapyrusConst.IS_TABLET)
		{
			bgMargin = 2;
			txtScore.getLayoutParams().height =  250 ;
			txtScore.getLayoutParams().width =   250 ;
			txtScore.setTextSize(38f);
			txtTimer.setTextSize(30f);
		}
		else
		{
			txtScore.getLayoutParams().height  =  (int) 200 ;
			txtScore.getLayoutParams().width   =  (int) 200 ;
			txtScore.setTextSize(20f);
			txtTimer.setTextSize(18f);
		}
		LinearLayout.LayoutParams llParamsResult = (LinearLayout.LayoutParams) findViewById(R.id.rellayoutResult).getLayoutParams();
		llParamsResult.setMargins(bgMargin,bgMargin,bgMargin,bgMargin);
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		if(PapyrusConst.ALLOW_SCREEN_ROTATION)
		{
			
		}
	}
	/**
	 * Each grade band is the first map of an entry in quizResultsProperties. Every band is copied
	 * into the Grade array, and gradePosition becomes the first band whose end is at least the
	 * score. Example: 7 of 9 correct gives 7*100/9 = 77, and with bands ending at 50, 80 and 100
	 * the band at index 1 is chosen. If no band matches, gradePosition keeps its previous value.
	 */
	private void calculateScore() throws Exception 
	{
		// The score is the whole percentage, rounded down, of all questions, so a perfect score
		// is 100 for any question count. An empty answer list throws ArithmeticException here,
		// which onCreate catches and logs.
		obtainedScore =counter*totalScoreValue/userSelectedDataList.size();
		Utils.Logd("obtained score" +obtainedScore, "log score");
		Utils.Logd("size of the list" +QuizConst.quizResultsProperties.size(), "log score");
		boolean gradeFound = false;
		JSONObject quizObject = QZ01.jsonCurrentQuizData.getJSONObject("Quiz");
		quizObject.put(
				"totalScore",obtainedScore);
		
		JSONObject jsonGradeObj;
		JSONArray jsonArrGrade = new JSONArray();
		quizObject.put("Grade",jsonArrGrade);
		String dotSlash = null;
		for (int i = 0; i < QuizConst.quizResultsProperties.size(); i++) 
		{
			int endScore = Integer.parseInt(QuizConst.quizResultsProperties.get(i).get(0).get("GradeEndPercent"));
			String gradeImg = QuizConst.quizResultsProperties.get(i).get(0).get("GradeImage");
			// The ../ prefix is worked out once, from the first grade image, and then reused for
			// every band.
			if(dotSlash==null)
			{
				dotSlash = addDotSlashIfNotExists(gradeImg);
			}
			gradeImg = dotSlash+gradeImg;
			jsonGradeObj = new JSONObject();
			jsonGradeObj.put("GradeStartPercent",Integer.parseInt(QuizConst.quizResultsProperties.get(i).get(0).get("GradeStartPercent")));
			jsonGradeObj.put("GradeImage",gradeImg);
			jsonGradeObj.put("GradeEndPercent",endScore);
			jsonArrGrade.put(jsonGradeObj);
			// Only the first match counts, so the order of quizResultsProperties decides the grade
			// when bands overlap.
			if (obtainedScore <= endScore) 
			{
				if (!gradeFound) 
				{
					gradePosition = i;
					gradeFound = true;
					Utils.Logd("gradePosition" +gradePosition, "log score");
				}
			}
		}
		Utils.Logd("gradePosition" +gradePosition, "log score");
	}
	/**
	 * Walks up from the folder holding the base path, at most five levels, and returns one ../ for
	 * each level passed before imagePath is found as a file. Example: with base
	 * /sd/a/b/c/result.html and the image at /sd/a/img.png, the search fails in c and b, then
	 * succeeds in a, returning ../../. If the image is never found, five ../ are returned; if the
	 * path runs out of slashes first, substring throws and onCreate logs it.
	 */
	private String addDotSlashIfNotExists(String imagePath) {
		String quizXMLPath = FileUtils.getSDCardPathOf(baseUrlXMLPath); 
		File imageFile;
		String dotSlash = "";
		for(int count = 0;count <5;count++)
		{
			quizXMLPath = quizXMLPath.substring(0,quizXMLPath.lastIndexOf("/"));
			imageFile = new File(quizXMLPath+File.separator+imagePath);
			if(imageFile.isFile())
				break;
			dotSlash = dotSlash+"../";
		}
		return dotSlash;
	}
	private void setGradeImage() 
	{
	}
	/**
	 * Sets counter, which calculateScore relies on, and the badge text, e.g. 7 out of 9. counter
	 * starts at 0 and is not reset here, so this runs once per activity.
	 */
	private void bindResult()
	{
		int size = userSelectedDataList.size();
		for(int i=0;i<size;i++)
		{
			UserSelectedData selectedData = userSelectedDataList.get(i); 
			if(selectedData.isCorrect)	
				counter++;
			 
		}
		this.totalScore =counter;
		scoreText=  "<big>"+counter+"</big>"+"<small>"+" "+"out of"+" "+"</small>"+
		   			 "<big>"+size+"</big>";
		txtScore.setText(Html.fromHtml(scoreText));
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	
}
