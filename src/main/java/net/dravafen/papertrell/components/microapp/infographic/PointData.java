/*
 * Describes one infographic marker: its position in bitmap pixels, label key, link, normal and
 * highlighted colours and radius, plus the Paint and RectF objects that ImageViewTouch.addPoint
 * fills in and onDraw updates. isSelected marks a point that is drawn with its highlighted
 * colours.
 */
package net.dravafen.papertrell.components.microapp.infographic;

import android.graphics.Paint;
import android.graphics.RectF;

public class PointData {
	public Paint paintCircle;
	public Paint paintStroke;
	public boolean isSelected = false;

	public String animation = "zoomhighlight";

	public float zoomfactor = 2;
	public float xPos, yPos;
	public String link;
	public int normalCirclecolour,highlightedCirclecolour,
			normalTextcolor,highlightedTextcolor;

	/**
	 * Bounds of the circle as last drawn, in view coordinates; taps are tested against these
	 * bounds.
	 */
	public RectF rectCircle;
	public float pointRadius;
	public String key;

	public PointData(String link, int normalCirclecolour,int highlightedCirclecolour, int normalTextcolor, int highlightedTextcolor, float pointRadius,
			String anim, float zoomfactor, int xPos, int yPos, String key) {
		this.animation = anim;
		this.link = link;
		this.pointRadius = pointRadius;
		this.zoomfactor = zoomfactor;
		// The integer bitmap coordinates are widened to float.
		this.xPos = xPos;
		this.yPos = yPos;
		this.normalCirclecolour = normalCirclecolour;
		this.highlightedCirclecolour =highlightedCirclecolour; 
		this.normalTextcolor = normalTextcolor; 
		this.highlightedTextcolor = highlightedTextcolor;
		this.key = key;
	}
}
