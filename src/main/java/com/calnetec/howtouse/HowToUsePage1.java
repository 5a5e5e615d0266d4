/*
 * Shows one of three web pages in a WebView, chosen by the launching intent's PageType extra,
 * under a fixed top bar that has a close button. onCreate first works out a scale ratio and
 * centring margins from the screen size. The cWH, cX and cY helpers read those values to size and
 * place every view, so that work must run before any view is built. The WebView's two clients
 * handle navigation, script alerts and load progress. Cookies are synced on resume, on pause and
 * when a page finishes, and they are wiped on destroy.
 */
package com.calnetec.howtouse;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.calnetec.common.G;
import com.calnetec.common.SoundManager;

@SuppressLint({"SetJavaScriptEnabled","ClickableViewAccessibility"})
public class HowToUsePage1 extends Activity {		//소개, 결제, 가입 웹페이지

	// A value of 0 loads the help page, and it is also the default when the extra is missing. 1
	// loads the payment page and 2 the join page; any other value loads no URL.
	private int pageType = 0;
	private WebView webView;
	private RelativeLayout layout;
	private final String helpPageURL  = "https://www.learnapp.example/ks_help/mobile/help_google.htm";
	private final String payPageURL  = "https://www.learnapp.example/ks_office/fee_method_mobile.asp";
	private final String joinPageURL = "https://www.learnapp.example/ks_office/join_mobile.asp";
	private final Activity mActivity = this;
	
	//=========================================================================================================================
	//Local Declaration
	private boolean isBigResolution;
	// Reference design size that all layout coordinates assume: 720x1280 on screens at least 720
	// px wide, otherwise 480x800.
	private int standardWidth, standardHeight;
	// Single scale factor from the reference size to the screen. It is the smaller of the width
	// and height ratios, so the whole design fits on both axes.
	private float displayRatio;
	private int displayWidth, displayHeight;
	// Pixels added on the left and top so the scaled design is centred along whichever axis has
	// space left over.
	private float lrMargin, tbMargin;	
	
	
	//=========================================================================================================================
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);		//화면 안꺼지게
	
		//=========================================================================================================================
		//Screen Resolution
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
				
		//해상도 보정 - 큰 단말
		if ( dm.widthPixels >= 720 ) {
			isBigResolution = true;
			standardWidth = 720;
			standardHeight = 1280;
		}
		//작은 단말
		else {
			isBigResolution = false;
			standardWidth = 480;
			standardHeight = 800;			
		}
				
		//가로기준, 세로기준 = 가로세로와 다른사이즈 단말기가 있으므로 둘다 구해서 작은쪽에 맞춰서 여백생성
		float widthRatio  = dm.widthPixels  / (float)standardWidth;
		float heightRatio = dm.heightPixels / (float)standardHeight;		
		// Example: a 1080x2160 screen uses the 720x1280 reference, so widthRatio is 1.5 and
		// heightRatio is 1.6875; the smaller, 1.5, is kept.
		if ( widthRatio > heightRatio ) displayRatio = heightRatio;
		else                            displayRatio = widthRatio;
				
		//여백계산
		displayWidth = dm.widthPixels;
		displayHeight = dm.heightPixels;
		// Continuing the example, lrMargin is (1080 - 1080) / 2 = 0 and tbMargin is (2160 - 1920)
		// / 2 = 120, so the design sits 120 px down from the top.
		lrMargin = (int)( (displayWidth - (standardWidth * displayRatio)) / 2 );
		tbMargin = (int)( (displayHeight - (standardHeight * displayRatio)) / 2 );		

		//=========================================================================================================================
		//쿠키 생성		
		CookieSyncManager.createInstance(this);
		
		//=========================================================================================================================
		//전달받은 PageType으로 화면 구성
		Intent intent = getIntent();
		pageType = intent.getIntExtra("PageType", 0);
		
		//=========================================================================================================================
		//=========================================================================================================================
		//New Layout
		layout = G.getRelativeLayout(mActivity, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0);
		setContentView(layout);
				
		//=========================================================================================================================
		//=========================================================================================================================
		//웹뷰를 생성		
		webView = G.getWebView(mActivity, cWH(480, 720), cWH(735, 1182), cX(0, 0), cY(65, 98));
		webView.getSettings().setJavaScriptEnabled(true);		// 웹뷰에서 자바스크립트 실행가능(False:불가능)
		webView.getSettings().setBuiltInZoomControls(true);  	//멀티터치 설정
		webView.getSettings().setSupportZoom(true);          	//줌 올리기 가능
		
		webView.setWebViewClient(new WebViewClient() {			// 주소링크를 새창을 안띄우고 WebView 내에서 열기
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Stops the pending load before the URL is either handed to a browser or reloaded
				// in this view.
				view.stopLoading();
				// A nonzero hit-test type means the navigation came from tapping an element, so it
				// goes to the default browser; type 0, as for redirects or script loads, stays in
				// this WebView. Either way the URL is handled here, so true keeps the WebView from
				// loading it as well.
				if(view.getHitTestResult() != null && view.getHitTestResult().getType() > 0) {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));		//다른 WebView에 접근시 기본 브라우저로 실행
					startActivity(i); 
				} else { view.loadUrl(url); }
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {		// 진행률
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Only a complete load syncs cookies and dismisses the dialog opened just before
				// the first loadUrl; partial progress values are ignored.
				if(newProgress == 100) {
					CookieSyncManager.getInstance().sync();
					G.dismissProgressDialog();
				}
			}
			@Override
			public boolean onJsAlert(WebView view, String url , String message, JsResult result) {		// javascript alert 설정
				// The alert text appears as a short toast instead of a dialog.
				Toast.makeText(HowToUsePage1.this, message, Toast.LENGTH_SHORT).show();
				// Confirming the result lets the page's script continue, and returning true stops
				// the WebView from showing its own alert.
				result.confirm();
				return true;
			}

		});
		
		//=========================================================================================================================
		//=========================================================================================================================
		//추가
		layout.addView(webView);
		   		
		//=========================================================================================================================
		//=========================================================================================================================
		//웹페이지 주소 로딩, 프로그래스바
		G.showProgressDialog(mActivity, "로딩중...");
		
		// The progress dialog is opened first so that the completion callback in onProgressChanged
		// has something to dismiss.
		if      ( pageType == 0 ) webView.loadUrl(helpPageURL);		
		else if ( pageType == 1 ) webView.loadUrl(payPageURL);		
		else if ( pageType == 2 ) webView.loadUrl(joinPageURL);
		    	
		//=========================================================================================================================
    	//=========================================================================================================================
    	//화면에 뿌려줄 도움말 이미지들
    	//상단바
    	ImageView topImg = G.getImageView(mActivity, cWH(480, 720), cWH(70, 104), cX(0, 0), cY(0, 0));
    	topImg.setBackgroundDrawable(G.getDrawableFromAssets("HowToUse/TopBar.png", true));
    	// The top bar is added after the WebView, so it is drawn over it. The bar is 70 (HD 104)
    	// tall and the WebView starts at 65 (HD 98), so they overlap slightly.
    	layout.addView(topImg);
		
    	//=========================================================================================================================
    	//=========================================================================================================================
    	//닫기버튼
    	Button closeBt = G.getButton(mActivity, cWH(90, 140), cWH(70, 104), cX(0, 0), cY(0, 0));
    	closeBt.setBackgroundDrawable(G.getDrawableFromAssets("HowToUse/HomeBt_Normal.png", true));    	
    	// The close button has the same origin as the top bar and is added after it, so it sits on
    	// top of the bar's left end.
    	layout.addView(closeBt);
    	closeBt.setOnTouchListener(new View.OnTouchListener() {			
			public boolean onTouch(View button, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					button.setBackgroundDrawable(G.getDrawableFromAssets("HowToUse/HomeBt_Down.png", true));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					button.setBackgroundDrawable(G.getDrawableFromAssets("HowToUse/HomeBt_Normal.png", true));
				}
				// Returning false lets the click listener below still receive the tap after the
				// pressed and normal images are swapped.
				return false;
			}
		});
    	closeBt.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View button) {
				SoundManager.soundPlay(2);
				finish();
			}
		});
    	    	
	}
	
	    
    //=========================================================================================================================
    //Pause
    protected void onPause() {		
    	// Pairs with startSync in onResume, so cookie syncing runs only while this screen is in
    	// the foreground.
    	CookieSyncManager.getInstance().stopSync();
		// Zero animation resources turn off the transition animation when the screen is left.
		overridePendingTransition(0, 0);
		super.onPause();
    }
	
    
    //=========================================================================================================================
    //Resume
    protected void onResume() {
    	CookieSyncManager.getInstance().startSync();
        super.onResume();
    }

    
    //=========================================================================================================================
    //Destroy    
    protected void onDestroy() {
    	// Cookies and the cache, including files on disk, are dropped so that no web session
    	// outlives this screen.
    	CookieManager.getInstance().removeAllCookie();
    	webView.clearCache(true);
    	G.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    	super.onDestroy();
    }
    
   
	
	
	//=========================================================================================================================
    //Local Function
    //=========================================================================================================================    
	private int cWH(int xSize, int xHdSize) {
		// Picks the HD size on big screens and scales it. For example, cWH(480, 720) at ratio 1.5
		// gives 1080, and at ratio 1.0 on a 480x800 screen it gives 480.
		int returnSize;
		if (isBigResolution) returnSize = (int)(xHdSize * displayRatio);
		else                 returnSize = (int)(xSize   * displayRatio);    					
		return returnSize;    	
    }
    // Adds the left margin after scaling, so x positions are measured from the left edge of the
    // centred design rather than the screen.
    private int cX(int x, int xHd) {
		int returnPosition;
		if (isBigResolution) returnPosition = (int)(lrMargin + (xHd * displayRatio)); 
		else                 returnPosition = (int)(lrMargin + (x   * displayRatio));    					
		return returnPosition;
    }
    // Same as cX but vertical: with tbMargin 120 and ratio 1.5, cY(0, 0) gives 120.
    private int cY(int y, int yHd) {
		int returnPosition;
		if (isBigResolution) returnPosition = (int)(tbMargin + (yHd * displayRatio)); 
		else                 returnPosition = (int)(tbMargin + (y   * displayRatio));
		return returnPosition;
    }
		
}
