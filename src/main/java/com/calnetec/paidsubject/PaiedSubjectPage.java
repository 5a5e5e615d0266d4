/*
 * Shows a page of paid subjects, one per row, each with its expiry date and a mark for whether it
 * is free, paid, or expiring within a week. The onStart method rebuilds the whole view tree every
 * time the page becomes visible, and it reads the expiry strings and member flag held statically
 * in LogInOutSystem. compareDate turns each expiry string into a count of days left, and that
 * count drives the icon, the text color and a single reminder dialog. The allBtLock flag is set by
 * a button press and cleared in onResume, so only one navigation can start at a time.
 */
package com.calnetec.paidsubject;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.calnetec.common.G;
import com.calnetec.common.SoundManager;
import com.calnetec.loginoutsystem.LogInOutPopup;
import com.calnetec.loginoutsystem.LogInOutSystem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint({ "SimpleDateFormat", "ClickableViewAccessibility", "HandlerLeak" })
public class PaiedSubjectPage extends Activity{


	// Layouts
	private RelativeLayout layout;
	// Shared scratch object that is reassigned before each view is added; each view keeps the
	// instance it was given.
	private LayoutParams params;
	// Alias for this, so the anonymous listeners and the handler can build intents and dialogs
	// without qualifying the outer class.
	private final Activity mActivity = this;

	// All Button Lock
	private boolean allBtLock = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The flag is set before super.onCreate, and no content is set here because onStart builds
		// and sets the layout.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {

		/* Layout setting */
		layout = new RelativeLayout(mActivity);
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(params);
		layout.setBackgroundColor(Color.BLACK);
		setContentView(layout);

		// Background
		ImageView iv_BackImage = new ImageView(mActivity);
		iv_BackImage.setBackgroundColor(Color.WHITE);
		params = new LayoutParams(G.cWH(800,1280), G.cWH(480,720));
		params.setMargins(G.cX(0, 0), G.cY(0, 0), 0, 0);
		iv_BackImage.setLayoutParams(params);
		layout.addView(iv_BackImage);

		// Top Bar
		ImageView iv_TopBar = new ImageView(mActivity);
		iv_TopBar.setBackgroundDrawable(G.getDrawableFromAssets("PaidSubject/TopBar.png", true));
		params = new LayoutParams(G.cWH(800,1280), G.cWH(66,106));
		params.setMargins(G.cX(0, 0), G.cY(0, 0), 0, 0);
		iv_TopBar.setLayoutParams(params);
		layout.addView(iv_TopBar);

		// Home Button
		ImageButton IB_Home = new ImageButton(mActivity);
		IB_Home.setBackgroundDrawable(G.getDrawableFromAssets("PaidSubject/HomeBt_Normal.png", true));
		params = new LayoutParams(G.cWH(118,188), G.cWH(66,106));
		params.setMargins(G.cX(0, 0), G.cY(0, 0), 0, 0);
		IB_Home.setLayoutParams(params);
		layout.addView(IB_Home);
		IB_Home.setOnTouchListener(new OnTouchListener(){
			// Returns false so the event still reaches the click listener below, and the pressed
			// image is only swapped while buttons are unlocked.
			public boolean onTouch(View view, MotionEvent event) {if(!allBtLock){if(event.getAction() == MotionEvent.ACTION_DOWN)
				{view.setBackgroundDrawable(G.getDrawableFromAssets("PaidSubject/HomeBt_Down.png", true)); }
				 else if(event.getAction() == MotionEvent.ACTION_UP)
				{view.setBackgroundDrawable(G.getDrawableFromAssets("PaidSubject/HomeBt_Normal.png", true)); }}return false;}});
		IB_Home.setOnClickListener(new OnClickListener(){
			// Locks every button before finishing, so a second tap during the closing transition
			// does nothing.
			public void onClick(View v) {if(!allBtLock){ SoundManager.soundPlay(1); allBtLock = true; finish();}}});

		// LogOut Button
		ImageButton IB_LogOut = new ImageButton(mActivity);
		IB_LogOut.setBackgroundDrawable(G.getDrawableFromAssets("PaidSubject/LogOutBt_Normal.png", true));
		params = new LayoutParams(G.cWH(154,244), G.cWH(66,106));
		params.setMargins(G.cX(646, 1036), G.cY(0, 0), 0, 0);
		IB_LogOut.setLayoutParams(params);
		layout.addView(IB_LogOut);
		IB_LogOut.setOnTouchListener(new OnTouchListener(){
			public boolean onTouch(View view, MotionEvent event) {if(!allBtLock){if(event.getAction() == MotionEvent.ACTION_DOWN)
				{view.setBackgroundDrawable(G.getDrawableFromAssets("PaidSubject/LogOutBt_Down.png", true)); }
				 else if(event.getAction() == MotionEvent.ACTION_UP)
				{view.setBackgroundDrawable(G.getDrawableFromAssets("PaidSubject/LogOutBt_Normal.png", true)); }}return false;}});
		IB_LogOut.setOnClickListener(new OnClickListener(){
			// The lock stays on while the logout popup is open and is released only when this page
			// resumes.
			public void onClick(View v) {if(!allBtLock){ SoundManager.soundPlay(1); allBtLock = true; Intent intent =  new Intent(mActivity, LogInOutPopup.class); intent.putExtra("IsLogIn", false); startActivity(intent); }}});

		// Cell Backgrounds
		int topBar_Height = G.cWH(66,106);
		// Draws six row backgrounds for the eleven subjects, because two subjects share each row;
		// the eleventh sits alone in the sixth row. Each row is shifted down by the top bar
		// height.
		for(int i = 0; i < 6; i++){
			ImageView iv_CellBack = new ImageView(mActivity);
			iv_CellBack.setBackgroundDrawable(G.getDrawableFromAssets("PaidSubject/CellBg.png", true));
			params = new LayoutParams(G.cWH(800,1280), G.cWH(70,100));
			params.setMargins(G.cX(0, 0), G.cY(i*70, i*100) + topBar_Height, 0, 0);
			iv_CellBack.setLayoutParams(params);
			layout.addView(iv_CellBack);
		}

		// Paid Subjects Informations
		String[] SubjectArray = {"아가깨비", "한글깨비", "수학깨비", "영어깨비", "동요깨비", "동화깨비", "창의깨비", "과학깨비", "월드깨비", "한자깨비", "초등준비"};
		String[] DatesArray = { LogInOutSystem.agaDate, LogInOutSystem.korDate, LogInOutSystem.numDate, LogInOutSystem.engDate, LogInOutSystem.songDate, LogInOutSystem.taleDate, LogInOutSystem.thinkDate, LogInOutSystem.scienceDate, LogInOutSystem.worldDate, LogInOutSystem.hanjaDate, LogInOutSystem.chodungDate };
		// Even indices go in the left column and odd indices in the right, and both members of a
		// pair share a y value. Both coordinate arrays are passed together to the position
		// helpers.
		int[] xCoords = { 16, 416, 16, 416, 16, 416, 16, 416, 16, 416, 16};
		int[] yCoords = { 72, 72, 142, 142, 212, 212, 282, 282, 352, 352, 422};
		int[] xCoordsT = { 26, 666, 26, 666, 26, 666, 26, 666, 26, 666, 26};
		int[] yCoordsT = { 115, 115, 215, 215, 315, 315, 415, 415, 515, 515, 615};

		// 최근에 만료될 컨텐츠 만료날짜를 : 현재날짜를 비교해서 나타내기 위함
		long minExpire = 1000;

		for(int i = 0; i < 11; i++){

			// 만료날짜 - 현재날짜 = 남아있는 날짜(L)
			long expTerm = compareDate(DatesArray[i]);
			// Keeps the smallest day count inside the window; for day counts of -3, 5, 2 and 30,
			// minExpire ends at 2.
			if(0 <= expTerm && expTerm <= 7) if(expTerm < minExpire) minExpire = expTerm;
			// 껍데기 아이콘 생성
			ImageView iv_Icon = new ImageView(mActivity);
			// A negative count means the expiry date has passed, and that row gets the free icon.
			if(expTerm < 0) iv_Icon.setBackgroundDrawable(G.getDrawableFromAssets("PaidSubject/FreeIcon.png", true));
			else iv_Icon.setBackgroundDrawable(G.getDrawableFromAssets("PaidSubject/PaidIcon.png", true));
			params = new LayoutParams(G.cWH(54,76), G.cWH(60,84));
			params.setMargins(G.cX(xCoords[i], xCoordsT[i]), G.cY(yCoords[i], yCoordsT[i]), 0, 0);
			iv_Icon.setLayoutParams(params);
			layout.addView(iv_Icon);

			// 타이틀(과목명123) 텍스트 생성
			TextView tv_Title = new TextView(mActivity);
			tv_Title.setText(SubjectArray[i]);
			tv_Title.setTextColor(Color.BLACK);
			tv_Title.setTextSize(TypedValue.COMPLEX_UNIT_PX, G.cWH(22,36));
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// The title and the date are offset to the right of the row's icon, by the first pair
			// of values for one argument and the second pair for the other.
			params.setMargins(G.cX(xCoords[i] + 105, xCoordsT[i] + 168), G.cY(yCoords[i] + 10, yCoordsT[i] + 16), 0, 0);
			tv_Title.setLayoutParams(params);
			layout.addView(tv_Title);

			// 만료날짜 텍스트 생성
			TextView tv_ExpiredDate = new TextView(mActivity);
			tv_ExpiredDate.setText(DatesArray[i]);
			// Free면 빨간색, 곧만료면(7일남음) 파란색, 보통이면 검정색 설정
			if(expTerm<0) tv_ExpiredDate.setTextColor(Color.RED);
			else if(expTerm>=0 && expTerm<=7) tv_ExpiredDate.setTextColor(Color.BLUE);
			else tv_ExpiredDate.setTextColor(Color.BLACK);
			tv_ExpiredDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, G.cWH(22,36));
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(G.cX(xCoords[i] + 245, xCoordsT[i] + 392), G.cY(yCoords[i] + 10, yCoordsT[i] + 16), 0, 0);
			tv_ExpiredDate.setLayoutParams(params);
			layout.addView(tv_ExpiredDate);
		}
		// Because this runs in onStart, the reminder can show again each time the page comes back
		// into view.
		if(0 <= minExpire && minExpire <= 7){
			String msgString = "만료일 " + Long.toString(minExpire) + "일 전입니다. \n연장을 원하시면 깨비키즈 홈페이지를 이용해 주세요.\n고객센터 1500-0000";
			AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
			alert.setMessage(msgString);
			alert.setNegativeButton("확인", new DialogInterface.OnClickListener(){@Override public void onClick(DialogInterface dialog, int which){}});
			alert.show();
		}
		super.onStart();
	}

	@Override
	protected void onResume() {
		allBtLock = false;
		// If the static member flag is false when the page resumes, it closes instead of staying
		// open.
		if(LogInOutSystem.isMember == false){
			finish();
		}
		super.onResume();
	}

	/*******************************************************************
	 * 아래부터가 일반적인 Activity의 데이터, 이미지등을 관리하는 코드들
	 *******************************************************************
	 */

	@Override
	protected void onPause() {
		// Activity 전환효과를 없애기 위한 부분
		this.overridePendingTransition(0, 0);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Recycles the views under the decor view before the activity is torn down.
		G.recursiveRecycle(getWindow().getDecorView());
		System.gc();
		super.onDestroy();
	}

	// Returns the whole days from today to the given expiry date, and the result is negative once
	// the date has passed.
	private static long compareDate(String DateInfoString_ServerType){

		SimpleDateFormat Sdf = new SimpleDateFormat("yyyyMMdd");
		String CurrentDateSTR;

		// The server's date is preferred, with its dashes removed; the device clock is used only
		// when no server date is stored.
		if(LogInOutSystem.serverDate != null){
			CurrentDateSTR = LogInOutSystem.serverDate.replace("-", "");
		}
		else{
			long mNow = System.currentTimeMillis();
			Date mDate = new Date(mNow);
			CurrentDateSTR = Sdf.format(mDate);
		}

		// Expects at least ten characters with separators at positions 4 and 7, so a string like
		// YYYY-MM-DD becomes YYYYMMDD before parsing.
		String ExpireDate = DateInfoString_ServerType.substring(0, 4) + DateInfoString_ServerType.substring(5, 7) + DateInfoString_ServerType.substring(8, 10);
		long diff;

		try{
			Date mFormCurrent = Sdf.parse(CurrentDateSTR);
			Date mFromExpired = Sdf.parse(ExpireDate);

			// Both dates are parsed at midnight, so the millisecond difference divided by
			// 86,400,000 gives whole days; a gap of three days yields 3.
			diff = ((mFromExpired.getTime() - mFormCurrent.getTime()) / (60*60*24*1000));
		}catch (ParseException e){
			e.printStackTrace();
			// A parse failure counts as zero days left, so that subject is shown as expiring and
			// can trigger the reminder with 0.
			diff = 0;
		}

		return diff;
	}

	// 로그아웃 팝업 핸들러
	Handler logInOutHandler = new Handler(){@Override public void handleMessage(Message msg){
		switch(msg.what){
		// Opens the same logout popup as the logout button.
		case LogInOutSystem.LOGOUT_SUCCESS:
			
			// 로그아웃 팝업창을 부른다.
			Intent intent =  new Intent(mActivity, LogInOutPopup.class);	
			intent.putExtra("IsLogIn", false);
			startActivity(intent);
			break;
		}
	}};
		
}
