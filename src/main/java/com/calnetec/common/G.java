/*
 * Holds app-wide state and helpers as static members. init reads the screen size, picks an 800x480
 * or 1280x720 design size, derives a scale and centering margins that cWH, cX and cY apply to
 * design coordinates, and sets the data folders and asset manager the loaders read. The factory
 * methods build widgets whose RelativeLayout params place them at pixel offsets. Other helpers
 * save appDataInfo to private storage, throttle clicks, probe a server, check free storage, keep
 * at most one progress dialog and strip drawables from a view tree. init must run before any
 * scaling or asset call, since those read the fields it sets.
 */
package com.calnetec.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import til.KebiKizContents.AppDataInfo;
import til.KebiKizContents.SingleContentData;

public class G {
	public static final String updateDate = "2020/01/07";
	public static Drawable backgroundImg;
	public static final String xmlServerUrl = "http://sample.contents-server.example";
	public static final String loginServerUrl = "https://www.login-server.example";
	public static final String spID = "Calnetec";
	public static ArrayList<String> conServerList = new ArrayList<>();
	public static AssetManager assetManager;
	public static final String serverFolderPath = "/kmobile_contents/calnetec/";
	public static String dataPath;
	public static String downloadDatasPath;
	public static AppDataInfo appDataInfo;
	/**
	 * Parallel to CAT1_KOR_NAMES: the entry at the same index in each array names the same
	 * top-level category, and both hold 13 entries.
	 */
	public static final String[] CAT1_ENG_NAMES = {
		"aga",
		"kor",
		"num",
		"eng",
		"song",
		"tale",
		"think",
		"science",
		"world",
		"hanja",
		"chodung",
		"free",
		"new"
	};
	public static final String[] CAT1_KOR_NAMES = {
		"아가깨비",
		"한글깨비",
		"수학깨비",
		"영어깨비",
		"동요깨비",
		"동화깨비",
		"창의깨비",
		"과학깨비",
		"월드깨비",
		"한자깨비",
		"초등준비",
		"무료콘텐츠",
		"신규콘텐츠"
	};
	public static ArrayList<String> notices = new ArrayList<>();
	public static HashMap<String, Boolean> catNewMarks = new HashMap<>();
	public static HashMap<String, ArrayList<String[]>> catTree = new HashMap<>();
	public static HashMap<String, ArrayList<SingleContentData>> contentDatas = new HashMap<>();
	public static ArrayList<SingleContentData> newDatas = new ArrayList<>();
	public static ArrayList<SingleContentData> freeDatas = new ArrayList<>();

	public static int displayWidth;
	public static int displayHeight;
	public static int standardWidth;
	public static int standardHeight;
	public static float displayRatio;
	public static int lrMargin;
	public static int tbMargin;
	public static boolean isBigResolution;
	public static boolean isInAppsPurchase;

	/**
	 * Shared scratch field; each factory method assigns a new params object before using it, so no
	 * two views share one params instance.
	 */
	private static RelativeLayout.LayoutParams params;

	/**
	 * Global across all views: while false, doubleClickDefense rejects every call, not only calls
	 * for the view that was disabled.
	 */
	private static boolean anotherClickEnabled = true;

	/**
	 * Holds at most one dialog, because showProgressDialog dismisses the previous one before
	 * creating another.
	 */
	private static ProgressDialog progressDialog;

	public static void init(Activity _pActivity) {
		assetManager = _pActivity.getResources().getAssets();

		// Both folders sit under the external storage root and are created when missing, downloads
		// nested inside dataPath.
		G.dataPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/data/calnetec/";
		G.downloadDatasPath = G.dataPath + "datas/";

		File file = new File(G.dataPath);
		if(!file.isDirectory())
			file.mkdirs();

		file = new File(G.downloadDatasPath);
		if(!file.isDirectory())
			file.mkdirs();

		DisplayMetrics dm = new DisplayMetrics();
		_pActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		float ratioWidth;
		float ratioHeight;
		// Width alone picks the design size; for example a 1024x600 screen gets the small 800x480
		// design.
		if(dm.widthPixels >= 1280) {
			G.isBigResolution = true;
			G.standardWidth = 1280;
			G.standardHeight = 720;
		} else {
			G.isBigResolution = false;
			G.standardWidth = 800;
			G.standardHeight = 480;
		}
		ratioWidth = (float)dm.widthPixels / G.standardWidth;
		ratioHeight = (float)dm.heightPixels / G.standardHeight;
		// The smaller ratio wins so the whole design fits: on 1024x600, 1024/800 = 1.28 and
		// 600/480 = 1.25, so displayRatio is 1.25.
		if(ratioWidth > ratioHeight)
			G.displayRatio = ratioHeight;
		else
			G.displayRatio = ratioWidth;

		// Continuing the 1024x600 example, lrMargin = (1024 - 800*1.25)/2 = 12 and tbMargin = (600
		// - 480*1.25)/2 = 0.
		G.displayWidth = dm.widthPixels;
		G.displayHeight = dm.heightPixels;
		// Margins that center the scaled standard layout on the screen
		G.lrMargin = (int)((G.displayWidth - G.standardWidth * G.displayRatio) / 2);
		G.tbMargin = (int)((G.displayHeight - G.standardHeight * G.displayRatio) / 2);

		// Must stay last, since getDrawableFromAssets reads assetManager and isBigResolution set
		// above.
		G.backgroundImg = G.getDrawableFromAssets("Common/Background.png", true);
	}

	/**
	 * Serializes appDataInfo into the app-private file AppDataInfo.dat, replacing any earlier
	 * contents; failures are printed and otherwise ignored.
	 */
	public static void appDataInfoSave(Activity _pActivity) {
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			fos = _pActivity.openFileOutput("AppDataInfo.dat", Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(G.appDataInfo);
			oos.flush();
			oos.close();
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if(fos != null)
					fos.close();
				if(oos != null)
					oos.close();
			} catch(Exception e) {
			}
		}
	}

	public static boolean isDownFinished(String _fileKey) {
		// A key with no entry counts as not downloaded; appDataInfo must already be set.
		return G.appDataInfo.movieDownloadedInfo.get(_fileKey) == null ? false : G.appDataInfo.movieDownloadedInfo.get(_fileKey);
	}

	// Picks the small or big resolution value and scales it to the screen
	public static int cWH(int _data1, int _data2) {
		// Example on 1024x600 (small design, ratio 1.25): cWH(80, 128) returns 100; no margin is
		// added because this is a size, not a position.
		return (int)((G.isBigResolution ? _data2 : _data1) * G.displayRatio);
	}

	/**
	 * Float overload keeps the fraction instead of truncating to int.
	 */
	public static float cWH(float _data1, float _data2) {
		return G.isBigResolution ? _data2 * G.displayRatio :  _data1 * G.displayRatio;
	}

	/**
	 * Positions add the centering margin: cX(100, 160) on 1024x600 gives 100*1.25 + 12 = 137.
	 */
	public static int cX(int _data1, int _data2) {
		return (int)((G.isBigResolution ? _data2 : _data1) * G.displayRatio + G.lrMargin);
	}

	public static float cX(float _data1, float _data2) {
		return G.isBigResolution ? _data2 * G.displayRatio + G.lrMargin : _data1 * G.displayRatio + G.lrMargin;
	}

	/**
	 * Same scaling as cX but offsets by tbMargin for vertical positions.
	 */
	public static int cY(int _data1, int _data2) {
		return (int)((G.isBigResolution ? _data2 : _data1) * G.displayRatio + G.tbMargin);
	}

	public static float cY(float _data1, float _data2) {
		return G.isBigResolution ? _data2 * G.displayRatio + G.tbMargin : _data1 * G.displayRatio + G.tbMargin;
	}

	/**
	 * Decodes an asset image into a drawable; with _isCalResolution the path is rewritten to the
	 * variant for the current design size.
	 */
	public static Drawable getDrawableFromAssets(String _loc, boolean _isCalResolution) {
		Drawable drawable = null;
		InputStream is = null;
		try {
			// Loads the "@Big" or "@Small" variant of the asset
			if(_isCalResolution)
				_loc = _loc.replace(".", G.isBigResolution ? "@Big." : "@Small.");
			is = G.assetManager.open(_loc, AssetManager.ACCESS_BUFFER);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// RGB_565 uses two bytes per pixel and has no alpha channel, so transparency in the
			// asset is not kept.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inSampleSize = 1;
			options.inPurgeable = true;
			options.inDither = true;
			Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
			drawable = new BitmapDrawable(bitmap);
		} catch(Exception e) {
		} finally {
			if(is != null) {
				try {
					is.close();
				} catch(IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Null when the asset cannot be opened, since the exception is dropped.
		return drawable;
	}

	/**
	 * Returns true for an accepted click and disables the view and the global flag for
	 * _timeMillis; any call in that window returns false.
	 */
	public static boolean doubleClickDefense(final View _pView, final int _timeMillis) {
		if(G.anotherClickEnabled) {
			G.anotherClickEnabled = false;
			_pView.setEnabled(false);
			// new Handler() binds to the calling thread's Looper, so this must be called on a
			// thread that has one, normally the UI thread.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if(_pView != null) {
						_pView.setEnabled(true);
						G.anotherClickEnabled = true;
					}
				}
			}, _timeMillis);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Blocks until a response arrives; only HTTP 200 yields true, while other codes and any
	 * exception, including a connect timeout after 8000 ms, yield false.
	 */
	public static boolean connectServer(String _url) {
		HttpURLConnection httpURLConnection = null;
		try {
			URL url = new URL(_url);
			httpURLConnection = (HttpURLConnection)url.openConnection();
			httpURLConnection.setConnectTimeout(8000);
			if(httpURLConnection.getResponseCode() == 200)
				return true;
		} catch(Exception e) {
		} finally {
			if(httpURLConnection != null)
				httpURLConnection.disconnect();
		}
		return false;
	}

	/**
	 * Compares against free space on the external storage root.
	 */
	public static boolean storageSpaceCheck(long _bytes) {
		StatFs sF = new StatFs(Environment.getExternalStorageDirectory().getPath());
		long blockSize = sF.getBlockSize();
		long availableBlocks = sF.getAvailableBlocks();
		// Strictly less than available bytes, the block size times the free block count.
		return _bytes < (blockSize * availableBlocks);
	}

	/**
	 * A null activity still dismisses any open dialog but shows nothing new; the dialog cannot be
	 * cancelled by the user.
	 */
	public static void showProgressDialog(Activity _pActivity, String _msg) {
		G.dismissProgressDialog();
		if (_pActivity != null) {
			G.progressDialog = new ProgressDialog(_pActivity);
			G.progressDialog.setIcon(null);
			G.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			G.progressDialog.setCancelable(false);
			G.progressDialog.setMessage(_msg);
			G.progressDialog.show();
		}
	}

	public static void dismissProgressDialog() {
		if(G.progressDialog != null) {
			G.progressDialog.dismiss();
			G.progressDialog = null;
		}
	}

	/**
	 * Walks the view tree depth first, clearing backgrounds and image drawables so they are no
	 * longer referenced by the views.
	 */
	public static void recursiveRecycle(View _view) {
		if(_view == null)
			return;

		_view.setBackgroundDrawable(null);

		if (_view instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) _view;

			int nChild = viewGroup.getChildCount();
			for(int i = 0; i < nChild; ++i)
				recursiveRecycle(viewGroup.getChildAt(i));

			// AdapterView throws on removeAllViews, so its children are cleared of drawables but
			// stay attached.
			if(!(_view instanceof AdapterView))
				viewGroup.removeAllViews();
		}

		if(_view instanceof ImageView)
			((ImageView)_view).setImageDrawable(null);
	}

	/**
	 * Each factory builds a widget sized _width by _height and places it with left and top margins
	 * _x and _y, meant for a RelativeLayout parent.
	 */
	public static Button getButton(Context _context, int _width, int _height, int _x, int _y) {
		Button button = new Button(_context);
		// Turns off the system click sound for this widget.
		button.setSoundEffectsEnabled(false);
		G.params = new RelativeLayout.LayoutParams(_width, _height);
		G.params.setMargins(_x, _y, 0, 0);
		button.setLayoutParams(G.params);
		return button;
	}

	public static ImageView getImageView(Context _context, int _width, int _height, int _x, int _y) {
		ImageView imageView = new ImageView(_context);
		imageView.setSoundEffectsEnabled(false);
		G.params = new RelativeLayout.LayoutParams(_width, _height);
		G.params.setMargins(_x, _y, 0, 0);
		imageView.setLayoutParams(G.params);
		return imageView;
	}

	public static TextView getTextView(Context _context, int _width, int _height, int _x, int _y) {
		TextView textView = new TextView(_context);
		textView.setIncludeFontPadding(false);
		// Font padding off and -1 top and bottom padding keep the text tight within the given
		// height.
		textView.setPadding(0, -1, 0, -1);
		G.params = new RelativeLayout.LayoutParams(_width, _height);
		G.params.setMargins(_x, _y, 0, 0);
		textView.setLayoutParams(G.params);
		return textView;
	}

	public static EditText getEditText(Context _context, int _width, int _height, int _x, int _y) {
		EditText editText = new EditText(_context);
		editText.setIncludeFontPadding(false);
		editText.setPadding(0, -1, 0, -1);
		G.params = new RelativeLayout.LayoutParams(_width, _height);
		G.params.setMargins(_x, _y, 0, 0);
		editText.setLayoutParams(G.params);
		return editText;
	}

	public static WebView getWebView(Context _context, int _width, int _height, int _x, int _y) {
		WebView webView = new WebView(_context);
		G.params = new RelativeLayout.LayoutParams(_width, _height);
		G.params.setMargins(_x, _y, 0, 0);
		webView.setLayoutParams(G.params);
		return webView;
	}

	public static GridView getGridView(Context _context, int _width, int _height, int _x, int _y) {
		GridView gridView = new GridView(_context);
		G.params = new RelativeLayout.LayoutParams(_width, _height);
		G.params.setMargins(_x, _y, 0, 0);
		gridView.setLayoutParams(G.params);
		return gridView;
	}

	public static ListView getListView(Context _context, int _width, int _height, int _x, int _y) {
		ListView listView = new ListView(_context);
		G.params = new RelativeLayout.LayoutParams(_width, _height);
		G.params.setMargins(_x, _y, 0, 0);
		listView.setLayoutParams(G.params);
		return listView;
	}

	public static VideoView getVideoView(Context _context, int _width, int _height, int _x, int _y) {
		VideoView videoView = new VideoView(_context);
		G.params = new RelativeLayout.LayoutParams(_width, _height);
		G.params.setMargins(_x, _y, 0, 0);
		videoView.setLayoutParams(G.params);
		return videoView;
	}

	public static SeekBar getSeekBar(Context _context, int _width, int _height, int _x, int _y) {
		SeekBar seekBar = new SeekBar(_context);
		G.params = new RelativeLayout.LayoutParams(_width, _height);
		G.params.setMargins(_x, _y, 0, 0);
		seekBar.setLayoutParams(G.params);
		return seekBar;
	}

	@SuppressWarnings("deprecation")
	public static ProgressBar getProgressBar(Context _context, int _width, int _height, int _x, int _y) {
		// Horizontal style gives a bar that fills with progress instead of the default spinner.
		ProgressBar progressBar = new ProgressBar(_context, null, android.R.attr.progressBarStyleHorizontal);
		G.params = new RelativeLayout.LayoutParams(_width, _height);
		G.params.setMargins(_x, _y, 0, 0);
		progressBar.setLayoutParams(G.params);
		return progressBar;
	}

	public static ScrollView getScrollView(Context _context, int _width, int _height, int _x, int _y) {
		ScrollView scrollView = new ScrollView(_context);
		G.params = new RelativeLayout.LayoutParams(_width, _height);
		G.params.setMargins(_x, _y, 0, 0);
		scrollView.setLayoutParams(G.params);
		return scrollView;
	}

	public static RelativeLayout getRelativeLayout(Context _context, int _width, int _height, int _x, int _y) {
		RelativeLayout relativeLayout = new RelativeLayout(_context);
		G.params = new RelativeLayout.LayoutParams(_width, _height);
		G.params.setMargins(_x, _y, 0, 0);
		relativeLayout.setLayoutParams(G.params);
		return relativeLayout;
	}

}
