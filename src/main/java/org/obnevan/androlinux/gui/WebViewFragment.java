/*
 * Shows a URL in a WebView and keeps the server session alive while the page is visible. init
 * stores the URL before the view exists; onCreateView then configures the WebView, loads the URL
 * and starts a ping thread that calls user.php once a minute unless Util.sidebarTag names a local
 * or remote view. onPause and onDestroyView interrupt that thread and onResume starts a
 * replacement. After each page load a script keeps generating touch events, and the chrome client
 * hides MainActivity's loading dialog at full progress.
 */
package org.obnevan.androlinux.gui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.obnevan.androlinux.Installation;
import org.obnevan.androlinux.R;
import org.obnevan.androlinux.Util;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewFragment extends Fragment {
	public WebView mWebView;
	private String currentURL;
	/**
	 * Set in onActivityCreated, so it points to the most recently created fragment.
	 */
	public static WebViewFragment instance;
	
	/**
	 * Created in onCreateView; onPause, onResume and onDestroyView all rely on it already
	 * existing.
	 */
	Thread pingThread = null;
	
	
	private static int API = Build.VERSION.SDK_INT;

	
	
	/**
	 * The last view touched inside the WebView, stored by the touch listener.
	 */
	public static View touchView;
	
	private class SwAWebClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView load every link itself instead of handing it to
			// another app.
			return false;
		}
	}
	
	/**
	 * Must be called before onCreateView; with a null URL the layout is returned without the
	 * WebView being configured or loaded.
	 */
	public void init(String url){
		
		this.currentURL = url;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d("xxzz", "WVF onActivityCreated");
		
		instance = this;
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
		.permitAll().build();
		StrictMode.setThreadPolicy(policy);

	
		
		pingThread =  new Thread(){
			
			public void run() {
				// Checks the tag before each wait and exits once it names a local or remote view;
				// otherwise it sleeps 60 s, then pings with the installation id. An interrupt
				// during the sleep ends the loop, which is how onPause and onDestroyView stop it.
				while(true){
					if((Util.sidebarTag.contains("local")) || Util.sidebarTag.contains("remote")){
						break;					
					}
					try {
						sleep(60000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
					
					//send ping for keep session
					String xusuario = Installation.id(getActivity());
					Util.getResponse("http://www.appserver.example/community/"
							+ "user.php?username=" + xusuario);
					
					
				}			
			}
	
		};
		// Same test as inside the loop, so for local or remote views the thread is not started at
		// all.
		if((!Util.sidebarTag.contains("local")) && (!Util.sidebarTag.contains("remote"))) pingThread.start();
		
		
		// Failures here, such as MainActivity.instance or its menu not being set yet, are ignored.
		try{
			MainActivity.instance.mMenu.showAbove();
			}catch(Exception e){}
		
		
		Log.d("xxzz", "WVF onCreateView");

		
		View v = inflater.inflate(R.layout.web_layout, container, false);

		
		if (currentURL != null) {
			
			Log.d("xxzz", "Current URL  >>>>>>>>>>> [" + currentURL + "]");

			// Load WEB
			
			mWebView = v.findViewById(R.id.webPage);
			mWebView.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
			mWebView.setFocusableInTouchMode(true);
			mWebView.setFocusable(true);
			mWebView.setAnimationCacheEnabled(false);
			mWebView.setDrawingCacheEnabled(true);
			mWebView.setBackgroundColor(getActivity().getResources().getColor(android.R.color.white));
			// setBackground exists only from API 16, so older releases use setBackgroundDrawable
			// instead.
			if (API > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)  mWebView.getRootView().setBackground(null);
			else mWebView.getRootView().setBackgroundDrawable(null);
			mWebView.setWillNotCacheDrawing(false);
			
			mWebView.setAlwaysDrawnWithCacheEnabled(true);
			mWebView.setScrollbarFadingEnabled(true);
			mWebView.setSaveEnabled(true);
			
			mWebView.setWebChromeClient(new ProgressChromeClient(getActivity()));
	        mWebView.setWebViewClient(new KeepAliveWebClient(getActivity()));
	        
			
	        mWebView.setOnTouchListener(new View.OnTouchListener() {
	               
				float mY = 0;
	            @Override
	            public boolean onTouch(final View view, MotionEvent event) {
	            	touchView = view;
	            	if ( view != null && ! view.hasFocus ()) { }
	            	
					// Focus follows the soft keyboard: the view takes focus while the keyboard is
					// shown and drops it otherwise.
					if(MainActivity.instance.isKeyboardShown()){
						view.requestFocus();
					}
					else
					{
						view.clearFocus();
					}
					
	            	
	                final int mAction = event.getAction();

	                switch (mAction)  {
	                  
	                case MotionEvent.ACTION_DOWN:
	                	
	                    break;
	                case MotionEvent.ACTION_MOVE:
	                	
	                    break;
	                case MotionEvent.ACTION_UP:
	                
	                	
	                    break;
	                case MotionEvent.ACTION_CANCEL:
	                	
	                    break;
	                case MotionEvent.ACTION_OUTSIDE:
	                	
	                    break;

	                case MotionEvent.ACTION_POINTER_DOWN:
	                	
	                	
	                    break;
	                case MotionEvent.ACTION_POINTER_UP:
	                	
	                	
	                    break;
	                default:
	                	
	                    break;
	                }

	                
	                // Returning false leaves the event to the WebView, so scrolling and zooming
	                // still work.
	                return false;
	            }

	            
	        });
	        mWebView.getSettings().setDomStorageEnabled(true);
			mWebView.getSettings().setAppCachePath(
					getActivity().getCacheDir().toString());
			mWebView.getSettings().setAppCacheEnabled(false);
			mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);		
			mWebView.getSettings().setGeolocationDatabasePath(getActivity().getCacheDir().getAbsolutePath());		
			mWebView.getSettings().setAllowFileAccess(true);
			mWebView.getSettings().setDatabaseEnabled(true);		
			mWebView.getSettings().setSupportZoom(true);
			mWebView.getSettings().setBuiltInZoomControls(true);
			
			// These two setters require API 11 or later.
			if (API > Build.VERSION_CODES.GINGERBREAD_MR1)
			{
				mWebView.getSettings().setDisplayZoomControls(true);	
				mWebView.getSettings().setAllowContentAccess(true);				
			}
			mWebView.getSettings().setDefaultTextEncodingName("utf-8");
			
			if (API > Build.VERSION_CODES.JELLY_BEAN)
			{
				// On API 17 and above, pages loaded from file URLs may not read other files or
				// content from other origins.
				mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
				mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
			}
			
			mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
			mWebView.getSettings().setJavaScriptEnabled(true);
			
			mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			
			// The cast requires the parent layout to supply margin parameters; the negative bottom
			// margin extends the WebView 50 px below its container.
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mWebView.getLayoutParams();
			
			lp.setMargins(0, 0, 0,-50);
			
			mWebView.loadUrl(currentURL);

		}
		return v;
	}
	
	public void onPause() {

		try{
			pingThread.interrupt();
		}catch(Exception e){}
		
		super.onPause();
	}

	public void onResume() {
		super.onResume();
		// the pause stopped the pings: run them again on a new thread (it ends at once for local and remote)
		if (!pingThread.isAlive()) {
			// Wrapping the finished thread as a Runnable reruns its loop on a new thread, since a
			// Thread that has ended cannot be started again.
			pingThread = new Thread(pingThread);
			pingThread.start();
		}
	}
	
	
	public class KeepAliveWebClient extends WebViewClient {

		Context mActivity;

		KeepAliveWebClient(Context context) {
			mActivity = context;
		}

		
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		
			Log.d("mobileworldxxzz", "onpagefinished xxxx2");
			
			// Dispatches a touchstart event every 20 seconds
			String fulljs = "javascript:(function myFunction() { var e = document.createEvent('HTMLEvents');e.initEvent('touchstart',true, true);document.dispatchEvent(e);setTimeout(function () {myFunction();}, 20000);})()";
			// A javascript: URL runs the script inside the current page instead of navigating, and
			// because this runs after every load, each page starts its own timer chain.
			mWebView.loadUrl(fulljs);

		} 
	}
	
	public class ProgressChromeClient extends WebChromeClient {

		
		
		Context mActivity;

		ProgressChromeClient(Context context) {
			mActivity = context;
		}

		public void onProgressChanged(WebView view, int progress) {

			// Only the final value hides the dialog; intermediate progress is ignored.
			if (progress == 100) {
				MainActivity.instance.hideLoadingDialog();
			}

		}
	}
	
	@Override
	public void onDestroyView() {

		super.onDestroyView();

		// Stops the ping loop when the view is destroyed, even if onPause has not already
		// interrupted it.
		try{
			pingThread.interrupt();
		}catch(Exception e){}
	
		

	}
}
