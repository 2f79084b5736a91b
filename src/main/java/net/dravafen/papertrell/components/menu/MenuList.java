/*
 * Holds one menu entry: its caption, action, icon, data source, UID, action parameters, internal
 * link, XML file and nesting level, all as public fields. The shorter constructor delegates to the
 * full one with level 1, the indented item level.
 */
package net.dravafen.papertrell.components.menu;

public class MenuList {

    public String caption, action, iconImage;
    public String bgImage, captionBackground;
    public int order;
    public boolean isGenerated = false;
    public String dataSrc = "";
    public String dataId = "";
    public String guID = "";
    public int level;
    public String actionParams = null;

    public String internalLink;
    public String xmlFile;
    public MenuList() {

    }

    public MenuList(int order, String caption, String Image, String action, boolean isGenerated, String dataSrc, String dataId, String guID, String actionParams, String internalLink, String xmlFile, int level) {
        this.caption = caption;
        this.action = action;
        iconImage = Image;
        this.order = order;
        this.isGenerated = isGenerated;
        this.dataSrc = dataSrc;
        this.dataId = dataId;
        this.guID = guID;
        this.actionParams = actionParams;
        this.internalLink = internalLink;
        this.xmlFile = xmlFile;
        this.level = level;
    }

	/**
	 * Entries built without a level get level 1.
	 */
	public MenuList(int order, String caption, String Image, String action, boolean isGenerated, String dataSrc, String dataId, String guID, String actionParams, String internalLink, String xmlFile) {
		this(order, caption, Image, action, isGenerated, dataSrc, dataId, guID, actionParams, internalLink, xmlFile, 1);
	}
}
