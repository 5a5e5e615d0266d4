/*
 * Shows a dimmed search overlay where the user types a keyword and gets a list of matching content
 * across every category. The first search runs an opening animation on the panel images, and only
 * when it ends does doSearch fill resultDatas. After that, searches run at once. ListAdapter
 * builds one SingleCell row per result from resultDatas. Tapping a row reveals play, go-to-list
 * and favorite buttons for it. The shared allBtLock flag blocks input while a search, dialog or
 * screen change is in progress, and selectedCellPosition records which row is expanded so a
 * rebound row can restore its buttons.
 */
package til.KebiKizContents;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnetec.common.G;
import com.calnetec.common.SoundManager;
import com.calnetec.howtouse.HowToUsePage2;
import com.calnetec.loginoutsystem.LogInOutPopup;
import com.calnetec.loginoutsystem.LogInOutSystem;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import static com.calnetec.common.G.CAT1_ENG_NAMES;
import static com.calnetec.common.G.CAT1_KOR_NAMES;
import static com.calnetec.common.G.appDataInfo;
import static com.calnetec.common.G.catTree;
import static com.calnetec.common.G.contentDatas;
import static com.calnetec.common.G.downloadDatasPath;
import static com.calnetec.common.G.isInAppsPurchase;

/**
 * Suppresses lint warnings for the onTouch listeners below, which only swap images and never call
 * performClick, and for the anonymous Handler subclasses that keep a reference to this Activity.
 */
@SuppressLint({"ClickableViewAccessibility", "HandlerLeak"})
public class SearchPage extends Activity
{
	// Anonymous listeners and the inner SingleCell use this field to pass the Activity as a
	// Context, because inside them `this` refers to the listener.
	private Activity mActivity = this;
	
	//-- 검색결과 데이터 ArrayList
	private ArrayList<SingleContentData> resultDatas = new ArrayList<SingleContentData>();
	
	//-- 리스트관련
	private ListView listView;
	// The adapter reads resultDatas directly, so every change to that list must be followed by a
	// notify call on this adapter before the list redraws.
	private ListAdapter listAdapter;
	
	//-- 활성화되었는지를 체크
	private boolean boxIsOpen = false;
	
	//-- 메시지
	private TextView noResultMsgTxt;
	
	//-- 검색어텍스트
	private EditText wordTxt;
	// May be null if the service lookup fails; every use below checks for null first.
	private InputMethodManager imm;
	// Transparent button over the panel area, kept GONE until the first search opens the panel. A
	// Button is clickable by default, so taps on empty panel space land here instead of reaching
	// the background's close-on-click listener.
	private Button maskBt;
	
	//-- 레이아웃
	private RelativeLayout layout;
	
	//-- 박스
	private ImageView boxImg_1;
	// Created with a tiny height; boxAnimation stretches it downward to form the shadowed panel
	// behind the result list.
	private ImageView boxImg_2;
	// boxAnimation slides the handle image down to the bottom edge of the stretched panel.
	private ImageView boxImg_3;
	
	//-- 선택된 셀의 위치
	private int selectedCellPosition = -1;
	
	//-- 버튼 락
	private boolean allBtLock = false;
	
	//-- 리소스
	private Drawable cellBg_Normal = G.getDrawableFromAssets("SearchPage/CellBg_Normal.png", true);
	// These drawables are loaded once when the Activity object is built, before onCreate, and
	// every cell shares the same instances instead of reloading assets on each bind.
	private Drawable cellBg_Selected = G.getDrawableFromAssets("SearchPage/CellBg_Selected.png", true);
	// Placeholder used by getView while a row's thumbnail is neither bundled nor downloaded yet.
	private Drawable defaultThum = G.getDrawableFromAssets("Thums/DefaultThum.png", false); 
	private Drawable playBt_Normal = G.getDrawableFromAssets("SearchPage/PlayBt_Normal.png", true);
	private Drawable playBt_Down = G.getDrawableFromAssets("SearchPage/PlayBt_Down.png", true);
	private Drawable goContentList_Normal = G.getDrawableFromAssets("SearchPage/GoContentList_Normal.png", true);
	private Drawable goContentList_Down = G.getDrawableFromAssets("SearchPage/GoContentList_Down.png", true);
	// Badge for free content the user has not unlocked, shown under the conditions checked in
	// getView.
	private Drawable freeMark = G.getDrawableFromAssets("SearchPage/FreeMark.png", true);
	
	//------------------------------------------------------------------------------------------------------------------------
	//
	//	Internal Functions - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	//
	//------------------------------------------------------------------------------------------------------------------------
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		//-- 스크린 켜놓는거
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		//-- 키보드 관리자
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);		
		
		//-- 배경 레이아웃
		layout = G.getRelativeLayout(mActivity, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, 0, 0);		
		// An alpha of 150 out of 255 makes the black background about 59% opaque, so the previous
		// screen stays faintly visible behind the overlay.
		layout.setBackgroundColor(Color.argb(150, 0, 0, 0));
		setContentView(layout);
		// A tap on the dim area outside the other views closes the page, but only while no lock is
		// held.
		layout.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {if(!allBtLock)finish();}});			
		
		//-- 마스크 버튼
		maskBt = G.getButton(mActivity, G.cWH(454, 624), G.cWH(434, 596), G.cX(173, 332), G.cY(92, 161));
		maskBt.setBackgroundColor(Color.TRANSPARENT);
		// Stays hidden until boxAnimation opens the panel for the first search.
		maskBt.setVisibility(View.GONE);
		layout.addView(maskBt);
		
		//-- 돋보기테두리
		boxImg_1 = G.getImageView(mActivity, G.cWH(454, 624), G.cWH(64, 88), G.cX(173, 332), G.cY(24, 70));
		boxImg_1.setBackgroundDrawable(G.getDrawableFromAssets("SearchPage/BoxImg_1.png", true));
		layout.addView(boxImg_1);
		// Setting even a null click listener marks the view clickable, so taps on the magnifier
		// frame are consumed and do not fall through to the background's close listener.
		boxImg_1.setOnClickListener(null);
		
		//-- 배경섀도우 + 검색어박스
		boxImg_2 = G.getImageView(mActivity, G.cWH(454, 624), G.cWH(1, 1), G.cX(173, 332), G.cY(86, 158));
		boxImg_2.setBackgroundDrawable(G.getDrawableFromAssets("SearchPage/BoxImg_2.png", true));
		layout.addView(boxImg_2);
		
		//-- 돋보기 손잡이
		boxImg_3 = G.getImageView(mActivity, G.cWH(454, 624), G.cWH(26, 36), G.cX(173, 332), G.cY(86, 158));
		boxImg_3.setBackgroundDrawable(G.getDrawableFromAssets("SearchPage/BoxImg_3.png", true));
		layout.addView(boxImg_3);
		// Same as the frame above: the handle swallows taps instead of closing the page.
		boxImg_3.setOnClickListener(null);
		
		//-- 검색어 텍스트
		wordTxt = G.getEditText(mActivity, G.cWH(248, 343), G.cWH(34, 48), G.cX(196, 363), G.cY(52, 108));
		wordTxt.setHint("콘텐츠를 검색하세요");
		wordTxt.setBackgroundColor(Color.TRANSPARENT);
		wordTxt.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		wordTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, G.cWH(17, 26));
		wordTxt.setInputType(InputType.TYPE_CLASS_TEXT);
		// Asks keyboards that read this private option to start in Korean input mode.
		wordTxt.setPrivateImeOptions("defaultInputmode=korean");
		// The 16-character cap counts spaces; doSearch strips the spaces later, so the keyword it
		// actually matches can be shorter.
		wordTxt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) } ); //-- 16글자로 제한
		layout.addView(wordTxt);
		
		//-- 단어삭제버튼
		Button clearBt = G.getButton(mActivity, G.cWH(20, 28), G.cWH(20, 28), G.cX(448, 711), G.cY(60, 118));
		clearBt.setBackgroundDrawable(G.getDrawableFromAssets("SearchPage/ClearBt_Normal.png", true));
		layout.addView(clearBt);
		// The touch listener only swaps between the pressed and normal images; the click handling
		// itself lives in the click listener.
		clearBt.setOnTouchListener(new View.OnTouchListener() 
		{	
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				if(!allBtLock)
				{
					if(event.getAction() == MotionEvent.ACTION_DOWN) 
						v.setBackgroundDrawable(G.getDrawableFromAssets("SearchPage/ClearBt_Down.png", true));
					else if(event.getAction() == MotionEvent.ACTION_UP) 
						v.setBackgroundDrawable(G.getDrawableFromAssets("SearchPage/ClearBt_Normal.png", true));
				}
				// Returning false leaves the event unconsumed, so the click listener below still
				// fires on release.
				return false;
			}
		});
		clearBt.setOnClickListener(new View.OnClickListener() 
		{
			// Clearing only empties the text field; the current result list stays on screen.
			@Override
			public void onClick(View v) {if(!allBtLock){SoundManager.soundPlay(1);wordTxt.setText("");}}
		});
		
		//-- 검색버튼
		Button searchBt = G.getButton(mActivity, G.cWH(66, 91), G.cWH(46, 63), G.cX(492, 773), G.cY(47, 101));
		searchBt.setBackgroundDrawable(G.getDrawableFromAssets("SearchPage/SearchBt_Normal.png", true));
		layout.addView(searchBt);
		searchBt.setOnTouchListener(new View.OnTouchListener() 
		{	
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				if(!allBtLock)
				{
					if(event.getAction() == MotionEvent.ACTION_DOWN) 
						v.setBackgroundDrawable(G.getDrawableFromAssets("SearchPage/SearchBt_Down.png", true));
					else if(event.getAction() == MotionEvent.ACTION_UP) 
						v.setBackgroundDrawable(G.getDrawableFromAssets("SearchPage/SearchBt_Normal.png", true));
				}
				return false;
			}
		});
		searchBt.setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View v) 
			{
				if(!allBtLock)
				{
					// The lock goes on before anything else so a second tap cannot start another
					// animation or search. doSearch releases it, or the dialog's OK button does
					// for empty input.
					allBtLock = true;
					
					//-- 효과음
					SoundManager.soundPlay(1);
					
					//-- 키보드 내리기
					if(imm != null) imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
					
					//-- 검색어
					String keyword = wordTxt.getText().toString().trim();
					// Because of trim(), input made only of spaces counts as empty; for example "
					// " becomes "" and brings up the alert.
					if(keyword.equals(""))
					{
						//-- 알럿메시지 출력
						AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
						dialog.setMessage("올바른 검색어를\n입력해 주세요.");
						dialog.setPositiveButton("확인", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which) 
							{
								allBtLock = false;
								wordTxt.setText("");
								// Brings the keyboard back so the user can type a new keyword
								// right away.
								if(imm != null) imm.showSoftInput(getCurrentFocus(),InputMethodManager.SHOW_FORCED);
							}
						});
						// The dialog cannot be cancelled, so its OK button is the only way out,
						// and that is the path that releases allBtLock.
						dialog.setCancelable(false);
						dialog.show();
					}
					else 
					{
						//-- 돋보기 애니메이션
						boxAnimation(keyword);
					}
				}
			}
		});
		
		//-- 닫기버튼
		Button closeBt = G.getButton(mActivity, G.cWH(36, 50), G.cWH(42, 58), G.cX(573, 881), G.cY(48, 103));
		closeBt.setBackgroundDrawable(G.getDrawableFromAssets("SearchPage/CloseBt_Normal.png", true));
		layout.addView(closeBt);
		closeBt.setOnTouchListener(new View.OnTouchListener() 
		{	
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				if(!allBtLock)
				{
					if(event.getAction() == MotionEvent.ACTION_DOWN) 
						v.setBackgroundDrawable(G.getDrawableFromAssets("SearchPage/CloseBt_Down.png", true));
					else if(event.getAction() == MotionEvent.ACTION_UP) 
						v.setBackgroundDrawable(G.getDrawableFromAssets("SearchPage/CloseBt_Normal.png", true));
				}
				return false;
			}
		});
		closeBt.setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View v) 
			{
				if(!allBtLock)
				{
					// Locks input so that no further taps are handled while the page is closing.
					allBtLock = true;
					SoundManager.soundPlay(0);
					finish();
				}
			}
		});
		
		//-- 결과물들이 출력될 ListView
		listView = G.getListView(mActivity, G.cWH(414, 570), G.cWH(325, 446), G.cX(193, 358), G.cY(103, 178));
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listView.setPadding(0, 0, 0, 0);
		listView.setVerticalScrollBarEnabled(false);
		layout.addView(listView);
		// The list stays hidden until the first search finishes.
		listView.setVisibility(View.GONE);
		
		//-- 리스트뷰 어댑터
		listAdapter = new ListAdapter(this);
		listView.setAdapter(listAdapter);
		
		//-- 검색결과가 없을때 출력될 메시지
		noResultMsgTxt = G.getTextView(mActivity, G.cWH(363, 550), G.cWH(46, 70), G.cX(220, 365), G.cY(130, 201));
		// Hidden at start; doSearch shows it when a search matches nothing.
		noResultMsgTxt.setVisibility(View.GONE);
		noResultMsgTxt.setTextColor(Color.WHITE);
		noResultMsgTxt.setSingleLine();
		noResultMsgTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, G.cWH(30, 45));
		noResultMsgTxt.setGravity(Gravity.CENTER);
		noResultMsgTxt.setText("검색 결과가 없습니다.");
		layout.addView(noResultMsgTxt);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() 
	{
		// The play and go-to-list buttons set the lock before opening another screen, so coming
		// back here must release it or every control would stay dead.
		allBtLock = false;
		// Rebinds visible rows so the free badge and button states are recomputed; paidCheck may
		// give a different answer after a login on another screen.
		listAdapter.notifyDataSetChanged();
		super.onResume();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() 
	{
		//-- 키보드가 보여졌다면 키보드 내리기
		if(imm != null) imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),0);
		// Turns off the window transition animation for this page.
		overridePendingTransition(0,0);
		super.onPause();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() 
	{
		//-- 리소스 해제
		G.recursiveRecycle(getWindow().getDecorView());
		
		if(listAdapter != null) 
		{
			// Walks the rows the adapter has handed out, in addition to the window's own view tree
			// above.
			listAdapter.recycle();
		}
		
		System.gc();
		super.onDestroy();
	}
	
	/**
	 * 돋보기 애니메이션
	 * @param word
	 */
	private void boxAnimation(final String word)
	{
		// Only the first search animates the panel open; later searches skip straight to doSearch.
		if(boxIsOpen == false)
		{
			//-- 마스크버튼 활성화
			maskBt.setVisibility(View.VISIBLE);

			//-- 애니메이션 실행
			float height = G.cWH(344.0f, 476.0f);
			// The Y scale factor runs from 0 up to the value of height, with the default pivot at
			// the view's top-left, so the short image grows downward into the full panel over 400
			// ms.
			ScaleAnimation scale = new ScaleAnimation(1.0f, 1.0f, 0.0f, height);
			// fillAfter keeps the stretched frame on screen after the animation ends; the view's
			// layout size itself does not change.
			scale.setFillAfter(true);
			scale.setDuration(400);
			boxImg_2.startAnimation(scale);

			//-- 손잡이 이미지를 아래로 이동, 끝나면 검색 실행
			TranslateAnimation translate = new TranslateAnimation(0.0f, 0.0f, 0.0f, G.cWH(344, 469));
			translate.setFillAfter(true);
			translate.setDuration(400);
			// The search starts only when the handle's slide ends, so the results appear after the
			// panel has finished opening.
			translate.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation) {}

				@Override
				public void onAnimationRepeat(Animation animation) {}

				@Override
				public void onAnimationEnd(Animation animation)
				{
					// boxIsOpen is set only at this point; allBtLock, still held from the search
					// button, blocks any repeat tap during the 400 ms animation.
					boxIsOpen = true;
					doSearch(word);
				}
			});
			boxImg_3.startAnimation(translate);
		}
		else 
		{
			doSearch(word);
		}
	}
	
	/**
	 * 검색작업
	 */
	private void doSearch(String word)
	{
		//-- 결과없음 메시지 숨김
		noResultMsgTxt.setVisibility(View.GONE);

		//-- 선택된 셀의 위치 초기화
		selectedCellPosition = -1;

		//-- 검색결과의 우선순위를 결정할 리스트
		ArrayList<SingleContentData> priorityResultDatas = new ArrayList<SingleContentData>();
		
		//-- 기존결과 클리어
		resultDatas.clear();

		//-- 검색어에서 공백 제거
		String keywordStr = word.replace(" ", "");

		//-- 카테고리 전부에 대해서 루프를 돌면서
		for(int i=0;i<CAT1_ENG_NAMES.length;i++)
		{
			//-- 임시 ContentDatas ArrayList생성
			ArrayList<SingleContentData> tempContentDatas = contentDatas.get(CAT1_ENG_NAMES[i]); 
			// Categories with no entry in contentDatas are skipped.
			if(tempContentDatas == null) continue;

			//-- 카테고리의 콘텐츠 각각에 대해서 검색
			for(int j=0;j<tempContentDatas.size();j++)
			{
				SingleContentData data = tempContentDatas.get(j);

				//-- 공백을 제거한 타이틀에 검색어가 포함되는지 비교
				boolean isContains = data.Ctitle.replace(" ", "").indexOf(keywordStr)!=-1;
				// Spaces are removed from both the title and the keyword, and indexOf does a
				// case-sensitive substring test, so "red ball" becomes "redball" and matches "Big
				// redball" but not "The Red Ball". Free items the user has no rights for go to a
				// priority list, which is later inserted at the front in its own order. For
				// example, if the categories yield paid A, free B and paid C, the final order is
				// B, A, C.
				if(isContains)
				{
					//-- 무료 콘텐츠이면서 권한이 없는 경우 우선순위 리스트에 추가
					if(data.Free == true && paidCheck(data) == false)
						priorityResultDatas.add(data);
					else
						resultDatas.add(data);
				}
			}
		}
		
		//-- 무료콘텐츠, 유료콘텐츠 순으로 재배열
		if(priorityResultDatas.size()>0)
			resultDatas.addAll(0, priorityResultDatas);

		//-- 검색결과가 없으면 검색어를 지우고 메시지 출력
		if(resultDatas.size() == 0)
		{
			// On no matches, the keyword is cleared and the message is shown; the list is still
			// made visible below, just empty.
			wordTxt.setText("");
			noResultMsgTxt.setVisibility(View.VISIBLE);
		}

		//-- 리스트뷰 갱신
		listView.setVisibility(View.VISIBLE);
		// Invalidating makes the ListView rebuild its rows for the new resultDatas. The lock from
		// the search button is released only after this refresh.
		listAdapter.notifyDataSetInvalidated();

		//-- 모든버튼 락을 풀어줌
		allBtLock = false;
	}
	
	/**
	 * 카테고리별 유료 권한 체크
	 * @return
	 */
	private boolean paidCheck(SingleContentData contentData)
	{
		// Maps the content's Cat1 code to the matching per-category flag in LogInOutSystem; any
		// unrecognised code yields false.
		boolean isPaid;
		
		//-- 각각의 카테고리별 권한 체크
		if(contentData.Cat1.equals("aga")) isPaid = LogInOutSystem.agaUmode;
		else if(contentData.Cat1.equals("kor")) isPaid = LogInOutSystem.korUmode;
		else if(contentData.Cat1.equals("num")) isPaid = LogInOutSystem.numUmode;
		else if(contentData.Cat1.equals("eng")) isPaid = LogInOutSystem.engUmode;
		else if(contentData.Cat1.equals("song")) isPaid = LogInOutSystem.songUmode;
		else if(contentData.Cat1.equals("tale")) isPaid = LogInOutSystem.taleUmode;
		else if(contentData.Cat1.equals("think")) isPaid = LogInOutSystem.thinkUmode;
		else if(contentData.Cat1.equals("science")) isPaid = LogInOutSystem.scienceUmode;
		else if(contentData.Cat1.equals("world")) isPaid = LogInOutSystem.worldUmode;
		else if(contentData.Cat1.equals("hanja")) isPaid = LogInOutSystem.hanjaUmode;
		else if(contentData.Cat1.equals("chodung")) isPaid = LogInOutSystem.chodungUmode;
		else isPaid = false;
		
		// true means the user holds rights for that category.
		return isPaid;
	}
	
	//------------------------------------------------------------------------------------------------------------------------
	//
	//	Handler - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	//
	//------------------------------------------------------------------------------------------------------------------------
	
	/**
	 * 로그인 아웃 핸들러
	 */
	Handler logInOutHandler = new Handler()
	{
		// Created in a field initializer with the no-argument constructor, so it runs on the
		// thread that built the Activity. The play button installs it as
		// LogInOutSystem.resultHandler before opening the login screen.
		@Override
		public void handleMessage(Message msg)
		{
			// Only LOGIN_SUCCESS opens a screen (the login popup). The other listed codes show the
			// matching dialog, and any other code is ignored.
			switch(msg.what) 
			{
				
				//-- 로그인 성공
				case LogInOutSystem.LOGIN_SUCCESS:
				{
					// The popup is started with IsLogIn set to true.
					Intent intent = new Intent(mActivity,LogInOutPopup.class);
					intent.putExtra("IsLogIn", true);
					startActivity(intent);
				}
				break;
				
				//-- 회원 로그인 실패
				case LogInOutSystem.LOGIN_FAIL:
					LogInOutSystem.showFailMessageDialog();
					break;
				
				//-- 네트워크 접속 에러
				case LogInOutSystem.SERVER_CONNECT_ERROR:
					LogInOutSystem.showConnectErrorMessageDialog();
					break;
				
				//-- 최대 동시 접속자 초과시
				case LogInOutSystem.MAXUSER_WARNNING:
					LogInOutSystem.showMaxUserMessageDialog();
					break;
					
				//-- 회원 정지 상태
				case LogInOutSystem.STOP_MEMBER:
					LogInOutSystem.showStopStateMessageDialog();
					break;
					
				//-- 회원 탈퇴 상태
				case LogInOutSystem.WITHDREW_MEMBER:
					LogInOutSystem.showWithdrawMessageDialog();
					break;
			}
		}
	};
	
	//------------------------------------------------------------------------------------------------------------------------
	//
	//	ListView Adapter - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	//
	//------------------------------------------------------------------------------------------------------------------------
	
	class ListAdapter extends BaseAdapter
	{
		private Context mContext;
		/**
		 * Holds a weak reference to every view returned by getView, one per call, so recycle() can
		 * reach the rows without keeping them alive.
		 */
		private List<WeakReference<View>> mRecycleList = new ArrayList<WeakReference<View>>();
		
		/**
		 * 기본생성자
		 * @param context
		 */
		public ListAdapter(Context context)
		{
			super();
			mContext = context;
		}
		
		/**
		 * Recycle
		 */
		public void recycle()
		{
			for(WeakReference<View> view : mRecycleList)
			{
				// Each reference may already have been cleared, in which case get() hands null to
				// the recycle call.
				G.recursiveRecycle(view.get());
			}
		}
		
		/* (non-Javadoc)
		 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			//-- 셀의 데이터
			final SingleContentData contentData = resultDatas.get(position);

			//-- 개별셀 및 래퍼
			SingleCell cell = (SingleCell)convertView;
			SingleCellWrapper cellWrap;
			
			// A null convertView means a new row plus its wrapper, which is stored in the row's
			// tag. A reused row gets its wrapper back from the tag; the cast holds because this
			// adapter only ever returns SingleCell rows.
			if(cell == null)
			{
				cell = new SingleCell(mContext);
				cellWrap = new SingleCellWrapper(cell);
				cell.setTag(cellWrap);
			}
			else
			{
				// Everything below is reapplied on each bind, because a reused row may still show
				// the data, badge or buttons of another position.
				cellWrap = (SingleCellWrapper) cell.getTag();
			}
			
			//-- 셀의 위치 지정
			cell.idx = position;
			
			//-- 현재 포지션이 선택된 셀의 위치와 같을 경우
			//-- 선택된 셀을 보여줌
			if(position == selectedCellPosition)
				cell.showButtons();
			else
				cell.hideButtons();
			
			//-- 4. 썸네일 이미지 설정
			String fileNameWoEx = contentData.getFileName();
			// Thumbnails are looked up in three steps: a bundled asset Thums/<name>.gif, then a
			// downloaded <name>.thm file under downloadDatasPath, and otherwise the default image
			// while a download starts.
			Drawable thumDraw = G.getDrawableFromAssets("Thums/" + fileNameWoEx + ".gif", false);
			
			//-- 준비된 썸네일 이미지 있을경우: 
			if(thumDraw != null)
			{
				cellWrap.getThumImg().setBackgroundDrawable(thumDraw);
			}
			//-- 다운로드한 썸네일 이미지가 있을 경우
			else if(new File(downloadDatasPath + fileNameWoEx + ".thm").exists())
			{				
				// This String constructor decodes the bitmap directly from the file path.
				BitmapDrawable downThumDraw = new BitmapDrawable(downloadDatasPath + fileNameWoEx + ".thm");
				cellWrap.getThumImg().setBackgroundDrawable(downThumDraw);
			}
			//-- 썸네일 이미지 없을 경우: 디폴트 썸네일로 셋팅하고 서버에서 썸네일 다운로드
			else
			{				
				//-- 준비된 디폴트 썸네일 이용해서 셋팅
				cellWrap.getThumImg().setBackgroundDrawable(defaultThum);
				
				// Created on the UI thread during getView. When the downloader posts a message,
				// the adapter rebinds, and getView runs the three-step thumbnail lookup again.
				Handler thumHandler = new Handler()
				{
					@Override
					public void handleMessage(Message msg) 
					{
						listAdapter.notifyDataSetChanged();
						super.handleMessage(msg);
					}
				};
				
				FileDownloader thumDownloader = new FileDownloader();
				// The server folder is G.serverFolderPath followed by the content's Cat1 code and
				// "/thumb/"; the handler is passed as the second of the three arguments.
				thumDownloader.setServerPath(G.serverFolderPath + contentData.Cat1 + "/thumb/");
				thumDownloader.setLocalPath(downloadDatasPath);
				thumDownloader.setFileName(contentData.getFileName());
				thumDownloader.setFileType("gif");
				thumDownloader.setHandler(null,thumHandler,null); 
				thumDownloader.startDownload();
			}
			
			//-- 무료 콘텐츠 일경우 "무료" 마크 표시
			//-- 1) 무료콘텐츠 * 2) 무료사용자 * 3) 유료에 대한 권한이 없을 경우
			if(contentData.Free && isInAppsPurchase == false && paidCheck(contentData) == false)
			{
				// The badge appears only when all three hold: the content is Free,
				// isInAppsPurchase is false, and paidCheck is false for its category.
				cellWrap.getFreeMark().setVisibility(View.VISIBLE);
				cellWrap.getFreeMark().setBackgroundDrawable(freeMark);
			}
			else 
			{
				// Hiding it explicitly matters because a reused row may still carry the badge from
				// an earlier position.
				cellWrap.getFreeMark().setVisibility(View.GONE);
			}
			
			//-- 5. 콘텐츠 타이틀
			cellWrap.getTitleTxt().setText(contentData.Ctitle);
			
			//-- 6. 현재 콘텐츠의 1,2차 카테고리 한글명칭 알아내기
			//-- 1) 카테고리 1
			String cat1Kor = "";
			// CAT1_ENG_NAMES and CAT1_KOR_NAMES are parallel arrays matched by index; if no code
			// matches, cat1Kor stays "".
			for(int i=0;i<CAT1_KOR_NAMES.length;i++)
			{
				if(CAT1_ENG_NAMES[i].equals(contentData.Cat1))
				{
					cat1Kor = CAT1_KOR_NAMES[i];
					break;
				}
			}
			
			//-- 2) 카테고리 2
			String cat2Kor = "";
			// catTree maps a Cat1 code to {code, Korean name} pairs. The first element is compared
			// with Cat2 and the second is displayed, so a miss shows "name > " with nothing after
			// the arrow.
			ArrayList<String[]> cat2List = catTree.get(contentData.Cat1);
			for(int j=0;j<cat2List.size();j++)
			{
				if(cat2List.get(j)[0].equals(contentData.Cat2))
				{
					cat2Kor = cat2List.get(j)[1];
					break;
				}
			}
			
			//-- 3) 콘텐츠의 카테고리 한글명칭을 우측하단 텍스트에 표시
			cellWrap.getCornerTxt().setText(cat1Kor + " > " + cat2Kor);
			
			//-- recycle리스트에 쌓음
			mRecycleList.add(new WeakReference<View>(cell));
			
			return cell;
		}
		
		/**
		 * The row count follows resultDatas, so a notify after doSearch changes how many rows the
		 * ListView asks for.
		 */
		@Override public int getCount() { return resultDatas.size(); }
		@Override public Object getItem(int position) { return null; }
		@Override public long getItemId(int position) { return 0; }		
	}
	
	// One result row: a background image that expands the row when tapped, text for the title and
	// category path, and btLayout, which holds buttons built only while the row is selected.
	class SingleCell extends RelativeLayout
	{
		/**
		 * The position in resultDatas this row was last bound to; showButtons and every button
		 * listener read data through it.
		 */
		public int idx;
		public ImageView thumImg;
		public ImageView freeMark;
		public ImageView bgImg;
		public TextView titleTxt;
		public TextView cornerTxt;
		/**
		 * Added last in the constructor, so any buttons inside draw above the row's other
		 * children.
		 */
		public RelativeLayout btLayout;
		
		public SingleCell(Context context)
		{
			super(context);
			
			//-- 썸네일
			thumImg = G.getImageView(mActivity, G.cWH(82, 114), G.cWH(55, 76), G.cWH(12, 15), G.cWH(13, 17));
			addView(thumImg);
			
			//-- 무료콘텐츠 마크
			freeMark = G.getImageView(mActivity, G.cWH(33, 48), G.cWH(33, 48), G.cWH(12, 17), G.cWH(13, 18));
			// Added after the thumbnail, so the badge draws over its top-left corner.
			addView(freeMark);
			
			//-- 배경
			bgImg = G.getImageView(mActivity, G.cWH(414, 570), G.cWH(80, 110), 0, 0);
			bgImg.setBackgroundDrawable(cellBg_Normal);
			addView(bgImg);
			// A tap collapses every visible row and then expands this one, so at most one row on
			// screen shows buttons. The loop casts each list child to SingleCell, which holds
			// because the adapter only supplies those.
			bgImg.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					if(!allBtLock)
					{
						SoundManager.soundPlay(1);
						
						//-- 이전에 펼쳐지거나 이미 펼쳐져있는 셀의 버튼은 OFF
						for(int i=0;i<listView.getChildCount();i++)
						{
							SingleCell cell = (SingleCell) listView.getChildAt(i);
							cell.hideButtons();
						}
						
						//-- 베이스셀의 버튼 ON
						showButtons();
					}
				}
			});
			
			//-- 콘텐츠 타이틀
			titleTxt = G.getTextView(mActivity, G.cWH(254, 350), G.cWH(28, 40), G.cWH(155, 214), G.cWH(12, 16));
			titleTxt.setTextColor(Color.BLACK);
			titleTxt.setSingleLine();
			titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, G.cWH(17, 25));
			titleTxt.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			addView(titleTxt);
			
			//-- 콘텐츠 카테고리 위치
			cornerTxt = G.getTextView(mActivity, G.cWH(254, 350), G.cWH(28, 40), G.cWH(155, 214), G.cWH(40, 55));
			cornerTxt.setTextColor(Color.rgb(130, 130, 130));
			cornerTxt.setSingleLine();
			cornerTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, G.cWH(15, 22));
			cornerTxt.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			addView(cornerTxt);
			
			//-- 버튼모음
			btLayout = G.getRelativeLayout(mActivity, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, 0, 0);
			addView(btLayout);
		}
		
		/**
		 * 버튼들 보임
		 */
		private void showButtons()
		{
			// Clearing first means calling this twice does not stack duplicate buttons. Recording
			// idx lets getView restore the buttons when this position is rebound after scrolling.
			hideButtons();
			selectedCellPosition = idx;
			
			//-- 셀배경
			Button cellBgBt = G.getButton(mActivity, G.cWH(414, 570), G.cWH(80, 110), 0, 0);
			// This full-row button sits above bgImg, and tapping it collapses the row.
			cellBgBt.setBackgroundDrawable(cellBg_Selected);
			btLayout.addView(cellBgBt);
			cellBgBt.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					if(!allBtLock)
					{
						// The selection is reset before hiding, so a later rebind does not
						// re-expand the row.
						selectedCellPosition = -1;
						hideButtons();	
					}
				}
			});
			
			//-- 플레이버튼
			Button playBt = G.getButton(mActivity, G.cWH(135, 186), G.cWH(80, 110), G.cWH(106,146), 0);
			playBt.setBackgroundDrawable(playBt_Normal);
			btLayout.addView(playBt);
			playBt.setOnTouchListener(new View.OnTouchListener() 
			{	
				@Override
				public boolean onTouch(View v, MotionEvent event) 
				{
					if(!allBtLock)
					{
						if(event.getAction() == MotionEvent.ACTION_DOWN) 
							v.setBackgroundDrawable(playBt_Down);
						else if(event.getAction() == MotionEvent.ACTION_UP) 
							v.setBackgroundDrawable(playBt_Normal);
					}
					return false;
				}
			});
			playBt.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					if(!allBtLock)
					{
						// The lock stays on until onResume releases it when the user returns to
						// this page.
						allBtLock = true;
						
						//-- 효과음
						SoundManager.soundPlay(1);
						
						// The data is read at click time through idx. Content plays when the user
						// has rights for its category, the content is Free, or isInAppsPurchase is
						// true. Otherwise members go to the usage guide and non-members to login.
						SingleContentData contentData = resultDatas.get(idx);
						
						//-- 권한이 있거나 무료 콘텐츠이면 재생, 아니면 회원은 이용안내, 비회원은 로그인
						if(paidCheck(contentData) == true || contentData.Free == true || isInAppsPurchase == true)
						{
							//-- 다운로드 페이지로 이동
							Intent downloadIntent = new Intent(mActivity, MovieDownloadPage.class);
							downloadIntent.putExtra("Cat2Name", contentData.Cat2);
							downloadIntent.putExtra("FileName", contentData.getFileName());
							mActivity.startActivity(downloadIntent);
						}
						else
						{
							if(LogInOutSystem.isMember)
							{
								Intent howIntent = new Intent(mActivity,HowToUsePage2.class);
								mActivity.startActivity(howIntent);
							}
							else 
							{
								Intent loginIntent = new Intent(mActivity,LogInOutSystem.class);
								// The handler is registered before the login screen starts, so its
								// result codes are delivered to this page's handler.
								LogInOutSystem.resultHandler = logInOutHandler;
								startActivity(loginIntent);
							}
						}
					}
				}
			});
			
			//-- 콘텐츠 리스트로 이동 버튼
			Button goContentListBt = G.getButton(mActivity, G.cWH(100, 138), G.cWH(80, 110), G.cWH(240,331), 0);
			goContentListBt.setBackgroundDrawable(goContentList_Normal);
			btLayout.addView(goContentListBt);
			goContentListBt.setOnTouchListener(new View.OnTouchListener() 
			{	
				@Override
				public boolean onTouch(View v, MotionEvent event) 
				{
					if(!allBtLock)
					{
						if(event.getAction() == MotionEvent.ACTION_DOWN) 
							v.setBackgroundDrawable(goContentList_Down);
						else if(event.getAction() == MotionEvent.ACTION_UP) 
							v.setBackgroundDrawable(goContentList_Normal);
					}
					return false;
				}
			});
			goContentListBt.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					if(!allBtLock)
					{
						allBtLock = true;
						
						//-- 효과음
						SoundManager.soundPlay(1);
						
						SingleContentData contentData = resultDatas.get(idx);
						
						//-- 콘텐츠 리스트 페이지로 이동
						Intent detailIntent = new Intent(mActivity, ContentListPage.class);
						detailIntent.putExtra("Cat1Name", contentData.Cat1);
						detailIntent.putExtra("Cat2Name", contentData.Cat2);
						detailIntent.putExtra("FileName", contentData.getFileName());
						mActivity.startActivity(detailIntent);
						// finish() removes this page from the back stack, so backing out of the
						// content list does not return to the search results.
						finish();
					}
				}
			});
			
			//-- 즐겨찾기 추가
			String fileName = resultDatas.get(idx).getFileName();
			// Acts as a 0/1 flag for whether this file name is already among the favorites,
			// compared by getFileName.
			int checkPosition = 0;
			for(int i=0;i<appDataInfo.favoriteContents.size();i++)
			{
				SingleContentData compareData = appDataInfo.favoriteContents.get(i);
				if(fileName.equals(compareData.getFileName()))
				{
					checkPosition = 1;
					break;
				}
			}
			// A favorited item shows the selected image; an unfavorited one is transparent but
			// still tappable.
			Button favorBt = G.getButton(mActivity, G.cWH(40, 60), G.cWH(40, 60), G.cWH(359,492), G.cWH(19, 24));
			
			//-- 1) 즐겨찾기 추가된 경우
			if(checkPosition != 0)
			{
				favorBt.setBackgroundDrawable(G.getDrawableFromAssets("SearchPage/FavorBt_Selected.png", true));
				// The tag holds an autoboxed Integer, 1 for favorited and 0 for not, and the click
				// handler branches on it.
				favorBt.setTag(1);
			}
			//-- 2) 즐겨찾기 미추가상태
			else
			{
				favorBt.setBackgroundColor(Color.TRANSPARENT);
				favorBt.setTag(0);
			}
			btLayout.addView(favorBt);
			favorBt.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					if(!allBtLock)
					{
						//-- 효과음
						SoundManager.soundPlay(1);
						
						// equals(0) compares against an autoboxed Integer 0, matching the tag set
						// above.
						if(v.getTag().equals(0))
						{				
							//-- 추가할 콘텐츠 데이터
							SingleContentData addData = resultDatas.get(idx);
							
							//-- 중복 데이터 있는지 체크
							int checkPosition = -1;
							// The list is checked again at click time; if the file is already
							// present, nothing is added and the tag stays 0.
							for(int i=0;i<appDataInfo.favoriteContents.size();i++)
							{
								SingleContentData compareData = appDataInfo.favoriteContents.get(i);
								if(addData.getFileName().equals(compareData.getFileName()))
								{
									checkPosition = i;
									break;
								}	
							}
							
							//-- 즐겨찾기 추가
							if(checkPosition == -1)
							{
								//-- 즐겨찾기버튼 모습 변경
								v.setBackgroundDrawable(G.getDrawableFromAssets("SearchPage/FavorBt_Selected.png", true));
								v.setTag(1);
								
								//-- 추가작업
								appDataInfo.favoriteContents.add(0, addData);
								// The new favorite goes in at index 0, so the newest is first, and
								// the whole app data is saved right away.
								G.appDataInfoSave(mActivity);
							}
						}
						else
						{
							//-- 삭제할 콘텐츠 데이터
							SingleContentData deleteData = resultDatas.get(idx); 
							
							//-- 즐겨찾기 콘텐츠 데이터에서 찾기
							for(int i=0;i<appDataInfo.favoriteContents.size();i++)
							{
								SingleContentData currentData = appDataInfo.favoriteContents.get(i);
								if(deleteData.getFileName().equals(currentData.getFileName()))
								{
									// Only the first entry with a matching file name is removed.
									appDataInfo.favoriteContents.remove(i);
									break;
								}
							}
							
							//-- 즐겨찾기 버튼 상태 변경
							v.setBackgroundColor(Color.TRANSPARENT);
							v.setTag(0);
							
							//-- 즐겨찾기 해제후 상태 저장
							G.appDataInfoSave(mActivity);
						}
					}
				}
			});
		}
		
		/**
		 * 버튼들 숨김
		 */
		private void hideButtons()
		{
			// The buttons are thrown away here and rebuilt from scratch on the next showButtons.
			if(btLayout != null) btLayout.removeAllViews();
		}
	}
	
	// A row holder kept in each cell's tag. Each getter copies the view reference from the cell on
	// first use and returns the cached one after that.
	class SingleCellWrapper
	{
		public ImageView thumImg;
		public ImageView freeMark;
		public ImageView bgImg;
		public TextView titleTxt;
		public TextView cornerTxt;
		private SingleCell cell;
		
		/**
		 * 기본 생성자
		 * @param singleCell
		 */
		public SingleCellWrapper(View singleCell)
		{
			// The cast assumes the adapter passes only SingleCell rows, which getView does.
			this.cell = (SingleCell)singleCell;
		}

		/**
		 * 배경 이미지
		 * @return
		 */
		public ImageView getBgImg()
		{
			if(bgImg == null) bgImg = cell.bgImg;
			return bgImg;
		}
		
		/**
		 * 썸네일
		 * @return
		 */
		public ImageView getThumImg()
		{
			if(thumImg == null) thumImg = cell.thumImg;
			return thumImg;
		}
		
		/**
		 * 무료콘텐츠 마크용 이미지
		 * @return
		 */
		public ImageView getFreeMark()
		{
			if(freeMark == null) freeMark = cell.freeMark;
			return freeMark;
		}
		
		/**
		 * 타이틀 텍스트
		 * @return
		 */
		public TextView getTitleTxt()
		{
			if(titleTxt == null) titleTxt = cell.titleTxt;
			return titleTxt;
		}
		
		/**
		 * 코너 텍스트
		 * @return
		 */
		public TextView getCornerTxt()
		{
			if(cornerTxt == null) cornerTxt = cell.cornerTxt;
			return cornerTxt;
		}
	}
}
