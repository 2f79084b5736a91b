/*
 * Holds one menu entry's texts, icon, action, parameters and link, set once in the constructor and
 * only read after that.
 */
package net.dravafen.papertrell.components.homescreen;

/**
 * One HS05 menu entry of the main section or the app bar. showIcon is the section's Show..IconImage
 * property.
 */
public class HS05Data {

	private String caption;
	private String subCaption;
	private String iconImage;
	private String action;
	private String actionParameters;
	private String internalLink;
	private String uid;
	private boolean showIcon;

	public HS05Data(String caption, String subCaption, String iconImage, String action, String actionParameters,
			String internalLink, String uid, boolean showIcon) {
		this.caption = caption;
		this.subCaption = subCaption;
		this.iconImage = iconImage;
		this.action = action;
		this.actionParameters = actionParameters;
		this.internalLink = internalLink;
		this.uid = uid;
		this.showIcon = showIcon;
	}

	public String getCaption() {
		return caption;
	}

	public String getSubCaption() {
		return subCaption;
	}

	public String getIconImage() {
		return iconImage;
	}

	public String getAction() {
		return action;
	}

	public String getActionParameters() {
		return actionParameters;
	}

	public String getInternalLink() {
		return internalLink;
	}

	/**
	 * Returns the showIcon flag exactly as given to the constructor: a boolean, not a View
	 * visibility constant.
	 */
	public boolean getIconImageVisibility() {
		return showIcon;
	}
}
