/*
 * Base activity that, while any subscription-mode flag in LogInOutSystem is set, starts an auto
 * login when two hours or more have passed between resumes, showing a progress dialog until the
 * login reply arrives. Subclasses call onResume(Handler) to get an empty message once the check is
 * done, either at once or after that reply. lastTime is static, so all subclass instances share
 * one clock.
 */
package com.calnetec.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.calnetec.loginoutsystem.LogInOutSystem;

@SuppressLint("HandlerLeak")
public class Activity_LogInCheck extends Activity {
	
	protected static long lastTime = -1;
	/**
	 * Two hours in seconds, compared against the resume gap in seconds.
	 */
	protected final int CHECK_TIME_SECOUND = 2*60*60;
	protected Handler onResumeHandler = null;
	
	@Override
	protected void onResume() {
		timeCheck(null);
		super.onResume();
	}
	
	protected void onResume(Handler handler) {
		timeCheck(handler);
		super.onResume();
	}
	
	// In any subscription mode, logs in again automatically once CHECK_TIME_SECOUND has passed since the last resume.
	private void timeCheck(Handler handler) {
		if(LogInOutSystem.agaUmode||LogInOutSystem.korUmode||LogInOutSystem.numUmode||LogInOutSystem.engUmode||LogInOutSystem.songUmode||LogInOutSystem.taleUmode||LogInOutSystem.thinkUmode||LogInOutSystem.scienceUmode||LogInOutSystem.worldUmode||LogInOutSystem.hanjaUmode||LogInOutSystem.chodungUmode) {
			onResumeHandler = handler;
			long currentTime = System.currentTimeMillis();
			// The first check in the process only records the time.
			if(lastTime<0) {
				lastTime = currentTime;
				if(onResumeHandler!=null) {
					onResumeHandler.sendEmptyMessage(0);
				}
			}
			else {
				long gapSecond = (currentTime-lastTime)/1000;
				if(gapSecond>=CHECK_TIME_SECOUND) {
					G.showProgressDialog(this, "잠시만 기다려 주십시오.");
					LogInOutSystem.resultHandler = logInOutHandler;
					LogInOutSystem.autoLogin(this);
				}
				else {
					if(onResumeHandler!=null) {
						onResumeHandler.sendEmptyMessage(0);
					}
				}
				// Updated even when login starts. Example: resumes 7,300,000 ms apart give a gap
				// of 7300 s, which is 7200 or more, so login runs.
				lastTime = currentTime;
			}
		}
		else {
			if(handler!=null) {
				handler.sendEmptyMessage(0);
			}
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler logInOutHandler = new Handler() { 
		@Override
		public void handleMessage(Message msg) { 
			// Any reply from the login ends the wait and releases the caller's handler.
			G.dismissProgressDialog();
			if(onResumeHandler!=null) {
				onResumeHandler.sendEmptyMessage(0);
			}
		}
	};
	
}
