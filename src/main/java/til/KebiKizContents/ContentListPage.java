/*
 * Shows one category's content items in a four-column grid, with buttons to go back, select all,
 * play the checked items in sequence, change the sort order, and add items to favourites or remove
 * them. onCreate fills contentDatas from G's shared lists according to the Cat1Name and Cat2Name
 * extras, lays out the views and attaches GridAdapter, which draws one SingleCell per item and
 * starts a thumbnail download when it finds no thumbnail. User actions change the IsChecked flags
 * on the shared SingleContentData objects and then call notifyDataSetChanged, so the adapter
 * always redraws from contentDatas. The allBtLock flag blocks repeated taps while another page is
 * being opened and is cleared in onResume. contentListSort runs on every resume and after each
 * choice in AlignPopup, an overlay whose save box decides whether that choice is written to shared
 * preferences.
 */
package til.KebiKizContents;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnetec.common.Activity_LogInCheck;
import com.calnetec.common.G;
import com.calnetec.common.SoundManager;
import com.calnetec.howtouse.HowToUsePage2;
import com.calnetec.loginoutsystem.LogInOutPopup;
import com.calnetec.loginoutsystem.LogInOutSystem;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint({ "HandlerLeak", "ClickableViewAccessibility", "DefaultLocale" })
public class ContentListPage extends Activity_LogInCheck {

	// Set to this activity in onCreate; the inner classes and dialogs use it as their Context.
	private Activity mActivity = null;

	// Top category key from the "Cat1Name" extra; the values "free", "new" and "favor" select
	// special lists instead of a category in G.contentDatas.
	private String cat1Name;

	// Subcategory key; it is forced to "" for the free, new and favourites lists, and "all" means
	// the whole category.
	private String cat2Name;

	// Set true when a button or cell starts an action and cleared in onResume or by the OK button
	// of a "nothing selected" dialog; while it is true, the back, sequential play, align and
	// favour buttons and cell clicks do nothing.
	private boolean allBtLock = false;

	private RelativeLayout layout;
	private RelativeLayout.LayoutParams params;
	private Button selectAllBt;
	private GridView contentList;
	private GridAdapter contentListAdapter;
	// One of "Title", "Down", "List" or "New"; contentListSort uses it to pick a comparator, and
	// it is stored under the "Align" preference key when the popup's save box is ticked.
	private String currentAlign;

	// addAll copies references, so these are the same objects held in G's lists, and an IsChecked
	// change made here is seen there too.
	private ArrayList<SingleContentData> contentDatas = new ArrayList<SingleContentData>();

	// Index in contentDatas whose cell getView draws with the pressed frame; -1 means none, and a
	// cell click resets it to -1.
	private int searchedContentPosition = -1;

	// True when Cat1Name is "favor"; the list is then reloaded from the favourites on each resume,
	// and the favour button acts as a delete button.
	private boolean isFavorMode = false;

	// These drawables are loaded once per activity instance and shared by all cells; getView only
	// assigns them as backgrounds.
	private Drawable defaultThum = G.getDrawableFromAssets("Thums/DefaultThum.png", false);

	private Drawable cellFrame_Normal = G.getDrawableFromAssets("ContentList/CellFrame_Normal.png", false);
	private Drawable cellFrame_Down = G.getDrawableFromAssets("ContentList/CellFrame_Down.png", false);
	private Drawable checkMark = G.getDrawableFromAssets("ContentList/CheckMark.png", false);
	private Drawable downloadMark = G.getDrawableFromAssets("ContentList/DownloadMark.png", false);
	private Drawable newMark = G.getDrawableFromAssets("ContentList/NewMark.png", false);
	private Drawable freeMark = G.getDrawableFromAssets("ContentList/FreeMark.png", false);

	// True while a delete timer is pending; it stops a second touch from re-arming the timer or
	// changing its target.
	private boolean cellIsLongTouch = false;
	// Item that the delete dialog asks about, captured when the timer is armed.
	private SingleContentData fileDeleteTargetData = null;
	private Handler fileDeleteHandler = new Handler();
	// Posted by longTouch with a 5 second delay; when it runs, it asks whether to delete the
	// downloaded file of fileDeleteTargetData, and it cannot be cancelled with Back.
	private Runnable fileDeleteRunnable = new Runnable() {

		@Override
		public void run() {
			AlertDialog.Builder adb = new AlertDialog.Builder(mActivity);
			/* AlertDialog.Builder객체 생성(Context를 파라미터로 전달한다.) */

			adb.setMessage("동영상을 삭제 하시겠습니까?");
			/* AlertDialog안에 있는 내용 */

			adb.setCancelable(false);
			/* Alert Dialog가 떠있을때 Back키 동작 금지 */

			adb.setPositiveButton("예", new DialogInterface.OnClickListener() {
				/* Ok버튼 생성 */

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Resets cellIsLongTouch so a later press can arm the timer again; the
					// runnable has already run, so removeCallbacks has nothing to remove.
					longTouch(-1);

					// Same ".zip" path that sequentialPlay checks before playing.
					File file = new File(G.downloadDatasPath + fileDeleteTargetData.getFileName() + ".zip");
					if (file.exists()) file.delete();

					// Records the item as not downloaded and saves the app data before re-sorting,
					// so the new state is kept across restarts.
					G.appDataInfo.movieDownloadedInfo.put(fileDeleteTargetData.getFileName(), false);
					G.appDataInfoSave(mActivity);
					contentListSort(); //여기서 리스트 뷰를 새로고침 해주고 있음.
					// contentListSort notifies the adapter only when it finds a comparator or is
					// in favourites List mode; this call covers the remaining case.
					contentListAdapter.notifyDataSetChanged();
					// The deleted item may have been the last selectable one, so the select-all
					// image is recomputed.
					selectAllBtImageChange();
				}
			});

			adb.setNegativeButton("아니오", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					longTouch(-1);
				}
			});

			adb.create().show(); /* AlertDialog.Builder객체에 의해 생성된 AlertDialog를 보여준다. */
		}
	};

	Handler thumImageDownloadFinished = new Handler() {

		public void handleMessage(Message msg) {
			contentListAdapter.notifyDataSetChanged();
			super.handleMessage(msg);
		}
	};

	// Result codes from LogInOutSystem. LOGIN_SUCCESS clears all checks and opens LogInOutPopup, the
	// others show the matching message dialog. Other codes are ignored.
	Handler logInOutHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LogInOutSystem.LOGIN_SUCCESS:
				setDefaultSelectState();
				Intent intent = new Intent(mActivity, LogInOutPopup.class);
				intent.putExtra("IsLogIn", true);
				startActivity(intent);
				break;
			case LogInOutSystem.LOGIN_FAIL:
				LogInOutSystem.showFailMessageDialog();
				break;
			case LogInOutSystem.STOP_MEMBER:
				LogInOutSystem.showStopStateMessageDialog();
				break;
			case LogInOutSystem.WITHDREW_MEMBER:
				LogInOutSystem.showWithdrawMessageDialog();
				break;
			case LogInOutSystem.SERVER_CONNECT_ERROR:
				LogInOutSystem.showConnectErrorMessageDialog();
				break;
			case LogInOutSystem.MAXUSER_WARNNING:
				LogInOutSystem.showMaxUserMessageDialog();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps the display on while this page is in front.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		mActivity = this;

		// Cat1Name is required: the equals calls below dereference it directly.
		cat1Name = getIntent().getStringExtra("Cat1Name");
		isFavorMode = cat1Name.equals("favor");
		if (cat1Name.equals("free") || cat1Name.equals("new") || isFavorMode) cat2Name = "";
		else cat2Name = getIntent().getStringExtra("Cat2Name");
		currentAlign = getSharedPreferences(G.spID, Activity.MODE_PRIVATE).getString("Align", "List");
		// A saved "New" order falls back to "List" on these three lists; the popup hides the New
		// button only for free and new.
		if ((cat1Name.equals("free") || cat1Name.equals("new") || isFavorMode) && currentAlign.equals("New")) currentAlign = "List";

		// "all" takes the whole category list from G.contentDatas; any other Cat2 value filters
		// that list to items matching both keys.
		if (cat1Name.equals("free"))
			contentDatas.addAll(G.freeDatas);
		else if (cat1Name.equals("new"))
			contentDatas.addAll(G.newDatas);
		else if (isFavorMode)
			contentDatas.addAll(G.appDataInfo.favoriteContents);
		else if (cat2Name.equals("all"))
			contentDatas.addAll(G.contentDatas.get(cat1Name));
		else {
			// Example: with cat1Name "eng" and cat2Name "x", only items whose Cat1 is "eng" and
			// whose Cat2 is "x" are copied.
			final ArrayList<SingleContentData> sceneDatas = G.contentDatas.get(cat1Name);
			for (int i = 0; i < sceneDatas.size(); i++) {
				SingleContentData content = sceneDatas.get(i);
				if (content.Cat1.equals(cat1Name) && content.Cat2.equals(cat2Name)) contentDatas.add(content);
			}
		}

		// Because the objects are shared with G's lists, this also clears checks left over from
		// another page.
		for (int i = 0; i < contentDatas.size(); i++) // contentDatas에 IsChecked 속성을 준다.(기본값 false)
			contentDatas.get(i).IsChecked = false;

		layout = new RelativeLayout(mActivity);
		layout.setBackgroundColor(Color.BLACK);
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(params);
		setContentView(layout);

		ImageView backGround = new ImageView(mActivity);
		backGround.setBackgroundDrawable(G.getDrawableFromAssets("ContentList/Background.png", true));
		params = new RelativeLayout.LayoutParams(G.cWH(800, 1280), G.cWH(480, 720));
		params.setMargins(G.cX(0, 0), G.cY(0, 0), 0, 0);
		backGround.setLayoutParams(params);
		layout.addView(backGround);

		// Back button; the other views below are placed by absolute margins on the root layout.
		Button backBt = G.getButton(mActivity, G.cWH(84, 127), G.cWH(55, 83), G.cX(0, 0), G.cY(0, 0));

		backBt.setBackgroundDrawable(G.getDrawableFromAssets("ContentList/BackBt_Normal.png", true));
		layout.addView(backBt);
		backBt.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The pressed image changes only while unlocked; returning false lets the view go
				// on to fire its click listener.
				if (allBtLock == false) {
					if (event.getAction() == MotionEvent.ACTION_DOWN)
						v.setBackgroundDrawable(G.getDrawableFromAssets("ContentList/BackBt_Down.png", true));
					else if (event.getAction() == MotionEvent.ACTION_UP)
						v.setBackgroundDrawable(G.getDrawableFromAssets("ContentList/BackBt_Normal.png", true));
				}
				return false;
			}
		});
		backBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!allBtLock) {
					SoundManager.soundPlay(1);
					// Locking before finish stops a double tap from starting two navigations.
					allBtLock = true;
					// In favourites mode, back goes to MainPage with CLEAR_TOP and SINGLE_TOP,
					// which reuses an existing MainPage in the task and closes the activities
					// above it.
					if (isFavorMode) {
						Intent intent = new Intent(mActivity, MainPage.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
					}
					finish();
				}
			}
		});

		ImageView kebiBackImg = new ImageView(mActivity);
		// The icon asset name is built from the key, for example "MainPage/KebiBt_free.png".
		kebiBackImg.setBackgroundDrawable(G.getDrawableFromAssets("MainPage/KebiBt_" + cat1Name + ".png", false));
		params = new RelativeLayout.LayoutParams(G.cWH(46, 74), G.cWH(46, 74));
		params.setMargins(G.cX(100, 158), G.cY(4, 5), 0, 0);
		kebiBackImg.setLayoutParams(params);
		layout.addView(kebiBackImg);

		TextView titleTxt = new TextView(mActivity);
		params = new RelativeLayout.LayoutParams(G.cWH(276, 470), G.cWH(40, 60));
		params.setMargins(G.cX(151, 237), G.cY(11, 16), 0, 0);
		titleTxt.setLayoutParams(params);
		titleTxt.setPaintFlags(titleTxt.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
		titleTxt.setTextColor(Color.rgb(140, 91, 76));
		titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, G.cWH(22, 36));
		titleTxt.setSingleLine();
		layout.addView(titleTxt);
		// "all" is tested first; otherwise the label comes from G.catTree, where each String[]
		// holds a Cat2 key at [0] and its label at [1]. If nothing matches, the title stays empty.
		String titleName = "";
		if (cat2Name.equals("all")) titleName = "전체보기";
		else if (cat1Name.equals("free")) titleName = "무료콘텐츠";
		else if (cat1Name.equals("new")) titleName = "신규콘텐츠";
		else if (!isFavorMode) {
			ArrayList<String[]> categorys = G.catTree.get(cat1Name);
			for (int i = 0; i < categorys.size(); i++) {
				if (categorys.get(i)[0].equals(cat2Name)) {
					titleName = categorys.get(i)[1];
					break;
				}
			}
		} else titleName = "즐겨찾기";
		titleTxt.setText(titleName);

		selectAllBt = new Button(mActivity);
		selectAllBt.setBackgroundDrawable(G.getDrawableFromAssets("ContentList/SelectAllBt_Normal.png", true));
		// Tag 0 means the next click selects all and 1 means it unselects; selectAllBtImageChange
		// keeps the tag and the image in step.
		selectAllBt.setTag(0);
		params = new RelativeLayout.LayoutParams(G.cWH(44, 66), G.cWH(44, 66));
		params.setMargins(G.cX(473, 790), G.cY(7, 10), 0, 0);
		selectAllBt.setLayoutParams(params);
		layout.addView(selectAllBt);
		selectAllBt.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					v.setBackgroundDrawable(G.getDrawableFromAssets("ContentList/SelectAllBt_Down.png", true));
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					// On release, the image matching the current tag is restored, not always the
					// normal one.
					if (v.getTag().equals(0))
						v.setBackgroundDrawable(G.getDrawableFromAssets("ContentList/SelectAllBt_Normal.png", true));
					else
						v.setBackgroundDrawable(G.getDrawableFromAssets("ContentList/UnSelectAllBt_Normal.png", true));
				}
				return false;
			}
		});
		selectAllBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SoundManager.soundPlay(0);
				selectAllBtClick();
			}
		});

		Button sequentialViewBt = new Button(mActivity);
		sequentialViewBt.setBackgroundDrawable(G.getDrawableFromAssets("ContentList/SequentialPlayBt_Normal.png", true));
		params = new RelativeLayout.LayoutParams(G.cWH(102, 153), G.cWH(44, 66));
		params.setMargins(G.cX(542, 894), G.cY(7, 10), 0, 0);
		sequentialViewBt.setLayoutParams(params);
		layout.addView(sequentialViewBt);
		sequentialViewBt.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					v.setBackgroundDrawable(G.getDrawableFromAssets("ContentList/SequentialPlayBt_Down.png", true));
				else if (event.getAction() == MotionEvent.ACTION_UP)
					v.setBackgroundDrawable(G.getDrawableFromAssets("ContentList/SequentialPlayBt_Normal.png", true));
				return false;
			}
		});
		sequentialViewBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The lock is released by the dialog when nothing playable is selected, or by
				// onResume after returning from MoviePlayer.
				if (!allBtLock) {
					SoundManager.soundPlay(0);
					allBtLock = true;
					sequentialPlay();
				}
			}
		});

		Button alignBt = new Button(mActivity);
		alignBt.setBackgroundDrawable(G.getDrawableFromAssets("ContentList/AlignBt_Normal.png", true));
		params = new RelativeLayout.LayoutParams(G.cWH(44, 66), G.cWH(44, 66));
		params.setMargins(G.cX(667, 1082), G.cY(7, 9), 0, 0);
		alignBt.setLayoutParams(params);
		layout.addView(alignBt);
		alignBt.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					v.setBackgroundDrawable(G.getDrawableFromAssets("ContentList/AlignBt_Down.png", true));
				else if (event.getAction() == MotionEvent.ACTION_UP)
					v.setBackgroundDrawable(G.getDrawableFromAssets("ContentList/AlignBt_Normal.png", true));
				return false;
			}
		});
		alignBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!allBtLock) {
					SoundManager.soundPlay(0);
					// Opening the popup does not lock the page; the popup's own buttons close it.
					alignPopupOnOff(true);
				}
			}
		});

		// The free list has no favour button; in favourites mode the same button removes the
		// selected items.
		if (!cat1Name.equals("free")) {
			Button favorBt = G.getButton(mActivity, G.cWH(44, 66), G.cWH(44, 66), G.cX(736, 1184), G.cY(7, 9));
			if (isFavorMode) favorBt.setBackgroundDrawable(G.getDrawableFromAssets("ContentList/DeleteBt_Normal.png", true));
			else favorBt.setBackgroundDrawable(G.getDrawableFromAssets("ContentList/FavorBt_Normal.png", true));
			layout.addView(favorBt);
			favorBt.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						if (isFavorMode) v.setBackgroundDrawable(G.getDrawableFromAssets("ContentList/DeleteBt_Down.png", true));
						else v.setBackgroundDrawable(G.getDrawableFromAssets("ContentList/FavorBt_Down.png", true));
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						if (isFavorMode) v.setBackgroundDrawable(G.getDrawableFromAssets("ContentList/DeleteBt_Normal.png", true));
						else v.setBackgroundDrawable(G.getDrawableFromAssets("ContentList/FavorBt_Normal.png", true));
					}
					return false;
				}
			});
			favorBt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!allBtLock) {
						SoundManager.soundPlay(0);
						favorBtClick(isFavorMode);
					}
				}
			});
		}

		// Four columns of cells, with no selector highlight and no over-scroll glow.
		contentList = new GridView(mActivity);
		contentList.setOverScrollMode(View.OVER_SCROLL_NEVER);
		contentList.setSelector(new ColorDrawable(Color.TRANSPARENT));
		contentList.setHorizontalSpacing(G.cWH(10, 10));
		contentList.setVerticalSpacing(G.cWH(10, 10));
		contentList.setPadding(0, 0, 0, 0);
		contentList.setNumColumns(4);
		contentList.setVerticalScrollBarEnabled(false);
		params = new RelativeLayout.LayoutParams(G.cWH(800, 1280), G.cWH(420, 623));
		params.setMargins(G.cX(0, 0), G.cY(61, 97), 0, 0);
		contentList.setLayoutParams(params);
		layout.addView(contentList);
		// Any scroll cancels a pending delete timer, so the dialog cannot appear for a cell that
		// has moved under the finger.
		contentList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				longTouch(-1);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				longTouch(-1);
			}
		});
		// The adapter must exist before contentListSort is first called below, because that method
		// notifies it.
		contentListAdapter = new GridAdapter(this);
		contentList.setAdapter(contentListAdapter);

		// An optional FileName extra selects the matching item. Its index is stored so getView
		// draws that cell with the pressed frame; the list is sorted first, as onResume sorts it.
		String searchFileName = getIntent().getStringExtra("FileName");
		if (searchFileName != null) {
			contentListSort();
			for (int i = 0; i < contentDatas.size(); i++) {
				if (contentDatas.get(i).getFileName().equals(searchFileName)) {
					searchedContentPosition = i;
					contentList.setSelection(i);
					break;
				}
			}
		}

		// Created only in favourites mode; onResume touches it only in that mode.
		if (isFavorMode) {
			favorExplainImg = G.getImageView(mActivity, G.cWH(538, 806), G.cWH(364, 546), G.cX(132, 237), G.cY(94, 137));
			favorExplainImg.setBackgroundDrawable(G.getDrawableFromAssets("ContentList/FavorExplainImg.png", true));
			favorExplainImg.setVisibility(View.GONE);
			layout.addView(favorExplainImg);
		}

		// Added last so it draws above the grid; it stays hidden until the align button opens it.
		alignPopup = new AlignPopup(mActivity);
		params = new RelativeLayout.LayoutParams(G.cWH(800, 1280), G.cWH(480, 720));
		params.setMargins(G.cX(0, 0), G.cY(0, 0), 0, 0);
		alignPopup.setLayoutParams(params);
		layout.addView(alignPopup);
		alignPopup.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		// Returning from any page started here unlocks the buttons.
		allBtLock = false;

		// The favourites are reloaded on every resume so changes made elsewhere appear; an empty
		// list shows the explanation image instead.
		if (isFavorMode) {
			contentDatas.clear();
			contentDatas.addAll(G.appDataInfo.favoriteContents);
			if (contentDatas.size() == 0) favorExplainImg.setVisibility(View.VISIBLE);
			else favorExplainImg.setVisibility(View.GONE);
		}

		// Sorting on each resume picks up changes in download and login state, which affect the
		// "Down" order and the locked-item grouping.
		contentListSort();

		super.onResume();
	}

	@Override
	protected void onPause() {
		// Passing 0, 0 turns off the transition animation when leaving this page.
		overridePendingTransition(0, 0);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Passes the whole window view tree, then every cell the adapter has returned, to
		// G.recursiveRecycle before the activity is destroyed.
		G.recursiveRecycle(getWindow().getDecorView());

		if (contentListAdapter != null) contentListAdapter.recycle();
		System.gc();
		super.onDestroy();
	}

	// true resets the popup's buttons to currentAlign and shows it; false hides it and, if the
	// save box is ticked, stores currentAlign. The sort buttons set currentAlign before calling
	// with false, so the new order is what gets saved, while tapping outside saves the unchanged
	// one.
	private void alignPopupOnOff(boolean onOff) {
		if (onOff) {
			alignPopup.stateReset();
			alignPopup.setVisibility(View.VISIBLE);
		} else {
			if (alignPopup.isStateSaveBtChecked()) {
				SharedPreferences pref = getSharedPreferences(G.spID, MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				editor.putString("Align", currentAlign);
				// commit writes synchronously, so the value is on disk before the next onCreate
				// reads it.
				editor.commit();
			}
			alignPopup.setVisibility(View.GONE);
		}
	}

	private void contentListSort() { //리스트 정렬시켜주는 부분
		Comparator<SingleContentData> comparator = null;
		if (currentAlign.equals("Title")) {
			// Title order compares only the first character, lowercased: titles starting with a to
			// z go after all others, and within the same group String.compareTo orders the full
			// titles. Example: "apple" against "가방" returns 1, so "apple" comes later. Each Ctitle
			// needs at least one character for substring(0, 1).
			final Pattern engPattern = Pattern.compile("[a-z]");
			comparator = new Comparator<SingleContentData>() {

				public int compare(SingleContentData data_1, SingleContentData data_2) {

					String title_1 = data_1.Ctitle.substring(0, 1).toLowerCase();
					String title_2 = data_2.Ctitle.substring(0, 1).toLowerCase();

					Matcher engMatcher1 = engPattern.matcher(title_1);
					Matcher engMatcher2 = engPattern.matcher(title_2);

					boolean isEng1 = engMatcher1.find();
					boolean isEng2 = engMatcher2.find();

					if (isEng1 && isEng2 || !isEng1 && !isEng2) return data_1.Ctitle.compareTo(data_2.Ctitle);
					else if (isEng1 && !isEng2) return 1;
					else return -1;
				}
			};
		} else if (currentAlign.equals("Down")) {
			// Downloaded items first; within each group, ascending No.
			comparator = new Comparator<SingleContentData>() {

				public int compare(SingleContentData data_1, SingleContentData data_2) {
					boolean isFinished_1 = G.isDownFinished(data_1.getFileName());
					boolean isFinished_2 = G.isDownFinished(data_2.getFileName());

					if (isFinished_1 == isFinished_2) return data_1.No >= data_2.No ? 1 : -1;
					else if (isFinished_1 && !isFinished_2) return -1;
					else return 1;
				}
			};
		} else if (currentAlign.equals("List")) {
			// Ascending No.
			comparator = new Comparator<SingleContentData>() {

				public int compare(SingleContentData data_1, SingleContentData data_2) {
					if (data_1.No < data_2.No) return -1;
					else return 1;
				}
			};
		} else if (currentAlign.equals("New")) {
			// Items with Newcon set first; within each group, ascending No.
			comparator = new Comparator<SingleContentData>() {

				public int compare(SingleContentData data_1, SingleContentData data_2) {
					if (data_1.Newcon == data_2.Newcon) return data_1.No >= data_2.No ? 1 : -1;
					else if (data_1.Newcon && !data_2.Newcon) return -1;
					else return 1;
				}
			};
		}

		// Favourites in List order are not sorted; the list is rebuilt from favoriteContents in
		// stored order, with locked free items moved to the front. Here cat1Name is "favor", so
		// the last test in the condition is always true.
		if (isFavorMode && currentAlign.equals("List")) {
			ArrayList<SingleContentData> cantPlayContent = new ArrayList<SingleContentData>();
			ArrayList<SingleContentData> canPlayContent = new ArrayList<SingleContentData>();

			for (int i = 0; i < G.appDataInfo.favoriteContents.size(); i++) {
				SingleContentData content = G.appDataInfo.favoriteContents.get(i);
				if (content.Free && !isContentCanPlay(content.Cat1) && !cat1Name.equals("free")) cantPlayContent.add(content);
				else canPlayContent.add(content);
			}

			contentDatas.clear();
			contentDatas.addAll(cantPlayContent);
			contentDatas.addAll(canPlayContent);

			contentListAdapter.notifyDataSetChanged();
		} else if (comparator != null && currentAlign != null && currentAlign != "") {
			// Without a subscription, items marked Free whose category is not open go to the top
			// in their current order, and only the rest are sorted. Example in List order: A
			// (Free, closed category), B (No 3), C (No 1) becomes A, C, B. With G.isInAppsPurchase
			// set, the whole list is sorted.
			if (!G.isInAppsPurchase) {
				ArrayList<SingleContentData> cantPlayContent = new ArrayList<SingleContentData>();
				ArrayList<SingleContentData> canPlayContent = new ArrayList<SingleContentData>();

				for (int i = 0; i < contentDatas.size(); i++) {
					// On the free page nothing lands in the first group, because of the last test.
					if (contentDatas.get(i).Free && !isContentCanPlay(contentDatas.get(i).Cat1) && !cat1Name.equals("free")) cantPlayContent.add(contentDatas.get(i));
					else canPlayContent.add(contentDatas.get(i));
				}

				Collections.sort(canPlayContent, comparator);
				contentDatas.clear();
				contentDatas.addAll(cantPlayContent);
				contentDatas.addAll(canPlayContent);
			} else { //정기구독시
				Collections.sort(contentDatas, comparator);
			}
			contentListAdapter.notifyDataSetChanged();
		}
	}

	// Any position other than -1 arms a single 5 second delete timer for that item, and later
	// calls leave it alone while it is armed; -1 disarms it. Enabled cells call this on every
	// touch event, and scrolling and cell clicks call it with -1.
	private void longTouch(int position) { // 다운로드 콘텐츠 롱 터치 시 가동되는 부분
		if (position != -1) { //포지션이 있을때 (-1이 아니면)

			if (!cellIsLongTouch) {
				cellIsLongTouch = true;

				fileDeleteTargetData = contentDatas.get(position);
				fileDeleteHandler.postDelayed(fileDeleteRunnable, 5000); //롱터치 5초 후에 fileDeleteRunnable로 들어감.
			}
		} else { //포지션이 -1일때

			if (cellIsLongTouch) {
				cellIsLongTouch = false;

				fileDeleteHandler.removeCallbacks(fileDeleteRunnable);
			}
		}
	}

	// True as soon as one item is downloaded and usable (category open, Free, or subscription); an
	// empty list gives false.
	private boolean isHaveAnyDownloadedData() {
		boolean isHaveAnyDownloadedData = false;
		for (int i = 0; i < contentDatas.size(); i++) {
			if (G.isDownFinished(contentDatas.get(i).getFileName()) && (isContentCanPlay(contentDatas.get(i).Cat1) || contentDatas.get(i).Free || G.isInAppsPurchase)) { //isInAppsPurhase : 정기구독할때
				isHaveAnyDownloadedData = true;
				break;
			}
		}
		return isHaveAnyDownloadedData;
	}

	// Also true when no item qualifies, including an empty list, which is why
	// selectAllBtImageChange checks isHaveAnyDownloadedData as well.
	private boolean isSelectedAll() { //선택 가능한 콘텐츠가 모두 체크되어 있는지 확인
		boolean isSelectedAll = true;
		for (int i = 0; i < contentDatas.size(); i++) {
			if (!contentDatas.get(i).IsChecked && (isContentCanPlay(contentDatas.get(i).Cat1) || contentDatas.get(i).Free || G.isInAppsPurchase) && G.isDownFinished(contentDatas.get(i).getFileName())) {
				isSelectedAll = false;
				break;
			}
		}
		return isSelectedAll;
	}

	// If every eligible item is already checked, all of them are unchecked; otherwise all of them
	// are checked. Items that are not eligible keep their flag.
	private void selectAllBtClick() { //전체 선택 버튼 클릭 처리
		if (isHaveAnyDownloadedData()) {
			boolean isSelectedAll = isSelectedAll();
			for (int i = 0; i < contentDatas.size(); i++) {
				// Same eligibility test as isSelectedAll, only written in another order.
				if (G.isDownFinished(contentDatas.get(i).getFileName()) && (contentDatas.get(i).Free || (isContentCanPlay(contentDatas.get(i).Cat1) || G.isInAppsPurchase))) contentDatas.get(i).IsChecked = isSelectedAll ? false : true;
			}
			selectAllBtImageChange();
			contentListAdapter.notifyDataSetChanged();
		} else {
			AlertDialog.Builder adb = new AlertDialog.Builder(mActivity);
			adb.setMessage("다운로드 받은 콘텐츠가 없습니다.\n콘텐츠를 다운로드후 이용해 주십시오.");
			adb.setNegativeButton("확인", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {}
			});
			adb.show();
		}
	}

	private void selectAllBtImageChange() { //전체 선택 버튼의 상태 이미지를 바꿔주는 부분
		// Shows the unselect image only when there is something to select and all of it is
		// selected.
		if (isHaveAnyDownloadedData() && isSelectedAll()) {
			selectAllBt.setTag(1);
			selectAllBt.setBackgroundDrawable(G.getDrawableFromAssets("ContentList/UnSelectAllBt_Normal.png", true));
		} else {
			selectAllBt.setTag(0);
			selectAllBt.setBackgroundDrawable(G.getDrawableFromAssets("ContentList/SelectAllBt_Normal.png", true));
		}
	}

	// Only checked items whose zip still exists are played; a checked item whose file has gone is
	// marked as not downloaded instead.
	private void sequentialPlay() { //체크된 콘텐츠 연속 재생
		ArrayList<SingleContentData> selectedContentDatas = new ArrayList<SingleContentData>();
		ArrayList<SingleContentData> deleteTargetDatas = new ArrayList<SingleContentData>();
		for (int i = 0; i < contentDatas.size(); i++) {
			SingleContentData content = contentDatas.get(i);
			if (content.IsChecked) {
				String fileName = content.getFileName();
				File contentFile = new File(G.downloadDatasPath + fileName + ".zip");

				if (contentFile.exists()) selectedContentDatas.add(content);
				else {
					deleteTargetDatas.add(content);
					G.appDataInfo.movieDownloadedInfo.put(content.getFileName(), false);
				}
			}
		}

		// Redraws so the changed download state is shown, then saves the updated download info.
		if (deleteTargetDatas.size() > 0) {
			contentListAdapter.notifyDataSetChanged();

			G.appDataInfoSave(mActivity);
		}

		if (selectedContentDatas.size() > 0) {
			// FileNames and IsFree are parallel arrays in the current display order; index i of
			// each describes the same item.
			Bundle extras = new Bundle();
			String[] fileNames = new String[selectedContentDatas.size()];
			boolean[] isFrees = new boolean[selectedContentDatas.size()];
			for (int i = 0; i < selectedContentDatas.size(); i++) {
				fileNames[i] = selectedContentDatas.get(i).getFileName();
				isFrees[i] = selectedContentDatas.get(i).Free;
			}
			extras.putStringArray("FileNames", fileNames);
			extras.putBooleanArray("IsFree", isFrees);
			Intent intent = new Intent(mActivity, MoviePlayer.class);
			intent.putExtras(extras);
			mActivity.startActivity(intent);
		} else {
			AlertDialog.Builder adb = new AlertDialog.Builder(mActivity);
			adb.setMessage("선택된 콘텐츠가 없습니다.");
			adb.setNegativeButton("확인", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					allBtLock = false;
				}
			});
			// Not cancellable, so the lock is released only through the OK button.
			adb.setCancelable(false);
			adb.show();
		}
	}

	// Collects the checked items and opens FavoritePopup with request code 1; IsDeleteMode tells
	// it whether to add or remove.
	private void favorBtClick(boolean isFavoriteDelete) { //즐겨찾기 눌렀을때 부분
		ArrayList<SingleContentData> selectedContents = new ArrayList<SingleContentData>();
		for (int i = 0; i < contentDatas.size(); i++) {
			SingleContentData content = contentDatas.get(i);
			if (content.IsChecked == true) selectedContents.add(content);
		}

		if (selectedContents.size() > 0) {
			Intent favorIntent = new Intent(mActivity, FavoritePopup.class);
			favorIntent.putExtra("IsDeleteMode", isFavoriteDelete);
			// The ArrayList is passed as a Serializable extra, so each SingleContentData must be
			// serializable when the intent is sent.
			favorIntent.putExtra("SelectedContents", selectedContents);
			startActivityForResult(favorIntent, 1);
		} else {
			AlertDialog.Builder adb = new AlertDialog.Builder(mActivity);
			adb.setMessage("선택된 콘텐츠가 없습니다.");
			adb.setNegativeButton("확인", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					allBtLock = false;
				}
			});
			adb.setCancelable(false);
			adb.show();
		}
	}

	private boolean isContentCanPlay(String Cat1) { //카테고리별 이용 가능 여부, 해당 없는 카테고리는 false
		// Maps each of eleven category keys to its flag in LogInOutSystem; a null Cat1 would throw
		// here.
		return Cat1.equals("aga") ? LogInOutSystem.agaUmode : Cat1.equals("kor") ? LogInOutSystem.korUmode : Cat1.equals("num") ? LogInOutSystem.numUmode : Cat1.equals("eng") ? LogInOutSystem.engUmode : Cat1.equals("song") ? LogInOutSystem.songUmode : Cat1.equals("tale") ?
				LogInOutSystem.taleUmode : Cat1.equals("think") ? LogInOutSystem.thinkUmode : Cat1.equals("science") ? LogInOutSystem.scienceUmode : Cat1.equals("world") ? LogInOutSystem.worldUmode : Cat1.equals("hanja") ? LogInOutSystem.hanjaUmode : Cat1.equals("chodung")?
				LogInOutSystem.chodungUmode:false;
	}

	@SuppressLint("InlinedApi")
	private void bgBtClick(SingleCell cell) { //콘텐츠 클릭했을 시 부분.
		allBtLock = true;//컨테츠 클릭시 중복클릭을 방지 하기 위한 부분.
		// Removes the search highlight; the clicked cell's frame is set to pressed by the caller.
		searchedContentPosition = -1;
		SoundManager.soundPlay(2);

		SingleContentData data = contentDatas.get(cell.position);
		if (!isContentCanPlay(data.Cat1) && !data.Free && !G.isInAppsPurchase) {
			if (LogInOutSystem.isMember) { //회원일시
				Intent intent = new Intent(mActivity, HowToUsePage2.class);
				mActivity.startActivity(intent);
			} else {//나머지의 경우는 무조건.
				// The handler has to be registered before LogInOutSystem starts, so its result
				// codes reach logInOutHandler on this page.
				LogInOutSystem.resultHandler = logInOutHandler;
				startActivity(new Intent(mActivity, LogInOutSystem.class));

			}
		} else {
			Intent intent = new Intent(mActivity, MovieDownloadPage.class);//프리 콘텐츠나 회원(구구독중일때) 에서 콘텐츠 눌렀을때.
			// On the free and new lists, the page key is passed instead of the item's own Cat2.
			if (cat1Name.equals("free"))
				intent.putExtra("Cat2Name", "free");
			else if (cat1Name.equals("new"))
				intent.putExtra("Cat2Name", "new");
			else
				intent.putExtra("Cat2Name", data.Cat2);
			intent.putExtra("FileName", data.getFileName());
			mActivity.startActivity(intent);
		}
		setDefaultSelectState();
	}

	private void setDefaultSelectState() { //모든 콘텐츠의 체크 해제
		for (int i = 0; i < contentDatas.size(); i++)
			contentDatas.get(i).IsChecked = false;
		selectAllBtImageChange();
	}

	// Reached only from cells whose check is enabled; toggles one item, then updates the
	// select-all image and the grid.
	private void checkBtClick(SingleCell cell) { //셀의 체크 버튼 클릭시 체크 상태를 토글
		SoundManager.soundPlay(4);
		SingleContentData data = contentDatas.get(cell.position);
		if (data.IsChecked == false)
			data.IsChecked = true;
		else
			data.IsChecked = false;
		selectAllBtImageChange();
		contentListAdapter.notifyDataSetChanged();
	}

	// Null outside favourites mode.
	private ImageView favorExplainImg;

	// Each getter copies its view reference from the cell on the first call and reuses it
	// afterwards; one wrapper is created per SingleCell and stored in its tag.
	class GirdCellWrapper { //SingleCell의 뷰들을 담아두는 wrapper 클래스
		private SingleCell cell;
		private int position = -1;
		private Button bgBt = null;
		private Button checkBt = null;
		private ImageView frame = null;
		private ImageView downloadedMark = null;
		private ImageView thumImg = null;
		private TextView titleTxt = null;
		private ImageView newMark = null;
		private ImageView freeMark = null;

		public GirdCellWrapper(View cell) { //클래스 생성자 부분
			this.cell = (SingleCell) cell;
		}

		public int getPosition() {
			if (position == -1) position = cell.position;
			return position;
		}

		public Button getBgBt() {
			if (bgBt == null) bgBt = cell.bgBt;
			return bgBt;
		}

		public ImageView getFrame() {
			if (frame == null) frame = cell.frame;
			return frame;
		}

		public Button getCheckBt() {
			if (checkBt == null) checkBt = cell.checkBt;
			return checkBt;
		}

		public ImageView getDownloadedMark() {
			if (downloadedMark == null) downloadedMark = cell.downloadedMark;
			return downloadedMark;
		}

		public ImageView getThumImg() { //썸네일 이미지 뷰
			if (thumImg == null) thumImg = cell.thumImg;
			return thumImg;
		}

		public TextView getTitleTxt() {
			if (titleTxt == null) titleTxt = cell.titleTxt;
			return titleTxt;
		}

		public ImageView getNewMark() {
			if (newMark == null) newMark = cell.newMark;
			return newMark;
		}

		public ImageView getFreeMark() {
			if (freeMark == null) freeMark = cell.freeMark;
			return freeMark;
		}
	}

	// Child order sets the drawing order: the thumbnail lies under the frame, checkBt and
	// downloadedMark share one spot, and newMark and freeMark share another.
	class SingleCell extends RelativeLayout { //SingleCell 클래스 부분(그리드 형태로 변할때 한 view 안에 여러개의 view가 들어가 있는데 그들을 한번에 묶어주는 부분)

		private RelativeLayout.LayoutParams params;
		/**
		 * Lets the inner listeners pass this cell to bgBtClick and checkBtClick.
		 */
		private SingleCell self = this;

		/**
		 * Both fields are rewritten by getView each time the cell is bound, so the listeners
		 * always act on the current item.
		 */
		public int position = -1;
		public boolean isCheckEnabled = false;

		public Button bgBt;
		public ImageView thumImg;
		public ImageView frame;
		public Button checkBt;
		public ImageView downloadedMark;
		public TextView titleTxt;
		public ImageView newMark;
		public ImageView freeMark;

		@SuppressLint({ "ClickableViewAccessibility", "NewApi" })
		public SingleCell(final Context context) {
			super(context);

			bgBt = new Button(context);
			bgBt.setBackgroundColor(Color.TRANSPARENT);
			params = new RelativeLayout.LayoutParams(G.cWH(200, 320), G.cWH(160, 240));
			bgBt.setLayoutParams(params);
			addView(bgBt);
			bgBt.setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					// Every touch event on an enabled cell arms the delete timer; returning false
					// keeps normal click handling.
					if (isCheckEnabled) longTouch(position);
					return false;
				}
			});
			bgBt.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					if (!allBtLock) {
						allBtLock = true;
						longTouch(-1);
						bgBtClick(self);
						// The pressed frame stays until the next getView for this cell resets it.
						frame.setBackgroundDrawable(cellFrame_Down);
					}
				}
			});

			thumImg = new ImageView(context);
			params = new RelativeLayout.LayoutParams(G.cWH(140, 198), G.cWH(93, 132));
			params.setMargins(G.cWH(30, 61), G.cWH(27, 37), 0, 0);
			thumImg.setLayoutParams(params);
			addView(thumImg);

			frame = new ImageView(context);
			params = new RelativeLayout.LayoutParams(G.cWH(177, 256), G.cWH(131, 189));
			params.setMargins(G.cWH(11, 32), G.cWH(10, 10), 0, 0);
			frame.setLayoutParams(params);
			addView(frame);

			checkBt = new Button(context);
			checkBt.setBackgroundColor(Color.TRANSPARENT);
			params = new RelativeLayout.LayoutParams(G.cWH(51, 74), G.cWH(63, 91));
			params.setMargins(G.cWH(11, 32), G.cWH(78, 108), 0, 0);
			checkBt.setLayoutParams(params);
			addView(checkBt);
			checkBt.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Clicks on cells that cannot be checked are ignored; getView also hides the
					// button on those cells.
					if (isCheckEnabled) checkBtClick(self);
				}
			});

			// Same bounds as checkBt; getView shows exactly one of the two.
			downloadedMark = new ImageView(context);
			params = new RelativeLayout.LayoutParams(G.cWH(51, 74), G.cWH(63, 91));
			params.setMargins(G.cWH(11, 32), G.cWH(78, 108), 0, 0);
			downloadedMark.setLayoutParams(params);
			addView(downloadedMark);

			titleTxt = new TextView(context);
			params = new RelativeLayout.LayoutParams(G.cWH(190, 300), G.cWH(20, 30));
			params.setMargins(G.cWH(5, 10), G.cWH(140, 200), 0, 0);
			titleTxt.setLayoutParams(params);
			titleTxt.setTextColor(Color.BLACK);
			titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, G.cWH(15, 22));
			titleTxt.setGravity(Gravity.CENTER_HORIZONTAL);
			addView(titleTxt);

			newMark = new ImageView(context);
			params = new RelativeLayout.LayoutParams(G.cWH(63, 91), G.cWH(41, 59));
			params.setMargins(G.cWH(128, 200), G.cWH(6, 7), 0, 0);
			newMark.setLayoutParams(params);
			addView(newMark);

			// Same bounds as newMark and added later, so when both are visible the free mark is
			// drawn on top.
			freeMark = new ImageView(context);
			params = new RelativeLayout.LayoutParams(G.cWH(63, 91), G.cWH(41, 59));
			params.setMargins(G.cWH(128, 200), G.cWH(6, 7), 0, 0);
			freeMark.setLayoutParams(params);
			addView(freeMark);
		}
	}

	class GridAdapter extends BaseAdapter { //그리드 어답터 부분

		private Context mContext;
		/**
		 * One weak reference is added per getView call, so a reused cell appears more than once;
		 * the weak references do not keep discarded cells alive.
		 */
		private List<WeakReference<View>> mRecycleList = new ArrayList<WeakReference<View>>();

		public GridAdapter(Context c) {
			mContext = c;
		}

		/**
		 * Called from onDestroy; a reference already cleared by the garbage collector yields null
		 * from get().
		 */
		public void recycle() {
			for (WeakReference<View> v : mRecycleList) {
				G.recursiveRecycle(v.get());
			}
		}

		public int getCount() {
			return contentDatas.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		@SuppressWarnings("deprecation")
		public View getView(final int position, View cellView, ViewGroup parent) {

			SingleCell cell = (SingleCell) cellView;
			GirdCellWrapper wrapper;
			final SingleContentData data = contentDatas.get(position);

			boolean isDownFinished = G.isDownFinished(data.getFileName());
			// A cell can be checked only when its item is downloaded and also Free, in an open
			// category or covered by a subscription.
			final boolean isCheckEnabled = (data.Free || isContentCanPlay(data.Cat1) || G.isInAppsPurchase) && isDownFinished;

			// A null cellView means a fresh cell; a reused cell already carries its wrapper in the
			// tag.
			if (cell == null) {
				cell = new SingleCell(mContext);
				wrapper = new GirdCellWrapper(cell);
				cell.setTag(wrapper);
			} else wrapper = (GirdCellWrapper) cell.getTag();

			cell.position = position;
			cell.isCheckEnabled = isCheckEnabled;

			String fileName = data.getFileName();

			Drawable thumDrawable = G.getDrawableFromAssets("Thums/" + fileName + ".gif", false);
			if (thumDrawable != null) wrapper.getThumImg().setBackgroundDrawable(thumDrawable);
			else if (new File(G.downloadDatasPath + fileName + ".thm").exists()) {
				BitmapDrawable bmd = new BitmapDrawable(G.downloadDatasPath + fileName + ".thm");
				wrapper.getThumImg().setBackgroundDrawable(bmd);
			} else {
				cell.thumImg.setBackgroundDrawable(defaultThum);

				// Created on the UI thread, so handleMessage runs there and can safely notify the
				// adapter.
				Handler thumDownloadFinished = new Handler() {

					public void handleMessage(Message msg) {
						contentListAdapter.notifyDataSetChanged();
						super.handleMessage(msg);
					}
				};

				FileDownloader downloaderForThum = new FileDownloader();
				downloaderForThum.setServerPath(G.serverFolderPath + data.Cat1 + "/thumb/");
				downloaderForThum.setLocalPath(G.downloadDatasPath);
				downloaderForThum.setFileName(data.getFileName());
				downloaderForThum.setFileType("gif");
				downloaderForThum.setHandler(null, thumDownloadFinished, null);
				downloaderForThum.startDownload();
			}

			// Compared by index, so the highlight follows a position, not an item.
			if (searchedContentPosition == position) wrapper.getFrame().setBackgroundDrawable(cellFrame_Down);
			else wrapper.getFrame().setBackgroundDrawable(cellFrame_Normal);

			if (isCheckEnabled) {
				wrapper.getCheckBt().setVisibility(View.VISIBLE);
				// A checked item shows the check mark; an unchecked one gets a transparent
				// background on the still-visible button.
				if (data.IsChecked) wrapper.getCheckBt().setBackgroundDrawable(checkMark);
				else wrapper.getCheckBt().setBackgroundColor(Color.TRANSPARENT);
			} else wrapper.getCheckBt().setVisibility(View.GONE);

			if (isCheckEnabled) wrapper.getDownloadedMark().setVisibility(View.GONE);
			else {
				wrapper.getDownloadedMark().setVisibility(View.VISIBLE);
				wrapper.getDownloadedMark().setBackgroundDrawable(downloadMark);
			}

			if (data.Newcon) {
				wrapper.getNewMark().setVisibility(View.VISIBLE);
				wrapper.getNewMark().setBackgroundDrawable(newMark);
			} else wrapper.getNewMark().setVisibility(View.GONE);

			// The free badge appears only when the item would otherwise be locked: Free, no
			// subscription, and category not open.
			if (data.Free && !G.isInAppsPurchase && !isContentCanPlay(data.Cat1)) {
				wrapper.getFreeMark().setVisibility(View.VISIBLE);
				wrapper.getFreeMark().setBackgroundDrawable(freeMark);
			} else wrapper.getFreeMark().setVisibility(View.GONE);

			wrapper.getTitleTxt().setText(data.Ctitle);

			mRecycleList.add(new WeakReference<View>(cell)); 
			return cell;
		}
	}

	private AlignPopup alignPopup;

	// Full-screen overlay: a dimmed button behind closes it on touch, a box in front holds four
	// sort buttons, and a tick box decides whether the chosen order is saved. A sort button's tag
	// is 1 when it is the current order, and its release image follows that tag.
	class AlignPopup extends RelativeLayout {

		private RelativeLayout.LayoutParams params;

		private Button alignByTitleBt;
		private Button alignByDownBt;
		private Button alignByListBt;
		private Button alignByNewBt;

		private Button checkBt;
		private ImageView checkMark;

		@SuppressLint("ClickableViewAccessibility")
		public AlignPopup(Context context) {
			super(context);

			Button doNotTouchBt = new Button(mActivity);
			doNotTouchBt.setBackgroundColor(Color.argb(120, 0, 0, 0));
			params = new RelativeLayout.LayoutParams(G.cWH(800, 1280), G.cWH(480, 720));
			doNotTouchBt.setLayoutParams(params);
			addView(doNotTouchBt);
			doNotTouchBt.setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					// Closes on touch down anywhere outside the box; this also saves the unchanged
					// order if the save box is ticked.
					if (event.getAction() == MotionEvent.ACTION_DOWN) alignPopupOnOff(false);
					return false;
				}
			});

			ImageView box = new ImageView(mActivity);
			box.setBackgroundDrawable(G.getDrawableFromAssets("ContentList/AlignPopup_Box.png", true));
			params = new RelativeLayout.LayoutParams(G.cWH(468, 520), G.cWH(304, 338));
			params.setMargins(G.cWH(284, 684), G.cWH(50, 74), 0, 0);
			box.setLayoutParams(params);
			addView(box);
			// The empty listener makes the box clickable, so touches on it are consumed instead of
			// reaching the dimmed button underneath and closing the popup.
			box.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {}
			});

			alignByTitleBt = new Button(mActivity);
			alignByTitleBt.setBackgroundDrawable(G.getDrawableFromAssets("ContentList/AlignByTitleBt_Normal.png", true));
			params = new RelativeLayout.LayoutParams(G.cWH(178, 198), G.cWH(86, 96));
			params.setMargins(G.cWH(340, 746), G.cWH(112, 142), 0, 0);
			alignByTitleBt.setLayoutParams(params);
			addView(alignByTitleBt);
			alignByTitleBt.setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) v.setBackgroundDrawable(G.getDrawableFromAssets("ContentList/AlignByTitleBt_Down.png", true));
					else if (event.getAction() == MotionEvent.ACTION_UP) {
						if (v.getTag().equals(0)) v.setBackgroundDrawable(G.getDrawableFromAssets("ContentList/AlignByTitleBt_Normal.png", true));
						else v.setBackgroundDrawable(G.getDrawableFromAssets("ContentList/AlignByTitleBt_Down.png", true));
					}
					return false;
				}
			});
			alignByTitleBt.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Each sort button sets currentAlign before sorting and closing, so
					// alignPopupOnOff(false) saves the new value.
					SoundManager.soundPlay(4);
					currentAlign = "Title";
					contentListSort();
					alignPopupOnOff(false);
				}
			});

			alignByDownBt = new Button(mActivity);
			alignByDownBt.setBackgroundDrawable(G.getDrawableFromAssets("ContentList/AlignByDownBt_Normal.png", true));
			params = new RelativeLayout.LayoutParams(G.cWH(178, 198), G.cWH(86, 96));
			params.setMargins(G.cWH(523, 948), G.cWH(112, 142), 0, 0);
			alignByDownBt.setLayoutParams(params);
			addView(alignByDownBt);
			alignByDownBt.setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) v.setBackgroundDrawable(G.getDrawableFromAssets("ContentList/AlignByDownBt_Down.png", true));
					else if (event.getAction() == MotionEvent.ACTION_UP) {
						if (v.getTag().equals(0)) v.setBackgroundDrawable(G.getDrawableFromAssets("ContentList/AlignByDownBt_Normal.png", true));
						else v.setBackgroundDrawable(G.getDrawableFromAssets("ContentList/AlignByDownBt_Down.png", true));
					}
					return false;
				}
			});
			alignByDownBt.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					SoundManager.soundPlay(4);
					currentAlign = "Down";
					contentListSort();
					alignPopupOnOff(false);
				}
			});

			alignByListBt = new Button(mActivity);
			alignByListBt.setBackgroundDrawable(G.getDrawableFromAssets("ContentList/AlignByListBt_Normal.png", true));
			params = new RelativeLayout.LayoutParams(G.cWH(178, 198), G.cWH(86, 96));
			params.setMargins(G.cWH(340, 746), G.cWH(204, 244), 0, 0);
			alignByListBt.setLayoutParams(params);
			addView(alignByListBt);
			alignByListBt.setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) v.setBackgroundDrawable(G.getDrawableFromAssets("ContentList/AlignByListBt_Down.png", true));
					else if (event.getAction() == MotionEvent.ACTION_UP) {
						if (v.getTag().equals(0)) v.setBackgroundDrawable(G.getDrawableFromAssets("ContentList/AlignByListBt_Normal.png", true));
						else v.setBackgroundDrawable(G.getDrawableFromAssets("ContentList/AlignByListBt_Down.png", true));
					}
					return false;
				}
			});
			alignByListBt.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					SoundManager.soundPlay(4);
					currentAlign = "List";
					contentListSort();
					alignPopupOnOff(false);
				}
			});

			alignByNewBt = new Button(mActivity);
			alignByNewBt.setBackgroundDrawable(G.getDrawableFromAssets("ContentList/AlignByNewBt_Normal.png", true));
			params = new RelativeLayout.LayoutParams(G.cWH(178, 198), G.cWH(86, 96));
			params.setMargins(G.cWH(523, 948), G.cWH(204, 244), 0, 0);
			alignByNewBt.setLayoutParams(params);
			addView(alignByNewBt);
			alignByNewBt.setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) v.setBackgroundDrawable(G.getDrawableFromAssets("ContentList/AlignByNewBt_Down.png", true));
					else if (event.getAction() == MotionEvent.ACTION_UP) {
						if (v.getTag().equals(0)) v.setBackgroundDrawable(G.getDrawableFromAssets("ContentList/AlignByNewBt_Normal.png", true));
						else v.setBackgroundDrawable(G.getDrawableFromAssets("ContentList/AlignByNewBt_Down.png", true));
					}
					return false;
				}
			});
			alignByNewBt.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					SoundManager.soundPlay(4);
					currentAlign = "New";
					contentListSort();
					alignPopupOnOff(false);
				}
			});

			// New order is hidden on the free and new lists, matching the fallback in onCreate.
			if (cat1Name.equals("free") || cat1Name.equals("new")) alignByNewBt.setVisibility(View.GONE);
			else alignByNewBt.setVisibility(View.VISIBLE);

			checkBt = new Button(mActivity);
			checkBt.setBackgroundColor(Color.TRANSPARENT);
			params = new RelativeLayout.LayoutParams(G.cWH(60, 70), G.cWH(50, 54));
			params.setMargins(G.cWH(409, 820), G.cWH(284, 338), 0, 0);
			checkBt.setLayoutParams(params);
			addView(checkBt);
			// Tag 0 means do not save and 1 means save; checkMark shows the tick image and is
			// drawn above the button without taking its clicks.
			checkBt.setTag(0);
			checkBt.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					SoundManager.soundPlay(4);
					if (v.getTag().equals(0)) {
						v.setTag(1);
						// checkMark is assigned later in this constructor, but the listener only
						// runs after construction, so it is set by then.
						checkMark.setBackgroundDrawable(G.getDrawableFromAssets("ContentList/AlignStateSaveCheckBt.png", true));
					} else {
						v.setTag(0);
						checkMark.setBackgroundColor(Color.TRANSPARENT);
					}
				}
			});

			checkMark = new ImageView(mActivity);
			checkMark.setBackgroundColor(Color.TRANSPARENT);
			params = new RelativeLayout.LayoutParams(G.cWH(40, 44), G.cWH(31, 34));
			params.setMargins(G.cWH(421, 835), G.cWH(292, 346), 0, 0);
			checkMark.setLayoutParams(params);
			addView(checkMark);
		}

		public boolean isStateSaveBtChecked() {
			return checkBt.getTag().equals(1);
		}

		/**
		 * Called each time the popup opens: marks the button for the current order as pressed and
		 * unticks the save box, so saving must be chosen again each time.
		 */
		public void stateReset() {
			alignByTitleBt.setTag(currentAlign.equals("Title") ? 1 : 0);
			alignByDownBt.setTag(currentAlign.equals("Down") ? 1 : 0);
			alignByListBt.setTag(currentAlign.equals("List") ? 1 : 0);
			alignByNewBt.setTag(currentAlign.equals("New") ? 1 : 0);

			checkBt.setTag(0);

			if (alignByTitleBt.getTag().equals(1)) alignByTitleBt.setBackgroundDrawable(G.getDrawableFromAssets("ContentList/AlignByTitleBt_Down.png", true));
			else alignByTitleBt.setBackgroundDrawable(G.getDrawableFromAssets("ContentList/AlignByTitleBt_Normal.png", true));

			if (alignByDownBt.getTag().equals(1)) alignByDownBt.setBackgroundDrawable(G.getDrawableFromAssets("ContentList/AlignByDownBt_Down.png", true));
			else alignByDownBt.setBackgroundDrawable(G.getDrawableFromAssets("ContentList/AlignByDownBt_Normal.png", true));

			if (alignByListBt.getTag().equals(1)) alignByListBt.setBackgroundDrawable(G.getDrawableFromAssets("ContentList/AlignByListBt_Down.png", true));
			else alignByListBt.setBackgroundDrawable(G.getDrawableFromAssets("ContentList/AlignByListBt_Normal.png", true));

			if (alignByNewBt.getTag().equals(1)) alignByNewBt.setBackgroundDrawable(G.getDrawableFromAssets("ContentList/AlignByNewBt_Down.png", true));
			else alignByNewBt.setBackgroundDrawable(G.getDrawableFromAssets("ContentList/AlignByNewBt_Normal.png", true));

			checkMark.setBackgroundColor(Color.TRANSPARENT);
		}
	}
}
