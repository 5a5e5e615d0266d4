/*
 * Uses SearchPage as a user would. It opens the page from the main page, types into the field,
 * taps search, then reads the rows of the ListView. A tap on a row's background shows its buttons,
 * and the tests press these to play, open the list or toggle a favourite. The outcomes are checked
 * through G.appDataInfo and through the intents started.
 */
package til.KebiKizContents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.calnetec.common.G;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Search: keywords with and without spaces, free-first order, the alerts, and what a result offers. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	static SearchPage openSearch() {
		MainPage main = Host.startApp();
		// The tap at (503, 47) on the main page starts SearchPage, which Host.next returns.
		Host.tap(main, 503, 47);
		return Host.next(SearchPage.class);
	}

	static void search(SearchPage page, String keyword) {
		EditText word = Host.views(page.getWindow().getDecorView(), EditText.class).get(0);
		// The field is tapped first, the keyword is set once focus is given, and the tap at (525,
		// 70) runs the search.
		Host.tap(page, 300, 69);
		// the host's shadow keeps the focused view apart from the view tree: it is told of the tap
		org.robolectric.Shadows.shadowOf(page).setCurrentFocus(word);
		word.setText(keyword);
		Host.tap(page, 525, 70);
		Host.idleFor(500);
	}

	static List<String> results(SearchPage page) {
		ListView list = Host.views(page.getWindow().getDecorView(), ListView.class).get(0);
		List<String> out = new ArrayList<>();
		// getChildCount counts only the rows the ListView has laid out, not every item of its
		// adapter.
		for (int i = 0; i < list.getChildCount(); i++)
			out.add(((SearchPage.SingleCell) list.getChildAt(i)).titleTxt.getText().toString());
		return out;
	}

	/** The buttons that a tap on a result row shows: background, play, go to list, favourite. */
	static List<Button> rowButtons(SearchPage page, String title) {
		// Host.text finds the title view, and its parent is the row. A click on the row's
		// background, followed by an idle, shows its buttons.
		SearchPage.SingleCell cell = (SearchPage.SingleCell) Host.text(page, title).getParent();
		cell.bgImg.performClick();
		Host.idle();
		return Host.views(cell.btLayout, Button.class);
	}

	@Test
	public void findsKeywordsWithOrWithoutSpacesFreeEntriesFirst() {
		SearchPage page = openSearch();
		search(page, "작은별");
		assertEquals(List.of("반짝반짝 작은 별"), results(page));
		// The keyword with or without its space finds the same title, so spaces do not decide a
		// match.
		search(page, "작은 별");
		assertEquals(List.of("반짝반짝 작은 별"), results(page));
		search(page, "A");
		// These titles are not in title order (ABC would come before Apple), so this order comes
		// from the free-first rule.
		assertEquals(List.of("Alphabet A", "Apple Song", "ABC와 한글", "Animals"), results(page));
		assertNotNull(Host.text(page, "영어깨비 > Phonics"));
	}

	@Test
	public void alertsOnAnEmptyKeywordAndSaysWhenNothingIsFound() {
		SearchPage page = openSearch();
		// A keyword of only spaces counts as empty. The alert must be dismissed before the next
		// search.
		search(page, "  ");
		assertEquals("올바른 검색어를\n입력해 주세요.", Host.dialogMessage());
		Host.dialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
		search(page, "없는제목");
		assertNotNull(Host.text(page, "검색 결과가 없습니다."));
		assertTrue(results(page).isEmpty());
	}

	@Test
	public void aResultPlaysOpensItsListWithItSelectedAndTogglesItsFavourite() {
		SearchPage page = openSearch();
		search(page, "나비");
		List<Button> buttons = rowButtons(page, "나비야");
		// Button 3 toggles: the first press adds aga2_2, and the second removes it.
		buttons.get(3).performClick();
		assertEquals("aga2_2", G.appDataInfo.favoriteContents.get(0).getFileName());
		buttons.get(3).performClick();
		assertTrue(G.appDataInfo.favoriteContents.isEmpty());

		search(page, "Baby");
		rowButtons(page, "Baby Shark").get(1).performClick();
		Intent play = Host.assertStarts(MovieDownloadPage.class);
		// The play intent names the entry by category and number: aga2_1 in aga2.
		assertEquals("aga2_1", play.getStringExtra("FileName"));
		assertEquals("aga2", play.getStringExtra("Cat2Name"));

		// in title order "곰 세 마리" moves up before "Apple Song"
		page.getSharedPreferences("Calnetec", 0).edit().putString("Align", "Title").commit();
		page = openSearch();
		search(page, "곰");
		rowButtons(page, "곰 세 마리").get(2).performClick();
		ContentListPage list = Host.next(ContentListPage.class);
		assertTrue(page.isFinishing());
		assertEquals("율동 동요", Host.texts(list).get(0));
		View selected = ContentListTest.cell(list, "곰 세 마리").frame;
		View other1 = ContentListTest.cell(list, "반짝반짝 작은 별").frame;
		View other2 = ContentListTest.cell(list, "Apple Song").frame;
		// Unselected rows share one background object and the selected row has another; that
		// difference is the highlight.
		assertSame(other1.getBackground(), other2.getBackground());
		assertNotSame(other1.getBackground(), selected.getBackground());
	}
}
