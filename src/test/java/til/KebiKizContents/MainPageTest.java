/*
 * Drives MainPage under Robolectric. Host.startApp gives the first page. Each later step changes
 * static state (G.contentDatas, the LogInOutSystem flags, AppNoticePopup.noticeDate) and then
 * builds a fresh MainPage, so the new page is set up against that state. The views have no ids, so
 * the helpers find them on the decor view by layout geometry or by tag.
 */
package til.KebiKizContents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calnetec.common.G;
import com.calnetec.loginoutsystem.LogInOutSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The main page: content count, member line, NEW marks, the free/new button, notices, the update popup. */
@RunWith(RobolectricTestRunner.class)
public class MainPageTest {

	/** ImageViews whose layout sits at y on the page, by their left margin from right to left. */
	private static List<RelativeLayout.LayoutParams> imagesAt(MainPage main, int y, int height) {
		// Both the top margin and the height must match, which tells the count glyphs (14 high at
		// y 13) from the NEW marks (32 high at y 233). Every ImageView's params are cast to
		// RelativeLayout.LayoutParams, so an ImageView in any other layout would throw.
		List<RelativeLayout.LayoutParams> out = new ArrayList<>();
		for (ImageView view : Host.views(main.getWindow().getDecorView(), ImageView.class)) {
			RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) view.getLayoutParams();
			if (p.topMargin == y && p.height == height)
				out.add(p);
		}
		return out;
	}

	/**
	 * Returns the first button tagged with an Integer of 11 or more. A page with no such button
	 * fails with a message rather than a null.
	 */
	private static Button subContentButton(MainPage main) {
		for (Button bt : Host.views(main.getWindow().getDecorView(), Button.class))
			if (bt.getTag() instanceof Integer && (Integer) bt.getTag() >= 11)
				return bt;
		throw new AssertionError("no free/new button");
	}

	@Test
	public void showsTheContentCountAsDigitsWithACommaFromAThousand() {
		MainPage main = Host.startApp();
		// 18 entries: two digits, no comma
		assertEquals(2, imagesAt(main, 13, 14).size());

		// Adds 1234 empty entries under a new key. A fresh page is then built so the count is
		// drawn again from the grown map.
		ArrayList<SingleContentData> many = new ArrayList<>();
		for (int i = 0; i < 1234; i++)
			many.add(new SingleContentData());
		G.contentDatas.put("many", many);
		main = Robolectric.buildActivity(MainPage.class).setup().get();
		List<RelativeLayout.LayoutParams> glyphs = imagesAt(main, 13, 14);
		assertEquals(5, glyphs.size());
		// "1,234" drawn right to left from x 318: 4 at 318, 3 at 309, 2 at 300, the comma at 297, 1 at 288
		List<Integer> xs = new ArrayList<>();
		for (RelativeLayout.LayoutParams p : glyphs)
			xs.add(p.leftMargin);
		assertEquals(List.of(318, 309, 300, 297, 288), xs);
		// Index 3 is the comma, which is 3 wide. It sits at 300 - 3 = 297, and the next digit, 9
		// further left, sits at 288.
		assertEquals(3, glyphs.get(3).width);
	}

	@Test
	public void showsTheMemberLineNewMarksAndTheFreeButtonForAMemberWithoutSubscription() {
		MainPage main = Host.startApp();
		// The greeting line, with the member flags as Host.startApp leaves them.
		assertNotNull(Host.text(main, "안녕! 깨비키즈 친구들~"));
		// NEW marks on aga, kor and eng, the categories with new entries
		List<Integer> marks = new ArrayList<>();
		for (RelativeLayout.LayoutParams p : imagesAt(main, 233, 32))
			marks.add(p.leftMargin);
		assertEquals(List.of(38, 158, 400), marks);

		// These flags are static, so they must be set before the next page is built; that page
		// then shows the id line instead of the greeting.
		LogInOutSystem.isMember = true;
		LogInOutSystem.userID = "kebi";
		main = Robolectric.buildActivity(MainPage.class).setup().get();
		assertNotNull(Host.text(main, "아이디  kebi"));
		assertEquals(11, subContentButton(main).getTag());

		LogInOutSystem.korUmode = true;
		main = Robolectric.buildActivity(MainPage.class).setup().get();
		// With korUmode also set, the same button carries tag 12 instead of 11.
		assertEquals(12, subContentButton(main).getTag());
	}

	@Test
	public void noticeBannerOpensAndClosesWithTheFirstFiveNotices() {
		MainPage main = Host.startApp();
		assertNotNull(Host.text(main, "고객센터 1500-0000"));
		assertNull(Host.text(main, "여섯 번째 공지는 배너에 나오지 않습니다."));
		List<Button> buttons = Host.views(main.getWindow().getDecorView(), Button.class);
		// The tab is found as the button at (16, 420), and the background as the one covering the
		// whole 800 by 480 canvas.
		Button tapBt = null, bgBt = null;
		for (Button bt : buttons) {
			RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) bt.getLayoutParams();
			if (p.leftMargin == 16 && p.topMargin == 420) tapBt = bt;
			if (p.width == 800 && p.height == 480) bgBt = bt;
		}
		assertEquals(View.GONE, bgBt.getVisibility());

		// A tap at (100, 450), near the tab, opens the banner. The 500 ms idle lets the opening
		// finish before the checks.
		Host.tap(main, 100, 450);
		Host.idleFor(500);
		assertEquals(View.VISIBLE, bgBt.getVisibility());
		assertEquals(View.GONE, tapBt.getVisibility());

		// A tap at (700, 100), away from the tab, lands on the background button and closes the
		// banner.
		Host.tap(main, 700, 100);
		Host.idleFor(500);
		assertEquals(View.GONE, bgBt.getVisibility());
		assertEquals(View.VISIBLE, tapBt.getVisibility());
	}

	@Test
	public void updateNoticeShowsWhenDueAndStaysClosedAfterDoNotShowUntilANewDate() {
		Host.launch();
		// The popup is built from the intent MainPage started, so any extras MainPage put on it
		// reach the popup.
		Intent popupIntent = Host.assertStarts(AppNoticePopup.class);
		AppNoticePopup popup = Robolectric.buildActivity(AppNoticePopup.class, popupIntent).setup().get();
		assertNotNull(Host.text(popup, "2026. 12. 01"));
		// "do not show" is the lower button of the box
		Host.tap(popup, 452 + 85, 351 + 22);
		// The tap lands at (537, 373), which is 85 right of and 22 below the button's corner at
		// (452, 351).
		assertTrue(popup.isFinishing());

		Robolectric.buildActivity(MainPage.class).setup();
		// With the same notice date, the next page starts nothing, so the choice was kept.
		assertNull(Host.started());

		// A new date makes the earlier do-not-show choice no longer apply.
		AppNoticePopup.noticeDate = "20261224";
		Robolectric.buildActivity(MainPage.class).setup();
		Host.assertStarts(AppNoticePopup.class);
		// the back key closes the new notice as the close button does: it shows again
		Robolectric.buildActivity(AppNoticePopup.class).setup().get().onBackPressed();
		Robolectric.buildActivity(MainPage.class).setup();
		Host.assertStarts(AppNoticePopup.class);
	}
}
