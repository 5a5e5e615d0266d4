/*
 * Walks the app from the main page into a category, its sub categories and their content lists,
 * and checks the titles, marks and intents each step produces. titles reads a list's cell titles
 * through its grid adapter, and openCategory taps a main-page point and builds the SubCatePage
 * that tap starts; ContentListTest reuses both. The free/new test sets LogInOutSystem's static
 * flags and builds a new MainPage so the button sees them. The more-apps test reads
 * MoreAppsButton's player by reflection to check it is released on reopening.
 */
package til.KebiKizContents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.calnetec.loginoutsystem.LogInOutSystem;
import com.calnetec.moreapps.MoreAppsButton;
import com.calnetec.moreapps.MoreAppsPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Category → sub category page → content list; the free and new lists; the more-apps page. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

	/**
	 * Asks the adapter for every cell view instead of reading the grid's children, so titles of
	 * cells off screen are listed too; each cell must be a ContentListPage.SingleCell or the cast
	 * fails.
	 */
	static List<String> titles(ContentListPage page) {
		// Takes the first GridView in view order, so a page with a second grid above the list
		// would give the wrong one.
		GridView grid = Host.views(page.getWindow().getDecorView(), GridView.class).get(0);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			out.add(((ContentListPage.SingleCell) grid.getAdapter().getView(i, null, grid)).titleTxt.getText().toString());
		return out;
	}

	/**
	 * Gives the looper 800 ms after the tap before taking the started SubCatePage; Host.next polls
	 * up to 30 s and then fails.
	 */
	static SubCatePage openCategory(MainPage main, int x, int y) {
		Host.tap(main, x, y);
		Host.idleFor(800);
		return Host.next(SubCatePage.class);
	}

	@Test
	public void categoryOpensItsSubCategoriesAndEachOpensItsList() {
		MainPage main = Host.startApp();
		SubCatePage sub = openCategory(main, 36 + 60, 118 + 60);
		assertEquals("aga", sub.getIntent().getStringExtra("Cat1Name"));
		List<String> texts = Host.texts(sub);
		assertTrue(texts.containsAll(List.of("아가깨비", "전체보기", "율동 동요", "아가 그림책")));
		// one NEW mark: on 율동 동요, whose entries include new ones
		int newMarks = 0;
		// NEW marks are found by their 30 by 32 layout size, not by their image, so any other
		// image view of that size would also be counted.
		for (ImageView view : Host.views(sub.getWindow().getDecorView(), ImageView.class))
			if (view.getLayoutParams().width == 30 && view.getLayoutParams().height == 32)
				newMarks++;
		assertEquals(1, newMarks);

		Host.text(sub, "율동 동요").performClick();
		ContentListPage list = Host.next(ContentListPage.class);
		assertNotNull(Host.text(list, "율동 동요"));
		assertEquals(List.of("반짝반짝 작은 별", "Apple Song", "곰 세 마리"), titles(list));

	}

	@Test
	public void allEntryListsTheWholeCategory() {
		MainPage main = Host.startApp();
		SubCatePage sub = openCategory(main, 398 + 60, 118 + 60);
		assertNotNull(Host.text(sub, "영어깨비"));
		Host.text(sub, "전체보기").performClick();
		// Only the intent is taken here, so its Cat2Name extra can be checked; the list is then
		// built from that same intent.
		Intent intent = Host.waitForStart(ContentListPage.class);
		assertEquals("all", intent.getStringExtra("Cat2Name"));
		ContentListPage list = org.robolectric.Robolectric.buildActivity(ContentListPage.class, intent).setup().get();
		assertNotNull(Host.text(list, "전체보기"));
		assertEquals(6, titles(list).size());
	}

	@Test
	public void lastButtonOfTheSecondRowOpensTheFreeListOrForASubscriberTheNewList() {
		MainPage main = Host.startApp();
		Host.tap(main, 642 + 60, 274 + 60);
		Host.idleFor(800);
		ContentListPage free = Host.next(ContentListPage.class);
		assertNotNull(Host.text(free, "무료콘텐츠"));
		assertEquals(6, titles(free).size());

		// These are statics, so the sign-in state lasts until Host.prepareDevice signs out at the
		// next test's launch.
		LogInOutSystem.isMember = true;
		LogInOutSystem.engUmode = true;
		// A new MainPage is built rather than resumed, so it is set up with the member flags
		// already in place.
		main = org.robolectric.Robolectric.buildActivity(MainPage.class).setup().get();
		Host.tap(main, 642 + 60, 274 + 60);
		Host.idleFor(800);
		ContentListPage fresh = Host.next(ContentListPage.class);
		assertNotNull(Host.text(fresh, "신규콘텐츠"));
		assertEquals(List.of("반짝반짝 작은 별", "곰 세 마리", "ABC와 한글", "Alphabet A", "Animals"), titles(fresh));
	}

	@Test
	public void moreAppsButtonOpensThePageThatListsTheAppsAndOpensTheirLinks() throws Exception {
		MainPage main = Host.startApp();
		SubCatePage sub = openCategory(main, 36 + 60, 118 + 60);
		// the appear button, then the open button that takes its place, in the lower right corner
		Host.tap(sub, 700, 380);
		Host.pause(1000);
		Host.idle();
		Host.tap(sub, 700, 380);
		MoreAppsPage page = Host.next(MoreAppsPage.class);
		Host.waitUntil(() -> Host.text(page, "깨비 한글") != null);
		assertNotNull(Host.text(page, "깨비 동요"));
		assertNull(Host.text(page, "깨비 수학"));
		// Two 72-wide image views with a background must appear, one icon for each of the two apps
		// listed above, filled in off the main thread.
		Host.waitUntil(() -> Host.views(page.getWindow().getDecorView(), ImageView.class).stream()
				.filter(v -> v.getLayoutParams().width == 72 && v.getBackground() != null).count() == 2);

		((View) Host.text(page, "깨비 한글").getParent()).performClick();
		Intent view = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("market://details?id=til.example.hangul", view.getDataString());

		// opening it again releases the voice player of the last opening
		Field voice = MoreAppsButton.class.getDeclaredField("voicePlayer");
		voice.setAccessible(true);
		MediaPlayer last = (MediaPlayer) voice.get(Host.views(sub.getWindow().getDecorView(), MoreAppsButton.class).get(0));
		Host.tap(sub, 700, 380);
		Host.pause(1000);
		Host.idle();
		Host.tap(sub, 700, 380);
		// END is the state ShadowMediaPlayer reports once a player has been released.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(last).getState());
	}
}
