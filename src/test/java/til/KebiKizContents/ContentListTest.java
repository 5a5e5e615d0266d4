/*
 * Exercises the content list through its screen and through the state behind it: G.contentDatas,
 * G.appDataInfo, the "Calnetec" shared preferences and the files under G.downloadDatasPath.
 * downloaded puts entries on disk by running MovieDownloadPage and closing the player it starts,
 * and open, cell and sortBy find a list, a cell or a sort order by the same taps a user would
 * make. BrowseTest.titles reads the list order after each action, and readAll lets a wait loop
 * read a file that may not exist yet.
 */
package til.KebiKizContents;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.calnetec.common.G;
import com.calnetec.loginoutsystem.LogInOutSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** The content list: thumbnails, checks, select all, sorting, deleting, favourites, sequential play. */
@RunWith(RobolectricTestRunner.class)
public class ContentListTest {

	/** Downloads entries through MovieDownloadPage, watching and closing each in the player. */
	static void downloaded(String... fileNames) {
		// The category is the part of the file name before the first underscore, so "aga2_1" gives
		// "aga1"… rather "aga2"; a name without an underscore makes indexOf return -1 and
		// substring throw.
		for (String fileName : fileNames) {
			Intent play = Host.download(fileName.substring(0, fileName.indexOf('_')), fileName);
			// The player goes through pause, stop and destroy, as when a user leaves it, before
			// the next entry is downloaded.
			Robolectric.buildActivity(MoviePlayer.class, play).setup().pause().stop().destroy();
		}
	}

	/** The list of one sub category entry ("전체보기" for all) of the category button at x, y. */
	static ContentListPage open(MainPage main, int x, int y, String entry) {
		SubCatePage sub = BrowseTest.openCategory(main, x, y);
		Host.text(sub, entry).performClick();
		return Host.next(ContentListPage.class);
	}

	static ContentListPage.SingleCell cell(Activity list, String title) {
		// The cell is the title view's direct parent, so a layout that nests the title deeper
		// would break this cast.
		return (ContentListPage.SingleCell) Host.text(list, title).getParent();
	}

	@Test
	public void fetchesAndShowsTheThumbnails() {
		MainPage main = Host.startApp();
		ContentListPage list = open(main, 156 + 60, 118 + 60, "기역 니은");
		// A thumbnail is saved as the entry's file name with ".thm"; both it and the bitmap come
		// from background work, so each check is polled until it holds.
		File thumb = new File(G.downloadDatasPath + "kor1_2.thm");
		Host.waitUntil(thumb::exists);
		Host.waitUntil(() -> ((BitmapDrawable) cell(list, "ABC와 한글").thumImg.getBackground()).getBitmap().getWidth() == 140);
	}

	@Test
	public void checksSelectsAllAndSaysWhenNothingIsDownloaded() {
		MainPage main = Host.startApp();
		downloaded("aga1_1", "aga2_1");
		ContentListPage list = open(main, 36 + 60, 118 + 60, "전체보기");
		// The check button shows only on downloaded entries.
		assertEquals(View.VISIBLE, cell(list, "Baby Shark").checkBt.getVisibility());
		assertEquals(View.GONE, cell(list, "Apple Song").checkBt.getVisibility());

		cell(list, "Baby Shark").checkBt.performClick();
		Host.idle();
		// Index 3 of the "aga" data is the entry just checked; indexes 0 and 3 are the two
		// downloaded entries.
		assertTrue(G.contentDatas.get("aga").get(3).IsChecked);
		// The first tap at 495,29 checks only the downloaded entries, leaving index 1 unchecked;
		// the second tap at the same point clears them again.
		Host.tap(list, 495, 29);
		assertTrue(G.contentDatas.get("aga").get(0).IsChecked && G.contentDatas.get("aga").get(3).IsChecked);
		assertFalse(G.contentDatas.get("aga").get(1).IsChecked);
		Host.tap(list, 495, 29);
		assertFalse(G.contentDatas.get("aga").get(0).IsChecked || G.contentDatas.get("aga").get(3).IsChecked);

		Host.backToMain();
		ContentListPage kor = open(main, 156 + 60, 118 + 60, "전체보기");
		Host.tap(kor, 495, 29);
		// Nothing in the kor category was downloaded in this test, so select all gives this
		// message instead of checking anything.
		assertEquals("다운로드 받은 콘텐츠가 없습니다.\n콘텐츠를 다운로드후 이용해 주십시오.", Host.dialogMessage());
	}

	/** The sort button, then an order in its popup: title 429,155, download 612,155, list 429,247, new 612,247. */
	static void sortBy(ContentListPage list, int x, int y) {
		// Host.tap runs the looper after each tap, so the popup is on screen when the second tap
		// lands.
		Host.tap(list, 689, 29);
		Host.tap(list, x, y);
	}

	@Test
	public void sortsByTitleDownloadListAndNewKeepingLockedFreeEntriesFirstAndSavesTheChoice() {
		MainPage main = Host.startApp();
		downloaded("aga2_3");
		ContentListPage list = open(main, 36 + 60, 118 + 60, "전체보기");
		// The first two titles stay in front in every order below and only the other four move;
		// for example, ordering by download puts "dinosaur Dance", the one downloaded entry, right
		// after them.
		assertEquals(List.of("반짝반짝 작은 별", "Baby Shark", "Apple Song", "곰 세 마리", "나비야", "dinosaur Dance"), BrowseTest.titles(list));
		sortBy(list, 429, 155);
		assertEquals(List.of("반짝반짝 작은 별", "Baby Shark", "곰 세 마리", "나비야", "Apple Song", "dinosaur Dance"), BrowseTest.titles(list));
		sortBy(list, 612, 155);
		assertEquals(List.of("반짝반짝 작은 별", "Baby Shark", "dinosaur Dance", "Apple Song", "곰 세 마리", "나비야"), BrowseTest.titles(list));
		sortBy(list, 612, 247);
		assertEquals(List.of("반짝반짝 작은 별", "Baby Shark", "곰 세 마리", "Apple Song", "나비야", "dinosaur Dance"), BrowseTest.titles(list));
		sortBy(list, 429, 247);
		assertEquals(List.of("반짝반짝 작은 별", "Baby Shark", "Apple Song", "곰 세 마리", "나비야", "dinosaur Dance"), BrowseTest.titles(list));

		// only ticking "save" keeps the order for the next list; a subscriber's list is sorted whole
		assertEquals(null, list.getSharedPreferences("Calnetec", 0).getString("Align", null));
		Host.tap(list, 689, 29);
		// The tap at 439,309 ticks save before the title order is chosen, so "Title" is stored
		// under "Align".
		Host.tap(list, 439, 309);
		Host.tap(list, 429, 155);
		assertEquals("Title", list.getSharedPreferences("Calnetec", 0).getString("Align", null));
		LogInOutSystem.isMember = true;
		LogInOutSystem.agaUmode = true;
		Host.backToMain();
		ContentListPage next = open(main, 36 + 60, 118 + 60, "전체보기");
		// For the subscriber the saved title order covers all six entries, including the two that
		// were kept in front before.
		assertEquals(List.of("곰 세 마리", "나비야", "반짝반짝 작은 별", "Apple Song", "Baby Shark", "dinosaur Dance"), BrowseTest.titles(next));
	}

	@Test
	public void holdingADownloadedEntryDeletesItsMovieAfterTheConfirmation() {
		MainPage main = Host.startApp();
		downloaded("aga1_1");
		File zip = new File(G.downloadDatasPath + "aga1_1.zip");
		assertTrue(zip.exists());
		ContentListPage list = open(main, 36 + 60, 118 + 60, "율동 동요");
		// Only a finger down is sent, with no finger up, and 5000 ms of looper time then pass, so
		// the touch counts as a long press.
		long t = SystemClock.uptimeMillis();
		cell(list, "반짝반짝 작은 별").bgBt.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		Host.idleFor(5000);
		assertEquals("동영상을 삭제 하시겠습니까?", Host.dialogMessage());
		Host.dialogButton(DialogInterface.BUTTON_POSITIVE);
		assertFalse(zip.exists());
		// Deleting both removes the zip and clears the finished mark, so the check button hides
		// again.
		assertFalse(G.isDownFinished("aga1_1"));
		assertEquals(View.GONE, cell(list, "반짝반짝 작은 별").checkBt.getVisibility());
	}

	@Test
	public void addsCheckedEntriesToFavouritesShowsThemAndDeletesThem() {
		MainPage main = Host.startApp();
		downloaded("aga1_1", "aga2_1");
		ContentListPage list = open(main, 36 + 60, 118 + 60, "전체보기");
		Host.tap(list, 495, 29);
		// After select all, 758,29 opens the favourites popup; after its two taps the app starts a
		// ContentListPage whose Cat1Name is "favor".
		Host.tap(list, 758, 29);
		FavoritePopup add = Host.next(FavoritePopup.class);
		Host.tap(add, 335, 306);
		Host.tap(add, 402, 256);
		Intent favorIntent = Host.waitForStart(ContentListPage.class);
		assertEquals("favor", favorIntent.getStringExtra("Cat1Name"));
		ActivityController<ContentListPage> favor = Robolectric.buildActivity(ContentListPage.class, favorIntent).setup();
		Host.idle();
		// The favourites list the two entries in the opposite order from the category list, where
		// "반짝반짝 작은 별" came first.
		assertEquals(List.of("Baby Shark", "반짝반짝 작은 별"), BrowseTest.titles(favor.get()));

		Host.tap(favor.get(), 495, 29);
		Host.tap(favor.get(), 758, 29);
		FavoritePopup delete = Host.next(FavoritePopup.class);
		// Opened from the favourites list, the same popup is in delete mode.
		assertTrue(delete.getIntent().getBooleanExtra("IsDeleteMode", false));
		Host.tap(delete, 335, 306);
		assertTrue(delete.isFinishing());
		// The popup finishes without a new list being started, so pausing and resuming the page
		// makes it show the emptied favourites.
		favor.pause().resume();
		Host.idle();
		assertTrue(BrowseTest.titles(favor.get()).isEmpty());
		assertTrue(G.appDataInfo.favoriteContents.isEmpty());
		// On an empty favourites list one 538-wide image is visible in place of the cells.
		long explain = Host.views(favor.get().getWindow().getDecorView(), ImageView.class).stream()
				.filter(v -> v.getLayoutParams().width == 538 && v.getVisibility() == View.VISIBLE).count();
		assertEquals(1, explain);
	}

	@Test
	public void playsCheckedDownloadedEntriesOneAfterAnother() throws Exception {
		MainPage main = Host.startApp();
		downloaded("aga1_1", "aga2_1");
		ContentListPage list = open(main, 36 + 60, 118 + 60, "전체보기");
		Host.tap(list, 495, 29);
		// The play button at 593,29 starts MoviePlayer with the checked entries' file names, in
		// list order.
		Host.tap(list, 593, 29);
		Intent play = Host.waitForStart(MoviePlayer.class);
		assertArrayEquals(new String[]{"aga1_1", "aga2_1"}, play.getStringArrayExtra("FileNames"));

		MoviePlayer player = Robolectric.buildActivity(MoviePlayer.class, play).setup().get();
		File movie = new File(G.downloadDatasPath + "movie.mp4");
		VideoView video = Host.views(player.getWindow().getDecorView(), VideoView.class).get(0);
		Host.waitUntil(() -> shadowOf(video).getVideoPath() != null);
		// The decrypted movie is written to movie.mp4, whose contents start with the entry's name.
		assertTrue(new String(Files.readAllBytes(movie.toPath())).startsWith("movie aga1_1 "));

		// The completion listener is called directly; the next entry is prepared off the main
		// thread, so the file is polled until it holds the second entry.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		Host.waitUntil(() -> movie.exists() && new String(readAll(movie)).startsWith("movie aga2_1 "));
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		// Completing the last entry finishes the player.
		assertTrue(player.isFinishing());
	}

	/**
	 * Any read failure gives an empty array, so inside a wait loop a missing or half-written file
	 * just reads as not yet ready.
	 */
	static byte[] readAll(File file) {
		try {
			return Files.readAllBytes(file.toPath());
		} catch (Exception e) {
			return new byte[0];
		}
	}
}
