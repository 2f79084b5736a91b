/*
 * Shows an info page in a WebView by loading an HTML template from the app assets and replacing
 * placeholders of the form {{Name}} with values held in string fields. onCreate runs the steps in
 * a fixed order: it looks up the views and the XML node, sizes the header and attaches listeners.
 * Then initInfoList builds the placeholder-to-value list, which getHtmlData reads when
 * loadInfoDetails renders the page. A button on the page opens the social home screen through
 * MBComponent.
 */
package net.dravafen.papertrell.components.homescreen.info;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.xpath.XPathConstants;

import net.dravafen.papertrell.baselibrary.ObjectParser;
import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.baselibrary.XMLParser;
import net.dravafen.papertrell.components.homescreen.R;
import net.dravafen.papertrell.sociallayer.MBComponent;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.FileUtils;
import net.dravafen.papertrell.utils.OnTouchAnimator;
import net.dravafen.papertrell.utils.Utils;

import org.dom4j.Node;

public class HS01_Info extends PapyrusBaseLibraryActivity {

	WebView wvInfo;
	ImageView ivComment;
	/**
	 * Values substituted into the template; each starts as an empty string and pairs with one
	 * placeholder in initInfoList.
	 */
	private String BookName = "", AuthorPhoto = "", AuthorName = "", Bio = "", Credits = "", Copyrights = "", ISBN = "",
			AdditionalInfo = "";
	private ImageView ivBackGround;
	private FrameLayout flHeaderContent;
	private ImageView ivHeaderBg;
	private Context mContext;
	XMLParser parser;

	Node infoXml;
	ObjectParser oParser;
	/**
	 * Ordered pairs of placeholder regex and replacement text; getHtmlData applies them one after
	 * another to the template.
	 */
	private ArrayList<InfoDetails> infoDetailList = new ArrayList<InfoDetails>();

	/**
	 * type holds a regular expression, not literal text: the braces are escaped, so
	 * "\\{\\{ISBN\\}\\}" matches {{ISBN}}.
	 */
	class InfoDetails {
		private String type = "";
		public String value = "";

		InfoDetails(String type, String value) {
			this.type = type;
			this.value = value;
		}

		public String getType() {
			return this.type;
		}

		public String getValue() {
			return this.value;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hs01_info);
		DisplayUtils.setScreenConfiguration(this);
		init();
		setLayoutParams();
		setWebSettings();
		initListener();
		// initInfoList must run before loadInfoDetails, because getHtmlData reads infoDetailList
		// while building the page.
		initInfoList();
		loadInfoDetails();

	}

	private void init() {
		mContext = this;
		parser = PapyrusConst.APP_XML_PARSER;
		// The XPath comes from the "xpath" intent extra and is evaluated by the parser shared
		// through PapyrusConst.
		infoXml = (Node) parser.parse(getIntent().getStringExtra("xpath"),
				XPathConstants.NODE);
		oParser = new ObjectParser();


		wvInfo = (WebView) findViewById(R.id.wvInfoContent);
		ivBackGround = (ImageView) findViewById(R.id.ivBackGround);
		ivHeaderBg = (ImageView) findViewById(R.id.ivHeaderBg);
		flHeaderContent = (FrameLayout) findViewById(R.id.flHeaderContent);
		ivComment = (ImageView) findViewById(R.id.btnInfo);
	}

	private void configUI() {

	}

	private void setLayoutParams() {
		FrameLayout.LayoutParams headerParam = (FrameLayout.LayoutParams) ivHeaderBg
				.getLayoutParams();
		// Makes the header background as tall as the top bar height held in
		// PapyrusConst.layoutHeights.
		headerParam.height = PapyrusConst.layoutHeights.getTopBarHeight();
		ivHeaderBg.setLayoutParams(headerParam);
	}

	private void setWebSettings() {
		wvInfo.getSettings().setJavaScriptEnabled(true);
	}

	private void initListener() {
		ivComment.setOnTouchListener(new OnTouchAnimator());
		ivComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				MBComponent mbComponenet = new MBComponent(mContext, "",
						"");
				mbComponenet.startMBHomeScreen();

			}
		});

		// A WebViewClient with no overrides makes the WebView open followed links itself instead
		// of handing them to another app.
		wvInfo.setWebViewClient(new WebViewClient() {
		});

	}

	private void initInfoList() {
		Utils.Logd("AuthorPhoto "+AuthorPhoto,"logdata");

		infoDetailList.add(new InfoDetails("\\{\\{BookName\\}\\}", BookName));
		infoDetailList.add(new InfoDetails("\\{\\{AuthorName\\}\\}", AuthorName));
		// divImageTag is declared further down, but field initialisers run before onCreate, so it
		// is already "AuthorPhoto" here and the placeholder is {{AuthorPhoto}}.
		infoDetailList
				.add(new InfoDetails("\\{\\{" + divImageTag + "\\}\\}", AuthorPhoto));
		infoDetailList.add(new InfoDetails("\\{\\{Bio\\}\\}", Bio));
		infoDetailList.add(new InfoDetails("\\{\\{Credits\\}\\}", Credits));
		infoDetailList.add(new InfoDetails("\\{\\{Copyrights\\}\\}", Copyrights));
		infoDetailList.add(new InfoDetails("\\{\\{ISBN\\}\\}", ISBN));
		infoDetailList
				.add(new InfoDetails("\\{\\{AdditionalInfo\\}\\}", AdditionalInfo));

		for (int i = 0; i < infoDetailList.size(); i++) {
			String data = infoDetailList.get(i).getValue();

			try {
				Utils.Logd("values : "+infoDetailList.get(i).getValue(),"logdata");
					// Strips a CDATA wrapper: "<![CDATA[" is 9 characters and "]]>" is 3, so
					// "<![CDATA[Hi]]>" becomes "Hi". Any exception here leaves the stored value as
					// it was.
					if (data.contains("CDATA")) {
						data = data.substring(9,
								data.length() - 3);
						infoDetailList.get(i).value = data;;
					}
			} catch (Exception e) {

			}

			// The photo entry always takes data, while other entries are overwritten only when
			// data is non-empty, so an empty result keeps the existing value.
			if (infoDetailList.get(i).getType().contains(divImageTag)) {
				infoDetailList.get(i).value = data;

			} else {
				if (data.length() > 0) {
					infoDetailList.get(i).value = data;

				}
			}

		}

	}

	private void renderInfoDetails() {

	}

	private String divImageTag = "AuthorPhoto";
	private WebViewClient wvClient = new WebViewClient() {
	};

	private void loadInfoDetails() {

		try {
			String jqueryUrl = FileUtils.getContentPath(mContext,"content"
				+ File.separator + "jquery.min.js");

			// The base URL is the jquery.min.js path in the content directory, so relative
			// references in info.htm resolve against that file's folder.
			wvInfo.loadDataWithBaseURL(jqueryUrl,getHtmlData("homeComponent_info/info.htm"), "text/html", "utf-8", "");

		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * Loads HTML from assets and replaces the info placeholders in it with
	 * their values.
	 * 
	 * @param assetHtmlPath
	 *            - Relative path in the AssetManager.
	 * @return Loaded HTML string
	 */
	private String getHtmlData(String assetHtmlPath) {
		String text = null;
		try {
			InputStream is = getAssets().open(assetHtmlPath);

			// Reads the whole asset into a buffer sized by available() and decodes it with the
			// platform default charset.
			int size = is.available();

			byte[] buffer = new byte[size];

			is.read(buffer);

			is.close();

			text = new String(buffer);

			StringBuffer txtInscriptio = new StringBuffer();

			// Applies the placeholders in list order, and each pass rewrites text, so a later
			// pattern also sees text inserted by earlier ones. Example: with BookName "Tides",
			// "<h1>{{BookName}}</h1>" becomes "<h1>Tides</h1>".
			for(int i=0;i<infoDetailList.size();i++) {

				Pattern p = Pattern.compile("" + infoDetailList.get(i).type);
				StringBuffer sb = new StringBuffer();

				Matcher m = p.matcher(text);
				while (m.find()) {
					m.appendReplacement(sb, ""+infoDetailList.get(i).value);
				}
				m.appendTail(sb);

				text=sb.toString();


			}

			System.out.println("text\n" + text.toString());


		} catch (IOException e) {
			e.printStackTrace();
		}

		// Null when opening or reading the asset throws, since text is only set after a successful
		// read.
		return text;
	}

	/**
	 * Replaces every literal (non-regex) occurrence of pattern, scanning left to right past each
	 * match: replace("a-b-c", "-", "+") gives "a+b+c".
	 */
	private String replace(String str, String pattern, String replace) {
		int s = 0;
		int e = 0;
		StringBuffer result = new StringBuffer();

		while ((e = str.indexOf(pattern, s)) >= 0) {
			result.append(str.substring(s, e));
			result.append(replace);
			s = e + pattern.length();
		}
		result.append(str.substring(s));
		return result.toString();
	}

}
