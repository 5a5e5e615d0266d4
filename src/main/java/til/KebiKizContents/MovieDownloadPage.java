/*
 * Finds the content item named by the intent extras Cat2Name and FileName and shows an overlay
 * with its thumbnail and title. It then makes sure the item's zip is on the device, downloading it
 * with FileDownloader if needed, decrypts it into movie.mp4 and starts MoviePlayer. Handlers
 * return work to the main thread. movieFileCheck is the entry point, and it is run again after
 * space has been freed. notEnoughSpaceAlert and noMovieFileAlert show dialogs for the decrypt and
 * cleanup threads. fd, ad and decryptThread record whether a download, a dialog or a decryption is
 * in progress, and pageClose and onPause act on them.
 */
package til.KebiKizContents;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnetec.common.G;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import javax.crypto.spec.SecretKeySpec;

@SuppressLint("HandlerLeak")
public class MovieDownloadPage extends Activity{
	private Activity mActivity;
	private AlertDialog.Builder ad;
	private RelativeLayout.LayoutParams params;
	private RelativeLayout layout;
	private ProgressBar progressBar;
	private ImageView messageImg;
	private FileDownloader fd;
	private SingleContentData cData;
	private String cat2Name, fileName;
	/**
	 * Null until movieDecrypt starts it; onPause interrupts it and resets it to null.
	 */
	private Thread decryptThread = null;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		cat2Name = getIntent().getStringExtra("Cat2Name");
		fileName = getIntent().getStringExtra("FileName");
		
		// For "free" and "new", only the matching list is searched by file name; any other Cat2
		// scans every list in G.contentDatas, matching both Cat2 and file name. The extras must
		// name an existing item, because cData is dereferenced below without a null check.
		if(!cat2Name.equals("free") && !cat2Name.equals("new")){
			boolean isExist = false;
			for(Map.Entry<String, ArrayList<SingleContentData>> entry : G.contentDatas.entrySet()){
				// The inner break leaves only the inner loop, so isExist stops the outer loop at
				// the next entry.
				if(!isExist){
					ArrayList<SingleContentData> arr = entry.getValue();
					for(int i = 0; i < arr.size(); i++){
						SingleContentData tmpSingleData = arr.get(i);
						if(tmpSingleData.Cat2.equals(cat2Name) && tmpSingleData.getFileName().equals(fileName)){
							cData = tmpSingleData;
							isExist = true;
							break;
						}
					}
				}else break;
			}
		}else{
			ArrayList<SingleContentData> tmpDatas = null;
			if(cat2Name.equals("free")) tmpDatas = G.freeDatas;
			else tmpDatas = G.newDatas;
			for(int i = 0; i < tmpDatas.size(); i++){
				SingleContentData tmpSingleData = tmpDatas.get(i);
				if(tmpSingleData.getFileName().equals(fileName)){
					cData = tmpSingleData;
					break;
				}
			}
		}
		
		mActivity = this;
		
		layout = new RelativeLayout(mActivity);
		params = new RelativeLayout.LayoutParams(G.cWH(800, 1280), G.cWH(480, 720));
		layout.setLayoutParams(params);
		this.setContentView(layout);
		
		ImageButton backGround = new ImageButton(mActivity);
		backGround.setBackgroundColor(Color.argb(150, 0, 0, 0));
		params = new RelativeLayout.LayoutParams(G.cWH(800, 1280), G.cWH(480, 720));
		params.setMargins(G.cX(0, 0), G.cY(0, 0), 0, 0);
		backGround.setLayoutParams(params);
		layout.addView(backGround);
		
		ImageView box = new ImageView(mActivity);
    	box.setBackgroundDrawable(G.getDrawableFromAssets("MovieDownload/Box.png", true));
    	params = new RelativeLayout.LayoutParams(G.cWH(466, 518), G.cWH(277, 308));
		params.setMargins(G.cX(167, 381), G.cY(100, 206), 0, 0);
		box.setLayoutParams(params);
		layout.addView(box);
		
		ImageView thum = new ImageView(mActivity);
		params = new RelativeLayout.LayoutParams(G.cWH(150, 150), G.cWH(100, 100));
		params.setMargins(G.cX(324, 567), G.cY(148, 269), 0, 0);
		thum.setLayoutParams(params);
		layout.addView(thum);
		String key = cData.getFileName();
		// The bundled GIF asset is preferred; the downloaded .thm file is the fallback, and if
		// neither exists the thumbnail stays blank.
		Drawable thumDrawable = G.getDrawableFromAssets("Thums/"+key+".gif", false);
		if(thumDrawable != null)
			thum.setBackgroundDrawable(thumDrawable);
		else{
			if((new File(G.downloadDatasPath+key+".thm")).exists())
				thum.setBackgroundDrawable(new BitmapDrawable(G.downloadDatasPath+key+".thm"));
		}
		
		TextView title = new TextView(mActivity);
		params = new RelativeLayout.LayoutParams(G.cWH(330, 380), G.cWH(25, 30));
		params.setMargins(G.cX(237, 451), G.cY(251, 368), 0, 0);
		title.setLayoutParams(params);
		title.setTextColor(Color.rgb(90, 67, 61));
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, G.cWH(18, 22));
		title.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.addView(title);
		title.setText(cData.Ctitle);
		
		messageImg = new ImageView(mActivity);
    	messageImg.setBackgroundDrawable(G.getDrawableFromAssets("MovieDownload/Msg_Downloading.png", true));
    	params = new RelativeLayout.LayoutParams(G.cWH(329, 366), G.cWH(80, 90));
		params.setMargins(G.cX(237, 460), G.cY(271, 394), 0, 0);
		messageImg.setLayoutParams(params);
		layout.addView(messageImg);
		
		// Posting a message makes the check run on the main looper after onCreate has returned.
		movieFileCheck.sendEmptyMessage(0);
	}
	
	private Handler movieFileCheck = new Handler(){
		public void handleMessage(Message msg) {
			// The zip's presence decides the path: if it is present, the downloaded flag is
			// recorded if it was missing and decryption starts at once; if it is absent, a
			// download starts.
			boolean isData = (new File(G.downloadDatasPath+cData.getFileName()+".zip")).exists();
			if(isData){
				if(!G.isDownFinished(cData.getFileName())){
					G.appDataInfo.movieDownloadedInfo.put(cData.getFileName(), true);
					G.appDataInfoSave(mActivity);
				}
			}
			
			if(!isData){
				// This handler also runs again after old files are removed, so any earlier bar is
				// dropped to keep only one on screen.
				if(progressBar != null){
					layout.removeView(progressBar);
					progressBar = null;
				}
				
				progressBar = new ProgressBar(mActivity, null, android.R.attr.progressBarStyleHorizontal);
				progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_custom));
				progressBar.setProgress(0);
				params = new RelativeLayout.LayoutParams(G.cWH(317, 352), G.cWH(13, 14));
				params.setMargins(G.cX(243, 467), G.cY(279, 400), 0, 0);
				progressBar.setLayoutParams(params);
				layout.addView(progressBar);
				
				Handler progressHandler = new Handler(){
		    		public void handleMessage(Message msg) {
		    			// msg.what is used directly as the progress value, which runs against the
		    			// bar's default maximum of 100.
		    			progressBar.setProgress(msg.what);
		    			super.handleMessage(msg);
		    		}
		    	};
		    	
		    	Handler completeHandler = new Handler(){
		    		public void handleMessage(Message msg) {
		    			// Clearing fd first means pageClose and onPause no longer treat a download
		    			// as running.
		    			fd = null;
		    			progressBar.setVisibility(View.GONE);
		    			
		    			G.appDataInfo.movieDownloadedInfo.put(cData.getFileName(), true);
						G.appDataInfoSave(mActivity);
					
						// The downloader writes to cache.zip; it is renamed to <name>.zip because
						// movieDecrypt reads G.downloadDatasPath + fileName + ".zip", the same
						// name since cData was matched on fileName.
						File beforeFile = new File(G.downloadDatasPath+"cache.zip");
						File rFile = new File(G.downloadDatasPath+cData.getFileName()+".zip");
						beforeFile.renameTo(rFile);
						
						movieDecrypt();
						
		    			super.handleMessage(msg);
		    		}
		    	};
		    	
		    	Handler errorHandler = new Handler(){
		    		public void handleMessage(Message msg) {
		    			if(mActivity != null){
		    				// Code 0 and any code other than 1 show an alert whose button finishes
		    				// the activity. Code 1 forwards msg.obj, which must be a Long holding
		    				// the space needed, to notEnoughSpaceAlert with mode 1.
		    				if(msg.what == 0){
			    				ad = new AlertDialog.Builder(mActivity);
			    				ad.setMessage("기기의 통신상태가 원할하지 않습니다.");
			    				ad.setPositiveButton("확인", new DialogInterface.OnClickListener() {
			    					public void onClick(DialogInterface dialog, int which){
			    						finish();
			    					}
			    				});
			    				ad.setCancelable(false);
			    				ad.show();
			    			}else if(msg.what == 1){
			    				Message nMsg = new Message();
			    				nMsg.what = 1;
			    				nMsg.obj = msg.obj;
			    				notEnoughSpaceAlert.sendMessage(nMsg);
			    			}else{
			    				ad = new AlertDialog.Builder(mActivity);
			    				ad.setMessage("다운로드중 오류가 발생 하였습니다.\n잠시후 다시 시도해 주십시오.");
			    				ad.setPositiveButton("확인", new DialogInterface.OnClickListener() {
			    					public void onClick(DialogInterface dialog, int which){
			    						finish();
			    					}
			    				});
			    				ad.setCancelable(false);
			    				ad.show();
		    				}
		    			}
		    			super.handleMessage(msg);
		    		}
		    	};
		    	
		    	fd = new FileDownloader();
	    		// The server folder comes from the item's Cat1, and the file name comes from the
	    		// intent extra.
	    		fd.setServerPath(G.serverFolderPath+cData.Cat1+"/contents/");
		    	fd.setLocalPath(G.downloadDatasPath);
		    	fd.setFileName(fileName);
		    	fd.setFileType("zip");
		    	fd.setHandler(progressHandler, completeHandler, errorHandler);
		    	fd.startDownload();
			}else
				movieDecrypt();
			
			super.handleMessage(msg);
		}
	};
	
	private void movieDecrypt(){
		// Runs on the main thread, since every caller is a handler, so the message image can be
		// changed here before the work moves to a thread.
		messageImg.setBackgroundDrawable(G.getDrawableFromAssets("MovieDownload/Msg_Ready.png", true));
		
		decryptThread = new Thread(new Runnable() {
			public void run() {
				try{
					File file = new File(G.downloadDatasPath+fileName+".zip");
					// The zip's size is used as the free space needed for the decrypted output.
					long needSpace = file.length();
					if(G.storageSpaceCheck(needSpace)){
						String password = "";
						// Which key string is used depends only on cData.Free.
						boolean isFree = cData.Free;
						if(isFree)
							password = "FREE_KEY";
						else
							password = "PAID_KEY";
						SecretKeySpec sKeySpec = new SecretKeySpec(password.getBytes(), "DES");
						FileCoder fileCoder = new FileCoder(sKeySpec);
						
						File outFile = new File(G.downloadDatasPath+"movie.mp4");
						fileCoder.decrypt(file, outFile);
					
						if(decryptThread.isAlive())
							goMoviePlayPage();
					}else{
						Message msg = new Message();
						// Mode 2 marks a shortage at the decrypt stage; removeOldMovieFile then
						// spares this movie's own zip, which is still needed.
						msg.what = 2;
						msg.obj = needSpace;
						notEnoughSpaceAlert.sendMessage(msg);
					}
				}catch(Exception e){
					// On any failure a partial movie.mp4 is removed so it is not left behind, and
					// the activity closes.
					File file = new File(G.downloadDatasPath+"movie.mp4");
					if(file.exists())
						file.delete();
					finish();
				}
			}
		});
		
		decryptThread.start();
	}
	
	private Handler notEnoughSpaceAlert = new Handler(){
		public void handleMessage(Message msg) {
			final int mode = msg.what;
			// msg.obj must be a boxed Long, or this cast throws.
			final long needSpace = (Long)msg.obj;
			
			ad = new AlertDialog.Builder(mActivity);
    		ad.setMessage("용량 부족으로 오래된 파일을 삭제합니다.");
    		ad.setPositiveButton("확인", new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int which){
    				removeOldMovieFile(needSpace, mode);
    			}
    		});
    		ad.setNegativeButton("취소", new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int which){
    				finish();
    			}
    		});
    		ad.setCancelable(false);
    		ad.show();
			super.handleMessage(msg);
		}
	};
    
    /**
     * Deletes the least recently modified .zip in the download folder, one per pass. Example: in
     * mode 2, with a.zip at time 100, c.zip at time 80 and the current b.zip at time 50, b is
     * skipped and c.zip is deleted. If space is still short, another pass runs on a new thread.
     */
    private void removeOldMovieFile(final long needSpace, final int mode){
    	Thread removeThread = new Thread(new Runnable() {
			public void run() {
				File dFile = new File(G.downloadDatasPath);
				int cnt = 0;
				File rmFile = null;
				File[] subFiles = dFile.listFiles();
				for(File file:subFiles){
					// contains(".zip") matches anywhere in the name, so cache.zip is also a
					// candidate.
					if(file.getName().contains(".zip")){
						if(mode == 1){
							cnt++;
							if(rmFile == null || rmFile.lastModified() > file.lastModified())
								rmFile = file;
						}else{
							if(!fileName.equals(file.getName().replace(".zip", ""))){
								cnt++;
								if(rmFile == null || rmFile.lastModified() > file.lastModified())
									rmFile = file;
							}
						}
					}
				}
				
				// cnt > 0 guarantees that rmFile was assigned.
				if(cnt > 0){
					String rmStrKey = rmFile.getName().replace(".zip", "");
					// The downloaded flag is cleared only for names already recorded, so a deleted
					// zip is downloaded again next time.
					if(G.appDataInfo.movieDownloadedInfo.get(rmStrKey) != null){
						G.appDataInfo.movieDownloadedInfo.put(rmStrKey, false);
	    				G.appDataInfoSave(mActivity);
					}
					rmFile.delete();
					if(G.storageSpaceCheck(needSpace))
			    		movieFileCheck.sendEmptyMessage(0);
					else
			    		removeOldMovieFile(needSpace, mode);
				}else{
					noMovieFileAlert.sendEmptyMessage(0);
				}
			}
		});
		
		removeThread.start();
    }
    
    private Handler noMovieFileAlert = new Handler(){
		public void handleMessage(Message msg) {
			ad = new AlertDialog.Builder(mActivity);
    		ad.setMessage("용량이 부족합니다.\n다시 시도해 주십시오.");
    		ad.setPositiveButton("확인", new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int which){
    				finish();
    		}});
    		ad.setCancelable(false);
    		ad.show();
			super.handleMessage(msg);
		}
	};
	
	// 팝업 닫고 플레이어 이동
    private void goMoviePlayPage() {
    	// Passes one-element arrays, so MoviePlayer receives a playlist containing just this
    	// movie.
    	Bundle mBundle = new Bundle();
    	mBundle.putStringArray("FileNames", new String[]{cData.getFileName()});
    	mBundle.putBooleanArray("IsFree", new boolean[]{cData.Free});
		Intent intent = new Intent(mActivity, MoviePlayer.class);
		intent.putExtras(mBundle);
		mActivity.startActivity(intent);
		
		finish();
	}
    
    private void pageClose(){
		// The confirm dialog appears only while a download is running and no other dialog has been
		// recorded. It pauses the download; "No" resumes it and clears ad so Back can ask again.
		// In every other case Back simply finishes.
		if(ad == null && fd != null){
			fd.pause();
			ad = new AlertDialog.Builder(mActivity);
	    	ad.setMessage("파일을 다운로드 중입니다.\n취소하시겠습니까?");
	    	ad.setPositiveButton("예", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which){
					fd.cancel();
					finish();
			}});
	    	ad.setNegativeButton("아니요", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which){
					fd.resume();
					ad = null;
			}});
	    	ad.setCancelable(false);
	    	ad.show();
		}else
			finish();
	}
    
    protected void onResume() {
    	super.onResume();
    }
    
    protected void onPause() {
    	// Leaving the screen mid-download cancels the download and closes the page rather than
    	// keeping it in the background.
    	if(fd != null){
    		fd.cancel();
    		finish();
    	}
    	if(decryptThread != null && decryptThread.isAlive())
    		decryptThread.interrupt();
    	decryptThread = null;
    	// Passing 0, 0 turns off the transition animation for this exit.
    	overridePendingTransition(0, 0);
    	super.onPause();
    }
    
    protected void onDestroy() {
    	G.recursiveRecycle(getWindow().getDecorView());
    	System.gc();
    	super.onDestroy();
    }
    
    public void onBackPressed() {
    	pageClose();
    }
}
