/*
 * Runs a landscape login overlay and keeps the login outcome, user data and per-subject access
 * flags in static fields that the rest of the app can read. A tap on the login button, or a call
 * to autoLogin, starts tryLogin on a worker thread. That thread sends the request, lets
 * loginInfoParser fill loginState, userName, serverDate and the subject end dates, then saves the
 * credentials on success and sets each subject flag through compareEndDate. Every outcome leaves
 * this class only as a message code posted to resultHandler, and only when that handler is set.
 * The public dialog methods, except showLogInSuccessMessageDialog, are built on mActivity, so
 * onCreate must have run before they are called.
 */
package com.calnetec.loginoutsystem;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calnetec.common.G;
import com.calnetec.common.SoundManager;
import com.calnetec.howtouse.HowToUsePage1;
import com.calnetec.howtouse.HowToUsePage2;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

@SuppressLint({ "SimpleDateFormat", "ClickableViewAccessibility" })
public class LogInOutSystem extends Activity {
	// Assigned from outside this class and given one of the codes below in Message.what; while it
	// is null, sendMessageToHandler does nothing.
	public static Handler resultHandler;
	// Set in onCreate, but autoLogin overwrites mContext with its argument, so saveLogInInfo and
	// deleteLogFile use whichever context was stored last.
	private static Activity mActivity;
	private static Context mContext;

	// The ten result codes are distinct values from 1 to 10, and only Message.what carries them.
	public static final int LOGIN_SUCCESS = 1;
	public static final int LOGIN_FAIL = 2;
	public static final int STOP_MEMBER = 3;
	public static final int WITHDREW_MEMBER = 4;
	public static final int RELOGIN = 5;
	public static final int LOGOUT_SUCCESS = 6;
	public static final int SERVER_CONNECT_ERROR = 7;
	public static final int AUTO_LOGIN_ERROR = 8;
	public static final int MAXUSER_WARNNING = 9;
	public static final int LOGIN_SERVER_CONNECT_ERROR = 10;

	// Subject end dates in yyyy-MM-dd form, replaced by the text of matching response elements;
	// compareEndDate cuts characters 0-4, 5-7 and 8-10, so every value must have at least ten
	// characters.
	public static String agaDate = "0000-00-00";
	public static String korDate = "0000-00-00";
	public static String numDate = "0000-00-00";
	public static String engDate = "0000-00-00";
	public static String songDate = "0000-00-00";
	public static String taleDate = "0000-00-00";
	public static String thinkDate = "0000-00-00";
	public static String scienceDate = "0000-00-00";
	public static String worldDate = "0000-00-00";
	public static String hanjaDate = "0000-00-00";
	public static String chodungDate = "0000-00-00";

	// A subject flag is true only when the last login attempt ended with isMember true and that
	// subject's end date is not before the server date.
	public static Boolean agaUmode = false;
	public static Boolean korUmode = false;
	public static Boolean numUmode = false;
	public static Boolean engUmode = false;
	public static Boolean songUmode = false;
	public static Boolean taleUmode = false;
	public static Boolean thinkUmode = false;
	public static Boolean scienceUmode = false;
	public static Boolean worldUmode = false;
	public static Boolean hanjaUmode = false;
	public static Boolean chodungUmode = false;

	// isMember becomes true only on a "suc" state; relogin is set by a "relogin" state, cleared on
	// success, and makes onStart prefill the saved id.
	public static Boolean isMember = false;
	public static Boolean relogin = false;
	public static String userID = null;
	public static String userName = null;
	// Taken from the first attribute of the accountInfo element; compareEndDate uses the device
	// date instead while this is null.
	public static String serverDate;

	// Text of the login element, cleared at the start of each parse so that an older result is
	// never reused.
	private static String loginState = null;
	private RelativeLayout layout;
	private RelativeLayout.LayoutParams params;

	private ImageView bgImg;
	private EditText idTxt;
	private EditText passTxt;

	// Static lock that makes one accepted button press disable all three buttons until onResume or
	// a dialog's confirm button clears it.
	private static boolean allBtLock = false;

	private static final String serverUrl = "https://www.learnapp.example";
	private static final String appID = "and_001";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mActivity = this;
		mContext = this;

		// If the orientation cannot be requested, the exception is ignored and creation continues.
		try { // 화면 방향 설정
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} catch (IllegalStateException e) { }

		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Lets the layout shrink when the soft keyboard opens, so the text fields stay visible.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	@Override
	protected void onStart() {
		// The whole view tree is rebuilt on every start, so the fields come back empty, apart from
		// the id prefill further down.
		layout = new RelativeLayout(mActivity);
		params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layout.setGravity(Gravity.CENTER);
		layout.setLayoutParams(params);
		layout.setBackgroundColor(Color.argb(150, 0, 0, 0));
		setContentView(layout);
		// Tapping the dimmed background outside the controls closes the overlay, but only when
		// G.doubleClickDefense(v, 500) returns true.
		layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (G.doubleClickDefense(v, 500)) {
					SoundManager.soundPlay(1);
					finish();
				}
			}
		});

		bgImg = new ImageView(mActivity);
		bgImg.setBackgroundDrawable(G.getDrawableFromAssets("LogInOutSystem/BGBox.png", true));
		params = new RelativeLayout.LayoutParams(G.cWH(366, 562), G.cWH(174, 272));
		bgImg.setLayoutParams(params);
		layout.addView(bgImg);

		idTxt = new EditText(mActivity);
		params = new RelativeLayout.LayoutParams(G.cWH(194, 300), G.cWH(30, 46));
		idTxt.setIncludeFontPadding(false);
		idTxt.setPadding(0, -1, 0, -1);
		params.setMargins(G.cWH(71, 107), G.cWH(48, 74), 0, 0);
		idTxt.setGravity(Gravity.CENTER_VERTICAL);
		idTxt.setLayoutParams(params);
		idTxt.setBackgroundColor(Color.TRANSPARENT);
		idTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, G.cWH(20, 25));
		idTxt.setInputType(InputType.TYPE_CLASS_TEXT);
		idTxt.setPrivateImeOptions("defaultInputmode=english");
		layout.addView(idTxt);

		passTxt = new EditText(mActivity);
		params = new RelativeLayout.LayoutParams(G.cWH(194, 300), G.cWH(30, 46));
		passTxt.setIncludeFontPadding(false);
		passTxt.setPadding(0, -1, 0, -1);
		params.setMargins(G.cWH(71, 107), G.cWH(87, 134), 0, 0);
		passTxt.setLayoutParams(params);
		passTxt.setBackgroundColor(Color.TRANSPARENT);
		passTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, G.cWH(20, 25));
		passTxt.setTransformationMethod(new PasswordTransformationMethod());
		layout.addView(passTxt);

		ImageButton loginBt = new ImageButton(mActivity);
		loginBt.setBackgroundDrawable(G.getDrawableFromAssets("LogInOutSystem/LoginBt_Normal.png", true));
		params = new RelativeLayout.LayoutParams(G.cWH(72, 110), G.cWH(78, 120));
		params.setMargins(G.cWH(277, 424), G.cWH(43, 67), 0, 0);
		loginBt.setLayoutParams(params);
		layout.addView(loginBt);
		// Swaps the pressed and normal images; returning false leaves the event unconsumed, so the
		// click listener still fires.
		loginBt.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!allBtLock) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.setBackgroundDrawable(G.getDrawableFromAssets("LogInOutSystem/LoginBt_Down.png", true));
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						v.setBackgroundDrawable(G.getDrawableFromAssets("LogInOutSystem/LoginBt_Normal.png", true));
					}
				}
				return false;
			}
		});
		loginBt.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The lock is set before the input is checked; the blank-input dialog clears it on
				// confirm, and after tryLogin it stays set until onResume or the fail dialog's
				// confirm.
				if (!allBtLock) {
					SoundManager.soundPlay(2);
					allBtLock = true;
					String id = idTxt.getText().toString().trim();
					String pass = passTxt.getText().toString().trim();

					if (id.trim().equals("") || pass.trim().equals(""))
						showBlankIdPassMessage();
					else
						tryLogin(mActivity, id, pass, "normal");
				}
			}
		});

		ImageButton joinBt = new ImageButton(mActivity);
		joinBt.setBackgroundDrawable(G.getDrawableFromAssets("LogInOutSystem/JoinBt_Normal.png", true));
		params = new RelativeLayout.LayoutParams(G.cWH(112, 170), G.cWH(42, 64));
		params.setMargins(G.cWH(123, 189), G.cWH(124, 191), 0, 0);
		joinBt.setLayoutParams(params);
		layout.addView(joinBt);
		joinBt.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!allBtLock) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.setBackgroundDrawable(G.getDrawableFromAssets("LogInOutSystem/JoinBt_Down.png", true));
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						v.setBackgroundDrawable(G.getDrawableFromAssets("LogInOutSystem/JoinBt_Normal.png", true));
					}
				}
				return false;
			}
		});
		joinBt.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!allBtLock) {
					SoundManager.soundPlay(2);
					allBtLock = true;
					Intent intent = new Intent(mActivity, HowToUsePage1.class);
					// Passes PageType 2 to HowToUsePage1; this overlay then closes itself.
					intent.putExtra("PageType", 2);
					mActivity.startActivity(intent);
					finish();
				}
			}
		});

		ImageButton loginInfoBt = new ImageButton(mActivity);
		loginInfoBt.setBackgroundDrawable(G.getDrawableFromAssets("LogInOutSystem/PayInfoBt_Normal.png", true));
		params = new RelativeLayout.LayoutParams(G.cWH(112, 170), G.cWH(41, 63));
		params.setMargins(G.cWH(239, 367), G.cWH(124, 191), 0, 0);
		loginInfoBt.setLayoutParams(params);
		layout.addView(loginInfoBt);
		loginInfoBt.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!allBtLock) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.setBackgroundDrawable(G.getDrawableFromAssets("LogInOutSystem/PayInfoBt_Down.png", true));
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						v.setBackgroundDrawable(G.getDrawableFromAssets("LogInOutSystem/PayInfoBt_Normal.png", true));
					}
				}
				return false;
			}
		});
		loginInfoBt.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!allBtLock) {
					SoundManager.soundPlay(2);
					allBtLock = true;
					Intent intent = new Intent(mActivity, HowToUsePage2.class);
					mActivity.startActivity(intent);
					finish();
				}
			}
		});

		// 자동로그인 확인 시 id 자동으로 채우기
		if (relogin) {
			// The saved file holds "/i_<id>/p_<pw>/d_<n>", as written by saveLogInInfo; a missing
			// file is a FileNotFoundException and lands in the IOException handler.
			try {
				FileInputStream fi = mActivity.openFileInput("logfile.k");

				byte[] buffer = new byte[fi.available()];
				while (fi.read(buffer) != -1) {}
				fi.close();

				String readValue = new String(buffer);
				// Content of three characters or fewer is treated as having no saved id.
				if (readValue.length() <= 3) return;

				// The id is the text between the "/i_" and "/p_" markers, so "/i_kid/p_1234/d_5"
				// fills the field with "kid".
				String id = readValue.substring(readValue.indexOf("/i_") + 3, readValue.indexOf("/p_"));

				idTxt.setText(id);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		super.onStart();
	}

	@Override
	protected void onResume() {
		// Coming back to this activity unlocks the buttons again.
		allBtLock = false;
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Turns off the transition animation when this overlay leaves the screen.
		overridePendingTransition(0, 0);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		G.recursiveRecycle(getWindow().getDecorView());
		System.gc();
		super.onDestroy();
	}

	// Can be called from the login thread; the handler delivers the message on its own looper, and
	// nothing is sent while resultHandler is null.
	private static void sendMessageToHandler(int message) {
		if (resultHandler != null) {
			Message msg = new Message();
			msg.what = message;
			resultHandler.sendMessage(msg);
		}
	}

	// Restores only the end dates and subject flags; isMember, userID, userName, serverDate and
	// the saved file are left as they are.
	public static void reset() {
		agaDate = "0000-00-00";
		korDate = "0000-00-00";
		numDate = "0000-00-00";
		engDate = "0000-00-00";
		songDate = "0000-00-00";
		taleDate = "0000-00-00";
		thinkDate = "0000-00-00";
		scienceDate = "0000-00-00";
		worldDate = "0000-00-00";
		hanjaDate = "0000-00-00";
		chodungDate = "0000-00-00";

		agaUmode = false;
		korUmode = false;
		numUmode = false;
		engUmode = false;
		songUmode = false;
		taleUmode = false;
		thinkUmode = false;
		scienceUmode = false;
		worldUmode = false;
		hanjaUmode = false;
		chodungUmode = false;
	}

	// 로그인 스레드 실행
	private static void tryLogin(final Context context, final String userId, final String userPw, final String loginMode) {
		// The request must run off the main thread, so every result is reported through
		// sendMessageToHandler and never returned.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Cleared first, so every state other than "suc", and every error path, leaves
				// isMember false and the subject flags false.
				isMember = false;
				// When G.connectServer(serverUrl) returns false, no login request is sent at all.
				if (!G.connectServer(serverUrl)) { // 서버 연결 실패 시
					sendMessageToHandler(LOGIN_SERVER_CONNECT_ERROR); // 핸들러 메시지 보내기
				} else {
					WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
					WifiInfo info = wifiManager.getConnectionInfo();

					String connectUrl = null;
					try {
						// Only "autoLogin" mode leaves out reloginCall=on; any other mode, such as
						// "normal", adds it. Both modes encode the id and password as UTF-8 and
						// append the Wi-Fi MAC address as mNum.
						if (loginMode.equals("autoLogin"))
							connectUrl = serverUrl + "/ks_office/app_login.asp?login_id=" + URLEncoder.encode(userId, "UTF-8") + "&login_pw=" + URLEncoder.encode(userPw, "UTF-8") + "&appId=" + appID + "&mNum=" + info.getMacAddress();
						else
							connectUrl = serverUrl + "/ks_office/app_login.asp?login_id=" + URLEncoder.encode(userId, "UTF-8") + "&login_pw=" + URLEncoder.encode(userPw, "UTF-8") + "&reloginCall=on&appId=" + appID + "&mNum=" + info.getMacAddress();

						URL url = new URL(connectUrl);
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						// Limits only the connect phase to 8 seconds.
						conn.setConnectTimeout(8000);
						// A status other than 200 is reported as RELOGIN. A response with no login
						// element leaves loginState null, so the equals call throws and the catch
						// also reports RELOGIN.
						if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
							InputStream is = conn.getInputStream();
							loginInfoParser(is);
							is.close();

							// On success the credentials are saved for autoLogin, the success code
							// is posted, and the overlay is closed if one exists.
							if (loginState.equals("suc")) {
								isMember = true;
								relogin = false;
								userID = userId;
								saveLogInInfo(userId, userPw); // 로그인 정보 저장
								sendMessageToHandler(LOGIN_SUCCESS);
								if (mActivity != null) mActivity.finish();
							} else if (loginState.equals("fail")) {
								sendMessageToHandler(LOGIN_FAIL);
								// For fail, withdrew and maxUser in autoLogin mode, the saved file
								// is deleted so the stored credentials are not retried; stop and
								// relogin keep it.
								if (loginMode.equals("autoLogin")) deleteLogFile();
							} else if (loginState.equals("stop")) {
								sendMessageToHandler(STOP_MEMBER);
							} else if (loginState.equals("withdrew")) {
								sendMessageToHandler(WITHDREW_MEMBER);
								if (loginMode.equals("autoLogin")) deleteLogFile();
							} else if (loginState.equals("relogin")) {
								// Makes the next onStart prefill the id from the saved file.
								relogin = true; // 자동로그인 체크
								sendMessageToHandler(RELOGIN);
							} else if (loginState.equals("maxUser")) {
								sendMessageToHandler(MAXUSER_WARNNING);
								if (loginMode.equals("autoLogin")) deleteLogFile();
							}

							// 서버시간과 비교
							agaUmode = (compareEndDate(agaDate) && isMember);
							// Runs for every state, including unknown ones, but with isMember
							// false every flag ends up false. A subject missing from this response
							// keeps the end date from an earlier parse.
							korUmode = (compareEndDate(korDate) && isMember);
							numUmode = (compareEndDate(numDate) && isMember);
							engUmode = (compareEndDate(engDate) && isMember);
							songUmode = (compareEndDate(songDate) && isMember);
							taleUmode = (compareEndDate(taleDate) && isMember);
							thinkUmode = (compareEndDate(thinkDate) && isMember);
							scienceUmode = (compareEndDate(scienceDate) && isMember);
							worldUmode = (compareEndDate(worldDate) && isMember);
							hanjaUmode = (compareEndDate(hanjaDate) && isMember);
							chodungUmode = (compareEndDate(chodungDate) && isMember);
						} else
							sendMessageToHandler(RELOGIN);
						// Reached only on paths that did not throw.
						conn.disconnect();
					} catch (Exception e) {
						sendMessageToHandler(RELOGIN);
					}
				}
			}
		});
		thread.start();
	}

	/**
	 * 자동로그인 정보 읽기
	 */
	public static void autoLogin(Context mContext) {
		// Replaces the static context, so a later deleteLogFile or saveLogInInfo uses this one.
		LogInOutSystem.mContext = mContext;

		try { // 저장된 로그인 정보 읽기
			FileInputStream fi = mContext.openFileInput("logfile.k");

			byte[] buffer = new byte[fi.available()];
			while (fi.read(buffer) != -1) {
			}
			fi.close();

			String readValue = new String(buffer);
			int idStartIdx = readValue.indexOf("/i_") + 3;
			int pwStartIdx = readValue.indexOf("/p_") + 3;
			int dateStartIdx = readValue.indexOf("/d_") + 3;

			// For "/i_kid/p_1234/d_5" the markers sit at 0, 6 and 13, so the id is substring(3, 6)
			// = "kid" and the password is substring(9, 13) = "1234". If a marker is missing,
			// indexOf gives -1 and the bounds become invalid. The exception then takes the catch
			// path: error code posted, isMember false, file deleted.
			String id = readValue.substring(idStartIdx, pwStartIdx - 3);
			String userPw = readValue.substring(pwStartIdx, dateStartIdx - 3);

			// Only file reading and slicing can fail here; errors from the network request come
			// back later through the handler.
			tryLogin(mContext, id, userPw, "autoLogin");
		} catch (Exception e) {
			sendMessageToHandler(AUTO_LOGIN_ERROR);
			isMember = false;
			deleteLogFile();
		}
	}

	// Needs mContext, set by onCreate or autoLogin, before it is called.
	public static void deleteLogFile() {
		mContext.deleteFile("logfile.k");
	}

	/**
	 * 로그아웃
	 */
	public static void logOut() {
		// Clears membership and every subject flag, but keeps the end dates, userID, userName and
		// the saved file.
		isMember = false;
		agaUmode = false;
		korUmode = false;
		numUmode = false;
		engUmode = false;
		songUmode = false;
		taleUmode = false;
		thinkUmode = false;
		scienceUmode = false;
		worldUmode = false;
		hanjaUmode = false;
		chodungUmode = false;
		sendMessageToHandler(LOGOUT_SUCCESS);
	}

	/**
	 * 로그인 정보를 파일에 저장
	 */
	private static boolean saveLogInInfo(String id, String pw) {
		try {
			Calendar cal = Calendar.getInstance();
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			// Computes year*360 + 30*month + day with a zero-based Calendar.MONTH, so January adds
			// nothing and month index 3 with day 15 adds 105.
			int saveDate = year * 12 * 30 + 30 * month + day;

			// MODE_PRIVATE replaces any earlier contents. An IOException makes the method return
			// false.
			FileOutputStream fo = mContext.openFileOutput("logfile.k", Context.MODE_PRIVATE);
			fo.write(("/i_" + id + "/p_" + pw + "/d_" + saveDate).getBytes());
			fo.close();

			return true;
		} catch (IOException i) {
			return false;
		}
	}

	/**
	 * 로그인정보파싱
	 */
	private static void loginInfoParser(InputStream in) {
		loginState = null; // 응답에 login이 없으면 이전 로그인 결과를 쓰지 않는다
		try {
			// The response is decoded as EUC-KR before it goes to the pull parser.
			BufferedReader inReader = new BufferedReader(new InputStreamReader(in, "EUC-KR"));
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser myparser = factory.newPullParser();
			myparser.setInput(inReader);

			int type = myparser.getEventType();
			// field changes only on a recognized start tag, so every text event after it, until
			// the next recognized tag, goes to the same target. Unknown tags and end tags do not
			// reset it.
			int field = -1;
			while (type != XmlPullParser.END_DOCUMENT) {
				if (type == XmlPullParser.START_TAG) {
					String name = myparser.getName();
					// Reads attribute index 0 whatever its name is, and takes it as the server
					// date.
					if (name.equals("accountInfo"))
						serverDate = myparser.getAttributeValue(0); // 서버시간
					else if (name.equals("login"))
						field = 0; // id와 비밀번호 일치여부
					else if (name.equals("user"))
						field = 1; // 유저이름
					else if (name.equals("aga"))
						field = 2;
					else if (name.equals("korean"))
						field = 3;
					else if (name.equals("number"))
						field = 4;
					else if (name.equals("english"))
						field = 5;
					else if (name.equals("song"))
						field = 6;
					else if (name.equals("tale"))
						field = 7;
					else if (name.equals("think"))
						field = 8;
					else if (name.equals("science"))
						field = 9;
					else if (name.equals("world"))
						field = 10;
					else if (name.equals("hanja"))
						field = 11;
					else if (name.equals("chodung"))
						field = 12;
				} else if (type == XmlPullParser.TEXT) {
					switch (field) {
					case 0:
						loginState = myparser.getText();
						break;
					case 1:
						userName = myparser.getText();
						break;
					case 2:
						agaDate = myparser.getText();
						break;
					case 3:
						korDate = myparser.getText();
						break;
					case 4:
						numDate = myparser.getText();
						break;
					case 5:
						engDate = myparser.getText();
						break;
					case 6:
						songDate = myparser.getText();
						break;
					case 7:
						taleDate = myparser.getText();
						break;
					case 8:
						thinkDate = myparser.getText();
						break;
					case 9:
						scienceDate = myparser.getText();
						break;
					case 10:
						worldDate = myparser.getText();
						break;
					case 11:
						hanjaDate = myparser.getText();
						break;
					case 12:
						chodungDate = myparser.getText();
						break;
					}
				}
				type = myparser.next();
			}
		} catch (Exception e) {
			// A parse error stops the loop but keeps every value assigned before it.
			e.printStackTrace();
		}
	}

	/**
	 * 두 날짜를 비교
	 * 
	 * @param targetDate 이용 종료일 (yyyy-MM-dd)
	 */
	private static boolean compareEndDate(String targetDate) {

		// With serverDate "2000-01-10", for example, the dashes are removed and "20000110" is
		// parsed. Without a serverDate, the device clock gives the same form.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		String date;

		if (serverDate != null)
			date = serverDate.replace("-", "");
		else
			date = formatter.format(new Date(System.currentTimeMillis()));

		long result = 0;
		// Assumes yyyy-MM-dd. A shorter string throws StringIndexOutOfBoundsException, which is
		// not caught here, so it reaches tryLogin's catch and becomes RELOGIN.
		String endDate = targetDate.substring(0, 4) + targetDate.substring(5, 7) + targetDate.substring(8, 10);
		try {
			Date setDate = formatter.parse(date);
			Date toDate = formatter.parse(endDate);

			// Whole-day difference, truncated toward zero: an end date on the server day gives 0
			// and true, one day earlier gives -1 and false. After a ParseException, result stays 0
			// and counts as not expired.
			result = (toDate.getTime() - setDate.getTime()) / (24 * 60 * 60 * 1000);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		if (result >= 0)
			return true;
		else
			return false;
	}

	private static void showBlankIdPassMessage() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
		dialog.setMessage("아이디와 비밀번호를 입력하세요.");
		dialog.setNegativeButton("확인", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Dismissing the blank-input warning lets the user try again.
				allBtLock = false;
			}
		});
		dialog.show();
	}

	public static void showConnectErrorMessageDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
		dialog.setMessage("기기의 통신상태가 원할하지 않거나\n안드로이드 버전이 너무 낮습니다.");
		dialog.setNegativeButton("확인", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Confirming closes the overlay.
				mActivity.finish();
			}
		});
		dialog.show();
	}

	public static void showLoginConnectErrorMessageDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
		dialog.setMessage("네트워크 연결이 안되거나\n스마트 기기의 버전이 낮습니다.");
		dialog.setNegativeButton("확인", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Opens the help page in a browser and then closes the overlay.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.learnapp.example/mtip.htm"));
				mActivity.startActivity(i);
				mActivity.finish();
			}
		});
		dialog.show();
	}

	// Takes the activity as a parameter, so it can be shown after a successful login has already
	// finished this overlay.
	public static void showLogInSuccessMessageDialog(Activity activity) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		// userName comes from the user element; if no response has set it, the greeting shows
		// "null".
		dialog.setMessage(userName + " 어린이 안녕 *^^*");
		dialog.setNegativeButton("확인", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dialog.show();
	}

	public static void showFailMessageDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
		dialog.setMessage("아이디와 비밀번호를 확인하세요.");
		dialog.setNegativeButton("확인", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				allBtLock = false;
			}
		});
		// Not cancelable, so the confirm button is the only way out, and it is what clears
		// allBtLock.
		dialog.setCancelable(false);
		dialog.show();
	}

	public static void showStopStateMessageDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
		dialog.setMessage("현재 일시 중지 상태 입니다.\n고객센터 1500-0000");
		dialog.setNegativeButton("확인", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Confirming closes the overlay; the saved file is kept for this state.
				mActivity.finish();
			}
		});
		dialog.show();
	}

	public static void showWithdrawMessageDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
		dialog.setMessage("현재 탈퇴 처리중 입니다.\n고객센터 1500-0000");
		dialog.setNegativeButton("확인", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Confirming closes the overlay.
				mActivity.finish();
			}
		});
		dialog.show();
	}

	public static void showMaxUserMessageDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
		dialog.setMessage("해당 아이디 접속자 제한 수를 초과하였습니다.\n이용안내를 참조 바랍니다.");
		dialog.setNegativeButton("확인", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Opens the user-limit help page under serverUrl, then closes the overlay.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(serverUrl + "/ks_help/maxapp.htm"));
				mActivity.startActivity(i);
				mActivity.finish();
			}
		});
		dialog.show();
	}
}
