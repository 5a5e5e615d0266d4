/*
 * Builds the app's main screen entirely in code on one RelativeLayout: background, title, a total
 * content count drawn from digit images, four top buttons, a member bar with a log-in/out button,
 * eleven category buttons plus one extra button, NEW marks, a notice banner and black margin
 * masks. All buttons share allBtLock: any click sets it, so later taps are ignored until
 * onResumeHandler clears it when the screen comes back. Category clicks go through btAnimation,
 * which picks the next page from the view's tag once the bounce ends. Log-in results come back
 * through logInOutHandler, which is stored in LogInOutSystem.resultHandler just before the log-in
 * screen opens.
 */
package til.KebiKizContents;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnetec.common.Activity_LogInCheck;
import com.calnetec.common.G;
import com.calnetec.common.SoundManager;
import com.calnetec.howtouse.HowToUsePage1;
import com.calnetec.loginoutsystem.LogInOutPopup;
import com.calnetec.loginoutsystem.LogInOutSystem;
import com.calnetec.paidsubject.PaiedSubjectPage;

import java.util.ArrayList;
import java.util.Map;

/*
 * 메인 씬 구성 클래스
 */
@SuppressLint({ "HandlerLeak", "SimpleDateFormat", "ClickableViewAccessibility" })
public class MainPage extends Activity_LogInCheck {
	// 해당 액티비티
	private Activity mActivity;
	// 메인 레이아웃
	private RelativeLayout layout;
	// 레이아웃 파라미터 변수
	private RelativeLayout.LayoutParams params;
	// 회원정보 텍스트
	private TextView idTxt;
	// Gets no background in onCreate; onResumeHandler and its own touch listener pick the LogIn or
	// LogOut image from LogInOutSystem.isMember.
	private Button logInOutBt;
	// Extra button in the sixth slot of the second row. Its background and tag (11 or 12) are set
	// only in onResumeHandler, and btAnimation uses that tag as an index into G.CAT1_ENG_NAMES.
	private Button subContentBt;
	// Recomputed from scratch on each onResumeHandler message, so it is false unless at least one
	// U-mode flag is set at that moment.
	private boolean showNewContentButton = false;
	// 액티비티 버튼 터치 활성화 불리언 변수
	private boolean allBtLock = false;
	// 공지사항 배너 뷰
	private MainPage_Notice noticeBanner;
	// 화면 복귀 시 상태 갱신 핸들러
	public Handler onResumeHandler = new Handler() {
		// Receives onResumeHandler's message through the superclass's onResume(Handler) overload
		// and refreshes everything that can change while another screen is on top.
		@Override
		public void handleMessage(Message msg) {
			// Clearing the lock here is the only place buttons are re-enabled after a click, so
			// returning to this screen is what makes them tappable again.
			allBtLock = false;
			
			// it shows name on this page
			if (LogInOutSystem.isMember)
				idTxt.setText("아이디  "+LogInOutSystem.userID);
			else
				idTxt.setText("안녕! 깨비키즈 친구들~");
				
			// The null check guards against a message arriving before onCreate has created the
			// button.
			if(logInOutBt != null) {
				if(LogInOutSystem.isMember) {
					logInOutBt.setBackgroundDrawable(G.getDrawableFromAssets("MainPage/LogOutBt_Normal.png", true));
				} else {
					logInOutBt.setBackgroundDrawable(G.getDrawableFromAssets("MainPage/LogInBt_Normal.png", true));
				}
			}
			
			// Reset first so a membership that has lapsed since the last resume falls back to the
			// free image; any one of the eleven U-mode flags is enough to switch to the new image.
			showNewContentButton = false;
			if (LogInOutSystem.agaUmode) showNewContentButton = true;
			else if (LogInOutSystem.korUmode) showNewContentButton = true;
			else if (LogInOutSystem.numUmode) showNewContentButton = true;
			else if (LogInOutSystem.engUmode) showNewContentButton = true;
			else if (LogInOutSystem.songUmode) showNewContentButton = true;
			else if (LogInOutSystem.taleUmode) showNewContentButton = true;
			else if (LogInOutSystem.thinkUmode) showNewContentButton = true;
			else if (LogInOutSystem.scienceUmode) showNewContentButton = true;
			else if (LogInOutSystem.worldUmode) showNewContentButton = true;
			else if (LogInOutSystem.hanjaUmode) showNewContentButton = true;
			else if (LogInOutSystem.chodungUmode) showNewContentButton = true;
			
			// 유료 회원 상태에 따라서 두번째 줄 마지막 트와일라잇 버튼의 이미지를 바꿔준다
			if (showNewContentButton) {
				subContentBt.setBackgroundDrawable(G.getDrawableFromAssets("MainPage/KebiBt_new.png", false));
				// Tag 12 versus 11 decides which G.CAT1_ENG_NAMES entry btAnimation opens for this
				// button, so these numbers must stay past the category tags 0 to 10.
				subContentBt.setTag(Integer.valueOf(12));
			} else {
				subContentBt.setBackgroundDrawable(G.getDrawableFromAssets("MainPage/KebiBt_free.png", false));
				subContentBt.setTag(Integer.valueOf(11));
			}
		}
	};
	// 로그인 팝업 핸들러
	private Handler logInOutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.what values that are not listed are ignored. LOGIN_SUCCESS opens the popup in log-in
			// mode; the other listed codes only show a dialog.
			switch(msg.what) {
				// LogInOutSystem sends these codes to resultHandler, which the paid-info and
				// log-in click handlers set to this handler before starting it.
				case LogInOutSystem.LOGIN_SUCCESS:
					Intent i = new Intent(mActivity, LogInOutPopup.class);
					i.putExtra("IsLogIn", true);
					startActivity(i);
					break;
				case LogInOutSystem.LOGIN_FAIL:
					LogInOutSystem.showFailMessageDialog();
					break;
				case LogInOutSystem.STOP_MEMBER:
					LogInOutSystem.showStopStateMessageDialog();
					break;
				case LogInOutSystem.WITHDREW_MEMBER:
					LogInOutSystem.showWithdrawMessageDialog();
					break;
				case LogInOutSystem.SERVER_CONNECT_ERROR:
					LogInOutSystem.showConnectErrorMessageDialog();
					break;
				case LogInOutSystem.MAXUSER_WARNNING:
					LogInOutSystem.showMaxUserMessageDialog();
					break;
				case LogInOutSystem.LOGIN_SERVER_CONNECT_ERROR:
					LogInOutSystem.showLoginConnectErrorMessageDialog();
					break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views are added in order and RelativeLayout draws later children over earlier ones. The
		// margin masks come last so they cover anything that reaches into the margins.
		super.onCreate(savedInstanceState);
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	// 화면 꺼짐 방지
		
		mActivity = this;
		
		// 레이아웃 생성 및 설정
		layout = new RelativeLayout(mActivity);
		// The black background shows through any area the background image does not cover.
		layout.setBackgroundColor(0xFF000000);
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(params);
		setContentView(layout);
		
		// 당분간 사용할 변수
		ImageView imgView;
		Button bt;
		
		// 배경 주입
		imgView = new ImageView(mActivity);
		imgView.setBackgroundDrawable(G.backgroundImg);
		params = new RelativeLayout.LayoutParams(G.cWH(800, 1280), G.cWH(480, 720));
		params.setMargins(G.cX(0, 0), G.cY(0, 0), 0, 0);
		imgView.setLayoutParams(params);
		layout.addView(imgView);
		
		// 고정 UI 배치
		// 타이틀
		imgView = new ImageView(mActivity);
		imgView.setBackgroundDrawable(G.getDrawableFromAssets("MainPage/Title.png", true));
		params = new RelativeLayout.LayoutParams(G.cWH(326, 490), G.cWH(94, 144));
		params.setMargins(G.cX(50, 66), G.cY(10, 17), 0, 0);
		imgView.setLayoutParams(params);
		layout.addView(imgView);
		
		// 콘텐츠 갯수 출력
		// 1. 전체 카테고리 돌며 숫자 총합 계산
		int total = 0;
		// Sums the list sizes of every category and clamps at 9999 with an early break. For
		// example, 3000, 4000 and 5000 reach 12000 on the third entry and become 9999, so at most
		// four digits are drawn.
		for(Map.Entry<String, ArrayList<SingleContentData>> entry : G.contentDatas.entrySet()) {
			total += entry.getValue().size();
			if(total > 9999) {
				total = 9999;
				break;
			}
		}
		// 2. N1,N2,N3,N4 생성
		String tmpStr = total+"";
		ArrayList<String> numStrs = new ArrayList<String>();
		int count = 1;
		for(int i=tmpStr.length()-1; i>=0; i--) {
			numStrs.add(0, tmpStr.substring(i, i+1));
			// 반복 횟수가 3의 배수일 때 쉼표를 삽입
			if(i != 0 && (count % 3) == 0) {
				numStrs.add(0, ",");
			}
			count++;
		}
		// 3. 출력
		int numW, numH;
		int comW, comH;
		numW = G.cWH(9, 12);
		comW = G.cWH(3, 4);
		// numX is the left edge of the rightmost digit. Drawing runs right to left, stepping left
		// by one digit width or one comma width.
		int numX = G.cX(318, 478);
		int numY = G.cY(13, 20);
		// Trace for [1, ",", 2, 3, 4]: 4 at numX, 3 at numX-numW, 2 at numX-2numW, the comma at
		// numX-2numW-comW, and 1 at numX-3numW-comW.
		for(int i=numStrs.size()-1; i>=0; i--) {
			if(!numStrs.get(i).equals(",")) {
				numW = G.cWH(9, 12);
				numH = G.cWH(14, 19);
				// Only the last digit stays at the starting x. Every other token first moves left
				// so it ends up to the left of the one drawn before it.
				if(i != numStrs.size()-1)
					numX -= numW;
				imgView = G.getImageView(mActivity, numW, numH, numX, numY);
				// The asset file name is built from the digit character, so each digit 0 to 9
				// needs its own Num image under MainPage.
				imgView.setBackgroundDrawable(G.getDrawableFromAssets("MainPage/Num"+numStrs.get(i)+".png", true));
				layout.addView(imgView);
			} else {
				comH = G.cWH(14, 20);
				numX -= comW;
				// 콤마 이미지는 간격보다 약간 넓게 출력
				imgView = G.getImageView(mActivity, G.cWH(3, 5), comH, numX, numY);
				imgView.setBackgroundDrawable(G.getDrawableFromAssets("MainPage/Num_Comma.png", true));
				layout.addView(imgView);
			}
		}
		
		// 회원 정보창
		imgView = new ImageView(mActivity);
		imgView.setBackgroundDrawable(G.getDrawableFromAssets("MainPage/MemberInfoBar.png", true));
		params = new RelativeLayout.LayoutParams(G.cWH(374, 606), G.cWH(62, 100));
		params.setMargins(G.cX(412, 660), G.cY(418, 620), 0, 0);
		imgView.setLayoutParams(params);
		layout.addView(imgView);
		
		// 상단 검색 버튼
		bt = G.getButton(mActivity, G.cWH(44, 66), G.cWH(48, 70), G.cX(481, 815), G.cY(23, 35));
		bt.setBackgroundDrawable(G.getDrawableFromAssets("MainPage/SearchBt_Normal.png", true));
		layout.addView(bt);
		// Each top button's touch listener only swaps the pressed and normal images, and only
		// while unlocked. Returning false leaves the event unconsumed, so the click listener still
		// fires.
		bt.setOnTouchListener(new Button.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(!allBtLock) {
					if(event.getAction() == MotionEvent.ACTION_DOWN)
						v.setBackgroundDrawable(G.getDrawableFromAssets("MainPage/SearchBt_Down.png", true));
					else if(event.getAction() == MotionEvent.ACTION_UP)
						v.setBackgroundDrawable(G.getDrawableFromAssets("MainPage/SearchBt_Normal.png", true));
				}
				return false;
			}
		});
		// Lock first, then start the page. The lock stays set until onResumeHandler clears it, so
		// a double tap cannot open two pages.
		bt.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!allBtLock) {
					SoundManager.soundPlay(0);
					allBtLock = true;
					Intent i = new Intent(mActivity, SearchPage.class);
					startActivity(i);
				}
			}
		});
		
		// 상단 유료 회원안내
		bt = G.getButton(mActivity, G.cWH(44, 66), G.cWH(48, 70), G.cX(567, 934), G.cY(23, 35));
		bt.setBackgroundDrawable(G.getDrawableFromAssets("MainPage/PaidInfoBt_Normal.png", true));
		layout.addView(bt);
		bt.setOnTouchListener(new Button.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(!allBtLock) {
					if(event.getAction() == MotionEvent.ACTION_DOWN)
						v.setBackgroundDrawable(G.getDrawableFromAssets("MainPage/PaidInfoBt_Down.png", true));
					else if(event.getAction() == MotionEvent.ACTION_UP)
						v.setBackgroundDrawable(G.getDrawableFromAssets("MainPage/PaidInfoBt_Normal.png", true));
				}
				return false;
			}
		});
		bt.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!allBtLock) {
					SoundManager.soundPlay(0);
					allBtLock = true;
					// 로그인 한 경우 유료 회원 페이지로 이동
					if(LogInOutSystem.isMember) {
						Intent i = new Intent(mActivity, PaiedSubjectPage.class);
						startActivity(i);
					// 로그인 하지 않은 경우 로그인 페이지로 이동
					} else {
						LogInOutSystem.resultHandler = logInOutHandler;
						Intent i = new Intent(mActivity, LogInOutSystem.class);
						startActivity(i);
					}
				}
			}
		});
		
		// 상단 도움말 버튼
		bt = G.getButton(mActivity, G.cWH(44, 66), G.cWH(48, 70), G.cX(651, 1049), G.cY(22, 35));
		bt.setBackgroundDrawable(G.getDrawableFromAssets("MainPage/HowToUse_Normal.png", true));
		layout.addView(bt);
		bt.setOnTouchListener(new Button.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(!allBtLock) {
					if(event.getAction() == MotionEvent.ACTION_DOWN)
						v.setBackgroundDrawable(G.getDrawableFromAssets("MainPage/HowToUse_Down.png", true));
					else if(event.getAction() == MotionEvent.ACTION_UP)
						v.setBackgroundDrawable(G.getDrawableFromAssets("MainPage/HowToUse_Normal.png", true));
				}
				return false;
			}
		});
		bt.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!allBtLock) {
					SoundManager.soundPlay(0);
					allBtLock = true;
					Intent i = new Intent(mActivity, HowToUsePage1.class);
					mActivity.startActivity(i);
				}
			}
		});
		
		// 상단 즐겨찾기 버튼
		bt = G.getButton(mActivity, G.cWH(88, 130), G.cWH(88, 130), G.cX(712, 1150), G.cY(0, 0));
		bt.setBackgroundDrawable(G.getDrawableFromAssets("MainPage/FavorBt_Normal.png", true));
		layout.addView(bt);
		bt.setOnTouchListener(new Button.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(!allBtLock) {
					if(event.getAction() == MotionEvent.ACTION_DOWN)
						v.setBackgroundDrawable(G.getDrawableFromAssets("MainPage/FavorBt_Down.png", true));
					else if(event.getAction() == MotionEvent.ACTION_UP)
						v.setBackgroundDrawable(G.getDrawableFromAssets("MainPage/FavorBt_Normal.png", true));
				}
				return false;
			}
		});
		// Favorites reuse ContentListPage with the fixed category name "favor" instead of an entry
		// from G.CAT1_ENG_NAMES.
		bt.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!allBtLock) {
					SoundManager.soundPlay(0);
					allBtLock = true;
					Intent i = new Intent(mActivity, ContentListPage.class);
					i.putExtra("Cat1Name", "favor");
					startActivity(i);
				}
			}
		});
		
		// 회원정보 이름
		idTxt = new TextView(mActivity);
		params = new RelativeLayout.LayoutParams(G.cWH(198, 334), G.cWH(36, 57));
		params.setMargins(G.cX(426, 681), G.cY(434, 645), 0, 0);
		idTxt.setLayoutParams(params);
		idTxt.setTextColor(0xFF000000);
		// The text size is given in raw pixels from G.cWH, so it scales with the layout values
		// rather than with the user's font setting. The text itself is set only by
		// onResumeHandler.
		idTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, G.cWH(18, 28));
		idTxt.setGravity(Gravity.CENTER);
		layout.addView(idTxt);
		
		// 로그인 아웃 버튼
		logInOutBt = new Button(mActivity);
		params = new RelativeLayout.LayoutParams(G.cWH(90, 128), G.cWH(38, 52));
		params.setMargins(G.cX(627, 1021), G.cY(434, 648), 0, 0);
		logInOutBt.setLayoutParams(params);
		layout.addView(logInOutBt);
		// The image chosen depends on isMember at touch time, so the pressed image always matches
		// the label the button shows.
		logInOutBt.setOnTouchListener(new Button.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(!allBtLock) {
					if(event.getAction() == MotionEvent.ACTION_DOWN) {
						if(LogInOutSystem.isMember) {
							logInOutBt.setBackgroundDrawable(G.getDrawableFromAssets("MainPage/LogOutBt_Down.png", true));
						} else {
							logInOutBt.setBackgroundDrawable(G.getDrawableFromAssets("MainPage/LogInBt_Down.png", true));
						}
					} else if(event.getAction() == MotionEvent.ACTION_UP) {
						if(LogInOutSystem.isMember) {
							logInOutBt.setBackgroundDrawable(G.getDrawableFromAssets("MainPage/LogOutBt_Normal.png", true));
						} else {
							logInOutBt.setBackgroundDrawable(G.getDrawableFromAssets("MainPage/LogInBt_Normal.png", true));
						}
					}
				}
				return false;
			}
		});
		logInOutBt.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!allBtLock) {
					SoundManager.soundPlay(0);
					allBtLock = true;
					// Members get LogInOutPopup in log-out mode (IsLogIn false). Non-members go
					// through LogInOutSystem, whose LOGIN_SUCCESS later reopens the popup with
					// IsLogIn true.
					if(LogInOutSystem.isMember) {
						Intent i = new Intent(mActivity, LogInOutPopup.class);
						i.putExtra("IsLogIn", false);
						startActivity(i);
					} else {
						LogInOutSystem.resultHandler = logInOutHandler;
						Intent i = new Intent(mActivity, LogInOutSystem.class);
						startActivity(i);
					}
				}
			}
		});
		
		// 카테고리 버튼 및 트와일라이트 버튼
		int[][] smallCatBtPos = {{36,118},{156,118},{278,118},{398,118},{520,118},{642,118},
						{36,274},{157,274},{279,274},{399,274},{522,274}};			// 카테고리 버튼들 POS 값들
		// The x/y pairs in bigCatBtPos must match smallCatBtPos one to one, because the same index
		// chooses the argument pair passed to G.cX and G.cY.
		int[][] bigCatBtPos = {{68,164},{262,164},{456,164},{650,164},{845,164},{1038,164},
						{68,398},{262,398},{457,398},{650,398},{845,398}};			// 카테고리 버튼들 POS 값들
		// The extra button's position continues the second row: its x matches the first row's
		// sixth button (642 and 1038), and its y matches the second row's y (274 and 398).
		int[] smallSubContentBtPos = {642,274};			// 트와일라이트 POS 값
		int[] bigSubContentBtPos = {1038,398};		// 트와일라이트 POS 값
		// 크기는 동일
		Button catBt;
		// smallCatBtPos, bigCatBtPos and G.CAT1_ENG_NAMES are all indexed by the same i. bigCatBtPos
		// and the names array must therefore have at least as many entries as smallCatBtPos. The
		// button at index i gets tag i (0 to 10).
		for(int i=0; i<smallCatBtPos.length; i++) {
			catBt = new Button(mActivity);
			catBt.setBackgroundDrawable(G.getDrawableFromAssets("MainPage/KebiBt_"+G.CAT1_ENG_NAMES[i]+".png", false));
			params = new RelativeLayout.LayoutParams(G.cWH(120, 171), G.cWH(120, 171));
			params.setMargins(G.cX(smallCatBtPos[i][0], bigCatBtPos[i][0]), G.cY(smallCatBtPos[i][1], bigCatBtPos[i][1]), 0, 0);
			catBt.setLayoutParams(params);
			layout.addView(catBt);
			catBt.setTag(Integer.valueOf(i));
			catBt.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!allBtLock) {
						SoundManager.soundPlay(5);
						// The lock is set before the animation starts, so taps during the 700 ms
						// animation are ignored and only one page opens.
						allBtLock = true;
						btAnimation(v);
					}
				}
			});
		}
		
		// 트와일라이트 뷰
		subContentBt = new Button(mActivity);
		params = new RelativeLayout.LayoutParams(G.cWH(120, 171), G.cWH(120, 171));
		params.setMargins(G.cX(smallSubContentBtPos[0], bigSubContentBtPos[0]), G.cY(smallSubContentBtPos[1], bigSubContentBtPos[1]), 0, 0);
		subContentBt.setLayoutParams(params);
		layout.addView(subContentBt);
		// Shares the category click path, so btAnimation treats it like a category with tag 11 or
		// 12.
		subContentBt.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!allBtLock) {
					SoundManager.soundPlay(5);
					allBtLock = true;
					btAnimation(v);
				}
			}
		});
		
		// 첫번째 나무 바
		imgView = new ImageView(mActivity);
		imgView.setBackgroundDrawable(G.getDrawableFromAssets("MainPage/WoodBar1.png", true));
		params = new RelativeLayout.LayoutParams(G.cWH(762, 1218), G.cWH(48, 78));
		params.setMargins(G.cX(23, 36), G.cY(227, 316), 0, 0);
		imgView.setLayoutParams(params);
		layout.addView(imgView);
		
		// 두번째 나무 바
		imgView = new ImageView(mActivity);
		imgView.setBackgroundDrawable(G.getDrawableFromAssets("MainPage/WoodBar2.png", true));
		params = new RelativeLayout.LayoutParams(G.cWH(762, 1218), G.cWH(48, 78));
		params.setMargins(G.cX(23, 36), G.cY(382, 550), 0, 0);
		imgView.setLayoutParams(params);
		layout.addView(imgView);
		
		// NEW 마크 필요한 버튼들 위에 써주기
		for(int i=0; i<smallCatBtPos.length; i++) {
			// A category with no entry in G.catNewMarks is treated as not new; both a missing key
			// and a false value skip the mark.
			if(G.catNewMarks.get(G.CAT1_ENG_NAMES[i]) != null && G.catNewMarks.get(G.CAT1_ENG_NAMES[i]).booleanValue()) {
				// 신규 마크 추가
				imgView = new ImageView(mActivity);
				imgView.setBackgroundDrawable(G.getDrawableFromAssets("Common/NewIcon.png", false));
				params = new RelativeLayout.LayoutParams(G.cWH(30, 47), G.cWH(32, 50));
				// The NEW mark is placed relative to the same smallCatBtPos/bigCatBtPos position as its
				// category button, so moving a button means changing both places.
				params.setMargins(G.cX(smallCatBtPos[i][0]+2, bigCatBtPos[i][0]-9), G.cY(smallCatBtPos[i][1]+115, bigCatBtPos[i][1]+163), 0, 0);
				imgView.setLayoutParams(params);
				layout.addView(imgView);
			}
		}
		
		// 공지사항 배너 버튼
		Button noticeTapBt = new Button(mActivity);
		// Both notice buttons are transparent. They only provide touch areas, one over the banner
		// strip and one over the whole screen, and are handed to MainPage_Notice.
		noticeTapBt.setBackgroundColor(0x00000000);
		params = new RelativeLayout.LayoutParams(G.cWH(320, 500), G.cWH(60, 100));
		params.setMargins(G.cX(16, 24), G.cY(420, 620), 0, 0);
		noticeTapBt.setLayoutParams(params);
		layout.addView(noticeTapBt);
		// 공지사항 배너 터치 배경 버튼
		Button noticeBgBt = new Button(mActivity);
		noticeBgBt.setBackgroundColor(0x00000000);
		params = new RelativeLayout.LayoutParams(G.cWH(800, 1280), G.cWH(480, 720));
		params.setMargins(G.cX(0, 0), G.cY(0, 0), 0, 0);
		noticeBgBt.setLayoutParams(params);
		layout.addView(noticeBgBt);
		// 공지사항 배너 추가
		noticeBanner = new MainPage_Notice(mActivity, noticeTapBt, noticeBgBt);
		params = new RelativeLayout.LayoutParams(G.cWH(568, 910), G.cWH(198, 318));
		params.setMargins(G.cX(28, 42), G.cY(272, 387), 0, 0);
		noticeBanner.setLayoutParams(params);
		layout.addView(noticeBanner);
		// Called after the banner has its layout params and has been added to the layout.
		noticeBanner.setDefaultPosition();

		// 여백 마스크 설치
		if(G.tbMargin > 0) {
			// 상단 마스크 추가
			imgView = new ImageView(mActivity);
			imgView.setBackgroundColor(0xFF000000);
			params = new RelativeLayout.LayoutParams(G.displayWidth, G.tbMargin);
			params.setMargins(0, 0, 0, 0);
			imgView.setLayoutParams(params);
			layout.addView(imgView);
			// 하단 마스크 추가
			imgView = new ImageView(mActivity);
			imgView.setBackgroundColor(0xFF000000);
			params = new RelativeLayout.LayoutParams(G.displayWidth, G.tbMargin);
			params.setMargins(0, G.cY(480, 720), 0, 0);
			imgView.setLayoutParams(params);
			layout.addView(imgView);
		}
		if(G.lrMargin > 0) {
			// 좌측 마스크 추가
			imgView = new ImageView(mActivity);
			imgView.setBackgroundColor(0xFF000000);
			params = new RelativeLayout.LayoutParams(G.lrMargin, G.displayHeight);
			params.setMargins(0, 0, 0, 0);
			imgView.setLayoutParams(params);
			layout.addView(imgView);
			// 우측 마스크 추가
			imgView = new ImageView(mActivity);
			imgView.setBackgroundColor(0xFF000000);
			params = new RelativeLayout.LayoutParams(G.lrMargin, G.displayHeight);
			// The right band starts at the content's right edge (800 or 1280 in the layout pairs),
			// mirroring the bottom band.
			params.setMargins(G.cX(800, 1280), 0, 0, 0);
			imgView.setLayoutParams(params);
			layout.addView(imgView);
		}

		// 업데이트 공지 팝업 (필요할 때 한 번)
		if(AppNoticePopup.isNeedPopupOpen(mActivity))
			startActivity(new Intent(mActivity, AppNoticePopup.class));
	}
	
	@Override
	protected void onResume() {
		// Uses the superclass's onResume(Handler) overload instead of the plain one. The lock
		// reset and member refresh in onResumeHandler depend on that handler being delivered.
		super.onResume(onResumeHandler);
	}
	
	@Override
	protected void onPause() {		
		// 화면 전환 애니메이션 제거
		overridePendingTransition(0, 0);
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {		
		// Recycles the drawables of the whole view tree and asks for a collection before the
		// superclass tears down, while the views still exist.
		G.recursiveRecycle(getWindow().getDecorView());
		System.gc();
		super.onDestroy();
	}
	
	/*
	 * 카테고리 버튼 터치 시 애니메이션
	 */
	private void btAnimation(View v) {
		// Copied to a final local so the anonymous listeners can reach the clicked view after this
		// method returns.
		final View view = v;
		
		// Second phase: starts at the raised offset and falls back to 0 over 500 ms with a bounce.
		// It navigates only when it ends, so the page opens after the full 700 ms animation.
		TranslateAnimation aniP1 = new TranslateAnimation(0, 0, G.cWH(-18, -32), 0);
		aniP1.setFillAfter(true);
		aniP1.setDuration(500);
		aniP1.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.bounce_interpolator));
		aniP1.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				// 해당 카테고리 진입
				if(G.CAT1_ENG_NAMES[((Integer)view.getTag()).intValue()].equals("free")) {
					Intent i = new Intent(mActivity, ContentListPage.class);
					i.putExtra("Cat1Name", "free");
					startActivity(i);
				} else if(G.CAT1_ENG_NAMES[((Integer)view.getTag()).intValue()].equals("new")) {
					Intent i = new Intent(mActivity, ContentListPage.class);
					i.putExtra("Cat1Name", "new");
					startActivity(i);
				} else {
					Intent i = new Intent(mActivity, SubCatePage.class);
					i.putExtra("Cat1Name", G.CAT1_ENG_NAMES[((Integer)view.getTag()).intValue()]);
					startActivity(i);
				}
			}
		});
		
		// First phase: lifts the view from 0 to the negative offset in 200 ms. setFillAfter keeps
		// it raised until aniP1 takes over.
		TranslateAnimation aniP2 = new TranslateAnimation(0, 0, 0, G.cWH(-18, -32));
		aniP2.setFillAfter(true);
		aniP2.setDuration(200);
		aniP2.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.decelerate_interpolator));
		aniP2.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				// Starting aniP1 from aniP2's end listener chains the two phases in order on the
				// same view.
				view.startAnimation(aniP1);
			}
		});
		
		view.startAnimation(aniP2);
	}
}
