/*
 * Shows a full-screen dimmed popup that either confirms a login, showing the user name, or lets
 * the user choose between two logout types. The "IsLogIn" intent extra picks the branch, and the
 * login branch finishes itself after 2000 ms through the autoClose handler. Tapping the dimmed
 * background cancels that pending message and finishes at once. In the logout branch, either
 * choice button calls showLogOutMessage, which logs out through LogInOutSystem, also deletes the
 * log file for the second button, and then schedules the same 2000 ms close. onDestroy recycles
 * the whole view tree.
 */
package com.calnetec.loginoutsystem;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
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
import android.widget.TextView;

import com.calnetec.common.G;
import com.calnetec.common.SoundManager;

@SuppressLint({"HandlerLeak", "ClickableViewAccessibility"})
public class LogInOutPopup extends Activity {
    private Activity mActivity;
    private Handler autoClose;
    private ImageView messageImg;
    private RelativeLayout.LayoutParams params;
    private RelativeLayout layout, logOutTypeSelectLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // A missing extra defaults to true, so the popup opens in login mode unless the caller
        // passes false.
        boolean isLogIn = getIntent().getBooleanExtra("IsLogIn", true);

        mActivity = this;

        layout = new RelativeLayout(mActivity);
        params = new RelativeLayout.LayoutParams(G.cWH(800, 1280), G.cWH(480, 720));
        layout.setLayoutParams(params);
        setContentView(layout);

        // 全体背景
        final Button bg_Bt = new Button(mActivity);
        // Alpha 150 of 255 dims whatever lies behind the popup while the button still takes taps
        // anywhere on it.
        bg_Bt.setBackgroundColor(Color.argb(150, 0, 0, 0));
        params = new RelativeLayout.LayoutParams(G.cWH(800, 1280), G.cWH(480, 720));
        params.setMargins(G.cX(0, 0), G.cY(0, 0), 0, 0);
        bg_Bt.setLayoutParams(params);
        layout.addView(bg_Bt);

        bg_Bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.soundPlay(1);

                // autoClose is assigned further down in onCreate, but clicks are only delivered
                // after onCreate returns, so it is set by now; removing message 0 stops the
                // delayed finish from firing on an already finishing activity.
                autoClose.removeMessages(0);
                finish();
            }
        });

        // Box
        messageImg = new ImageView(mActivity);
        params = new RelativeLayout.LayoutParams(G.cWH(540, 600), G.cWH(342, 380));
        params.setMargins(G.cX(130, 340), G.cY(69, 170), 0, 0);
        messageImg.setLayoutParams(params);

        if(isLogIn) {
            messageImg.setBackgroundDrawable(G.getDrawableFromAssets("LogInOutSystem/LogInBox.png", true));
        } else {
            // Only the logout branch builds this choice layout, so showLogOutMessage, which clears
            // it, must only be reachable from these buttons.
            logOutTypeSelectLayout = new RelativeLayout(mActivity);
            int bgWidth = G.cWH(550, 670);
            params = new RelativeLayout.LayoutParams(bgWidth, G.cWH(265, 355));
            params.setMargins(G.cX(125, 305), G.cY(107, 182), 0, 0);
            logOutTypeSelectLayout.setLayoutParams(params);
            layout.addView(logOutTypeSelectLayout);

            ImageView bg = new ImageView(mActivity);
            params = new RelativeLayout.LayoutParams(bgWidth, G.cWH(265, 355));
            bg.setLayoutParams(params);
            bg.setBackgroundDrawable(G.getDrawableFromAssets("LogInOutSystem/LogOutTypeBox.png", true));
            logOutTypeSelectLayout.addView(bg);

            // Bt1
            final Button bt1 = new Button(mActivity);
            int w1 = G.cWH(170, 228);
            params = new RelativeLayout.LayoutParams(w1, G.cWH(125, 168));
            // Centres bt1 inside the left half of the choice box; for example, a 550-wide box and
            // a 170-wide button give (275 - 170) / 2 = 52 as the left margin.
            params.setMargins((bgWidth / 2 - w1) / 2, G.cY(60, 75), 0, 0);
            bt1.setBackgroundDrawable(G.getDrawableFromAssets("LogInOutSystem/LogOutTypeBt1_Normal.png", true));
            bt1.setLayoutParams(params);
            logOutTypeSelectLayout.addView(bt1);

            bt1.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        v.setBackgroundDrawable(G.getDrawableFromAssets("LogInOutSystem/LogOutTypeBt1_Down.png", true));
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        v.setBackgroundDrawable(G.getDrawableFromAssets("LogInOutSystem/LogOutTypeBt1_Normal.png", true));
                    }

                    // Returning false leaves the event unconsumed, so the button still reports its
                    // click after the pressed image is swapped back.
                    return false;
                }
            });

            bt1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLogOutMessage(false);
                }
            });

            // Bt2
            Button bt2 = new Button(mActivity);
            params = new RelativeLayout.LayoutParams(G.cWH(170, 228), G.cWH(125, 168));
            params.setMargins(G.cX(292, 355), G.cY(60, 75), 0, 0);
            bt2.setBackgroundDrawable(G.getDrawableFromAssets("LogInOutSystem/LogOutTypeBt2_Normal.png", true));
            bt2.setLayoutParams(params);
            logOutTypeSelectLayout.addView(bt2);

            bt2.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        v.setBackgroundDrawable(G.getDrawableFromAssets("LogInOutSystem/LogOutTypeBt2_Down.png", true));
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        v.setBackgroundDrawable(G.getDrawableFromAssets("LogInOutSystem/LogOutTypeBt2_Normal.png", true));
                    }

                    return false;
                }
            });

            bt2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLogOutMessage(true);
                }
            });
        }

        // Added after the choice layout, so the box image is drawn above it in this
        // RelativeLayout.
        layout.addView(messageImg);

        // UserName
        if(isLogIn) {
            TextView userNameTv = new TextView(mActivity);
            params = new RelativeLayout.LayoutParams(G.cWH(160, 180), G.cWH(50, 50));
            params.setMargins(G.cX(223, 443), G.cY(178, 287), 0, 0);
            userNameTv.setLayoutParams(params);
            userNameTv.setTextColor(Color.BLACK);
            userNameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, G.cWH(30, 40));
            userNameTv.setGravity(Gravity.RIGHT);
            layout.addView(userNameTv);

            // Reads the static name held by LogInOutSystem when the popup is built; later changes
            // to it are not shown.
            userNameTv.setText(LogInOutSystem.userName);
        }

        // Any message finishes the activity; message 0 is the only one sent, and removeMessages(0)
        // is enough to cancel it.
        autoClose = new Handler() {
            public void handleMessage(Message msg) {
                finish();

                super.handleMessage(msg);
            }
        };

        if(isLogIn) {
            // Only the login popup closes on its own here; the logout popup waits until a type is
            // chosen.
            autoClose.sendEmptyMessageDelayed(0, 2000);
        }
    }

    @Override
    protected void onPause() {
        // Passing 0 and 0 suppresses the exit transition animation when the popup goes away.
        overridePendingTransition(0, 0);
        super.onPause();
    }

    private void showLogOutMessage(boolean isDeleteLog) {
        // Removing the two buttons also keeps the user from choosing again, so logout runs once
        // per popup.
        logOutTypeSelectLayout.removeAllViews();
        messageImg.setBackgroundDrawable(G.getDrawableFromAssets("LogInOutSystem/LogOutBox.png", true));

        LogInOutSystem.resultHandler = null;
        // resultHandler is cleared first, so logOut() runs with no result handler set on
        // LogInOutSystem.
        LogInOutSystem.logOut();

        if(isDeleteLog) {
            // The second button passes true, so only that choice deletes the log file in addition
            // to logging out.
            LogInOutSystem.deleteLogFile();
        }

        autoClose.sendEmptyMessageDelayed(0, 2000);
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy so the decor view and its children are still reachable for
        // recycling; a garbage collection is then requested.
        G.recursiveRecycle(getWindow().getDecorView());
        System.gc();

        super.onDestroy();
    }
}
