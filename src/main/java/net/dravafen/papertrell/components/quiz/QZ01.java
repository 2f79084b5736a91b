/*
 * Shows the list of quiz topics for the current component and starts the quiz the user picks.
 * onCreate reads the component's properties into a QuizProperties object, which becomes
 * QuizConst.quizCommonProperties. It then builds the header and background, and StartQuizAsync
 * parses the result settings, the instructions and the topic list off the main thread. Picking a
 * topic runs GoToQuizAsync, and so does having just one topic with no instructions. That task
 * parses the topic's quiz file, fills QuizConst.quizQuestions, the static template, JSON and
 * answer fields, then opens the question screen for the first question's type. A progress dialog
 * is shown while each background task runs and is dismissed when it ends.
 */
package net.dravafen.papertrell.components.quiz;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;

import net.dravafen.papertrell.baselibrary.AsyncTaskExecutor;
import net.dravafen.papertrell.baselibrary.ComponentData;
import net.dravafen.papertrell.baselibrary.GlobalProperties;
import net.dravafen.papertrell.baselibrary.HomeComponentProperties;
import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.baselibrary.XMLParser;
import net.dravafen.papertrell.components.quiz.dataprocessor.QuizIndexItem;
import net.dravafen.papertrell.components.quiz.dataprocessor.QuizParser;
import net.dravafen.papertrell.components.quiz.dataprocessor.QuizQuestions;
import net.dravafen.papertrell.components.quiz.dataprocessor.QuizTypeProperties;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.glide.GlideLib;
import net.dravafen.papertrell.glide.GlideListener;
import net.dravafen.papertrell.glide.GlideUtils;
import net.dravafen.papertrell.utils.AndroidBug5497Workaround;
import net.dravafen.papertrell.utils.ColorUtils;
import net.dravafen.papertrell.utils.DataProcessor;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.FileUtils;
import net.dravafen.papertrell.utils.GetAnimation;
import net.dravafen.papertrell.utils.TextUtils;
import net.dravafen.papertrell.utils.Utils;
import net.dravafen.papertrell.xmltojson.XML;

import org.dom4j.Node;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;

public class QZ01 extends PapyrusBaseLibraryActivity{
	/**
	 * Answers given in the running quiz; GoToQuizAsync replaces it with an empty list each time a
	 * quiz starts, so answers do not carry over between topics.
	 */
	public static ArrayList<UserSelectedData> userSelectedList =new ArrayList<UserSelectedData>();
	/**
	 * Index of the question being shown; GoToQuizAsync resets it to 0 whenever a quiz starts.
	 */
	public static int currentQuestionPosition;
	/**
	 * Question template text, read by GoToQuizAsync from the bundled asset or from the SD card
	 * path given in QuizTemplate.
	 */
	public static String TEMPLATE1=null;
	private XMLParser parser;
	private QuizParser oParser;
	private QuizProperties quizProperties;
	private Context mContext;
	/**
	 * Path of the chosen topic's quiz file, stored when GoToQuizAsync runs; it is resolved with
	 * FileUtils.getSDCardPathOf before reading.
	 */
	public static String xmlUrl;
	private ProgressDialog pdLoader;
	private ListView lvTopics;
	private PTextView txtQuizInstructions;
	private ArrayList<QuizIndexItem> topicList;
	/**
	 * Row background color for the topic list; it is 0 when TopicCellBackground is not a color,
	 * and TopicAdapter's constructor then swaps in a gray default.
	 */
	private int menuItembgColor;
	private String instructions;
	private ComponentData componentData;
	private GlideUtils glideUtils;

	private ImageView ivBackgroud,ivheaderShadow;
	/**
	 * VISIBLE when HeaderBackground holds a '#' color value, INVISIBLE otherwise, including when
	 * it is null.
	 */
	public static int quiz_header_text_visiblity;
	private PTextView txtHeader;
	private ImageView ivHeaderBG;
	private String headerTextColor;

	private FrameLayout flHeaderContent;
	
	private GlideLib glideLib;

	@SuppressLint("NewApi")
    @Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An activity recreated from saved state closes itself instead of rebuilding the topic
		// list.
		if(savedInstanceState!=null){
			this.finish();
		}
		else{
			quizProperties = new QuizProperties();
			this.parser = PapyrusConst.APP_XML_PARSER;
			this.oParser = new QuizParser();
			this.componentData = PapyrusConst.CURRENT_COMPONENT_DATA;
			this.pdLoader = new ProgressDialog(QZ01.this);
			this.mContext = QZ01.this;
			DisplayUtils.setScreenConfiguration(QZ01.this);
			// Properties are parsed before the layout and init because configUI reads
			// quizProperties straight afterwards.
			parseQuizCommonProperties();
			setContentView(R.layout.qz01);
			
			init();
			configUI();
			setLayoutParams();
			// Utils.doExecuteOnExecutor picks between the thread pool executor, which runs
			// alongside other AsyncTasks, and the default execute.
			if (Utils.doExecuteOnExecutor()) {
				new StartQuizAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			else{
				new StartQuizAsync().execute();
			}
		}
	}



	private void init(){
		// startTime is set to -1 here and again in onResume, so it is reset each time this list is
		// created or shown before a quiz opens.
		QuizOptionsFooterLayout.startTime=-1;
		this.lvTopics = (ListView) findViewById (R.id.lvContent);
		this.txtQuizInstructions = (PTextView) findViewById(R.id.txtQuizInstruction);
		flHeaderContent = (FrameLayout)findViewById(R.id.flHeaderContent);
		ivBackgroud = (ImageView) findViewById(R.id.ivBG);
		ivHeaderBG = (ImageView) findViewById(R.id.ivHeaderBG);
		txtHeader = (PTextView) findViewById(R.id.txtHeader);
		ivheaderShadow = (ImageView) findViewById(R.id.ivheaderShadow);
		glideLib=new GlideLib(mContext);


		// The shadow is loaded from the SD card path given by GlobalProperties and made visible
		// when loading completes; AndroidBug5497Workaround is applied only in this branch.
		if (!GlobalProperties.getInstane().doShowHeaderShadow()) {
			ivheaderShadow.setVisibility(View.GONE);
		}
		else {

			glideLib.setTitleImgUrl (FileUtils.getSDCardPathOf(GlobalProperties.getInstane().getShadowImagePath()));
			glideLib.loadImageInto(ivheaderShadow, new GlideListener() {
				@Override
				public void onLoadingStarted() {

				}

				@Override
				public void onLoadingFailed(GlideException e, Object model,
											Target<Bitmap> target, boolean isFirstResource,
											ImageView imageView) {

				}

				@Override
				public void onLoadingComplete(Bitmap bmpheaderShadow, int width, int height) {
					ivheaderShadow.setVisibility(View.VISIBLE);
					if (bmpheaderShadow != null && !bmpheaderShadow.isRecycled()) {
						ivheaderShadow.setImageBitmap(bmpheaderShadow);
					}
				}
			});


			AndroidBug5497Workaround.assistActivity(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		QuizOptionsFooterLayout.startTime=-1;
	}

	/**
	 * Row clicks are wired only after StartQuizAsync has produced topicList, since the handler's
	 * position indexes into it.
	 */
	private void initListener() {
		this.lvTopics.setOnItemClickListener(onListViewClicked);
	}

	private void configUI() {
		if(quizProperties!=null){					 
			// A maxWidth of the screen width plus 50 px is passed to GlideUtils for both the
			// background and the header image.
			final Bundle budnle = new Bundle();
			budnle.putInt("maxWidth", PapyrusConst.SCREEN_WIDTH+50);

			this.glideUtils = new GlideUtils();
			glideUtils.setBackgroundImage(mContext,quizProperties.bgImage,ivBackgroud,budnle);
			glideUtils.setHeaderImage(mContext,quizProperties.headerBackground,ivHeaderBG,budnle);
			if(quizProperties.showHeaderText){
				txtHeader.setText(quizProperties.headerText);
				txtHeader.setTextColor(quizProperties.headerTextColor);
			}
		}

		// The header text size is set even when showHeaderText is false and no text is shown.
		txtHeader.setTextSize(PapyrusConst.layoutHeights.getBookNameFontSize());
	}

	private void setLayoutParams(){
		// The cast requires flHeaderContent's parent in qz01 to be a RelativeLayout; its height is
		// forced to the shared top bar height.
		RelativeLayout.LayoutParams headerParam = (RelativeLayout.LayoutParams) flHeaderContent.getLayoutParams();
		headerParam.height = PapyrusConst.layoutHeights.getTopBarHeight();
		flHeaderContent.setLayoutParams(headerParam);
	}

	private void parseQuestionTypes(){
	}

	private void setListViewAnimation(){
		// Each row fades from 0 to 1 alpha and moves via GetAnimation over 250 ms; a delay of 0.4
		// makes the controller start each row 100 ms (0.4 × 250) after the one before.
		final AnimationSet anim = new AnimationSet(true);
		anim.addAnimation(GetAnimation.getAlphaAnimation(0, 1, 250));
		anim.addAnimation(GetAnimation.getTranslateAnim(0, 0, -1, 0, 250, 1));
		final LayoutAnimationController controller = new LayoutAnimationController(anim, 0.4f);
		anim.setInterpolator(new LinearInterpolator());
		lvTopics.setLayoutAnimation(controller);
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(PapyrusConst.ALLOW_SCREEN_ROTATION){}
	}

	private AdapterView.OnItemClickListener onListViewClicked = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(final AdapterView<?> parent, final View view,
				final int position, final long id) {
			// The dialog stays up until GoToQuizAsync.onPostExecute dismisses it; the clicked
			// position is used as the index into topicList.
			pdLoader.show();
			AsyncTaskExecutor.executeConcurrently(new GoToQuizAsync(), position);
		}
	};
	private int menuTextWidth;

	/**
	 * Feeds topicList to the ListView; getItem and getItemId return placeholders because the click
	 * handler works from the position alone.
	 */
	private class TopicAdapter extends BaseAdapter {
		private ArrayList<QuizIndexItem> quizList;
		private LayoutInflater inflater;
		private android.widget.AbsListView.LayoutParams mItemParam;
		private int fontSize;
		private Bitmap topicCellBitmap;

		public TopicAdapter(final ArrayList<QuizIndexItem> quizLists) {
			this.quizList = quizLists;
			this.inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.mItemParam = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					PapyrusConst.layoutHeights.getMenuComponenentItemHeight());
			setMenuTVWidth();
			// Font size is 25 on tablets, 18 on extra high resolution tablets and 15 on other
			// devices.
			this.fontSize = PapyrusConst.IS_TABLET?(PapyrusConst.IS_EXTRA_HIGH_RESOLUTION?18:25):15;
			// When the cell background is an image path rather than a color, gray is used behind
			// it if parseQuizCommonProperties left menuItembgColor at 0.
			if(!quizProperties.topicCellBackground.startsWith("#")){
				final Bundle budnle = new Bundle();
			
				if(this.topicCellBitmap==null&&menuItembgColor==0){
					menuItembgColor = Color.parseColor("#cccccc");
				}

			}

		}
		@Override
		public int getCount() {
			return this.quizList.size();
		}

		@Override
		public Object getItem(final int position) {
			return null;
		}

		@Override
		public long getItemId(final int position) {
			return 0;
		}

		@Override
		public View getView(final int pos, View convertView, final ViewGroup parent) {
			// Rows are recycled, so every child view is set again below to keep an earlier row's
			// state from showing.
			if (convertView == null) {
				convertView = this.inflater.inflate(R.layout.qz01item, null);
			}
			final PTextView textTopic=(PTextView) convertView.findViewById(R.id.tvCaption);
			final ImageView ivItemBG = (ImageView) convertView.findViewById(R.id.ivItemBG);
			final FrameLayout falertnateColor = (FrameLayout) convertView.findViewById(R.id.falternateColors);
			// Odd rows (1, 3, 5...) show the alternate color overlay; even rows hide it.
			falertnateColor.setVisibility(pos%2==0?View.GONE:View.VISIBLE);

			ivItemBG.setBackgroundColor(menuItembgColor);

				// Each row replaces the activity's glideLib with a new instance that loads
				// topicCellBackground; the image is set only if a usable bitmap arrives, otherwise
				// the color set above stays.
				glideLib = new GlideLib(mContext);
			    glideLib.setTitleImgUrl(quizProperties.topicCellBackground);
				glideLib.loadImageInto(ivItemBG, new GlideListener() {
					@Override
					public void onLoadingStarted() {

					}

					@Override
					public void onLoadingFailed(GlideException e, Object model,
												Target<Bitmap> target, boolean isFirstResource,
												ImageView imageView) {

					}

					@Override
					public void onLoadingComplete(final Bitmap bitmap, int width, int height) {
						if (bitmap != null && !bitmap.isRecycled()) {
							ivItemBG.setImageBitmap(bitmap);
						}
					}
				});
			final String topic = this.quizList.get(pos).caption;
			// The caption is fitted with TextUtils.setTVValue to menuTextWidth, the display width
			// minus 100 px.
			TextUtils.setTVValue(textTopic, topic, menuTextWidth);
			textTopic.setTextColor(quizProperties.buttonTextColor);
			textTopic.setTextSize(fontSize);
			convertView.setLayoutParams(mItemParam);
			return convertView;
		}

	}

	private void setMenuTVWidth(){
		// Display dimensions are refreshed first so the width follows the current orientation.
		DisplayUtils.setCurrentScreenDimension(mContext);
		menuTextWidth = DisplayUtils.CURRENT_DISPLAY_WIDTH-100;
	}

	class GoToQuizAsync extends AsyncTask<Integer, Void, QuizQuestions>{

		@Override
		protected QuizQuestions doInBackground(final Integer... params) {
			QuizQuestions firstQuizQuestion = null;
			try {
				userSelectedList = new ArrayList<UserSelectedData>();
				currentQuestionPosition = 0;
				String xmlUrl = QZ01.this.topicList.get(params[0]).xmlUrl;
				Utils.Logd("xmlUrl ", "xmlUrl "+xmlUrl);
				QZ01.xmlUrl=xmlUrl;
				// The topic caption becomes the header text for the question screens.
				quizProperties.headerText = QZ01.this.topicList.get(params[0]).caption;
				QZ01.this.parser = new XMLParser(FileUtils.getSDCardPathOf(xmlUrl));
				Node objectnode  = (Node) QZ01.this.parser.parse("/Quiz", XPathConstants.NODE);
				QuizParser oParser = new QuizParser();
				final ArrayList<QuizQuestions> quizQuestions = oParser.parseQuizQuestions(objectnode);
				// Taken in parsed order; startFirstQuestion reads only its type to pick the
				// screen.
				firstQuizQuestion = quizQuestions.get(0);
				if(quizProperties.isQuestionDefaultTemplate){
					TEMPLATE1 = TextUtils.getStringData(getAssets(), "quiz/DefaultQuiz.template");
				}else{
					TEMPLATE1 = TextUtils.getStringData(FileUtils.getSDCardPathOf(quizProperties.quizTemplate));
				}
				QuizConst.quizQuestions = quizQuestions;
				// The whole quiz file is also converted to JSON and passed to QuizUtils with the
				// question cap.
				String json = XML.toJSONObject(TextUtils.getStringData(FileUtils.getSDCardPathOf(xmlUrl))).toString();
				// maxQuestions is capped by the number parsed: a limit of 10 with 6 questions
				// gives 6, and a missing MaxQuestions gives all of them.
				int maxQuestions = Math.min(quizProperties.maxQuestions, QuizConst.quizQuestions.size());
				QuizUtils.setCurrQuizJsonObj(json, maxQuestions);
				// The shuffle runs after the JSON is handed over and before updateJsonQuestion, so
				// the JSON questions follow the shuffled order.
				if("random".equals(quizProperties.quizOrder)){
					Collections.shuffle(QuizConst.quizQuestions);
				}
				updateJsonQuestion(maxQuestions);

			} catch (final Exception e) {
				e.printStackTrace();
			}
			return firstQuizQuestion;
		}

		/**
		 * Rebuilds the Question array of jsonCurrentQuizData from the first maxQuestions entries
		 * of QuizConst.quizQuestions, matching each by its number. For example, numbers [3, 1, 2]
		 * after a shuffle with maxQuestions 2 give the entries numbered 3 then 1. A number with no
		 * matching entry is dropped, and on duplicates the first match wins. On failure the error
		 * is logged and the array is left unchanged.
		 */
		private void updateJsonQuestion(int maxQuestions) {
			try {
				// for <Question></Question> from xml
				JSONArray jsonQuestionFromXml = ((JSONObject) jsonCurrentQuizData.get("Quiz")).getJSONArray("Question");
				JSONArray jsonNewQuestion=new JSONArray();
				int questionSizeInXml = jsonQuestionFromXml.length();

				for(int i=0;i<maxQuestions;i++){
					QuizQuestions currQuestion = QuizConst.quizQuestions.get(i);
					int qNo = currQuestion.getQnumber();
					for(int j=0;j<questionSizeInXml;j++){
						JSONObject jsonCurrQuestion = jsonQuestionFromXml.getJSONObject(j);
						if(jsonCurrQuestion.getInt("number")==qNo){
							jsonNewQuestion.put(jsonCurrQuestion);
							break;
						}
					}
				}
				((JSONObject) jsonCurrentQuizData.get("Quiz")).put("Question", jsonNewQuestion);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		@Override
		protected void onPostExecute(final QuizQuestions result) {
			super.onPostExecute(result);
			pdLoader.dismiss();
			// With one topic, this activity finishes once the quiz has loaded, whether the topic
			// was picked from the list or opened directly.
			if (topicList != null && topicList.size() == 1) {
				QZ01.this.finish();
			}
			// A null result means loading failed, and no question screen opens.
			if (result != null) {
				startFirstQuestion(result);
			}
			
		}
	}

	private void startFirstQuestion(final QuizQuestions quizQuestions) {
		// SingleSelect and FillInTheBlanks both open QuizSingleSelectActivity at position 0; word
		// jumble and any other type open nothing.
		if(!quizQuestions.getType().equals("QuestionType-WordJumble")){
			if(quizQuestions.getType().equals("QuestionType-SingleSelect")){
				final Intent myintent = new Intent(getApplicationContext(), QuizSingleSelectActivity.class);
				myintent.putExtra("position", 0);
				startActivity(myintent);
			}else if(quizQuestions.getType().equals("QuestionType-FillInTheBlanks")){
				final Intent myintent = new Intent(getApplicationContext(), QuizSingleSelectActivity.class);
				myintent.putExtra("position", 0);
				startActivity(myintent);
			}
		}
	}

	class StartQuizAsync extends AsyncTask<Void, Void, Result>{

		@Override
		protected Result doInBackground(final Void... params){
			// The optional hashMapExtra inside BundleExtra is only logged.
			final Bundle extras = getIntent().getBundleExtra("BundleExtra");
			if(extras!=null){
				final HashMap<String, Object> mapKeyValPair = (HashMap<String, Object>) extras.getSerializable("hashMapExtra");
				if(mapKeyValPair!=null){
					Utils.Logd("result : " + mapKeyValPair.get("key1"), "logresult");
				}
			}
			// These run on the worker thread; parseQuizContents sets instructions and topicList,
			// which onPostExecute reads on the main thread.
			parseQuestionTypes();
			parseQuestionResults();
			parseQuizContents();
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pdLoader.show();
		}
		@Override
		protected void onPostExecute(final Result result) {
			super.onPostExecute(result);
			// Non-empty instructions always show the list, even with one topic; with no
			// instructions, a single topic skips the list.
			if(instructions!=null&&!instructions.equals("")){
				txtQuizInstructions.setVisibility(View.VISIBLE);
				txtQuizInstructions.setText(Html.fromHtml(instructions));
				if (topicList != null) {
					initListener();
					setListViewAnimation();
					lvTopics.setSelector(ColorUtils.getLVSelector(mContext,selectedItemColor));
					
					lvTopics.setAdapter(new TopicAdapter(topicList));
				}
			}
			else {
					txtQuizInstructions.setVisibility(View.GONE);
					if (topicList != null) {
						// a single topic opens its quiz directly
						if (topicList.size() == 1) {
							AsyncTaskExecutor.executeConcurrently(new GoToQuizAsync(), 0);
							// Returns without dismissing pdLoader, which stays up until
							// GoToQuizAsync.onPostExecute dismisses it.
							return;
						}
						initListener();
						setListViewAnimation();
						lvTopics.setSelector(ColorUtils.getLVSelector(mContext, selectedItemColor));

						lvTopics.setAdapter(new TopicAdapter(topicList));
					}
			}
            pdLoader.dismiss();
		}
	}
	
	private String selectedItemColor;
	
	private void parseQuizCommonProperties(){
		// Only the first property map of the ComponentProperties section is read.
		final ArrayList<HashMap<String, String>> propertymaplist = DataProcessor
				.parseProperties(
						"/sections/section[@name='ComponentProperties']/properties",
						this.componentData);
		if(propertymaplist!=null&&propertymaplist.size()>0){
			final HashMap<String, String> mapPropertyList= propertymaplist.get(0);
			// If ButtonTextColor is missing or not valid, the text falls back to opaque white.
			int btnTextColor = 0xffffffff;
			try {
				btnTextColor = Color.parseColor(propertymaplist.get(0)
						.get("ButtonTextColor"));
			} catch (final Exception e) {
			}
			
			selectedItemColor = Utils.getKeyValue(mapPropertyList, "SelectedItemColor", "#44bbbbbb");
			
			// GoToQuizAsync reads the template from assets when isQuestionDefaultTemplate is true
			// and from the SD card otherwise.
			String quizTemplate = mapPropertyList.get("QuizTemplate");
			if(quizTemplate==null || quizTemplate.equals("")){
				quizTemplate = "quiz/DefaultQuiz.template";
				quizProperties.isQuestionDefaultTemplate=true;
			}else{
				quizProperties.isQuestionDefaultTemplate=false;
			}
			quizProperties.quizTemplate = quizTemplate;
			
			// Same rule as QuizTemplate: an empty or missing value selects the bundled result page
			// and sets isDefaultTemplate.
			String resultTemplate = mapPropertyList.get("ResultTemplate");
			if(resultTemplate==null||resultTemplate.equals("")){
				resultTemplate = "quiz/customResult.html";
				quizProperties.isDefaultTemplate=true;
			}else{
				quizProperties.isDefaultTemplate=false;
			}
			quizProperties.resultTemplate = resultTemplate;

			quizProperties.buttonTextColor = btnTextColor;
			quizProperties.headerText = propertymaplist.get(0).get("HeaderText");
			quizProperties.headerBackground = Utils.getKeyValue(mapPropertyList, "HeaderBackground", "");
			quizProperties.bgImage = Utils.getKeyValue(mapPropertyList, "BgImage", null);
			quizProperties.topicCellBackground = Utils.getKeyValue(mapPropertyList, "TopicCellBackground", "#cccccc");
			headerTextColor = Utils.getKeyValue(mapPropertyList, "HeaderTextColor", "#ffffff");
			quizProperties.headerTextColor = TextUtils.parseStringToColor(headerTextColor,"#ffffff");

			// A value starting with '#' is parsed as the row color; any other value is treated as
			// an image path and leaves menuItembgColor at 0.
			if(quizProperties.topicCellBackground.startsWith("#")){
				menuItembgColor = Color.parseColor(quizProperties.topicCellBackground);	
			}
			else{
				menuItembgColor = 0x000000;
			}
			quizProperties.footerBackground = propertymaplist.get(0).get("FooterBackground");
			quizProperties.quizOrder = propertymaplist.get(0).get("QuizOrder");

			int maximumQuestion = TextUtils.parseStringToInt(propertymaplist.get(0).get("MaxQuestions"), Integer.MAX_VALUE);
			quizProperties.maxQuestions = maximumQuestion;
			boolean showCorrectAnswer = TextUtils.parseStringToBoolean(propertymaplist.get(0).get("ShowCorrectAnswer"));
			boolean showDescription = TextUtils.parseStringToBoolean(propertymaplist.get(0).get("ShowDescription"));
			boolean showMyAnswer = TextUtils.parseStringToBoolean(propertymaplist.get(0).get("ShowMyAnswer"));
			boolean allowFractionalScore = TextUtils.parseStringToBoolean(propertymaplist.get(0).get("AllowFractionalScore"));

			final HashMap<String, String> mapProperty  = propertymaplist.get(0);
			quizProperties.showDescription = showDescription;
			quizProperties.showMyAnswer = showMyAnswer;
			quizProperties.allowFractionalScore = allowFractionalScore;
			// ShowHeaderText defaults to false here, while ShowTimer below defaults to true.
			quizProperties.showHeaderText = Boolean.parseBoolean(Utils.getKeyValue(mapProperty, "ShowHeaderText", "false"));

			quizProperties.showCorrectAnswer = showCorrectAnswer;
			quizProperties.enterButtonBg = mapProperty.get("EnterButtonBg");
			quizProperties.answerRightBg = mapProperty.get("AnswerRightBg");
			quizProperties.answerWrongBg = mapProperty.get("AnswerWrongBg");
			quizProperties.content = mapProperty.get("Content");

			quizProperties.showTimer = Boolean.parseBoolean(Utils.getKeyValue(mapProperty, "ShowTimer", "true"));
		}
		if(quizProperties!=null){
			// footerBackground ends up as the app bar path from HomeComponentProperties, replacing
			// the FooterBackground value read above.
			quizProperties.footerBackground = HomeComponentProperties.getInstance().getAppbarPath();
			quiz_header_text_visiblity = quizProperties.headerBackground!=null && quizProperties.headerBackground.contains("#")? View.VISIBLE: View.INVISIBLE;
		}
		// Publishes the settings for the question screens, which read them from QuizConst.
		QuizConst.quizCommonProperties=quizProperties;
		Utils.Logd("::content :: "+quizProperties.content, "logquiz");
	}
	private void parseQuestionResults(){
		final String exp = ".//sections/section[@name='QuizResults']";
		Utils.Logd("parseQuestionResults "+exp, "logquiz");
		final Node objectnode = this.componentData
				.getComponentNode().selectSingleNode(exp);
		// If the QuizResults section is absent, the earlier QuizConst.quizResultsProperties is
		// kept; otherwise it is rebuilt with one property list per parsed type.
		if(objectnode!=null){
			QuizConst.quizResultsProperties = new ArrayList<ArrayList<HashMap<String,String>>>();
			final ArrayList<QuizTypeProperties> quizTypePropertieslist = this.oParser.parseQuizObjectNode(objectnode);
			if(quizTypePropertieslist!=null){
				for (int i = 0; i < quizTypePropertieslist.size(); i++) {
					final QuizTypeProperties typeProperties=quizTypePropertieslist.get(i);
					QuizConst.quizResultsProperties.add(typeProperties.getPropertyList());
				}
			}
		}
	}
	private void parseQuizContents() {
		final String content = this.quizProperties.content;
		final double timems = System.currentTimeMillis();

		// The Content property holds an XPath expression, evaluated on the parser taken from
		// PapyrusConst.APP_XML_PARSER.
		final Node contentNode = (Node) this.parser.parse(this.quizProperties.content, XPathConstants.NODE);
		try {
			// A missing instructions node throws inside the try and leaves instructions null, so
			// onPostExecute hides the instruction text.
			this.instructions = contentNode.selectSingleNode(".//properties/property[@name='QuizInstructions']").getText();
		} catch (final Exception e) {
			e.printStackTrace();
		}

		if (this.quizProperties != null) {
			if (this.oParser != null && contentNode!=null) {
				// topicList stays null when there is no content node, and then no adapter is set.
				this.topicList = this.oParser.parseQuizTopics(contentNode.selectSingleNode(".//topics"));
			}
			Utils.Logd("quiztimediff", "quiztimediff : "+(System.currentTimeMillis() - timems));
		}
	}
	public static JSONObject jsonCurrentQuizData=null;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here stops the dialog's window from outliving the activity if it ends while a
		// task is running.
		if(this.pdLoader!=null){
			this.pdLoader.dismiss();
		}
		this.parser=null;
		this.oParser=null;
		this.quizProperties=null;
		this.mContext=null;
		this.lvTopics=null;
		this.ivBackgroud=null;
		this.ivHeaderBG=null;
		this.txtHeader=null;
		this.flHeaderContent=null;
		this.topicList=null;
		System.gc();
		Runtime.getRuntime().gc();
	}
	/**
	 * Serializes a DOM document with an identity transformer into an in-memory buffer and returns
	 * a stream over those bytes.
	 */
	private InputStream nodeToInputStream(final Document doc) throws TransformerException{
		final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		final Source xmlSource = new DOMSource(doc);
		final Result outputTarget = new StreamResult(outputStream);
		TransformerFactory.newInstance().newTransformer().transform(xmlSource, outputTarget);
		final InputStream is = new ByteArrayInputStream(outputStream.toByteArray());
		return is;
	}

}
