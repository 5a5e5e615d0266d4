/*
 * Drives a character image through frame animations in response to two buttons supplied by the
 * caller, then opens MoreAppsPage. A tap on appearBt swaps in openBt and plays an 18-frame appear
 * animation. It also schedules close() after 4000 ms, so the widget returns to its idle state if
 * openBt is never tapped. A tap on openBt cancels that timeout, plays a random voice clip and a
 * 31-frame animation with a hammer sound partway through, then starts MoreAppsPage and calls
 * close(). Worker threads only post frame indices to Handlers, which change the image, and the
 * shared allBtLock flag blocks openBt while an animation runs.
 */
package com.calnetec.moreapps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calnetec.common.G;
import com.calnetec.common.SoundManager;

import java.util.ArrayList;
import java.util.Random;

import til.KebiKizContents.R;

@SuppressLint({"ViewConstructor", "HandlerLeak", "ClickableViewAccessibility"})
public class MoreAppsButton extends RelativeLayout {
    private Context mContext;
    private ImageView kebiImg;
    private MediaPlayer hammerPlayer, voicePlayer;
    private Button appearBt, openBt;
    // Set when an animation starts and cleared when its worker thread finishes or close() runs;
    // only openBt checks it, and appearBt ignores it.
    private boolean allBtLock = false;
    private ArrayList<Drawable> appearImgs, openImgs;

    // Receives the delayed message 0 from showAppearAni and returns the buttons and image to the
    // idle state.
    private Handler closeIntervalHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            close();
        }
    };

    // Posted to from the open-animation thread, so the activity start and close() run on this
    // handler's thread rather than on the worker.
    private Handler showPopupHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SoundManager.soundPlay(1);

            Intent intent = new Intent(mContext, MoreAppsPage.class);
            mContext.startActivity(intent);

            close();
        }
    };

    public MoreAppsButton(Context context, Button appear_Bt, Button open_Bt) {
        super(context);
        mContext = context;
        appearBt = appear_Bt;
        openBt = open_Bt;

        appearBt.setVisibility(View.VISIBLE);
        // Idle state: only appearBt is shown, and openBt appears only after the appear animation
        // starts.
        openBt.setVisibility(View.GONE);

        // kebiImg
        kebiImg = G.getImageView(mContext, G.cWH(161, 276), G.cWH(200, 342), 0, 0);
        kebiImg.setBackgroundDrawable(G.getDrawableFromAssets("MoreApps/BtAni_1.png", true));
        addView(kebiImg);

        appearBt.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    kebiImg.setBackgroundDrawable(G.getDrawableFromAssets("MoreApps/BtAni_2.png", true));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    kebiImg.setBackgroundDrawable(G.getDrawableFromAssets("MoreApps/BtAni_1.png", true));
                }

                return false;
            }
        });

        appearBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                allBtLock = true;
                showAppearAni();
            }
        });

        openBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!allBtLock) {
                    allBtLock = true;
                    SoundManager.soundPlay(1);
                    showPopupOpenAni();
                }
            }
        });
    }

    private void showAppearAni() {
        closeIntervalHandler.removeMessages(0);
        // Removing first restarts the 4000 ms window instead of stacking a second pending close.
        closeIntervalHandler.sendEmptyMessageDelayed(0, 4000);

        appearBt.setVisibility(View.GONE);
        openBt.setVisibility(View.VISIBLE);

        if(appearImgs == null) {
            // Each entry is an asset frame number; 18 entries at 42 ms each play for about 756 ms.
            int[] imgIndexs = new int[]{1, 2, 3, 4, 3, 2, 7, 8, 9, 10, 11, 12, 12, 14, 14, 16, 16, 18};

            appearImgs = new ArrayList<Drawable>();
            Drawable img = null;
            for (int i = 0; i < imgIndexs.length; i++) {
                // An index equal to the one just before reuses the already loaded Drawable, so
                // {12, 12} loads BtAni_12 once and adds it twice; a repeat that is not adjacent,
                // such as 3 and 2 coming back, loads again.
                if (i > 0 && imgIndexs[i - 1] == imgIndexs[i]) {
                    appearImgs.add(img);
                } else {
                    img = G.getDrawableFromAssets("MoreApps/BtAni_" + imgIndexs[i] + ".png", true);
                    appearImgs.add(img);
                }
            }
        }

        // msg.what carries the frame position, which this handler uses to pick the Drawable from
        // appearImgs.
        final Handler changeImgHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (kebiImg != null) {
                    kebiImg.setBackgroundDrawable(appearImgs.get(msg.what));
                }

                super.handleMessage(msg);
            }
        };

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < appearImgs.size(); i++) {
                    changeImgHandler.sendEmptyMessage(i);

                    try {
                        // 42 ms between frames gives roughly 24 frames per second.
                        Thread.sleep(42);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Cleared from the worker thread once every frame has been posted, which
                // re-enables openBt.
                allBtLock = false;
            }
        });
        thread.start();
    }

    private void showPopupOpenAni() {
        closeIntervalHandler.removeMessages(0);

        if (hammerPlayer == null) {
            hammerPlayer = MediaPlayer.create(mContext, R.raw.hammer);
        }

        // nextInt(3) yields 0 to 2, so r is 1 to 3 and the clip is looked up by name as
        // kebi_voice1, kebi_voice2 or kebi_voice3.
        int r = new Random().nextInt(3) + 1;
        int resId = mContext.getResources().getIdentifier("kebi_voice" + r, "raw", mContext.getPackageName());
        if (voicePlayer != null) {
            // The previous clip's player is released before a new one replaces it on each open.
            voicePlayer.release();
        }
        voicePlayer = MediaPlayer.create(mContext, resId);

        if(openImgs == null) {
            // 31 entries at 42 ms each run for about 1.3 s before MoreAppsPage is started.
            int[] imgIndexs = new int[]{19, 19, 21, 21, 23, 23, 25, 25, 27, 27, 29, 29, 31, 31, 33, 34, 35, 36, 37, 38, 39, 39, 41, 41, 43, 43, 45, 45, 47, 47, 49};

            openImgs = new ArrayList<Drawable>();
            Drawable img = null;
            for (int i = 0; i < imgIndexs.length; i++) {
                if (i > 0 && imgIndexs[i-1] == imgIndexs[i]) {
                    openImgs.add(img);
                } else {
                    img = G.getDrawableFromAssets("MoreApps/BtAni_" + imgIndexs[i] + ".png", true);
                    openImgs.add(img);
                }
            }
        }

        final Handler changeImgHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (kebiImg != null) {
                    kebiImg.setBackgroundDrawable(openImgs.get(msg.what));
                }

                super.handleMessage(msg);
            }
        };
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                voicePlayer.start();

                for(int i = 0; i < openImgs.size(); i++) {
                    changeImgHandler.sendEmptyMessage(i);

                    try {
                        Thread.sleep(42);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Index 14 is the first entry after the seven doubled pairs (frame 33), so the
                    // hammer sound starts after that frame has been posted and shown for 42 ms.
                    if(i == 14) {
                        hammerPlayer.start();
                    }
                }

                // Sent only after every frame has been posted, so the page opens at the end of the
                // animation.
                showPopupHandler.sendEmptyMessage(0);

                allBtLock = false;
            }
        });
        thread.start();
    }

    private void close() {
        // Clearing the lock here also reopens openBt if close() runs while an appear animation
        // thread is still posting frames.
        allBtLock = false;

        closeIntervalHandler.removeMessages(0);

        appearBt.setVisibility(View.VISIBLE);
        openBt.setVisibility(View.GONE);

        // Frame 1 is the idle image, the same one set in the constructor.
        kebiImg.setBackgroundDrawable(G.getDrawableFromAssets("MoreApps/BtAni_1.png", true));
    }
}
