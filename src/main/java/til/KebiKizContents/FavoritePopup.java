/*
 * Shows a dimmed overlay Activity that confirms adding the contents passed in the
 * "SelectedContents" extra to G.appDataInfo.favoriteContents, or removing them from it. The
 * "IsDeleteMode" extra picks the mode. onCreate builds the dialog, and YES calls addOrDelete,
 * which edits the shared list by file name and saves it. In add mode it then rebuilds the same
 * layout as a completion screen, and in delete mode it finishes. The allBtLock flag lets only one
 * button click act at a time; it is cleared in onResume and when the completion screen is built.
 */
package til.KebiKizContents;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calnetec.common.G;
import com.calnetec.common.SoundManager;

import java.util.ArrayList;

@SuppressLint("ClickableViewAccessibility")
public class FavoritePopup extends Activity
{
	/**
	 * The same object as this; it is passed as the context to the G helpers and to Intents.
	 */
	private Activity mActivity;
	private RelativeLayout layout;

	/**
	 * The first handled click sets this, so later taps and the press-image swaps are ignored until
	 * onResume or showAddCompletedPopup clears it.
	 */
	private boolean allBtLock = false;
	/**
	 * Read from the "IsDeleteMode" extra in onCreate; when the extra is absent this is false,
	 * which is add mode.
	 */
	private boolean isDeleteMode = false;
	/**
	 * Null when the "SelectedContents" extra is missing; addOrDelete then changes nothing.
	 */
	private ArrayList<SingleContentData> selectedContents = null;

	
	
	// ===========================================================
	// LifeCycle Methods
	// ===========================================================
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		mActivity = this;

		isDeleteMode = getIntent().getBooleanExtra("IsDeleteMode", false);
		
		selectedContents = (ArrayList<SingleContentData>) getIntent().getSerializableExtra("SelectedContents");
		
		layout = G.getRelativeLayout(mActivity, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0, 0);
		layout.setBackgroundColor(Color.argb(150, 0, 0, 0)); // 반투명 처리.
		setContentView(layout);
		// This listener does not check allBtLock, so tapping outside the box closes the popup even
		// after a button click was handled.
		layout.setOnClickListener(new View.OnClickListener () {
			public void onClick(View v)
			{
				// 배경 선택 시 팝업 닫기.
				
				finish();
			}
		});
		
		ImageView boxImg = G.getImageView(mActivity, G.cWH(372, 558), G.cWH(224, 336), G.cX(214, 362), G.cY(129, 193));
		boxImg.setBackgroundDrawable(G.getDrawableFromAssets("FavoritePopup/BoxImg.png", true));
		layout.addView(boxImg);
		// Because the box is clickable, taps on it are consumed here and never reach the
		// background listener that closes the popup.
		boxImg.setOnClickListener(new View.OnClickListener () {
			public void onClick(View v)
			{
				// 내부 선택 무시 처리.
			}
		});
		
		// Add mode shows the message with a shortcut button to the favorites list. Delete mode
		// shows only the message, placed lower (y 210 instead of 180) to fill the space the button
		// would use.
		if (isDeleteMode == false)
		{
			ImageView message = G.getImageView(mActivity, G.cWH(236, 354), G.cWH(44, 66), G.cX(288, 473), G.cY(180, 271));
			message.setBackgroundDrawable(G.getDrawableFromAssets("FavoritePopup/Msg_Add.png", true));
			layout.addView(message);
		
			// 즐겨찾기로 가기 버튼.
			Button favorBt = G.getButton(mActivity, G.cWH(230, 346), G.cWH(38, 56), G.cX(287, 470), G.cY(237, 356));
			favorBt.setBackgroundDrawable(G.getDrawableFromAssets("FavoritePopup/FavorBt_Normal.png", true));
			layout.addView(favorBt);
			// Returning false leaves the touch unconsumed, so the click listener still fires after
			// the pressed image is swapped back on ACTION_UP.
			favorBt.setOnTouchListener(new View.OnTouchListener () {
				public boolean onTouch(View v, MotionEvent event)
				{
					if (allBtLock == false)
					{
						if (event.getAction() == MotionEvent.ACTION_DOWN)
							v.setBackgroundDrawable(G.getDrawableFromAssets("FavoritePopup/FavorBt_Down.png", true));
						else if (event.getAction() == MotionEvent.ACTION_UP)
							v.setBackgroundDrawable(G.getDrawableFromAssets("FavoritePopup/FavorBt_Normal.png", true));
					}
					
					return false;
				}
			});
			// Opens the favorites list and closes the popup without changing the favorites.
			favorBt.setOnClickListener(new View.OnClickListener () {
				public void onClick(View v)
				{
					if (allBtLock == false)
					{
						SoundManager.soundPlay(0);
						allBtLock = true;
						
						// 즐겨찾기화면 전환.
						Intent i = new Intent(mActivity, ContentListPage.class);
						i.putExtra("Cat1Name", "favor");
						startActivity(i);
						finish();
					}
				}
			});
		}
		else
		{
			ImageView message = G.getImageView(mActivity, G.cWH(236, 354), G.cWH(44, 66), G.cX(288, 473), G.cY(210, 311));
			message.setBackgroundDrawable(G.getDrawableFromAssets("FavoritePopup/Msg_Delete.png", true));
			layout.addView(message);
		}

		// YES 버튼.
		Button yesBt = G.getButton(mActivity, G.cWH(96, 144), G.cWH(40, 60), G.cX(287, 471), G.cY(286, 429));
		yesBt.setBackgroundDrawable(G.getDrawableFromAssets("FavoritePopup/YesBt_Normal.png", true));
		layout.addView(yesBt);
		yesBt.setOnTouchListener(new View.OnTouchListener () {
			public boolean onTouch(View v, MotionEvent event)
			{
				if (allBtLock == false)
				{
					if (event.getAction() == MotionEvent.ACTION_DOWN)
						v.setBackgroundDrawable(G.getDrawableFromAssets("FavoritePopup/YesBt_Down.png", true));
					else if (event.getAction() == MotionEvent.ACTION_UP)
						v.setBackgroundDrawable(G.getDrawableFromAssets("FavoritePopup/YesBt_Normal.png", true));
				}
				
				return false;
			}
		});
		yesBt.setOnClickListener(new View.OnClickListener () {
			public void onClick(View v)
			{
				if (allBtLock == false)
				{
					SoundManager.soundPlay(0);
					// The lock is set before addOrDelete, so a quick second tap cannot apply the
					// change twice.
					allBtLock = true;
					
					addOrDelete();
				}
			}
		});
		
		// NO 버튼.
		Button noBt = G.getButton(mActivity, G.cWH(96, 144), G.cWH(40, 60), G.cX(416, 664), G.cY(286, 429));
		noBt.setBackgroundDrawable(G.getDrawableFromAssets("FavoritePopup/NoBt_Normal.png", true));
		layout.addView(noBt);
		noBt.setOnTouchListener(new View.OnTouchListener () {
			public boolean onTouch(View v, MotionEvent event)
			{
				if (allBtLock == false)
				{
					if (event.getAction() == MotionEvent.ACTION_DOWN)
						v.setBackgroundDrawable(G.getDrawableFromAssets("FavoritePopup/NoBt_Down.png", true));
					else if (event.getAction() == MotionEvent.ACTION_UP)
						v.setBackgroundDrawable(G.getDrawableFromAssets("FavoritePopup/NoBt_Normal.png", true));
				}
				
				return false;
			}
		});
		noBt.setOnClickListener(new View.OnClickListener () {
			public void onClick(View v)
			{
				if (allBtLock == false)
				{
					SoundManager.soundPlay(0);
					// Cancels the operation; the favorites are left unchanged.
					allBtLock = true;
					
					finish();
				}
			}
		});
	}

	@Override
	protected void onPause()
	{
		// Passing 0, 0 turns off the transition animation when the popup is closed or covered.
		overridePendingTransition(0, 0);
		
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		// Re-enables every button when the popup comes back to the foreground, for example after a
		// lock was left set.
		allBtLock = false;
		
		super.onResume();
	}
	
	/**
	 * Matches items only by getFileName. In add mode each selected item not already present is
	 * inserted at index 0, so favorites [C] with selection [A, B] become [B, A, C]. A file name
	 * repeated in the selection is added once, because the second copy finds the first. In delete
	 * mode each selected item removes at most one favorite with the same name, and the break after
	 * remove keeps index j valid. Both modes save the list afterwards.
	 */
	private void addOrDelete()
	{
		if (selectedContents != null)
		{
			if (isDeleteMode == false)
			{
				// 즐겨찾기에 추가.
				for (int i = 0; i < selectedContents.size(); i++)
				{
					boolean addFavor = true;
					for (int j = 0; j < G.appDataInfo.favoriteContents.size(); j++)
					{
						SingleContentData selectedContent = selectedContents.get(i);
						SingleContentData favoriteContent = G.appDataInfo.favoriteContents.get(j);
						
						if (selectedContent.getFileName().equals(favoriteContent.getFileName()))
						{
							addFavor = false;
							break;
						}
					}
					
					if (addFavor)
						G.appDataInfo.favoriteContents.add(0, selectedContents.get(i));
				}
				// Persists the edited list before the completion screen is shown.
				G.appDataInfoSave(mActivity);
				
				showAddCompletedPopup();
			}
			else
			{
				// 즐겨찾기에서 제거.
				for (int i = 0; i < selectedContents.size(); i++)
				{
					for (int j = 0; j < G.appDataInfo.favoriteContents.size(); j++)
					{
						final SingleContentData selectedContent = selectedContents.get(i);
						final SingleContentData favoriteContent = G.appDataInfo.favoriteContents.get(j);
						
						if (selectedContent.getFileName().equals(favoriteContent.getFileName()))
						{
							G.appDataInfo.favoriteContents.remove(j);
							break;
						}
					}
				}
				G.appDataInfoSave(mActivity);
				
				// Delete mode closes at once, with no completion screen.
				finish();
			}
		}
	}
	
	// 즐겨찾기 추가 모드에서만 실행되는 메소드.
	private void showAddCompletedPopup()
	{
		// YES left the lock set, so the buttons on the new screen would not respond without this.
		allBtLock = false;
		
		// 초기화.
		layout.removeAllViews();

		// removeAllViews clears only the children; the background click listener set in onCreate
		// stays on layout, so tapping outside still closes the popup.
		ImageView boxImg = G.getImageView(mActivity, G.cWH(372, 558), G.cWH(224, 336), G.cX(214, 362), G.cY(129, 193));
		boxImg.setBackgroundDrawable(G.getDrawableFromAssets("FavoritePopup/BoxImg.png", true));
		layout.addView(boxImg);
		boxImg.setOnClickListener(new View.OnClickListener () {
			public void onClick(View v)
			{
				// 내부 선택 무시 처리.
			}
		});
			
		ImageView message = G.getImageView(mActivity, G.cWH(236, 354), G.cWH(44, 66), G.cX(288, 473), G.cY(180, 271));
		// Shows the done message in the place where the add message was.
		message.setBackgroundDrawable(G.getDrawableFromAssets("FavoritePopup/Msg_Done.png", true));
		layout.addView(message);
		
		// 즐겨찾기로 가기 버튼.
		Button favorBt = G.getButton(mActivity, G.cWH(230, 346), G.cWH(38, 56), G.cX(287, 470), G.cY(237, 356));
		favorBt.setBackgroundDrawable(G.getDrawableFromAssets("FavoritePopup/FavorBt_Normal.png", true));
		layout.addView(favorBt);
		favorBt.setOnTouchListener(new View.OnTouchListener () {
			public boolean onTouch(View v, MotionEvent event)
			{
				if (allBtLock == false)
				{
					if (event.getAction() == MotionEvent.ACTION_DOWN)
						v.setBackgroundDrawable(G.getDrawableFromAssets("FavoritePopup/FavorBt_Down.png", true));
					else if (event.getAction() == MotionEvent.ACTION_UP)
						v.setBackgroundDrawable(G.getDrawableFromAssets("FavoritePopup/FavorBt_Normal.png", true));
				}
				
				return false;
			}
		});
		favorBt.setOnClickListener(new View.OnClickListener () {
			public void onClick(View v)
			{
				if (allBtLock == false)
				{
					SoundManager.soundPlay(0);
					allBtLock = true;

					// 즐겨찾기화면 전환.
					Intent i = new Intent(mActivity, ContentListPage.class);
					i.putExtra("Cat1Name", "favor");
					startActivity(i);
					finish();
				}
			}
		});

		// 확인 버튼.
		Button okBt = G.getButton(mActivity, G.cWH(96, 144), G.cWH(40, 60), G.cX(352, 568), G.cY(286, 429));
		// The single OK button sits at x 352, about halfway between YES at 287 and NO at 416 ((287
		// + 416) / 2 = 351.5).
		okBt.setBackgroundDrawable(G.getDrawableFromAssets("FavoritePopup/OkBt_Normal.png", true));
		layout.addView(okBt);
		okBt.setOnTouchListener(new View.OnTouchListener () {
			public boolean onTouch(View v, MotionEvent event)
			{
				if (allBtLock == false)
				{
					if (event.getAction() == MotionEvent.ACTION_DOWN)
						v.setBackgroundDrawable(G.getDrawableFromAssets("FavoritePopup/OkBt_Down.png", true));
					else if (event.getAction() == MotionEvent.ACTION_UP)
						v.setBackgroundDrawable(G.getDrawableFromAssets("FavoritePopup/OkBt_Normal.png", true));
				}
				
				return false;
			}
		});
		okBt.setOnClickListener(new View.OnClickListener () {
			public void onClick(View v)
			{
				if (allBtLock == false)
				{
					SoundManager.soundPlay(0);
					allBtLock = true;

					// Closes the popup; the favorites were already saved in addOrDelete.
					finish();
				}
			}
		});
	}
}
