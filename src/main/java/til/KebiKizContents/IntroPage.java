/*
 * Shows a start-up screen with a version label and a one-time start sound, then prepares saved
 * data and the content catalogue before opening MainPage. The first window focus checks storage
 * permission and then runs init. init clears old files and restores or rebuilds the saved
 * AppDataInfo. It then starts a worker thread that refreshes the cached XML when its length
 * differs from the server's. xmlDataParser fills the shared lists in G from that XML and registers
 * logInOutHandler with LogInOutSystem before autoLogin. Every result of autoLogin leads to
 * goMainPage, which opens MainPage and finishes this screen.
 */
package til.KebiKizContents;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.calnetec.common.G;
import com.calnetec.common.SoundManager;
import com.calnetec.loginoutsystem.LogInOutSystem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@SuppressLint("HandlerLeak")
public class IntroPage extends Activity {
	/**
	 * Kept as a field so the anonymous handlers and listeners below can reach the activity, since
	 * inside them "this" refers to the inner object.
	 */
	private Activity mActivity = this;
	private RelativeLayout.LayoutParams params;
	/**
	 * Set once the sound starts, so later focus gains return at once. Returning from the
	 * permission dialog regains focus, and this flag stops the sound, the permission check and
	 * init from running a second time.
	 */
	private boolean areadyPlayIntroSound = false;
	private MediaPlayer appStartSound;
	
	/**
	 * Runs on the main thread. It drops any pending logInOutHandler message, then starts MainPage
	 * and finishes so Back does not return to the intro.
	 */
	private Handler goMainPage = new Handler(){
		@Override public void handleMessage(Message message){
			super.handleMessage(message);
			logInOutHandler.removeMessages(0);
			Intent intent = new Intent(mActivity, MainPage.class);
			startActivity(intent);
			finish();
		}
	};
	
	@Override protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		// The purchase flag is restored before anything else and defaults to false when it was
		// never stored.
		SharedPreferences sp = getSharedPreferences("Calnetec", Activity.MODE_PRIVATE);
		G.isInAppsPurchase = sp.getBoolean("InAppsPurchase", false);
		
		// Activity 화면 켜짐 유지설정
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// RelativeLayout Setting
		RelativeLayout layout = new RelativeLayout(mActivity);
		layout.setBackgroundColor(Color.BLACK);
		params = new RelativeLayout.LayoutParams(G.cWH(800, 1280), G.cWH(480, 720));
		layout.setLayoutParams(params);
		setContentView(layout);

		// ImageView Setting
		ImageView img = new ImageView(mActivity);
		img.setBackgroundDrawable(G.getDrawableFromAssets("IntroPage/Background.png", true));
		params = new RelativeLayout.LayoutParams(G.cWH(800, 1280), G.cWH(480, 720));
		params.setMargins(G.cX(0, 0), G.cY(0, 0), 0, 0);
		img.setLayoutParams(params);
		layout.addView(img);
		
		// 업데이트 정보 표시
		TextView updateStr = new TextView(mActivity);
		params = new RelativeLayout.LayoutParams(G.cWH(400, 400), G.cWH(30, 30));
		params.setMargins(G.cX(290, 700), G.cY(445, 674), 0, 0);
		updateStr.setLayoutParams(params);
		updateStr.setTextColor(Color.rgb(104, 132, 143));
		updateStr.setTextSize(TypedValue.COMPLEX_UNIT_PX, G.cWH(18, 26));
		updateStr.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		layout.addView(updateStr);
		
		try{
			// Produces text of the form "<updateDate> v.<versionName> UPDATE". If the package
			// lookup fails, the label stays empty.
			updateStr.setText(G.updateDate + " v." + mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName + " UPDATE");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	@Override public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		if(!hasFocus || areadyPlayIntroSound)
			return;
		// The player is created lazily once and is released in onDestroy.
		if(appStartSound == null){
			appStartSound = MediaPlayer.create(mActivity, R.raw.calnetec);
			appStartSound.setLooping(false);
		}
		if(!appStartSound.isPlaying()){
			appStartSound.start();
			areadyPlayIntroSound = true;
		}
		
		// 버전 6이상에서 권한관리 허용여부 체크하기 위한 동의 부분
		if(Build.VERSION.SDK_INT < 23){
			init();
			return;
		}
		String[] permissions = {
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
		};
		// b stays true only if every listed permission is already granted. Request code 0 must
		// match the check in onRequestPermissionsResult.
		boolean b = true;
		for(String pm : permissions){
			if(ContextCompat.checkSelfPermission(this, pm) != PackageManager.PERMISSION_GRANTED)
				b = false;
		}
		if(b)
			init();
		else
			ActivityCompat.requestPermissions(this, permissions, 0);
	}
	
	private void init(){
		// Init Class
		G.init(mActivity);
		new SoundManager(mActivity);
		LogInOutSystem.reset();
		
		// Removes the whole folder tree under external storage, along with the two .dat files
		// below, before makeContentData reads its own copy through openFileInput.
		deleteDir(Environment.getExternalStorageDirectory().getAbsolutePath() + "/data/til.KebiKizContents/");
		File rebirthFile = new File(G.dataPath + "AppDataInfo.dat");
		if(rebirthFile.exists())
			rebirthFile.delete();
		
		File moreAppsFile = new File(G.dataPath + "MoreApps.dat");
		if(moreAppsFile.exists())
			moreAppsFile.delete();
		
		makeContentData();
	}
	
	@Override
	public void onRequestPermissionsResult(final int requestCode, @NonNull final String permissions[], @NonNull final int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		// Only request 0, sent from onWindowFocusChanged, is handled here.
		if(requestCode != 0)
			return;
		boolean b = true;
		// The first denied result ends the loop. An empty grantResults array leaves b true, so
		// init runs.
		for(int gr : grantResults){
			if(gr != PackageManager.PERMISSION_GRANTED){
				b = false;
				break;
			}
		}
		if(b)
			init();
		else {
			// Not cancelable, so the user must pick either "종료", which finishes, or "설정", which
			// opens this app's details screen and finishes. The app then has to be started again.
			AlertDialog.Builder b2 = new AlertDialog.Builder(mActivity);
			b2.setMessage("깨비키즈의 앱을 시작하기에 앞서\n고객님의 동의가 필요합니다.\n걱정마세요^^\n앱의 콘텐츠를 리스팅 하기 위한 최신 데이터와\n다운로드 동영상의 저장을 위한 동의입니다.\n앱의 정상적인 이용을 위해\n아래 '설정' 버튼을 누른 후\n권한 > 허용(모두) 해주세요.");
			b2.setNegativeButton("종료", new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			b2.setPositiveButton("설정", new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) {
					Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:" + mActivity.getPackageName()));
					startActivity(i);
					finish();
				}
			});
			b2.setCancelable(false);
			b2.show();
		}
	}
	
	@Override protected void onPause(){
		// Zero animations remove the transition effect when this screen is left.
		overridePendingTransition(0, 0);
		super.onPause();
	}
	
	/**
	 * Receives the autoLogin result. Each of the two error codes shows a dialog whose button goes
	 * to MainPage at once. Any other code waits 1500 ms first, so every outcome ends at MainPage
	 * unless the screen is already closing.
	 */
	private Handler logInOutHandler = new Handler(){
		@Override public void handleMessage(Message msg){
			if(isFinishing() || isDestroyed()) // 사용자가 인트로를 떠난 뒤에 온 결과
				return;
			if(msg.what == LogInOutSystem.SERVER_CONNECT_ERROR){
				AlertDialog.Builder b = new AlertDialog.Builder(mActivity);
				b.setMessage("현재 기기의 통신상태가 원할하지 않습니다.");
				b.setNegativeButton("확인", new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
						goMainPage.sendEmptyMessage(0);
					}
				});
				b.show();
			} else if(msg.what == LogInOutSystem.MAXUSER_WARNNING){
				AlertDialog.Builder b = new AlertDialog.Builder(mActivity);
				b.setMessage("해당 아이디 접속자 제한 수를 초과하였습니다.\n이용안내를 참조하시기 바랍니다.");
				b.setNegativeButton("확인", new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
						goMainPage.sendEmptyMessage(0);
					}
				});
				b.show();
			} else {
				goMainPage.sendEmptyMessageDelayed(0, 1500);
			}
		}
	};
	
	@Override protected void onDestroy() {
		// Drops the delayed goMainPage message so it cannot open MainPage after this screen is
		// destroyed.
		goMainPage.removeMessages(0);
		
		if(appStartSound != null && appStartSound.isPlaying())
			appStartSound.stop();
		if(appStartSound != null){
			appStartSound.release();
			appStartSound = null;
		}
		G.recursiveRecycle(getWindow().getDecorView());
		System.gc();
		super.onDestroy();
	}
	
	// 하위 폴더까지 재귀적으로 삭제한 뒤 폴더 자체도 삭제
	private void deleteDir(String dirPath) {
		File dirFile = new File(dirPath);
		if(dirFile != null && dirFile.exists()) {
			File[] fileList = dirFile.listFiles();
			for (File aFileList : fileList) {
				if (aFileList.isDirectory())
					deleteDir(aFileList.getAbsolutePath());
				else
					aFileList.delete();
			}
			dirFile.delete();
		}
	}
	
	/**
	 * Reads the serialized AppDataInfo from app-private storage. On any failure, it rebuilds the
	 * download record from the files in the download folder.
	 */
	private void makeContentData(){
		FileInputStream in = null;
		ObjectInputStream oin = null;
		try{
			in = mActivity.openFileInput("AppDataInfo.dat");
			oin = new ObjectInputStream(in);
			G.appDataInfo = (AppDataInfo)oin.readObject();
			// When favoriteContents is null, a fresh AppDataInfo replaces the loaded one, but
			// movieDownloadedInfo is carried over so download records survive.
			if(G.appDataInfo.favoriteContents == null){
				HashMap<String, Boolean> mdi = G.appDataInfo.movieDownloadedInfo;
				G.appDataInfo = new AppDataInfo();
				G.appDataInfo.movieDownloadedInfo = mdi;
			}
		} catch (Exception e) {
			// 저장된 정보를 읽지 못하면 다운로드 폴더의 zip 파일로 다운로드 정보를 다시 만든다.
			Toast.makeText(this, "초기화 중입니다.", Toast.LENGTH_SHORT).show();
			G.appDataInfo = new AppDataInfo();
			File downloadDir = new File(G.downloadDatasPath);
			for(File f : downloadDir.listFiles()){
				// Any name containing ".zip" counts, except cache.zip. The key drops the last four
				// characters, so "abc123.zip" becomes "abc123".
				if(f.getName().contains(".zip") && !f.getName().equals("cache.zip")){
					String movieKey = f.getName().substring(0, f.getName().length() - 4);
					G.appDataInfo.movieDownloadedInfo.put(movieKey, true);
				}
			}
		} finally {
			// Runs after both the loaded and the rebuilt paths, so the result is always saved and
			// the XML fetch always starts. The streams are closed only afterwards.
			G.appDataInfoSave(mActivity);
			xmlDownLoad();
			try{
				if(oin != null)
					oin.close();
				if(in != null)
					in.close();
			} catch (Exception e){
				e.printStackTrace();
			}
		}
	}
	
	private void xmlDownLoad(){
		Toast.makeText(this, "서버에 접속 중입니다. " + "실행이 안되는 경우 통신상태를 확인하세요.", Toast.LENGTH_SHORT).show();
		
		// Networking runs on a worker thread because Android forbids it on the main thread. Every
		// branch ends in xmlDataParser on this same thread.
		Thread thread = new Thread( new Runnable() {
			@Override public void run() {
				HttpURLConnection urlConnection;
				FileOutputStream fileOutputStream;
				InputStream inputStream;
				
				File xmlFile = new File(G.dataPath + "calnetec_content_g1.xml");
				// Stays 0 when no cached XML exists, which forces a download below.
				int xmlFileLength = 0;
				if(xmlFile != null && xmlFile.exists())
					xmlFileLength = (int) xmlFile.length();
				
				urlConnection = null;
				int xmlLength = 0;
				try{
					URL url = new URL("http://content.example/xml/content_g1.xml");
					urlConnection = (HttpURLConnection)url.openConnection();
					urlConnection.setConnectTimeout(10000);
					urlConnection.setUseCaches(false);
					// getContentLength returns -1 when the size is unknown. xmlLength stays 0 if
					// opening the connection threw.
					xmlLength = urlConnection.getContentLength();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Server에 있는 xml 데이터의 길이와 기존 다운로드 받은 xml 데이터의 길이를 비교한다.
				// xmlLength가 0 이하일 경우도 같이 비교하는 이유는 서버접속 실패시에도 다운받았던 xml사용하기 위함
				if(xmlFileLength == 0 || (xmlFileLength != xmlLength && xmlLength > 0)){
					try{
						// 새 xml을 다 받은 뒤에 다운로드 받았던 xml을 삭제하고 바꾼다.
						File newXmlFile = new File(G.dataPath + "calnetec_content_g1.xml.new");
						
						// The copy goes to a .new file first. An exception skips the delete and
						// rename, so the old XML stays in place.
						fileOutputStream = new FileOutputStream(newXmlFile);
						inputStream = urlConnection.getInputStream();
						
						byte[] buffer = new byte[1024];
						int bufferLength;
						while((bufferLength = inputStream.read(buffer)) > 0) {
							fileOutputStream.write(buffer, 0, bufferLength);
						}
						fileOutputStream.close();
						inputStream.close();
						urlConnection.disconnect();
						xmlFile.delete();
						newXmlFile.renameTo(xmlFile);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Parsing runs even when the download failed, using whichever file is on
						// disk.
						xmlDataParser();
					}
				} else {
					if(urlConnection != null)
						urlConnection.disconnect();
					xmlDataParser();
				}
			}
		});
		thread.start();
	}
	
	private void xmlDataParser(){
		// The lists are cleared first, so a failed parse leaves them empty rather than holding
		// stale data.
		G.contentDatas.clear();
		G.conServerList.clear();
		G.notices.clear();
		
		File xmlFile = new File(G.dataPath + "calnetec_content_g1.xml");
		// A missing file also reports length 0, so both a missing file and an empty file take the
		// error-toast branch.
		int xmlFileLength = (int) xmlFile.length();
		
		if(xmlFile != null && xmlFile.exists() && xmlFileLength != 0){
			
			try{
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				dbf.setIgnoringElementContentWhitespace(true);
				try{
					// Rejects documents with a DOCTYPE. Parsers that lack this feature throw
					// ParserConfigurationException, which is caught so parsing continues without
					// it.
					dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (ParserConfigurationException e) {
					// 이 기능을 지원하지 않는 파서는 그대로 사용
				}
				DocumentBuilder db = dbf.newDocumentBuilder();
				Element root = db.parse(xmlFile).getDocumentElement();
				
				// Collects the address attribute of each data element under the first serverList
				// element. Whitespace text nodes fail the name check and are skipped.
				NodeList serverlist = root.getElementsByTagName("serverList").item(0).getChildNodes();
				for(int j = 0; j < serverlist.getLength(); j++){
					Node node1 = serverlist.item(j);
					if(node1.getNodeName().equals("data") && node1.hasAttributes()){
						NamedNodeMap attrs = node1.getAttributes();
						String address = attrs.getNamedItem("address").getNodeValue();
						G.conServerList.add(address);
					}
				}
				
				NodeList noticeList = root.getElementsByTagName("notice").item(0).getChildNodes();
				for(int j = 0; j < noticeList.getLength(); j++){
					Node node1 = noticeList.item(j);
					if(node1.getNodeName().equals("data") && node1.hasAttributes()){
						NamedNodeMap attrs = node1.getAttributes();
						String msg = attrs.getNamedItem("msg").getNodeValue();
						G.notices.add(msg);
					}
				}
				
				// Unlike the other sections, the update element is optional, so a missing one
				// leaves the popup fields unchanged.
				Node notice_update = root.getElementsByTagName("update").item(0);
				if(notice_update != null){
					AppNoticePopup.noticeDate = notice_update.getAttributes().getNamedItem("date").getNodeValue();
					AppNoticePopup.noticeMsg = notice_update.getAttributes().getNamedItem("msg").getNodeValue();
				}
				
				G.catTree.clear();
				G.catNewMarks.clear();
				G.contentDatas.clear();
				// Each child of contents that has children is a first-level category named by its
				// tag. Its attributed children are second-level categories with a Corner
				// attribute. Their attributed children are the items.
				NodeList contentData = root.getElementsByTagName("contents").item(0).getChildNodes();
				// Numbering runs across all categories starting at 0. If the first category holds
				// 3 items, they get 0, 1 and 2, and the next item gets 3.
				int dataNo = 0;
				for(int j = 0; j < contentData.getLength(); j++){
					Node node1 = contentData.item(j);
					if(node1.hasChildNodes()){
						String c1 = node1.getNodeName();
						ArrayList<String[]> categoryTreeChild = new ArrayList<String[]>();
						G.catTree.put(c1, categoryTreeChild);
						ArrayList<SingleContentData> datasChild = new ArrayList<SingleContentData>();
						G.contentDatas.put(c1, datasChild);
						NodeList categoryData = node1.getChildNodes();
						for(int k = 0; k < categoryData.getLength(); k++){
							Node kNode = categoryData.item(k);
							if(kNode.hasAttributes()){
								String c2 = kNode.getNodeName();
								NodeList single = kNode.getChildNodes();
								categoryTreeChild.add(new String[]{c2, kNode.getAttributes().getNamedItem("Corner").getNodeValue()});
								for(int m = 0; m < single.getLength(); m++){
									Node node2 = single.item(m);
									if(node2.hasAttributes()){
										SingleContentData singleContent = new SingleContentData();
										singleContent.No = dataNo;
										singleContent.Cat1 = c1;
										singleContent.Cat2 = c2;
										singleContent.Cno = node2.getAttributes().getNamedItem("Cno").getNodeValue();
										singleContent.Ctitle = node2.getAttributes().getNamedItem("Ctitle").getNodeValue();
										// Free is true only for the value "F", and Newcon only for
										// "N". Any other value gives false.
										singleContent.Free = node2.getAttributes().getNamedItem("Free").getNodeValue().equals("F");
										singleContent.Newcon = node2.getAttributes().getNamedItem("Newcon").getNodeValue().equals("N");
										singleContent.IsChecked = false;
										datasChild.add(singleContent);
										dataNo++;
										// A single new item marks both its first-level and
										// second-level category.
										if(singleContent.Newcon){
											G.catNewMarks.put(c1, true);
                                            G.catNewMarks.put(c2, true);
										}
									}
								}
							}
						}
					}
				}
				
				// New Contents Make
				G.newDatas.clear();
				NodeList newContentData = root.getElementsByTagName("newContents").item(0).getChildNodes();
				// Unlike dataNo, this list is numbered from 1. Free is optional here and defaults
				// to false when absent.
				int newNo = 1;
				for(int i1 = 0; i1 < newContentData.getLength(); i1++){
					Node nNode = newContentData.item(i1);
					if(nNode.hasAttributes()){
						SingleContentData newData = new SingleContentData();
						newData.No = newNo;
						newData.Cat1 = nNode.getAttributes().getNamedItem("Cat1").getNodeValue();
						newData.Cat2 = nNode.getAttributes().getNamedItem("Cat2").getNodeValue();
						newData.Cno = nNode.getAttributes().getNamedItem("Cno").getNodeValue();
						newData.Ctitle = nNode.getAttributes().getNamedItem("Ctitle").getNodeValue();
						newData.Free = (nNode.getAttributes().getNamedItem("Free") != null &&
								nNode.getAttributes().getNamedItem("Free").getNodeValue().equals("F"));
						newData.Newcon = true;
						newData.IsChecked = false;
						G.newDatas.add(newData);
						newNo++;
					}
				}
				
				// Free Contents Make
				G.freeDatas.clear();
				NodeList freeContentData = root.getElementsByTagName("freeContents").item(0).getChildNodes();
				// Numbered from 1. Every entry is marked free and not new, whatever its attributes
				// say.
				int freeNo = 1;
				for(int i2 = 0; i2 < freeContentData.getLength(); i2++){
					Node nNode = freeContentData.item(i2);
					if(nNode.hasAttributes()){
						SingleContentData freeData = new SingleContentData();
						freeData.No = freeNo;
						freeData.Cat1 = nNode.getAttributes().getNamedItem("Cat1").getNodeValue();
						freeData.Cat2 = nNode.getAttributes().getNamedItem("Cat2").getNodeValue();
						freeData.Cno = nNode.getAttributes().getNamedItem("Cno").getNodeValue();
						freeData.Ctitle = nNode.getAttributes().getNamedItem("Ctitle").getNodeValue();
						freeData.Free = true;
						freeData.Newcon = false;
						freeData.IsChecked = false;
						G.freeDatas.add(freeData);
						freeNo++;
					}
				}
				
				// The handler must be set before autoLogin so that the result reaches it. This
				// line is reached only when parsing succeeded. Otherwise a toast is shown and the
				// screen stays on the intro.
				LogInOutSystem.resultHandler = logInOutHandler;
                LogInOutSystem.autoLogin(mActivity);
			} catch(Exception e){
				e.printStackTrace();
				// This method runs on the download thread, so the toast is posted to the UI
				// thread.
				runOnUiThread(new Runnable() {
					@Override public void run() {
						Toast.makeText(IntroPage.this, "앱을 실행할 수 없습니다. 통신 상태를 확인하세요.", Toast.LENGTH_LONG).show();
					}
				});
			}
		} else {
			// 다운로드 스레드에서 호출되므로 UI 스레드에서 표시
			runOnUiThread(new Runnable() {
				@Override public void run() {
					Toast.makeText(IntroPage.this, "앱을 실행할 수 없습니다. 통신 상태를 확인하세요.", Toast.LENGTH_LONG).show();
				}
			});
		}
	}
}
