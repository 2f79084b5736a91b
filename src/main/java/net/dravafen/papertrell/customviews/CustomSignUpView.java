/*
 * Turns one JSON field description into a form view and reads the answer back from it. getView
 * builds the view once and caches it. getValue, getCheckBoxMap and isValid read the widgets that
 * buildView made, so before getView there are none and a required field still counts as valid. The
 * set*Error methods only show a message on a widget the caller passes.
 */
package net.dravafen.papertrell.customviews;

import android.content.Context;
import android.text.Html;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One extra field of the sign-up form, described by the shelf's custom sign-up JSON:
 * {"type": "text" | "textarea" | "number" | "date" | "header" | "checkbox-group" | "radio-group",
 * "name": field id, "label": caption (may hold HTML), "required": true | false, "placeholder": hint,
 * "values": [{"label": .., "value": .., "selected": true | false}] for the groups}.
 * The view is built on the first getView() call, so the object may be made off the UI thread; a
 * field of any other type has no view.
 */
public class CustomSignUpView {

	private Context mContext;
	private JSONObject field;
	private String type;
	private JSONArray values;
	/**
	 * Kept apart from view because buildView can return null; the flag stops a null result from
	 * being rebuilt on each call.
	 */
	private boolean built = false;
	private View view;
	private TextView tvHeader;
	private EditText editText;
	private CheckBox checkBox;
	/**
	 * options and optionValues are filled together, so index i of one matches index i of the
	 * other.
	 */
	private ArrayList<CompoundButton> options = new ArrayList<CompoundButton>();
	private ArrayList<String> optionValues = new ArrayList<String>();

	public CustomSignUpView(Context context, JSONObject field) {
		this.mContext = context;
		this.field = field;
		// optString gives an empty string for a missing type, which matches no branch, so such a
		// field has no view.
		this.type = field.optString("type");
		this.values = field.optJSONArray("values");
	}

	public View getView() {
		if (!built) {
			built = true;
			view = buildView();
		}
		return view;
	}

	private View buildView() {
		LinearLayout layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.VERTICAL);
		tvHeader = new TextView(mContext);
		String label = field.optString("label");
		// A required field's label gets " *" added before the HTML is parsed.
		tvHeader.setText(Html.fromHtml(field.optBoolean("required") ? label + " *" : label));
		layout.addView(tvHeader);
		if (type.equalsIgnoreCase("header")) {
			// A header has only the label, shown larger, and no input.
			tvHeader.setTextSize(20);
		} else if (type.equalsIgnoreCase("text") || type.equalsIgnoreCase("textarea") || type.equalsIgnoreCase("number")
				|| type.equalsIgnoreCase("date")) {
			editText = new EditText(mContext);
			editText.setHint(field.optString("placeholder"));
			if (type.equalsIgnoreCase("textarea")) {
				editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
				editText.setMinLines(3);
			} else if (type.equalsIgnoreCase("number")) {
				editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			} else if (type.equalsIgnoreCase("date")) {
				editText.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);
			} else {
				editText.setInputType(InputType.TYPE_CLASS_TEXT);
			}
			layout.addView(editText);
		} else if (type.equalsIgnoreCase("checkbox-group") || type.equalsIgnoreCase("radio-group")) {
			boolean radio = type.equalsIgnoreCase("radio-group");
			// A RadioGroup keeps one of its radio buttons checked.
			LinearLayout group = radio ? new RadioGroup(mContext) : new LinearLayout(mContext);
			group.setOrientation(LinearLayout.VERTICAL);
			// A missing values array gives an empty group.
			for (int i = 0; values != null && i < values.length(); i++) {
				JSONObject option = values.optJSONObject(i);
				CompoundButton button = radio ? new RadioButton(mContext) : new CheckBox(mContext);
				button.setText(Html.fromHtml(option.optString("label")));
				group.addView(button);
				// Checking happens after addView, so the group is told of the change.
				button.setChecked(option.optBoolean("selected"));
				options.add(button);
				optionValues.add(option.optString("value"));
			}
			if (!radio && options.size() > 0) {
				// For a checkbox group, getCheckBox gives the first option so an error can be
				// shown on it; radio groups and empty groups leave it null.
				checkBox = (CheckBox) options.get(0);
			}
			layout.addView(group);
		} else {
			return null;
		}
		return layout;
	}

	public String getType() {
		return type;
	}

	/**
	 * The type the answer is sent as; groups send a "values" map, other types one "value".
	 */
	public String getKeyType() {
		return type;
	}

	public String getKeyId() {
		return field.optString("name");
	}

	public JSONArray getValues() {
		return values;
	}

	/**
	 * The typed text; empty for a header or a group.
	 */
	public String getValue() {
		// Before getView, and for headers and groups, there is no editText, so this is empty.
		return editText != null ? editText.getText().toString() : "";
	}

	/**
	 * The value of each option of a group mapped to "true" or "false" as it is checked.
	 */
	public HashMap<String, String> getCheckBoxMap() {
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < options.size(); i++) {
			// Two options with the same value share one key, and the later one's state wins.
			map.put(optionValues.get(i), String.valueOf(options.get(i).isChecked()));
		}
		return map;
	}

	/**
	 * A field that is not required is always valid; a required one needs text, or one checked
	 * option in a group.
	 */
	public boolean isValid() {
		if (!field.optBoolean("required")) {
			return true;
		}
		if (editText != null) {
			// Spaces alone don't count as text.
			return editText.getText().toString().trim().length() > 0;
		}
		for (CompoundButton option : options) {
			if (option.isChecked()) {
				return true;
			}
		}
		// A group with no option checked fails, except a group with no options, which passes; so
		// does a required header, which has neither.
		return options.isEmpty();
	}

	public TextView getTvHeader() {
		return tvHeader;
	}

	public CheckBox getCheckBox() {
		return checkBox;
	}

	public EditText getEditText() {
		return editText;
	}

	public void setHeaderError(TextView textView, String message) {
		textView.setError(message);
	}

	public void setCheckBoxError(CheckBox checkBox) {
		// Checkbox and text errors use fixed English messages; only setHeaderError takes the
		// message as an argument.
		checkBox.setError("Must be checked");
	}

	public void setEditableError(EditText editText) {
		editText.setError("This field is required");
	}
}
