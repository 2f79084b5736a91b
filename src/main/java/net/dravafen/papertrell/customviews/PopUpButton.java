/*
 * Image button that opens a drop-down menu in a PopupWindow below itself, with an arrow pointing
 * back at the button. init inflates the menu layout once and builds the window; addMenuItems fills
 * it with one row per string and stores the listener that receives the tapped row's index. On each
 * click the popup is measured, shifted so it stays centred under the button within the screen
 * width, and shown with the configured offsets. Taps on the outer area, outside the window or on a
 * row dismiss it.
 */
package net.dravafen.papertrell.customviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.baselibrary.R;
import net.dravafen.papertrell.utils.DisplayUtils;

@SuppressLint("ViewConstructor")
public class PopUpButton extends ImageButton {

	private Context context;
	private LayoutInflater inflater;
	private View popUpView;
	private PTextView tvPopUpwindowItem;
	private PopupWindow popUpWindow;
	private LinearLayout llPopUp;
	private LinearLayout llParent;
	private LinearLayout llArrowUp;
	private ImageView ivArrowUp;
	/**
	 * Row background, read when addMenuItems runs, so setmenubgColour only affects rows added
	 * after it.
	 */
	private int menuItembgColor = Color.parseColor("#222222");
	private int xOffset = 0;
	private int yOffset = 0;
	private int arrowViewwidth = 0;

	private int llPopUpwidth;
	private View rootView;
	private int btnCenterX;
	private float arrowposition;

	public PopUpButton(Context context) {
		super(context);
		this.context = context;
		this.init();
	}

	public PopUpButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.init();

	}

	private void init() {
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.popUpView = this.inflater.inflate(R.layout.menu_layout, null, false);
		this.ivArrowUp = (ImageView) this.popUpView.findViewById(R.id.ivArrowUp);
		this.llPopUp = (LinearLayout) this.popUpView.findViewById(R.id.llPopUp);
		this.llArrowUp = (LinearLayout) this.popUpView.findViewById(R.id.llArrowUp);
		this.llParent = (LinearLayout) this.popUpView.findViewById(R.id.llParent);
		// llParent wraps the menu; a tap on it that no row consumes closes the popup.
		this.llParent.setClickable(true);
		this.llParent.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				PopUpButton.this.hidePopupMenu();
			}
		});

		this.initShowPopup(this.popUpView);
		this.setImageDrawable(this.context.getResources().getDrawable(R.drawable.actionbarmenu));

		this.setOnClickListener(this.PopupClickListener);

		this.popUpWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent_small));
	}

	/**
	 * Appends one row per string and never removes earlier ones, so a second call adds rows whose
	 * ids again start at 0. Each row's view id is its array index, which is what onMenuClick
	 * receives; the divider is hidden on the last row only.
	 */
	public void addMenuItems(MenuClickListener listener,String[] arrmenuList) {
        this.inflater = (LayoutInflater) PopUpButton.this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		PopUpButton.this.listener = listener;
		LinearLayout llrow;
		LinearLayout llDivider;
		LinearLayout llMenuHolder = ( LinearLayout ) this.popUpView.findViewById(R.id.llMenuHolder);
		for(int i=0;i<arrmenuList.length;i++){
			llrow = (LinearLayout) this.inflater.inflate(R.layout.menu_row_layout, null, false);
			llDivider = (LinearLayout)llrow.findViewById(R.id.llDivider);
			if(i==arrmenuList.length-1)
				llDivider.setVisibility(View.GONE);
			llrow.setBackgroundColor(this.menuItembgColor);
			llrow.setId(i);
			llrow.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {
						PopUpButton.this.listener.onMenuClick(view.getId());
						PopUpButton.this.hidePopupMenu();
					}
			});
			llMenuHolder.addView(llrow);
			this.tvPopUpwindowItem = (PTextView)llrow.findViewById(R.id.tvmenuitem);
			tvPopUpwindowItem.setTypeFace(PTextView.TF_RALEWAY_MEDIUM);
			this.tvPopUpwindowItem.setText(arrmenuList[i]);
		}
	}


	// implement click listener on imagebutton and show popup .
	private OnClickListener PopupClickListener = new OnClickListener() {

		public void onClick(View view) {

			DisplayUtils.setCurrentScreenDimension(PopUpButton.this.context );
			int[] arrViewPos = new int[2];
			view.getLocationInWindow(arrViewPos);
			arrowposition = view.getLeft();

			// Horizontal centre of the button in window coordinates, the point the popup is
			// centred on and the arrow aims at.
			btnCenterX = arrViewPos[0] + view.getWidth() / 2;

			//get the width of the linear layout that holds the content
			PopUpButton.this.popUpView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

			LinearLayout.LayoutParams llPopUpParam = (LinearLayout.LayoutParams) llPopUp.getLayoutParams();
			LinearLayout.LayoutParams llArrowUpParam = (LinearLayout.LayoutParams) llArrowUp.getLayoutParams();
			llPopUpParam.leftMargin = 0;

			// On Kindle in landscape the usable width is taken as 122 less than the display width.
			int displayWidth =
					(PapyrusConst.IS_KINDLE && DisplayUtils.CURRENT_DISPLAY_WIDTH > DisplayUtils.CURRENT_DISPLAY_HEIGHT) ?
							( DisplayUtils.CURRENT_DISPLAY_WIDTH - 122) : DisplayUtils.CURRENT_DISPLAY_WIDTH;
			llPopUp.measure(DisplayUtils.CURRENT_DISPLAY_WIDTH, DisplayUtils.CURRENT_DISPLAY_HEIGHT);
			llPopUpwidth = llPopUp.getMeasuredWidth();
			// Example with display width 1080 and menu width 400: a button centre at 1000 lies
			// within 200 of the right edge, so the menu is pinned right at margin 680; a centre of
			// 600 gives 400; a centre of 150 or less pins it left at 0.
			if(btnCenterX > llPopUpwidth/2){
				if(displayWidth - btnCenterX > llPopUpwidth/2){
					llPopUpParam.leftMargin = btnCenterX- llPopUpwidth/2;
				}else{
					llPopUpParam.leftMargin = displayWidth - llPopUpwidth;
				}
			}else{
				llPopUpParam.leftMargin = 0;
			}

			// The arrow margin is relative to the shifted menu, so with margin 680, centre 1000
			// and a 40-wide arrow it becomes 300, keeping the arrow's middle on the button centre.
			llArrowUpParam.leftMargin = btnCenterX - llPopUpParam.leftMargin - llArrowUp.getMeasuredWidth() / 2;

		    popUpWindow.showAsDropDown(view, xOffset, yOffset);

		}
	};

	public void initShowPopup( View view ) {
		this.popUpWindow = new PopupWindow(this.context);
		this.popUpWindow.setTouchable(true);
		this.popUpWindow.setFocusable(true);
		this.popUpWindow.setOutsideTouchable(true);
		// ACTION_OUTSIDE arrives for touches outside the window; those dismiss the popup and are
		// consumed, while other touches pass through to the content.
		this.popUpWindow.setTouchInterceptor(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					hidePopupMenu();
					return true;
				}
				return false;
			}
		});
		// Full-width window, so the left margins computed on click place the menu and arrow across
		// the screen.
		this.popUpWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		this.popUpWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		this.popUpWindow.setOutsideTouchable(false);
		this.popUpWindow.setContentView(this.popUpView);
	}

	public void hidePopupMenu() {
		this.popUpWindow.dismiss();
	}
	public interface MenuClickListener{
		public void onMenuClick(int menuId);
	}
	private MenuClickListener listener;

	/**
	 * Offsets are read by the next click's showAsDropDown, not applied to a popup already showing.
	 */
	public void setMenuOffSet(int offsetX, int offsetY){
		this.xOffset = offsetX;
		this.yOffset = offsetY;
	}

	public void setmenubgColour(int menuitembgColour) {
		menuItembgColor = menuitembgColour;
	}
}
