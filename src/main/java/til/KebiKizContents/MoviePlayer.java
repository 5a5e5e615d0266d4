/*
 * Plays a list of encrypted videos one after another, with the list coming from the intent extras.
 * For each entry, a background thread decrypts "<name>.zip" from G.downloadDatasPath into the
 * single file movie.mp4. The DES key for that step is picked by the entry's isFree flag. The
 * playMovie handler then loads movie.mp4 into the VideoView on the main thread. onPrepared starts
 * playback, while onCompletion and the controller's next and previous buttons move currentArrNum
 * and decrypt again. Pausing finishes the activity, and onDestroy deletes movie.mp4.
 */
package til.KebiKizContents;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.calnetec.common.G;

import java.io.File;

import javax.crypto.spec.SecretKeySpec;

@SuppressLint("HandlerLeak")
public class MoviePlayer extends Activity implements OnPreparedListener, OnCompletionListener, OnErrorListener{
	private final Activity mActivity = this;
	
	private VideoView videoView;
	private RelativeLayout layout;
	private RelativeLayout.LayoutParams params;
	private MediaController mediaController;
	private Thread decryptThread;
	
	/**
	 * Parallel arrays indexed by currentArrNum, so the file name and free flag at the same index
	 * belong to one entry.
	 */
	private String[] movieFileNameArr;
	private boolean[] isFreeArr;
	/**
	 * Stays within 0..length-1 because every increment and decrement is guarded by a bounds check.
	 */
	private int currentArrNum = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	 // 보는동안 계속 켬
		Bundle bundle = getIntent().getExtras();
		
		movieFileNameArr = bundle.getStringArray("FileNames");
		isFreeArr = bundle.getBooleanArray("IsFree");
	}
	
	@Override
	protected void onStart() {
		layout = new RelativeLayout(mActivity);
		params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(params);
		layout.setBackgroundColor(Color.BLACK);
		layout.setGravity(Gravity.CENTER);
		setContentView(layout);
		
		mediaController = new MediaController(this, false);		
		mediaController.setMediaPlayer(videoView);	
		// With a single file no next or previous buttons are wired, so the controller shows none.
		if(movieFileNameArr.length > 1) { 		//다음과 이전이 있는경우
			// setPrevNextListeners takes the next listener first, so this one advances the index
			// and the second one goes back.
			mediaController.setPrevNextListeners(new OnClickListener (){
				@Override
				public void onClick(View v) {
					if(currentArrNum < movieFileNameArr.length-1) {
						currentArrNum++;
						movieDecrypt();
					}
				}}, new OnClickListener (){
				@Override
				public void onClick(View v) {
					if(currentArrNum > 0) { 
						currentArrNum--;
						movieDecrypt();
					}
				}});
		}
		
		videoView = new VideoView(this);
		videoView.setOnCompletionListener(this);
		videoView.setOnErrorListener(this);
		videoView.setOnPreparedListener(this);
		
		params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		videoView.setLayoutParams(params);
		layout.addView(videoView);

		File movieFile = new File(G.downloadDatasPath + "movie.mp4");
		// A movie.mp4 left on disk is played at once without decrypting; otherwise entry 0 is
		// decrypted first.
		if(movieFile.exists()) playMovie.sendEmptyMessage(0);
		else movieDecrypt();
				
		super.onStart();
	}
	
	
	@Override
	public void onPause() {
		// Leaving the screen interrupts any running decryption and finishes the activity, so
		// playback never resumes after a pause.
		if (decryptThread!=null&&decryptThread.isAlive()) decryptThread.interrupt(); decryptThread = null;
		overridePendingTransition(0,0);
		finish();
		super.onPause();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		deleteMovieFile();
		G.recursiveRecycle(getWindow().getDecorView());
		System.gc();
		super.onDestroy();
	}
	
	private void movieDecrypt() {
		// Clicks stay disabled until onPrepared re-enables them, which blocks controller taps
		// while a new file is being prepared.
		videoView.setClickable(false);
		if(videoView.isPlaying()) videoView.stopPlayback();
		G.showProgressDialog(mActivity, "동영상을 준비중입니다.");
		// Decryption runs off the main thread, and its result reaches the UI only through
		// playMovie's message.
		decryptThread = new Thread(new Runnable() {
		    @Override
		    public void run() {
		    	try {
		    		String decipherKey;
		    		if(isFreeArr[currentArrNum]) decipherKey = "FREE_KEY_PLACEHOLDER";
		    		else decipherKey = "PAID_KEY_PLACEHOLDER";
		    		// Each entry's key string is turned into a DES key from its default-charset
		    		// bytes.
		    		SecretKeySpec key = new SecretKeySpec(decipherKey.getBytes(), "DES");
					FileCoder fileCoder = new FileCoder(key);
					File originalFile = new File(G.downloadDatasPath + movieFileNameArr[currentArrNum] + ".zip");
					// Every entry is written to the same movie.mp4, so each decryption replaces
					// the previous movie.
					File decryptedFile = new File(G.downloadDatasPath + "movie.mp4");
					fileCoder.decrypt(originalFile, decryptedFile);	
					G.dismissProgressDialog();
					playMovie.sendEmptyMessage(0);
				} catch (Exception e1) {
					G.dismissProgressDialog();
					finish();
				}    	
		    }
		});
		decryptThread.start();
	}
	
	private Handler playMovie = new Handler(){
		 @Override
		 public void handleMessage(Message msg) {
			 String path = G.downloadDatasPath + "movie.mp4";
			 videoView.setMediaController(null);
			 // attach the controller again shortly after the new path is set
			 delaySetMediaController.sendEmptyMessageDelayed(0, 500);
			 videoView.setVideoPath(path);
			 super.handleMessage(msg);
		 }
	 };
	 
	private Handler delaySetMediaController = new Handler(){
		 @Override
		 public void handleMessage(Message msg) {
			 videoView.setMediaController(mediaController);
			 super.handleMessage(msg);
		 }
	 };
	 
	private void deleteMovieFile() {
		File delFile = new File(G.downloadDatasPath + "movie.mp4");
		if (delFile.exists()) delFile.delete();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Auto-advances to the next entry; after the last one, for example index 2 of 3, the
		// activity finishes.
		if(currentArrNum < movieFileNameArr.length-1) {
			currentArrNum++;
			movieDecrypt();
		} else finish();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		videoView.start();
		videoView.setClickable(true);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning false leaves the error to VideoView's default handling.
		return false;
	}
}
