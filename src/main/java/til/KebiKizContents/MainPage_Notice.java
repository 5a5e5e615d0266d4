/*
 * Shows a notice panel that slides up and tilts level to open, and slides down and tilts back to
 * close, using two buttons passed in from outside. The isAnimation flag blocks a new open or close
 * while one is running. The end listener of each animation set clears that flag and decides which
 * button is visible. setDefaultPosition must run first: it snaps the panel to its closed pose with
 * a zero-length animation, and once that ends it builds the box image and five text rows filled
 * from G.notices.
 */
package til.KebiKizContents;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnetec.common.G;
import com.calnetec.common.SoundManager;

public class MainPage_Notice extends RelativeLayout{
	private Context mContext;
	private Button openBt, closeBt;
	private AnimationSet openAniSet, closeAniSet;
	private RelativeLayout.LayoutParams params;
	
	/**
	 * Set by open() and close() and cleared only in the end listeners, so taps that arrive during
	 * the 300 ms animation are ignored instead of restarting it.
	 */
	private boolean isAnimation = false;
	
	public MainPage_Notice(Context context, Button openBt, Button closeBt){
		super(context);
		mContext = context;
		
		this.openBt = openBt;
		this.closeBt = closeBt;
		this.closeBt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(!isAnimation)
					close();
			}
		}); 
		
		// Returning false leaves the touch unconsumed, so the click listener set just below still
		// fires.
		this.openBt.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		
		this.openBt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(!isAnimation)
					open();
			}
		});
		
		//애니메이션 설정
        openAniSet = new AnimationSet(true);
        // fillAfter keeps the end transform after the animation stops; without it the panel would
        // snap back to its closed pose when the animation finishes.
        openAniSet.setFillAfter(true);
        // Open moves from the G.cWH(178, 284) offset to 0 and rotates from 6 to 0 degrees; the
        // close set below runs the same values in reverse, so each set starts where the other
        // ends.
        TranslateAnimation openAniT = new TranslateAnimation(0, 0, G.cWH(178, 284), 0);
        openAniT.setDuration(300);
        openAniSet.addAnimation(openAniT);
        // RELATIVE_TO_SELF with 0.5f on both axes puts the pivot at the view's centre.
        RotateAnimation openAniR = new RotateAnimation(6, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        openAniR.setDuration(300);
        openAniSet.addAnimation(openAniR);
        openAniSet.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {}
			public void onAnimationRepeat(Animation animation) {}
			// When open ends, only the close button is shown; the close listener below does the
			// reverse, so exactly one of the two buttons is visible at rest.
			public void onAnimationEnd(Animation animation) {
				isAnimation = false;
				MainPage_Notice.this.closeBt.setVisibility(View.VISIBLE);
				MainPage_Notice.this.openBt.setVisibility(View.GONE);
			}
		});
        
        //애니메이션 설정
        closeAniSet = new AnimationSet(true);
        closeAniSet.setFillAfter(true);
        TranslateAnimation closeAniT = new TranslateAnimation(0, 0, 0, G.cWH(178, 284));
        closeAniT.setDuration(300);
        closeAniSet.addAnimation(closeAniT);
        RotateAnimation closeAniR = new RotateAnimation(0, 6, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        closeAniR.setDuration(300);
        closeAniSet.addAnimation(closeAniR);
        closeAniSet.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationEnd(Animation animation) {
				isAnimation = false;
				MainPage_Notice.this.closeBt.setVisibility(View.GONE);
				MainPage_Notice.this.openBt.setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * The zero-duration set applies the closed end pose at once, and the buttons are switched
	 * directly, because no listener with a button swap runs here; isAnimation is left unchanged.
	 */
	public void setDefaultPosition(){
		closeBt.setVisibility(View.GONE);
    	openBt.setVisibility(View.VISIBLE);
    	
    	AnimationSet aniSet = new AnimationSet(true);
    	aniSet.setFillAfter(true);
        TranslateAnimation aniT = new TranslateAnimation(0, 0, 0, G.cWH(178, 284));
        aniT.setDuration(0);
        aniSet.addAnimation(aniT);
        RotateAnimation aniR = new RotateAnimation(0, 6, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        aniR.setDuration(0);
        aniSet.addAnimation(aniR);
        aniSet.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationEnd(Animation animation) {
				ImageView open = new ImageView(mContext);
		    	open.setBackgroundDrawable(G.getDrawableFromAssets("MainPage/NoticeBox.png", true));
		    	// The shared params field is overwritten for the box and again for each row.
		    	params = new RelativeLayout.LayoutParams(G.cWH(568, 910), G.cWH(198, 318));
		    	open.setLayoutParams(params);
		    	addView(open);
		    	
		    	int x = G.cWH(32, 51);
				int firstY = G.cWH(71, 109);
				int width = G.cWH(520, 834);
				int height = G.cWH(21, 35);
				// Each row's top margin is firstY + height * i, so with the two-argument values
				// row 2 sits at G.cWH(71, 109) + 2 * G.cWH(21, 35), directly below row 1.
				for(int i = 0; i < 5; i++){
					TextView textView = new TextView(mContext);
					params = new RelativeLayout.LayoutParams(width, height);
					params.setMargins(x, firstY + (height * i), 0, 0);
					textView.setLayoutParams(params);
					
					Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/Font.otf");
					textView.setTypeface(typeface);
					textView.setMaxLines(1);
					
					textView.setTextColor(Color.BLACK);
					textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, G.cWH(16, 25));
					
					// A null entry leaves its row present but empty.
					if(G.notices.get(i) != null)
						textView.setText(G.notices.get(i));
					addView(textView);
				}
			}
		});
        startAnimation(aniSet);
	}
	
	/**
	 * Only opening plays sound index 3; close() starts its animation without sound.
	 */
	private void open(){
		isAnimation = true;
		SoundManager.soundPlay(3);
		this.startAnimation(openAniSet);
	}
	
	private void close(){
		isAnimation = true;
		this.startAnimation(closeAniSet);
	}
}
