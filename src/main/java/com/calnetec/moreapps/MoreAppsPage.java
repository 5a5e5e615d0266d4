/*
 * Shows a dimmed popup listing apps and opens the one tapped. onCreate builds the box, the close
 * button and an empty scrolling list, shows a progress dialog and starts MoreAppsDataDownloader
 * with two handlers. On success, completeHandler reads the saved MoreApps.dat and passes it to
 * showAppList. On failure, errorHandler shows an alert whose only button closes the page. A single
 * allBtLock flag is shared by all buttons: the first accepted tap sets it so later taps are
 * ignored, and onResume clears it.
 */
package com.calnetec.moreapps;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calnetec.common.G;
import com.calnetec.common.SoundManager;

import java.io.FileInputStream;
import java.io.ObjectInputStream;

/**
 * 모어앱스 팝업: MoreApps.dat 의 앱 목록을 보여주고, 선택한 앱의 링크를 연다.
 */
@SuppressLint({"HandlerLeak", "ClickableViewAccessibility"})
public class MoreAppsPage extends Activity {
    // Lets the anonymous listeners and handlers pass the activity where a Context is required.
    private final Activity mActivity = this;
    private RelativeLayout layout;
    private RelativeLayout listLayout;
    private boolean allBtLock = false;

    //데이터 로딩 완료: 저장된 파일을 읽어 목록 표시
    private Handler completeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The dialog closes before the read, so it is gone whether the file loads or not.
            G.dismissProgressDialog();
            MoreAppsData moreAppsData;
            try {
                FileInputStream fis = openFileInput("MoreApps.dat");
                ObjectInputStream ois = new ObjectInputStream(fis);
                moreAppsData = (MoreAppsData) ois.readObject();
                ois.close();
            } catch (Exception e) {
                // Any exception while opening, deserialising or casting the file counts as a load
                // failure and is passed to errorHandler instead of showing a list.
                errorHandler.sendEmptyMessage(0);
                return;
            }
            showAppList(moreAppsData);
        }
    };

    //데이터 로딩 실패: 알림 후 닫기
    private Handler errorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            G.dismissProgressDialog();
            // No dialog is built once the activity is finishing, since it would have no live
            // window to attach to.
            if (isFinishing()) return;
            AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
            dialog.setMessage("앱 정보를 불러오지 못했습니다.\n통신상태를 확인해 주세요.");
            dialog.setNegativeButton("확인", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            // Not cancelable, so the button, which always finishes the page, is the only way out.
            dialog.setCancelable(false);
            dialog.show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        layout = G.getRelativeLayout(mActivity, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0, 0);
        // Alpha 150 of 255 tints the full-screen layout behind the box without hiding it
        // completely.
        layout.setBackgroundColor(Color.argb(150, 0, 0, 0));
        setContentView(layout);

        ImageView boxImg = G.getImageView(mActivity, G.cWH(600, 960), G.cWH(420, 630), G.cX(100, 160), G.cY(30, 45));
        boxImg.setBackgroundDrawable(G.getDrawableFromAssets("MoreApps/Box.png", true));
        layout.addView(boxImg);

        // 닫기 버튼
        Button closeBt = G.getButton(mActivity, G.cWH(38, 44), G.cWH(44, 56), G.cX(650, 1050), G.cY(40, 57));
        closeBt.setBackgroundDrawable(G.getDrawableFromAssets("MoreApps/CloseBt_Normal.png", true));
        layout.addView(closeBt);
        closeBt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While locked, touches stop swapping the pressed image, so an ignored tap shows
                // no feedback.
                if (!allBtLock) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN)
                        v.setBackgroundDrawable(G.getDrawableFromAssets("MoreApps/CloseBt_Down.png", true));
                    else if (event.getAction() == MotionEvent.ACTION_UP)
                        v.setBackgroundDrawable(G.getDrawableFromAssets("MoreApps/CloseBt_Normal.png", true));
                }
                // Returning false lets the event go on to the click listener below.
                return false;
            }
        });
        closeBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!allBtLock) {
                    SoundManager.soundPlay(1);
                    // The lock is set before finish, so a second quick tap can't play the sound or
                    // finish again.
                    allBtLock = true;
                    finish();
                }
            }
        });

        ScrollView scrollView = G.getScrollView(mActivity, G.cWH(560, 896), G.cWH(350, 525), G.cX(120, 192), G.cY(90, 135));
        scrollView.setVerticalScrollBarEnabled(false);
        layout.addView(scrollView);
        listLayout = G.getRelativeLayout(mActivity, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0);
        // Rows are placed at absolute offsets inside this layout, which grows within the
        // ScrollView.
        scrollView.addView(listLayout);

        G.showProgressDialog(mActivity, "잠시만 기다려 주십시오.");
        // The result arrives only through completeHandler or errorHandler. Until then the list
        // stays empty under the progress dialog.
        new MoreAppsDataDownloader(this, completeHandler, errorHandler).dataDownload(true, 0);
    }

    // 앱 한 개당 한 줄: 썸네일, 제목, 설명
    private void showAppList(final MoreAppsData data) {
        // Earlier rows are cleared so a second call rebuilds the list instead of stacking on top
        // of it.
        listLayout.removeAllViews();
        int rowH = G.cWH(90, 135);
        // The loop runs over titles and reads thumBytes, desctipts and the link lists at the same
        // index. Each of those lists must be at least as long as titles.
        for (int i = 0; i < data.titles.size(); i++) {
            final int index = i;
            // Row i starts at rowH * i but is a little shorter than rowH, which leaves a visible
            // gap between rows.
            RelativeLayout row = G.getRelativeLayout(mActivity, G.cWH(560, 896), rowH - G.cWH(6, 9), 0, rowH * i);
            row.setBackgroundColor(Color.rgb(255, 250, 235));
            listLayout.addView(row);

            ImageView thumImg = G.getImageView(mActivity, G.cWH(72, 108), G.cWH(72, 108), G.cWH(6, 9), G.cWH(6, 9));
            byte[] thumBytes = data.thumBytes.get(i);
            // A null entry, a thumbnail not yet downloaded, leaves the image view blank instead of
            // being decoded.
            if (thumBytes != null)
                thumImg.setBackgroundDrawable(new BitmapDrawable(getResources(), BitmapFactory.decodeByteArray(thumBytes, 0, thumBytes.length)));
            row.addView(thumImg);

            TextView titleTxt = G.getTextView(mActivity, G.cWH(460, 736), G.cWH(30, 45), G.cWH(90, 135), G.cWH(8, 12));
            titleTxt.setSingleLine();
            titleTxt.setTextColor(Color.BLACK);
            titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, G.cWH(20, 30));
            titleTxt.setText(data.titles.get(i));
            row.addView(titleTxt);

            TextView descTxt = G.getTextView(mActivity, G.cWH(460, 736), G.cWH(40, 60), G.cWH(90, 135), G.cWH(40, 60));
            descTxt.setMaxLines(2);
            descTxt.setGravity(Gravity.TOP);
            descTxt.setTextColor(Color.rgb(100, 100, 100));
            descTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, G.cWH(15, 22));
            descTxt.setText(data.desctipts.get(i));
            row.addView(descTxt);

            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!allBtLock) {
                        SoundManager.soundPlay(0);
                        // The lock stays set after the link opens and is released by onResume when
                        // the user comes back.
                        allBtLock = true;
                        // 앱 링크를 열 수 없으면 웹 링크로 연다
                        try {
                            // The app link is tried first. If no activity can handle it,
                            // ActivityNotFoundException switches to the web link at the same
                            // index.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data.appLinks.get(index))));
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data.links.get(index))));
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        // Clearing the lock on every resume re-enables the buttons after returning from an opened
        // link.
        allBtLock = false;
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Zero transition animations make the popup vanish without a slide or fade.
        overridePendingTransition(0, 0);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The progress dialog is dismissed here as well, in case the page is destroyed before
        // either handler runs.
        G.dismissProgressDialog();
        G.recursiveRecycle(getWindow().getDecorView());
        System.gc();
        super.onDestroy();
    }
}
