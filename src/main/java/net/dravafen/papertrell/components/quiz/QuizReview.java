/*
 * Steps through the answered questions one at a time for review, using the shared
 * QZ01.userSelectedList. questionIndex is the only cursor. setCurrentQuestion draws the entry it
 * points at into the scroll view, choosing a single-select or fill-in-the-blanks layout by
 * questionType, and updates the footer's question count. The footer is created on the first
 * question and reused afterwards. It calls back onNextBtnClicked and onPreviousBtnClicked, which
 * move the cursor and enable or disable its buttons.
 */
package net.dravafen.papertrell.components.quiz;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.components.quiz.dataprocessor.QuizOptionData;

public class QuizReview extends Activity implements QuizAnswerFooter.QuizAnswerFooterListener
{
	
	private Context mContext;
	
	private LinearLayout llFooterContent;
	private ImageView ivBG;
	private ScrollView svOptions;
	private QuizAnswerOptionsLayout quizOptionsLayout;
	private QuizAnswerFillintheBlanksLayout quizanswerfillintheblanksLayout;
	private int contentHeight;
	
	private QuizAnswerFooter qanswerfooter;
	private QuizProperties quizProperties;
	private UserSelectedData selectedData ;
	private ArrayList<UserSelectedData> userSelectedDataList; 
	
	private int displayWidth;
	private int displayHeight;
	private int questioncount = -1;
	/**
	 * Zero-based index into userSelectedDataList of the question on screen.
	 */
	private int questionIndex =0;
	private int position ;
	private String TotTimeTaken;
	private LinearLayout llsvContainer;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) 
		{
			finish();
		} 
		else 
		{
			
			setContentView(R.layout.quizreview);
			mContext =  this;
			// init loads the answer list and the views, so it must run before the first question
			// is drawn.
			init();
			initListener();
			setCurrentQuestion();
		}
		
	}

	private void init() 
	{
		position = getIntent().getIntExtra("position", 0);
		quizProperties = (QuizProperties)QuizConst.quizCommonProperties;
		userSelectedDataList  = QZ01.userSelectedList;
		questioncount = QZ01.userSelectedList.size();
		TotTimeTaken     = getIntent().getExtras().getString("TotalTaken");
		ivBG = (ImageView)findViewById(R.id.ivBG);		
		svOptions =  (ScrollView)findViewById(R.id.svOptions);
		llFooterContent = (LinearLayout)findViewById(R.id.llFooterContent);
		llsvContainer = (LinearLayout)findViewById(R.id.svContainer);
		
		
	}
	private void initListener() 
	{
		
	}
	 /**
	  * Question types other than the two handled leave the previous content on screen. The footer
	  * count is one-based, so index 2 of 5 reads 3 of 5.
	  */
	 private void setCurrentQuestion() 
	 {		
		selectedData = userSelectedDataList.get(questionIndex);
		if(selectedData.questionType.equals("QuestionType-SingleSelect"))
		{
			 displaySingleSelectAnswer();
		}
		else if(selectedData.questionType.equals("QuestionType-FillInTheBlanks"))
		{
			displayfillIntheBlanksAnswer();
		}
		qanswerfooter.setQuestionCount(questionIndex+1, questioncount);
		
	}
	 private void displayfillIntheBlanksAnswer() 
	    {
	    	 resetFooter(null, "QuestionType-FillInTheBlanks");
	    	 qanswerfooter.hideOptions();
			 String currentQuestion = selectedData.question;
			 svOptions.removeAllViews();
			 quizanswerfillintheblanksLayout = new QuizAnswerFillintheBlanksLayout(mContext,currentQuestion,userSelectedDataList.get(questionIndex));
			 svOptions.addView(quizanswerfillintheblanksLayout);
		}
	
	/**
	 * The first call builds the footer and adds it once; later calls pass the new options and
	 * answer to the same footer.
	 */
	private void resetFooter(ArrayList<QuizOptionData> optionDataList,String qType) 
	{
		if(qanswerfooter == null)
		{
			qanswerfooter = new QuizAnswerFooter(mContext,optionDataList,this,selectedData,qType);
			llFooterContent.addView(qanswerfooter);
		}
		else
			qanswerfooter.showOptions(optionDataList,selectedData,qType);
	}

	private void displaySingleSelectAnswer() 
    {
		 String question = selectedData.question;
		 ArrayList<QuizOptionData> optionDataList = new ArrayList<QuizOptionData>();
		 // A leading entry flagged isQuestion is put before the real options, so those start at
		 // index 1.
		 QuizOptionData option = new QuizOptionData();
		 option.isQuestion = true;
		 optionDataList.add(option);
		 optionDataList.addAll(selectedData.quizOptionData);
		 svOptions.removeAllViews();
		 resetFooter(optionDataList,"QuestionType-SingleSelect");
		 quizOptionsLayout = new QuizAnswerOptionsLayout(mContext,optionDataList,question,displayWidth,displayHeight,userSelectedDataList.get(questionIndex),questionIndex);
		 svOptions.addView(quizOptionsLayout);
		
		
	}
	/**
	 * With three questions: index 0 becomes 1 and shows question 2; the next click gives 2,
	 * disables Next and shows question 3; a further click gives 3, which is clamped back to 2
	 * without redrawing.
	 */
	public void onNextBtnClicked()
	{
		questionIndex++;
		if((questionIndex+1)>=questioncount)
		{
			qanswerfooter.setNextBtnEnabled(false);
		}
		if(questionIndex<questioncount)
			setCurrentQuestion();
		else
			questionIndex = (questioncount-1);
		qanswerfooter.setPrevBtnEnabled(true);
	}
	
	/**
	 * At index 0 nothing is redrawn. Otherwise the previous question is shown, Previous is
	 * disabled on reaching 0, and Next is enabled again.
	 */
	public void onPreviousBtnClicked()
	{
		if(questionIndex<=0)
		questionIndex = 0;
		else
			{
			questionIndex--;
			setCurrentQuestion(); 
			}
		if(questionIndex<=0)
			qanswerfooter.setPrevBtnEnabled(false);
		qanswerfooter.setNextBtnEnabled(true);
	}
	
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        if(PapyrusConst.ALLOW_SCREEN_ROTATION)
        {
        	resetOnConfigChanged();
        }
    }
    private void resetOnConfigChanged() 
	{
    	// Option widths are recomputed only once a single-select layout has been shown.
    	if(quizOptionsLayout!=null)
    	{
    		qanswerfooter.calculateOptionViewWidth();
    	}
	}
	@Override
    protected void onDestroy()
    {
    	super.onDestroy();
    	// The footer is released only if a question ever created it.
    	if(qanswerfooter!=null)
    		qanswerfooter.onDestory();
    }
    
}
