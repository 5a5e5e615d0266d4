/*
 * Shows the subcategories of one top-level category as a scrolling list of buttons, led by an
 * "all" entry, and opens the content list for the one tapped. onCreate reads the category from the
 * Intent extra Cat1Name. It then draws the back button, the category icon and its Korean title,
 * followed by one cell per entry taken from G.catTree, with a NEW icon where G.catNewMarks flags
 * the code, and finally the more-apps button. Tapping a cell starts ContentListPage with Cat1Name
 * and the entry's code as Cat2Name. allBtLock ignores taps once one is accepted; onResumeHandler
 * clears it when it gets a message, and onResume passes it to the base class.
 */
package til.KebiKizContents;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calnetec.common.Activity_LogInCheck;
import com.calnetec.common.G;
import com.calnetec.common.SoundManager;
import com.calnetec.moreapps.MoreAppsButton;

import java.util.ArrayList;

/*
 * 하위 카테고리 선택 화면 (전체보기 + 하위 카테고리 목록)
 */
@SuppressLint({ "HandlerLeak", "ClickableViewAccessibility" })
public class SubCatePage extends Activity_LogInCheck {
	private Activity mActivity;
	private String cat1Name;
	private RelativeLayout layout;
	private RelativeLayout.LayoutParams params;
	private boolean allBtLock = false;

	// 화면 복귀 시 버튼 잠금 해제
	private Handler onResumeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			allBtLock = false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		mActivity = this;
		// This single name drives the icon file, the title lookup, the catTree lookup and the
		// extra passed on to ContentListPage.
		cat1Name = getIntent().getStringExtra("Cat1Name");

		layout = new RelativeLayout(mActivity);
		layout.setBackgroundColor(Color.BLACK);
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(params);
		setContentView(layout);

		ImageView backGround = G.getImageView(mActivity, G.cWH(800, 1280), G.cWH(480, 720), G.cX(0, 0), G.cY(0, 0));
		backGround.setBackgroundDrawable(G.getDrawableFromAssets("ContentList/Background.png", true));
		layout.addView(backGround);

		// 뒤로가기 버튼
		Button backBt = G.getButton(mActivity, G.cWH(84, 127), G.cWH(55, 83), G.cX(0, 0), G.cY(0, 0));
		backBt.setBackgroundDrawable(G.getDrawableFromAssets("ContentList/BackBt_Normal.png", true));
		layout.addView(backBt);
		backBt.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// While locked, the pressed image no longer changes, so taps after an accepted one
				// show no feedback.
				if(!allBtLock) {
					if(event.getAction() == MotionEvent.ACTION_DOWN)
						v.setBackgroundDrawable(G.getDrawableFromAssets("ContentList/BackBt_Down.png", true));
					else if(event.getAction() == MotionEvent.ACTION_UP)
						v.setBackgroundDrawable(G.getDrawableFromAssets("ContentList/BackBt_Normal.png", true));
				}
				return false;
			}
		});
		backBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!allBtLock) {
					SoundManager.soundPlay(1);
					allBtLock = true;
					finish();
				}
			}
		});

		// 카테고리 아이콘과 한글 이름
		ImageView kebiImg = G.getImageView(mActivity, G.cWH(46, 74), G.cWH(46, 74), G.cX(100, 158), G.cY(4, 5));
		// The icon file is built from the category name. For example "song" gives
		// MainPage/KebiBt_song.png, matching the images the build step writes.
		kebiImg.setBackgroundDrawable(G.getDrawableFromAssets("MainPage/KebiBt_" + cat1Name + ".png", false));
		layout.addView(kebiImg);

		TextView titleTxt = G.getTextView(mActivity, G.cWH(276, 470), G.cWH(40, 60), G.cX(151, 237), G.cY(11, 16));
		titleTxt.setPaintFlags(titleTxt.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
		titleTxt.setTextColor(Color.rgb(140, 91, 76));
		titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, G.cWH(22, 36));
		titleTxt.setSingleLine();
		// The Korean title sits at the same index as the matching English name. With no match the
		// title stays empty; with duplicates, the last match wins.
		for(int i = 0; i < G.CAT1_ENG_NAMES.length; i++) {
			if(G.CAT1_ENG_NAMES[i].equals(cat1Name))
				titleTxt.setText(G.CAT1_KOR_NAMES[i]);
		}
		layout.addView(titleTxt);

		// 하위 카테고리 목록: 전체보기 + {코드, 코너 이름}
		ArrayList<String[]> entries = new ArrayList<String[]>();
		// Entry 0 is always the "all" code, so the first cell opens the whole category and real
		// subcategories start at index 1.
		entries.add(new String[]{"all", "전체보기"});
		// A category missing from catTree still shows the "all" cell on its own.
		if(G.catTree.get(cat1Name) != null)
			entries.addAll(G.catTree.get(cat1Name));

		ScrollView scrollView = G.getScrollView(mActivity, G.cWH(560, 900), G.cWH(405, 610), G.cX(40, 64), G.cY(68, 104));
		scrollView.setVerticalScrollBarEnabled(false);
		layout.addView(scrollView);
		// -2 is the platform's WRAP_CONTENT value, the same pair MoreAppsPage passes by name.
		RelativeLayout listLayout = G.getRelativeLayout(mActivity, -2, -2, 0, 0);
		scrollView.addView(listLayout);

		for(int i = 0; i < entries.size(); i++) {
			// Copied into a final local so each cell's listener opens its own code rather than the
			// last one's.
			final String cat2Code = entries.get(i)[0];
			// Cell i sits at i times the cWH(70, 105) pitch but is only cWH(60, 90) tall, which
			// leaves a gap between cells.
			Button cellBt = G.getButton(mActivity, G.cWH(540, 870), G.cWH(60, 90), 0, G.cWH(70, 105) * i);
			cellBt.setBackgroundDrawable(G.getDrawableFromAssets("SubCate/CellBt_Normal.png", true));
			cellBt.setText(entries.get(i)[1]);
			cellBt.setTextColor(Color.rgb(90, 67, 61));
			cellBt.setTextSize(TypedValue.COMPLEX_UNIT_PX, G.cWH(22, 34));
			cellBt.setGravity(Gravity.CENTER);
			listLayout.addView(cellBt);
			cellBt.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(!allBtLock) {
						if(event.getAction() == MotionEvent.ACTION_DOWN)
							v.setBackgroundDrawable(G.getDrawableFromAssets("SubCate/CellBt_Down.png", true));
						else if(event.getAction() == MotionEvent.ACTION_UP)
							v.setBackgroundDrawable(G.getDrawableFromAssets("SubCate/CellBt_Normal.png", true));
					}
					return false;
				}
			});
			cellBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!allBtLock) {
						SoundManager.soundPlay(2);
						// The lock stays set while ContentListPage is open and is cleared through
						// onResumeHandler when this page resumes.
						allBtLock = true;
						Intent intent = new Intent(mActivity, ContentListPage.class);
						intent.putExtra("Cat1Name", cat1Name);
						intent.putExtra("Cat2Name", cat2Code);
						startActivity(intent);
					}
				}
			});

			// 신규 콘텐츠가 있는 하위 카테고리에 NEW 마크
			if(G.catNewMarks.get(cat2Code) != null && G.catNewMarks.get(cat2Code).booleanValue()) {
				// Its top is the cell's own offset plus cWH(14, 20), so the icon sits inside cell
				// i near the right end.
				ImageView newImg = G.getImageView(mActivity, G.cWH(30, 47), G.cWH(32, 50), G.cWH(500, 805), G.cWH(70, 105) * i + G.cWH(14, 20));
				newImg.setBackgroundDrawable(G.getDrawableFromAssets("Common/NewIcon.png", false));
				listLayout.addView(newImg);
			}
		}

		// 모어앱스 버튼 (우측 하단)
		Button appearBt = G.getButton(mActivity, G.cWH(161, 276), G.cWH(200, 342), G.cX(639, 1004), G.cY(280, 378));
		appearBt.setBackgroundColor(Color.TRANSPARENT);
		Button openBt = G.getButton(mActivity, G.cWH(161, 276), G.cWH(200, 342), G.cX(639, 1004), G.cY(280, 378));
		openBt.setBackgroundColor(Color.TRANSPARENT);
		MoreAppsButton moreAppsButton = new MoreAppsButton(mActivity, appearBt, openBt);
		params = new RelativeLayout.LayoutParams(G.cWH(161, 276), G.cWH(200, 342));
		params.setMargins(G.cX(639, 1004), G.cY(280, 378), 0, 0);
		moreAppsButton.setLayoutParams(params);
		layout.addView(moreAppsButton);
		// Both transparent buttons have the same size and place as moreAppsButton and are added
		// after it. They therefore lie on top and receive the touches, and the widget is given
		// them in its constructor.
		layout.addView(appearBt);
		layout.addView(openBt);
	}

	@Override
	protected void onResume() {
		// onResumeHandler is passed to the base class's onResume; its message is what releases
		// allBtLock.
		super.onResume(onResumeHandler);
	}

	@Override
	protected void onPause() {
		// Zero animations, so leaving this page has no transition.
		overridePendingTransition(0, 0);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		G.recursiveRecycle(getWindow().getDecorView());
		System.gc();
		super.onDestroy();
	}
}
