/*
 * Shows a scrollable guide image on a black background, with a fixed top bar that holds a pay
 * button and a close button, plus a second pay button at the bottom of the scrolled image. Either
 * pay button opens HowToUsePage1 on its payment page and finishes this screen, and the close
 * button goes back. The shared allBtLock flag makes the first click on any of the three buttons
 * disable all of them until onResume clears it. As a result, one tap triggers at most one action.
 */
package com.calnetec.howtouse;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.calnetec.common.G;
import com.calnetec.common.SoundManager;

@SuppressLint("ClickableViewAccessibility")
public class HowToUsePage2 extends Activity {

	/**
	 * Set by the first accepted click and cleared in onResume. While it is set, touches and clicks
	 * on all three buttons are ignored.
	 */
	private boolean allBtLock = false;
	private final Activity mActivity = this;

	//=========================================================================================================================
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);		//화면 안꺼지게
	
		//=========================================================================================================================
		//=========================================================================================================================
		//New Layout
		RelativeLayout rl = G.getRelativeLayout(mActivity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0);		
		rl.setBackgroundColor(Color.BLACK);
		setContentView(rl);
		
		//=========================================================================================================================
		//=========================================================================================================================
		//정보 글 보여줄 스크롤뷰		
		ScrollView sc = G.getScrollView(mActivity, G.cWH(800, 1280), G.cWH(421, 626), G.cX(0, 0), G.cY(59, 94));
		sc.setVerticalScrollBarEnabled(false);
		rl.addView(sc);
		
		//스크롤뷰에 넣을 래이아웃 기본틀
		RelativeLayout infoImgRelativeLayout = G.getRelativeLayout(mActivity, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0);
    	// Holds the guide image and the lower pay button, so both scroll together.
    	sc.addView(infoImgRelativeLayout);
    	
    	//=========================================================================================================================
    	//=========================================================================================================================
    	//화면에 뿌려줄 도움말 이미지들    	    	
    	//상단바
    	ImageView topImg = G.getImageView(mActivity, G.cWH(800, 1280), G.cWH(66, 106), G.cX(0, 0), G.cY(0, 0));
    	topImg.setBackgroundDrawable(G.getDrawableFromAssets("HowToUse2/TopBar.png", true));
    	// The top bar is added to the outer layout after the scroll view, so it stays fixed and is
    	// drawn over the scrolling content.
    	rl.addView(topImg);
    	
    	//상단 결제버튼
    	Button bt = G.getButton(mActivity, G.cWH(171, 278), G.cWH(47, 77), G.cX(510, 814), G.cY(7, 10));
    	// bt is reused for all three buttons; each listener is attached before the variable
    	// is reassigned.
    	bt.setBackgroundDrawable(G.getDrawableFromAssets("HowToUse2/PayBt1_Normal.png", true));    	
    	rl.addView(bt);
    	
    	bt.setOnTouchListener(new View.OnTouchListener() {			
			public boolean onTouch(View button, MotionEvent event) {
				// While locked, the pressed image is not shown, so a disabled button gives no
				// visual feedback.
				if(allBtLock) return false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					button.setBackgroundDrawable(G.getDrawableFromAssets("HowToUse2/PayBt1_Down.png", true));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					button.setBackgroundDrawable(G.getDrawableFromAssets("HowToUse2/PayBt1_Normal.png", true));
				}
				return false;
			}
		});
    	bt.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View button) {
				if(allBtLock) return;
				SoundManager.soundPlay(0);
				// The lock is set before navigating, so a second tap made during the screen
				// transition does nothing.
				allBtLock = true;
				showPayWebPage();	
			}
		});
    	
    	//=========================================================================================================================
    	//=========================================================================================================================
    	//닫기버튼
    	bt = G.getButton(mActivity, G.cWH(76, 124), G.cWH(47, 77), G.cX(709, 1133), G.cY(7, 10));
    	bt.setBackgroundDrawable(G.getDrawableFromAssets("HowToUse2/CloseBt_Normal.png", true));
    	rl.addView(bt);
    	
    	bt.setOnTouchListener(new View.OnTouchListener() {			
			public boolean onTouch(View button, MotionEvent event) {
				if(allBtLock) return false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					button.setBackgroundDrawable(G.getDrawableFromAssets("HowToUse2/CloseBt_Down.png", true));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					button.setBackgroundDrawable(G.getDrawableFromAssets("HowToUse2/CloseBt_Normal.png", true));
				}
				return false;
			}
		});
    	bt.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View button) {
				if(allBtLock) return;
				SoundManager.soundPlay(0);
				allBtLock = true;
				// Goes through the normal back handling instead of calling finish directly.
				HowToUsePage2.this.onBackPressed();
			}
		});

    	//=========================================================================================================================
    	//=========================================================================================================================
    	//정보글 이미지
    	ImageView infoImg = G.getImageView(mActivity, G.cWH(800, 1280), G.cWH(1276, 1900), 0, 0);
    	infoImg.setBackgroundDrawable(G.getDrawableFromAssets("HowToUse2/InfoImg.png", true));
    	// The image is placed at 0,0 inside the scrolled layout, and its height sets how far the
    	// view can scroll.
    	infoImgRelativeLayout.addView(infoImg);
		
    	//=========================================================================================================================
    	//=========================================================================================================================
    	//결제버튼
    	bt = G.getButton(mActivity, G.cWH(313, 511), G.cWH(67, 109), G.cX(244, 385), G.cY(1196, 1770));
    	bt.setBackgroundDrawable(G.getDrawableFromAssets("HowToUse2/PayBt2_Normal.png", true));    	
    	// Added to the scrolled layout rather than the outer one, so its position is measured
    	// within the content and it scrolls with the image near its bottom.
    	infoImgRelativeLayout.addView(bt);
    	bt.setOnTouchListener(new View.OnTouchListener() {			
			public boolean onTouch(View button, MotionEvent event) {
				if(allBtLock) return false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					button.setBackgroundDrawable(G.getDrawableFromAssets("HowToUse2/PayBt2_Down.png", true));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					button.setBackgroundDrawable(G.getDrawableFromAssets("HowToUse2/PayBt2_Normal.png", true));
				}
				return false;
			}
		});
    	bt.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View button) {
				if(allBtLock) return;
				SoundManager.soundPlay(0);
				allBtLock = true;
				showPayWebPage();
			}
		});		
		
	}
    
   
    //=========================================================================================================================
    //Resume
    protected void onResume() {
    	// Unlocks the buttons whenever this screen comes back to the foreground.
    	allBtLock = false;
        super.onResume();
    }
	
	
    //=========================================================================================================================
    //Pause
    protected void onPause() {		
		// Zero animation resources turn off the transition animation when leaving.
		overridePendingTransition(0, 0);
		super.onPause();
    }
	

    //=========================================================================================================================
    //Destroy    
    protected void onDestroy() {    	
    	G.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    	super.onDestroy();
    }    
	
	
	//=========================================================================================================================
    //Function
    //=========================================================================================================================    
	private void showPayWebPage() {
		//웹뷰페이지 띄우기
    	Intent intent = new Intent(mActivity, HowToUsePage1.class);
    	// PageType 1 makes HowToUsePage1 load its payment page.
    	intent.putExtra("PageType", 1);
    	mActivity.startActivity(intent);    		    		
    	// Finishing here means that backing out of the web page skips this guide instead of
    	// returning to it.
    	finish();
	}
    
}
