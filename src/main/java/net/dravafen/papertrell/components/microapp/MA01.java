/*
 * Runs a unit-converter screen whose categories and look come from the shared component data,
 * parsed into a sorted category list in UnitConverterTypes. onCreate wires views, sizes and
 * listeners first, then a delayed runnable parses properties, fills both spinners and loads
 * images, in that order. Picking a category sets the conversion Strategy and the list of source
 * units, and each text edit or unit pick re-runs the conversion. The results fill a ListView
 * through ResultAdapter, with the source unit itself left out.
 */
package net.dravafen.papertrell.components.microapp;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dravafen.papertrell.baselibrary.ComponentData;
import net.dravafen.papertrell.baselibrary.HomeComponentProperties;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.components.microapp.unitconverter.AreaStrategy;
import net.dravafen.papertrell.components.microapp.unitconverter.EnergyStrategy;
import net.dravafen.papertrell.components.microapp.unitconverter.LengthStrategy;
import net.dravafen.papertrell.components.microapp.unitconverter.PowerStrategy;
import net.dravafen.papertrell.components.microapp.unitconverter.Strategy;
import net.dravafen.papertrell.components.microapp.unitconverter.TemperatureStrategy;
import net.dravafen.papertrell.components.microapp.unitconverter.UnitConvertResultData;
import net.dravafen.papertrell.components.microapp.unitconverter.UnitConverterTypes;
import net.dravafen.papertrell.components.microapp.unitconverter.UnitMainCategoryData;
import net.dravafen.papertrell.components.microapp.unitconverter.VelocityStrategy;
import net.dravafen.papertrell.components.microapp.unitconverter.VolumeStrategy;
import net.dravafen.papertrell.components.microapp.unitconverter.WeightStrategy;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.glide.GlideLib;
import net.dravafen.papertrell.glide.GlideUtils;
import net.dravafen.papertrell.utils.ColorUtils;
import net.dravafen.papertrell.utils.DataProcessor;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.TextUtils;
import net.dravafen.papertrell.utils.Utils;

public class MA01 extends Activity
{

	/**
	 * Assigned only inside init, and only when shared component data is present.
	 */
	private Context mContext;
	private Spinner spMainCategory, spFromUnit;
	private EditText etFromUnit;
	private ListView lvResult;

	private ComponentData compData;
	/**
	 * Units of the selected category; the from-spinner listener indexes into this list by
	 * position, so it must stay the list backing spFromUnit's adapter.
	 */
	private ArrayList<String> arrSubCategorySpData = new ArrayList<String>();
	/**
	 * Same reference as UnitConverterTypes.arrMainCategory after fillAdapters, not a separate copy
	 * made here.
	 */
	private ArrayList<UnitMainCategoryData> arrMainCategorySpData = new ArrayList<UnitMainCategoryData>();

	private ArrayAdapter<String> arrSubCategoryAdapt;
	private ArrayAdapter<UnitMainCategoryData> arrMainCategoryAdapt;
	private ResultAdapter resultAdapter;

	/**
	 * Assigned to the spinners in initListener so the one shared listener can tell them apart
	 * through parent.getId(); this replaces their layout IDs.
	 */
	private static final int ID_SP_MAIN_UNIT = 1;
	private static final int ID_SP_FROM_UNIT = 2;
	private static final int ID_SP_TO_UNIT = 3;

	private Resources mResource;
	private PTextView tvMainCategory;
	private ImageView ivIconIndicator;

	/**
	 * Text size read by both adapters each time they bind a row, so changing it in configUI
	 * affects every row drawn later.
	 */
	private int TV_SIZE = 14;

	private PTextView tvHeaderTitle;
	private ImageView ivBG, ivHeader, ivheaderShadow;

	/**
	 * headerImagePath defaults to a colour string when the property is absent, so setHeaderImage
	 * gets either a path or a colour.
	 */
	private String headerImagePath = "", bgImagePath = "";
	private GlideUtils glideUtils;
	private GlideLib glideLib;

	/**
	 * showheaderText stays a string ("true" by default) and is passed unchanged to
	 * setHeaderTextProperties.
	 */
	private String headerText = "", showheaderText = "";
	private int headerTextColor;

	// Result row background colour, computed once on first ResultAdapter creation
	private int menuItembgColor = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ma01);
		Utils.setHardWareFlags(getWindow());
		DisplayUtils.setScreenConfiguration(this);

		init();
		configUI();
		initListener();

		// The Handler is created on the UI thread here, so the runnable also runs there after
		// about 100 ms; parseContent must come before fillAdapters because it fills
		// UnitConverterTypes.arrMainCategory, which fillAdapters reads.
		new Handler().postDelayed(new Runnable()
		{

			@Override
			public void run()
			{
				parseContent();
				fillAdapters();
				setImages();
			}
		}, 100);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	private void init()
	{
		// The component data is taken from a static in PapyrusConst; when it is null, no view or
		// field is assigned here.
		if (PapyrusConst.CURRENT_COMPONENT_DATA != null)
		{
			this.compData = PapyrusConst.CURRENT_COMPONENT_DATA;
			this.mResource = this.getResources();
			this.mContext = this;
			spMainCategory = (Spinner) this.findViewById(R.id.spMainCategory);
			spFromUnit = (Spinner) this.findViewById(R.id.spFromUnit);
			etFromUnit = (EditText) this.findViewById(R.id.etFromUnit);
			etFromUnit.setFocusable(true);

			ivHeader = (ImageView) this.findViewById(R.id.ivHeader);
			ivBG = (ImageView) this.findViewById(R.id.ivBG);
			ivheaderShadow = (ImageView) this.findViewById(R.id.ivheaderShadow);
			this.ivIconIndicator = (ImageView) this.findViewById(R.id.ivIconIndicator);
			this.lvResult = (ListView) this.findViewById(R.id.lvResults);
			this.tvMainCategory = (PTextView) this.findViewById(R.id.tvMainCategory);
			tvHeaderTitle = (PTextView) findViewById(R.id.tvHeader);

			glideUtils = new GlideUtils();
			glideUtils.setheadershadowImg(mContext, ivheaderShadow);
		}
	}

	/**
	 * Reads the first property map of the ComponentProperties section; header and background
	 * settings fall back to defaults, and each key known to UnitConverterTypes becomes a category
	 * with its value as display order.
	 */
	private void parseContent()
	{
		String xPath = "/sections/section[@name='ComponentProperties']/properties";

		ArrayList<HashMap<String, String>> propertymaplist = DataProcessor.parseProperties(xPath, compData);
		if ((propertymaplist != null) && (propertymaplist.size() > 0))
		{
			HashMap<String, String> mapPropertyList = propertymaplist.get(0);

			String strOrder, Key;
			ArrayList<MainCategoryData> arrCategoryData = new ArrayList<MainCategoryData>();
			this.bgImagePath = Utils.getKeyValue(mapPropertyList, "BgImage", HomeComponentProperties.getInstance().getBgImagePath());
			this.headerImagePath = Utils.getKeyValue(mapPropertyList, "HeaderBackground", "#cccccc");
			this.headerText = Utils.getKeyValue(mapPropertyList, "HeaderText", "");
			this.headerTextColor = TextUtils.parseStringToColor(Utils.getKeyValue(mapPropertyList, "HeaderTextColor", "#ffffff"), "#ffffff");
			this.showheaderText = Utils.getKeyValue(mapPropertyList, "ShowHeaderText", "true");

			for (Map.Entry<String, String> currEntry : mapPropertyList.entrySet())
			{
				if ((propertymaplist != null) && (propertymaplist.size() > 0))
				{
					strOrder = currEntry.getValue().trim();
					Key = currEntry.getKey();
					// Keys are matched in lower case, but the category keeps the key's own case,
					// trimmed.
					if (UnitConverterTypes.unitConverterkeys.containsKey(Key.toLowerCase()))
					{
						// A category value must be an integer string; 0 hides the category. For
						// example, area=1, length=2, volume=0 gives the order area, length, with
						// volume left out.
						int order = Integer.parseInt(strOrder);
						// add key with non zero value
						if (order != 0)
						{
							arrCategoryData.add(new MainCategoryData(order, currEntry.getKey().trim()));
						}
					}
				}
			}

			// Sorts by ascending order through MainCategoryData.compareTo before handing the list
			// to UnitConverterTypes.
			Collections.sort(arrCategoryData);
			UnitConverterTypes.initList(arrCategoryData);

		}
	}

	/**
	 * Sets the header image height to the top bar height and colours the divider layer and
	 * captions from the home button text colour (the layer at opacity 50).
	 */
	private void configUI()
	{
		FrameLayout.LayoutParams headerParam = (FrameLayout.LayoutParams) ivHeader.getLayoutParams();
		headerParam.height = PapyrusConst.layoutHeights.getTopBarHeight();
		ivHeader.setLayoutParams(headerParam);
		((ImageView) this.findViewById(R.id.ivLayer)).setBackgroundColor(Color.parseColor(ColorUtils.getColorWithOpacity(50, HomeComponentProperties.getInstance().getButtonTextColor())));
		((PTextView) this.findViewById(R.id.tvUnitSelectionCaption)).setTextColor(TextUtils.parseStringToColor(HomeComponentProperties.getInstance().getButtonTextColor(), "#ffffff"));
		((PTextView) this.findViewById(R.id.tvUValueCaption)).setTextColor(Color.parseColor(HomeComponentProperties.getInstance().getButtonTextColor()));
		// On tablets the size is raised to 20; only tvMainCategory is updated here, and list and
		// spinner rows take the new size when they are next bound.
		if (PapyrusConst.IS_TABLET)
		{
			TV_SIZE = 20;
			tvMainCategory.setTextSize(this.TV_SIZE);
		}
	}

	/**
	 * Creates a fresh GlideUtils rather than reusing the one from init; the header title gets the
	 * display width minus 150 as its width.
	 */
	private void setImages()
	{
		glideUtils = new GlideUtils();
		glideUtils.setBackgroundImage(mContext, bgImagePath, ivBG, null);
		glideUtils.setHeaderImage(mContext, headerImagePath, ivHeader, null);
		TextUtils.setHeaderTextProperties(tvHeaderTitle, headerTextColor, headerText, (DisplayUtils.CURRENT_DISPLAY_WIDTH - 150), showheaderText);
	}

	private void initListener()
	{

		// The IDs must be set before the spinners get adapters, because setting an adapter fires
		// an initial selection that the listener routes by ID.
		spMainCategory.setId(ID_SP_MAIN_UNIT);
		spFromUnit.setId(ID_SP_FROM_UNIT);
		spMainCategory.setOnItemSelectedListener(onSpinnerClicked);
		spFromUnit.setOnItemSelectedListener(onSpinnerClicked);
		etFromUnit.addTextChangedListener(textWatcher);
	}

	private TextWatcher textWatcher = new TextWatcher()
	{

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			// Reads the whole field again rather than the changed slice, trimmed, so each
			// keystroke converts the full current value.
			MA01.this.onTextChanged(etFromUnit.getText().toString().trim());

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{
		}
	};

	/**
	 * Unit names handed to Strategy.Convert; fromUnit also decides which result row
	 * bindResultAdapter drops.
	 */
	private String fromUnit = null, toUnit = null;
	/**
	 * Null until a main category is picked; onTextChanged converts nothing while it is null.
	 */
	private Strategy currStrategy = null;

	/**
	 * Shows the result list when the text is non-empty, hides it when empty, then parses a double;
	 * on a parse failure it returns early and keeps the old results.
	 */
	private void onTextChanged(String text)
	{
		double in = 0;
		try
		{

			// Visibility is set before parsing, so input such as "-" or "1e" keeps the list
			// visible with the last results.
			if (text == null || text.equals(""))
			{
				lvResult.setVisibility(View.INVISIBLE);
			}
			else
			{
				lvResult.setVisibility(View.VISIBLE);
			}

			in = Double.parseDouble(text);
		}
		catch (Exception e)
		{
			return;
		}
		if (currStrategy != null)
		{
			// Each call builds a new result list and a new adapter, so nothing from earlier
			// conversions is reused.
			this.bindResultAdapter(currStrategy.Convert(fromUnit, toUnit, in));
		}
	}

	/**
	 * Drops the first result whose display name equals fromUnit, because converting a unit to
	 * itself adds nothing; at most one row is removed.
	 */
	private void bindResultAdapter(ArrayList<UnitConvertResultData> arrResult)
	{
		for (int i = 0; i < arrResult.size(); i++)
		{
			if (arrResult.get(i).displayVal.equals(fromUnit))
			{
				arrResult.remove(i);
				break;
			}
		}

		this.resultAdapter = new ResultAdapter(mContext, R.layout.ma01_result_item, arrResult);
		this.lvResult.setAdapter(resultAdapter);
	}

	/**
	 * Does nothing when no category was parsed. Otherwise the from-spinner starts with the first
	 * category's units, and setting the main adapter leads to a selection of position 0, which
	 * sets the strategy.
	 */
	private void fillAdapters()
	{
		if (UnitConverterTypes.arrMainCategory.size() > 0)
		{
			this.arrSubCategorySpData = UnitConverterTypes.arrMainCategory.get(0).arrSubCategory;
			this.arrMainCategorySpData = UnitConverterTypes.arrMainCategory;
			this.arrMainCategoryAdapt = new SubUnitAdapter(this.mContext, R.layout.ma01_spinner_item, this.arrMainCategorySpData, false);
			this.arrMainCategoryAdapt.setDropDownViewResource(R.layout.ma01_drop_down_item);

			this.arrSubCategoryAdapt = new SubUnitAdapter(mContext, R.layout.ma01_spinner_item, this.arrSubCategorySpData, true);
			this.arrSubCategoryAdapt.setDropDownViewResource(R.layout.ma01_drop_down_item);
			spFromUnit.setAdapter(arrSubCategoryAdapt);
			spMainCategory.setAdapter(arrMainCategoryAdapt);
		}
	}

	private AdapterView.OnItemSelectedListener onSpinnerClicked = new AdapterView.OnItemSelectedListener()
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
		{
			// Routes by the IDs set in initListener; a selection from any other view is ignored.
			switch (parent.getId())
			{
				case ID_SP_MAIN_UNIT:
					onMainCategorySelected(pos);
					break;

				case ID_SP_FROM_UNIT:
				{
					// Indexes the current sub-category list, which onMainCategorySelected swaps
					// out together with spFromUnit's adapter, so positions stay aligned.
					fromUnit = arrSubCategorySpData.get(pos);
					onTextChanged(etFromUnit.getText().toString().trim());
					break;
				}

				case ID_SP_TO_UNIT:
				{
					toUnit = arrSubCategorySpData.get(pos);
					break;
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent)
		{
		}
	};

	/**
	 * Swaps in the chosen category's units, makes the first one the source unit before the new
	 * adapter's own selection event arrives, sets the strategy by category ID, then converts the
	 * current text again.
	 */
	private void onMainCategorySelected(int mainCategoryPos)
	{
		this.arrSubCategorySpData = UnitConverterTypes.arrMainCategory.get(mainCategoryPos).arrSubCategory;
		this.arrSubCategoryAdapt = new SubUnitAdapter(mContext, R.layout.ma01_spinner_item, this.arrSubCategorySpData, true);
		if (this.arrSubCategorySpData.size() > 0)
		{
			this.fromUnit = this.arrSubCategorySpData.get(0);
		}
		spFromUnit.setAdapter(this.arrSubCategoryAdapt);
		this.setCurrStrategy(UnitConverterTypes.arrMainCategory.get(mainCategoryPos).categoryId);
		onTextChanged(etFromUnit.getText().toString().trim());

	}

	/**
	 * Maps category IDs 0 to 7 to their strategies; only IDs 2, 4, 6 and 7 change the indicator
	 * icon, and an unknown ID keeps the previous strategy.
	 */
	private void setCurrStrategy(int mainCategoryId)
	{
		switch (mainCategoryId)
		{
			case 0:
				this.currStrategy = new AreaStrategy();
				break;

			case 1:
				this.currStrategy = new EnergyStrategy();
				break;

			case 2:
				this.ivIconIndicator.setImageDrawable(mResource.getDrawable(R.drawable.length_icon));
				this.currStrategy = new LengthStrategy();
				break;

			case 3:
				this.currStrategy = new PowerStrategy();
				break;

			case 4:
				this.ivIconIndicator.setImageDrawable(mResource.getDrawable(R.drawable.temp_icon));
				this.currStrategy = new TemperatureStrategy();
				break;

			case 5:
				this.currStrategy = new VelocityStrategy();
				break;

			case 6:
				this.ivIconIndicator.setImageDrawable(mResource.getDrawable(R.drawable.volume_icon));
				this.currStrategy = new VolumeStrategy();
				break;

			case 7:
				this.ivIconIndicator.setImageDrawable(mResource.getDrawable(R.drawable.weight_icon));
				this.currStrategy = new WeightStrategy();
				break;

			default:
				break;

		}
	}

	/**
	 * One adapter for both spinners: isSubCategory picks whether objects holds unit names or
	 * UnitMainCategoryData. The caller must pass the matching list type, since the cast is
	 * unchecked.
	 */
	private class SubUnitAdapter extends ArrayAdapter
	{
		private List<String> arrSubCatData = null;
		private List<UnitMainCategoryData> arrMainCatData = null;
		private LayoutInflater inflator = null;
		private int resource;
		private boolean isSubCategory;

		@SuppressWarnings("unchecked")
		public SubUnitAdapter(Context context, int resource, Object objects, boolean isSubCategory)
		{
			super(context, resource, (List<?>) objects);
			this.resource = resource;
			this.isSubCategory = isSubCategory;

			if (this.isSubCategory)
			{
				this.arrSubCatData = (List<String>) objects;
			}
			else
			{
				this.arrMainCatData = (List<UnitMainCategoryData>) objects;
			}

			inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = this.inflator.inflate(this.resource, null);
			}

			final PTextView tvName = (PTextView) convertView.findViewById(R.id.tvName);

			// For the main spinner the closed row stays blank, and the chosen category name goes
			// into the separate tvMainCategory header instead.
			if (!this.isSubCategory)
			{
				tvMainCategory.setText(this.arrMainCatData.get(position).displayName);
			}
			tvName.setText((this.isSubCategory ? this.arrSubCatData.get(position) : ""));
			tvName.setTextSize(TV_SIZE);

			return convertView;
		}

		/**
		 * Drop-down rows alternate colour by position: even rows get #fcfcfc and odd rows white,
		 * so rows 0 and 2 share a shade.
		 */
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent)
		{
			View view = convertView == null ? this.inflator.inflate(R.layout.ma01_drop_down_item, null) : convertView;

			TextView label = (TextView) view.findViewById(R.id.tvName);
			label.setTextSize(TV_SIZE);

			label.setText((this.isSubCategory ? this.arrSubCatData.get(position) : this.arrMainCatData.get(position).displayName));
			if (position % 2 == 0)
			{
				label.setBackgroundColor(Color.parseColor("#fcfcfc"));
			}
			else
			{
				label.setBackgroundColor(Color.WHITE);
			}
			return label;

		}

	}

	/**
	 * Lists converted values in the ListView with row view holders. The row background colour is
	 * computed once per activity and stored in menuItembgColor.
	 */
	private class ResultAdapter extends ArrayAdapter<UnitConvertResultData>
	{
		private ArrayList<UnitConvertResultData> arrResult;
		private LayoutInflater inflator;
		private int resourceID;

		public ResultAdapter(Context context, int textViewResourceId, List<UnitConvertResultData> objects)
		{
			super(context, textViewResourceId, objects);
			this.arrResult = (ArrayList<UnitConvertResultData>) objects;
			this.resourceID = textViewResourceId;
			this.inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// -1 marks "not yet computed". A caption background starting with "#" gives that
			// colour at opacity 200; anything else gives 0, a fully transparent background.
			if (menuItembgColor == -1)
			{
				if (HomeComponentProperties.getInstance().getMainSectionCaptionbackground().startsWith("#"))
				{
					menuItembgColor = Color.parseColor(ColorUtils.getColorWithOpacity(200, HomeComponentProperties.getInstance().getMainSectionCaptionbackground()));
				}
				else
				{
					menuItembgColor = 0;
				}
			}

		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{

			HolderViews holderView;

			if (convertView == null)
			{
				convertView = this.inflator.inflate(this.resourceID, null);
				holderView = new HolderViews((PTextView) convertView.findViewById(R.id.tvName), (PTextView) convertView.findViewById(R.id.tvValue), (FrameLayout) convertView
						.findViewById(R.id.falternateColors));
				// The holder is kept in the row's tag so recycled rows skip the findViewById
				// lookups.
				convertView.setTag(holderView);
				
				if (HomeComponentProperties.getInstance().getMainSectionCaptionbackground().startsWith("#"))
				{
					convertView.findViewById(R.id.ivBackground).setBackgroundColor(menuItembgColor);
				}
				else
				{
					((ImageView) convertView.findViewById(R.id.ivBackground)).setBackgroundColor(menuItembgColor);
				}
			}
			else
			{
				holderView = (HolderViews) convertView.getTag();
			}

			// Odd rows show the falternateColors overlay and even rows hide it, giving the list
			// stripes. Both branches are set because a recycled row may come from either parity.
			if (position % 2 == 0)
			{
				holderView.falternateColors.setVisibility(View.GONE);
			}
			else
			{
				holderView.falternateColors.setVisibility(View.VISIBLE);
			}

			holderView.tvValue.setTextSize(TV_SIZE);
			holderView.tvName.setTextSize(TV_SIZE);

			holderView.tvName.setText(this.arrResult.get(position).displayVal);
			holderView.tvValue.setText(getRoundedString(this.arrResult.get(position).resultVal));
			return convertView;
		}

		/**
		 * Formats with "#.##", so at most two decimals and no trailing zeros: "3.14159" becomes
		 * "3.14" and "2.0" becomes "2". Text that is not a number returns "0".
		 */
		private final String getRoundedString(String unroundedDoubeStr)
		{
			String s = "0";
			try
			{
				DecimalFormat twoDForm = new DecimalFormat("#.##");
				s = twoDForm.format(Double.parseDouble(unroundedDoubeStr));
			}
			catch (NumberFormatException e)
			{
				e.printStackTrace();
			}
			return s;
		}

		private class HolderViews
		{
			public PTextView tvName = null, tvValue = null;
			public FrameLayout falternateColors = null;

			public HolderViews(PTextView tvName, PTextView tvValue, FrameLayout falternateColors)
			{
				this.tvName = tvName;
				this.tvValue = tvValue;
				this.falternateColors = falternateColors;
			}
		}

	}

	/**
	 * A category key paired with its configured display order, built in parseContent and sorted
	 * before UnitConverterTypes.initList.
	 */
	public class MainCategoryData implements Comparable<MainCategoryData>
	{
		public int order;
		public String name;

		public MainCategoryData(int order, String name)
		{
			this.order = order;
			this.name = name;
		}

		/**
		 * Returns a negative value when this order is lower, so sorting is ascending; orders 3 and
		 * 1 give 2, which places 1 before 3.
		 */
		@Override
		public int compareTo(MainCategoryData other)
		{
			return (this.order - other.order);
		}
	}

}
