/*
 * Attaches progress and page-event handling to a reader WebView. The constructor optionally
 * installs a chrome client and a web client. The chrome client drives a ProgressBar, and the web
 * client forwards page-finished events, context-name requests and internal-link requests to a
 * FreeFlowListener. The listener is held in a field and checked for null on every callback, so
 * events with no listener are dropped and the requests return null.
 */
package net.dravafen.papertrell.components.freeflowcontent;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.utils.CustomWebChromeClient;
import net.dravafen.papertrell.utils.CustomWebClient;
import net.dravafen.papertrell.utils.Utils;

public class FreeFlowClients {
	private ProgressBar progressBar;
	private WebView webView;
	private FreeFlowListener freeFlowListener;
	private Context mContext;
	
	/**
	 * Callbacks the reader supplies. This class calls onPageFinishLoading, getContextName and
	 * getInternalLink.
	 */
	interface FreeFlowListener {

		public void onPageFinishLoading(WebView wv,String url);
		public String getInternalLink(FreeFlowListener freeFlowListener);
		public String getContextName();
		public void onOverrideUrl(String url);
		
		
	}
	public FreeFlowClients(WebView wv,ProgressBar progress, boolean installCC,boolean installWC,FreeFlowListener freeFlowListener,Context context,Window window,String instanceID){
		webView = wv;
		mContext = context;
		progressBar=progress;
		this.freeFlowListener = freeFlowListener;

		
		// chromeClient is set by its field initializer, which runs before this constructor body,
		// so it is already non-null here.
		if (installCC && window!=null && wv != null && chromeClient!=null){
			// The progress-bar client is used only when Utils.setHardWareFlags returns true for
			// the window. Otherwise a CustomWebChromeClient is installed instead.
			if (Utils.setHardWareFlags(window)){
				wv.setWebChromeClient(chromeClient);
			}else{
				wv.setWebChromeClient(new CustomWebChromeClient(wv, mContext));
			}
		}
		
		if (installWC && wv != null){
			
			wv.setWebViewClient(new CustomWebClient(context, (PapyrusConst.DEVICE_API_LEVEL < 11), instanceID,new CustomWebClient.WebClientListener(){
	
				@Override
				public void onCustomPageFinished(WebView wv, String url) {
					if (FreeFlowClients.this.freeFlowListener != null){
						FreeFlowClients.this.freeFlowListener.onPageFinishLoading(wv,url);
					}
				}
	
				@Override
				public boolean onCustomOverrideUrl(WebView view, String url) {
					// Returning false leaves every URL load to the WebView.
					return false;
				}
	
				@Override
				public String getContextName() {
					String strContext=null;
					if (FreeFlowClients.this.freeFlowListener != null){
						strContext=FreeFlowClients.this.freeFlowListener.getContextName();
					}
					return strContext;
				} 
				
				@Override
				public WebView getWebView(){
					return wv;
				}
	
				@Override
				public String getInternalLink() {
					return FreeFlowClients.this.freeFlowListener != null?FreeFlowClients.this.freeFlowListener.getInternalLink(FreeFlowClients.this.freeFlowListener):null;
				}
			}));
		}
	}
	/**
	 * Mirrors load progress onto the progress bar and hides the bar once progress reaches 100.
	 */
	private WebChromeClient chromeClient = new WebChromeClient() {
	     
		@Override
		public void onProgressChanged(WebView view, int progress) {
			super.onProgressChanged(view, progress);
			
			if(progressBar!= null){
				 progressBar.setProgress(progress);
				if(progress >= 100){
	                progressBar.setVisibility(View.INVISIBLE);
	            }
			}
	     
		}
	  

     };
}
