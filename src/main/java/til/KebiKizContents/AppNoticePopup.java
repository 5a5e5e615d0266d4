/*
 * Shows a notice popup over a dimmed background, with an optional formatted date, an optional
 * scrollable HTML message and two buttons. The static noticeDate and noticeMsg must be set before
 * the activity starts, since onCreate reads them once. isNeedPopupOpen reads the same preference
 * keys that the popup writes. Each button sets the lock, stores the do-not-show flag and routes
 * through onBackPressed, which stores the date and finishes.
 */
package til.KebiKizContents;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calnetec.common.G;
import com.calnetec.common.SoundManager;

@SuppressLint("ClickableViewAccessibility")
public class AppNoticePopup extends Activity {
	/**
	 * Expected to hold at least eight characters: onCreate slices the first eight into groups of
	 * 4, 2 and 2, so a shorter value throws there. It is also compared with the stored value in
	 * isNeedPopupOpen.
	 */
	public static String noticeDate;
	public static String noticeMsg;
	private final Activity mActivity = this;
	private RelativeLayout layout;
	/**
	 * Set by the first button click so further taps change no images and save nothing while
	 * closing. onBackPressed also reads it to tell a button exit from a back-key exit.
	 */
	private boolean allBtLock = false;

	// //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// onCreate(...)
	// //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set contentView
		layout = G.getRelativeLayout(mActivity, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0, 0);
		// An alpha of 150 out of 255 lets the screen underneath show through, darkened.
		layout.setBackgroundColor(Color.argb(150, 0, 0, 0));
		setContentView(layout);

		// BoxImg
		ImageView ivBox = G.getImageView(mActivity, G.cWH(476, 580), G.cWH(342, 420), G.cX(163, 350), G.cY(69, 151));
		ivBox.setBackgroundDrawable(G.getDrawableFromAssets("AppNoticePopup/BoxImg.png", true));
		layout.addView(ivBox);

		// noticeDate
		if (noticeDate != null) {
			// For example, "12345678" becomes "1234. 56. 78".
			String tNoticeDate = noticeDate.substring(0, 4) + ". " + noticeDate.substring(4, 6) + ". " + noticeDate.substring(6, 8);
			TextView tvNoticeDate = G.getTextView(mActivity, G.cWH(138, 170), G.cWH(30, 34), G.cX(405, 645), G.cY(83, 170));
			tvNoticeDate.setSingleLine();
			tvNoticeDate.setGravity(Gravity.CENTER);
			tvNoticeDate.setTextColor(Color.rgb(243, 242, 237));
			tvNoticeDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, G.cWH(16, 24));
			tvNoticeDate.setText(tNoticeDate);
			layout.addView(tvNoticeDate);
		}

		// CloseBt
		Button btClose = G.getButton(mActivity, G.cWH(38, 44), G.cWH(44, 56), G.cX(583, 865), G.cY(77, 161));
        btClose.setBackgroundDrawable(G.getDrawableFromAssets("AppNoticePopup/CloseBt_Normal.png", true));
		layout.addView(btClose);
		btClose.setOnTouchListener(new View.OnTouchListener() {
			@Override    // setOnTouchListener
			public boolean onTouch(View v, MotionEvent event) {
				if (!allBtLock) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        v.setBackgroundDrawable(G.getDrawableFromAssets("AppNoticePopup/CloseBt_Down.png", true));
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
                        v.setBackgroundDrawable(G.getDrawableFromAssets("AppNoticePopup/CloseBt_Normal.png", true));
					}
				}
				// Returning false leaves the event unconsumed, so the click listener below still
				// fires on release.
				return false;
			}
		});
		btClose.setOnClickListener(new View.OnClickListener() {
			@Override    // setOnClickListener
			public void onClick(View v) {
				if (!allBtLock) {
					SoundManager.soundPlay(0);
					allBtLock = true;
					// Storing false means that, with the same date saved, isNeedPopupOpen returns
					// true and the notice appears again.
					saveDoNotShowInfo(false);
					onBackPressed();
				}
			}
		});

		// noticeMsg
		if (noticeMsg != null) {
			ScrollView sView = G.getScrollView(mActivity, G.cWH(410, 506), G.cWH(183, 230), G.cX(196, 387), G.cY(140, 236));
			sView.setVerticalScrollBarEnabled(false);
			layout.addView(sView);

			TextView tvNoticeMsg = G.getTextView(mActivity, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0, 0);
			tvNoticeMsg.setTextColor(Color.BLACK);
			// Web addresses found in the message text are turned into tappable links.
			tvNoticeMsg.setAutoLinkMask(Linkify.WEB_URLS);
			tvNoticeMsg.setLinksClickable(true);
			tvNoticeMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX, G.cWH(16, 21));
            tvNoticeMsg.setText(Html.fromHtml(noticeMsg));
			sView.addView(tvNoticeMsg);
		}

		// DoNotShowBt
		Button btDoNotShow = G.getButton(mActivity, G.cWH(170, 208), G.cWH(44, 54), G.cX(452, 704), G.cY(351, 496));
        btDoNotShow.setBackgroundDrawable(G.getDrawableFromAssets("AppNoticePopup/DoNotShowBt_Normal.png", true));
		layout.addView(btDoNotShow);
		btDoNotShow.setOnTouchListener(new View.OnTouchListener() {
			@Override    // setOnTouchListener
			public boolean onTouch(View v, MotionEvent event) {
				if (!allBtLock) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        v.setBackgroundDrawable(G.getDrawableFromAssets("AppNoticePopup/DoNotShowBt_Down.png", true));
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
                        v.setBackgroundDrawable(G.getDrawableFromAssets("AppNoticePopup/DoNotShowBt_Normal.png", true));
					}
				}
				return false;
			}
		});
		btDoNotShow.setOnClickListener(new View.OnClickListener() {
			@Override    // setOnClickListener
			public void onClick(View v) {
				if (!allBtLock) {
					SoundManager.soundPlay(0);
					allBtLock = true;
					// Storing true means that, once this date is saved, isNeedPopupOpen returns
					// false until noticeDate changes.
					saveDoNotShowInfo(true);
					onBackPressed();
				}
			}
		});
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// LifeCycle
	// //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	protected void onResume() {
		// Clearing here makes the buttons respond again whenever the activity returns to the
		// front.
		allBtLock = false;
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Zero for both resources suppresses the transition animation as the popup leaves.
		overridePendingTransition(0, 0);
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// Every way out, including the system back key, stores the date. The back key, which
		// sets no lock, closes like the close button, so the notice shows again next time.
		if (!allBtLock)
			saveDoNotShowInfo(false);
		saveDateInfo();
		finish();
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Functions
	// //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	public static boolean isNeedPopupOpen(Activity activity) {
		// The same preference file and keys are written by saveDateInfo and saveDoNotShowInfo.
		SharedPreferences sf = activity.getSharedPreferences(G.spID, Activity.MODE_PRIVATE);
		boolean noticeDoNotShow = sf.getBoolean("NoticeDoNotShow", false);

		if (noticeDate != null) {
			String oldNoticeDate = sf.getString("NoticeDate", null);

			// Stored "A" and current "A" with the flag true gives false. A different stored value,
			// or none at all, gives true whatever the flag says.
			if (oldNoticeDate != null && oldNoticeDate.equals(noticeDate)) {
				return !noticeDoNotShow;
			} else {
				return true;
			}
		} else {
			// With no notice date set there is nothing to show, so the popup is never requested.
			return false;
		}
	}

	private void saveDateInfo() {
		if (noticeDate != null) {
			// Skipped when noticeDate is null, so the previously stored date stays in place.
			SharedPreferences sf = getSharedPreferences(G.spID, MODE_PRIVATE);
			SharedPreferences.Editor editor = sf.edit();
			editor.putString("NoticeDate", noticeDate);
			// commit writes synchronously, so the value is stored before finish runs in
			// onBackPressed.
			editor.commit();
		}
	}

	private void saveDoNotShowInfo(boolean b) {
		SharedPreferences sf = getSharedPreferences(G.spID, MODE_PRIVATE);
		SharedPreferences.Editor editor = sf.edit();
		// Only the flag is written here, and the date is saved separately in onBackPressed. The
		// two keys together decide the next isNeedPopupOpen result.
		editor.putBoolean("NoticeDoNotShow", b);
		editor.commit();
	}
}
