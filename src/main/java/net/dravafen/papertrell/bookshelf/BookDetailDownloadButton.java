/*
 * Compound view for a detail screen's action area. It inflates a layout holding a download button
 * and a price label, paints the content background in the theme colour, and init shows either the
 * label or the download button for a title. setToCancel reuses the label as a Cancel action and
 * records this in isCancel, which init clears.
 */
package net.dravafen.papertrell.bookshelf;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.bookshelfparser.TitleObject;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.papertrellbookshelf.R;
import net.dravafen.papertrell.purchase.ProductPriceHandler;
import net.dravafen.papertrell.purchase.PurchaseStates;

public class BookDetailDownloadButton extends LinearLayout{

	private Context mContext;	
	private PTextView btnDownloadDetailView;
	private TextView tvPrice;
	private boolean isCancel = false;
	
	/**
	 * 60 dp in pixels, computed once when the class loads; for example, density 2.0 gives 120.
	 */
	public static int downloadBtnDim =(int) (60 * PapyrusConst.DISPLAY_DENSITY);
	
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public BookDetailDownloadButton(Context context, AttributeSet attrs) {		
		super(context, attrs);		
		this.mContext = context;
		LayoutInflater.from(mContext).inflate(R.layout.book_detail_download_btn, this);
		
		tvPrice = (TextView) findViewById(R.id.tvTitlePriceDetailView);
		btnDownloadDetailView = (PTextView) findViewById(R.id.btnDownloadDetailView);
	
		RectShape r = new RectShape();
		ShapeDrawable btnbg = new ShapeDrawable(r);
		btnbg.getPaint().setColor(BookShelfTheme.BOOKSHELF_THEME_COLOUR);
		
		// setBackground exists only from API 16, so older versions use the deprecated setter.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
			findViewById(R.id.llMainContent).setBackgroundDrawable(btnbg);			
		}else{
			findViewById(R.id.llMainContent).setBackground(btnbg);									
		}		
		
	}

	public void init(TitleObject titleObject) {		
		isCancel = false;
		// The label shows for a paid, unpurchased title unless it is bundled without a sample
		// checksum; every other title gets the download button.
		if (!titleObject.isFreeTitle() && titleObject.getTitlePurchaseState() != PurchaseStates.PURCHASED
				&& (!BookView.isBundledBook(titleObject, mContext) || titleObject.getSampleTitleChecksum() != null)) {
			btnDownloadDetailView.setVisibility(View.GONE);
			tvPrice.setVisibility(View.VISIBLE);

			if(!BookShelfTheme.ENABLE_INAPPPURCHASE){
				tvPrice.setText("How to Read ?");
			}else if(titleObject.getTitlePurchaseState() == PurchaseStates.COMING_SOON){
				tvPrice.setText("COMING SOON");
			}else{
				String price = ProductPriceHandler.getProductPrice(mContext, titleObject.getTitleID(), titleObject.getPrice());
				// A non-empty price gets a comma prefix, so 2.99 yields the buy text followed by "
				// , 2.99"; an empty or null price leaves only the buy text.
				if(price != null && price.length()>0)price = " , " +price; else price = "";
				tvPrice.setText(getResources().getString(R.string.bs_book_view_buy) + " " + price);
			}
			// Measuring with unspecified specs updates the label's measured size to fit the new
			// text.
			tvPrice.measure(0, 0);
			
			
		} else {
			showDownloadButton();
		}		
		
	}
	
	public void setWidth(int width){
		btnDownloadDetailView.setWidth(width);
		tvPrice.setWidth(width);	
	}
	
	public void showDownloadButton() {
		btnDownloadDetailView.setVisibility(View.VISIBLE);
		tvPrice.setVisibility(View.GONE);
	}
	
	public void setToCancel() {
		btnDownloadDetailView.setVisibility(View.GONE);
		tvPrice.setText("Cancel");
		tvPrice.setVisibility(View.VISIBLE);
		isCancel = true;
	}
	
	public boolean getIsCancel(){
		return isCancel;
	}

	public void setPriceText(String price) {
		tvPrice.setText(price);
	}
}
