/*
 * Draws a fixed-size tag shape: a rectangle over the right half of the view with a triangle
 * pointing left from its edge, both in the select color, and a filled white check mark on top. The
 * size comes from the display rather than the layout, in onMeasure, which also stores the display
 * width that onDraw uses to scale the check mark.
 */
package net.dravafen.papertrell.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import net.dravafen.papertrell.baselibrary.R;

public class TriangleBackgroundView extends View {
	private Context mContext;
	Paint bgPaintSelected,bgPaintSelectedCheckMark;
	private int selectColor=R.color.header_blue;
	private String selectHeight;
	private int deviceHeight;
	private int deviceWidth;

	public TriangleBackgroundView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
		init();
		TypedArray	a=context.getTheme().obtainStyledAttributes(attrs,R.styleable.selecedtView, 0, 0);
		try{
			// Only this constructor reads the styled attributes; the others keep the field's
			// initial value, and a missing selectColor attribute here yields 0.
			selectColor=a.getInteger(R.styleable.selecedtView_selectColor,0);
			selectHeight=a.getString(R.styleable.selecedtView_selectHeight);
		}finally{
			a.recycle();	
		}
	}
	public TriangleBackgroundView(Context context, AttributeSet attrs,int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext=context;
		init();
	}
	public TriangleBackgroundView(Context context) {
		super(context);
		mContext=context;
		init();
	}
	private void init()
	{
		setWillNotDraw(false);
		bgPaintSelected = new Paint();
		bgPaintSelected.setStyle(Paint.Style.FILL);
		bgPaintSelectedCheckMark = new Paint();
		bgPaintSelectedCheckMark.setStyle(Paint.Style.FILL);
		bgPaintSelectedCheckMark.setColor(getResources().getColor(R.color.primaryColorwhite));
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, 	int heightMeasureSpec) 
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		deviceWidth=display.getWidth();
		deviceHeight=display.getHeight();
		// Ignores the measure specs; for example a 1080 by 1920 display gives 180 by 213 pixels.
		setMeasuredDimension(deviceWidth/6, deviceHeight/9);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int h = getMeasuredHeight();
		int w = getMeasuredWidth();
		bgPaintSelected.setColor(selectColor);
		// The rectangle starts at half width; the triangle joins its left edge at top and bottom
		// to a point at quarter width and mid height.
		canvas.drawRect(w*2/4,0,w,h,bgPaintSelected);
		Path trianglePath=new Path();
		trianglePath.moveTo(w*2/4,0);
		trianglePath.lineTo(w*1/4,h/2);	
		trianglePath.lineTo(w*2/4,h);	
		trianglePath.close();
		Path checkMarkPath=new Path();
		int checkMarkBaseWidth=6;
		// Wider displays get a thicker stroke; with w 180, h 213 and base 10, the six points are
		// (110,96), (100,86), (90,96), (110,116), (150,76) and (140,66).
		if(deviceWidth>1000){
			checkMarkBaseWidth=10;
		}
		int checkWidth=((w*2)/3)-10; 
		int checkHeight=h/2;		
		int checkCenterXloc=(int) checkWidth;
		int checkCenterYloc=(int) (checkHeight-(checkMarkBaseWidth));
		checkMarkPath.moveTo(checkCenterXloc, checkCenterYloc);//1
		checkCenterXloc=checkCenterXloc-(checkMarkBaseWidth);
		checkCenterYloc=checkCenterYloc-(checkMarkBaseWidth);
		checkMarkPath.lineTo(checkCenterXloc, checkCenterYloc);//2		
		checkCenterXloc=checkCenterXloc-(checkMarkBaseWidth);
		checkCenterYloc=checkCenterYloc+(checkMarkBaseWidth);
		checkMarkPath.lineTo(checkCenterXloc, checkCenterYloc);//3
		checkCenterXloc=checkWidth;		
		checkCenterYloc=(int) (checkHeight+(checkMarkBaseWidth));
		checkMarkPath.lineTo(checkCenterXloc, checkCenterYloc);	//4
		checkCenterXloc=(int) (checkWidth+(checkMarkBaseWidth*4));		
		checkCenterYloc=(int) (checkHeight-(checkMarkBaseWidth*3));
		checkMarkPath.lineTo(checkCenterXloc, checkCenterYloc);//5
		checkCenterXloc=checkCenterXloc-(checkMarkBaseWidth);
		checkCenterYloc=checkCenterYloc-(checkMarkBaseWidth);
		checkMarkPath.lineTo(checkCenterXloc, checkCenterYloc);	//6			
		canvas.drawPath(trianglePath, bgPaintSelected);
		canvas.drawPath(checkMarkPath, bgPaintSelectedCheckMark);
	}
	/**
	 * Takes effect on the next draw; nothing here triggers a redraw.
	 */
	public void setColor(int aSelectColor){
		selectColor=aSelectColor;
	}
}
