/*
 * Plain holder of five public strings set once in the constructor; Serializable, so it can travel
 * as an Intent extra, which needs every field to stay serializable.
 */
package net.dravafen.papertrell.utils;

import java.io.Serializable;

/**
 * A structured content page passed to the content components (extra "structureContentExtra"):
 * the page is made from the Mustache template at templatePath filled with the JSON data at
 * dataSrc, and is known as dataID.
 */
public class StructureContentData implements Serializable {

    public String dataID;
    public String guId;
    public String caption;
    public String templatePath;
    public String dataSrc;

    /**
     * Arguments are stored as given, nulls included.
     */
    public StructureContentData(String dataID, String guId, String caption, String templatePath, String dataSrc) {
        this.dataID = dataID;
        this.guId = guId;
        this.caption = caption;
        this.templatePath = templatePath;
        this.dataSrc = dataSrc;
    }
}
