/*
 * Checks G.init on two screen sizes set by Robolectric qualifiers, reading G's static fields
 * straight after init. Also checks MoreAppsPage's choice between its saved list and a fresh one
 * from the server, by writing that saved list to the app's private files at two ages.
 */
package til.KebiKizContents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.calnetec.common.G;
import com.calnetec.moreapps.MoreAppsData;
import com.calnetec.moreapps.MoreAppsPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ObjectOutputStream;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/** G's scaling for both canvases; the more-apps list's ten-day rule. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	@Config(qualifiers = "w1920dp-h1200dp-land-mdpi")
	public void bigCanvasScalesByTheSmallerRatioWithTopAndBottomMargins() {
		// At mdpi the screen is 1920 by 1200 px. The asserts fit a 1280 by 720 canvas: 1920 / 1280
		// = 1.5 is the smaller ratio, and 720 × 1.5 = 1080 leaves 120 px, split 60 above and 60
		// below.
		G.init(Robolectric.buildActivity(Activity.class).setup().get());
		assertTrue(G.isBigResolution);
		assertEquals(1.5f, G.displayRatio, 0.0001f);
		assertEquals(0, G.lrMargin);
		assertEquals(60, G.tbMargin);
		// The second value of each pair is the one scaled, with fractions dropped: 45 × 1.5 = 67.5
		// gives 67, and 80 × 1.5 + 60 = 180.
		assertEquals(67, G.cWH(30, 45));
		assertEquals(240, G.cX(100, 160));
		assertEquals(180, G.cY(50, 80));
	}

	@Test
	@Config(qualifiers = "w900dp-h480dp-land-mdpi")
	public void smallCanvasCentresWithSideMargins() {
		// Here the screen is 900 by 480 px against an 800 by 480 canvas. The ratio stays 1, the
		// 100 spare px split 50 to a side, and the first value of each pair is used, so 100 + 50 =
		// 150.
		G.init(Robolectric.buildActivity(Activity.class).setup().get());
		assertFalse(G.isBigResolution);
		assertEquals(1f, G.displayRatio, 0.0001f);
		assertEquals(50, G.lrMargin);
		assertEquals(0, G.tbMargin);
		assertEquals(30, G.cWH(30, 45));
		assertEquals(150, G.cX(100, 160));
		assertEquals(50, G.cY(50, 80));
	}

	/**
	 * Saves a list dated daysAgo days back as yyyyMMdd, with one app in each parallel list so
	 * index 0 lines up. MODE_PRIVATE rewrites the file on each call.
	 */
	private static void keptMoreApps(int daysAgo) throws Exception {
		MoreAppsData data = new MoreAppsData();
		data.moreAppsDownDate = LocalDate.now().minusDays(daysAgo).format(DateTimeFormatter.BASIC_ISO_DATE);
		data.titles.add("지난 목록의 앱");
		data.desctipts.add("예전에 받은 앱");
		data.thumImgs.add("app1.png");
		data.links.add("https://www.learnapp.example/apps/old.htm");
		data.appLinks.add("market://details?id=til.example.old");
		data.thumBytes.add(null);
		try (ObjectOutputStream out = new ObjectOutputStream(RuntimeEnvironment.getApplication().openFileOutput("MoreApps.dat", Context.MODE_PRIVATE))) {
			out.writeObject(data);
		}
	}

	@Test
	public void moreAppsKeepsItsListForNineDaysAndFetchesTheServersOnTheTenth() throws Exception {
		Host.startApp();
		keptMoreApps(9);
		MoreAppsPage kept = Robolectric.buildActivity(MoreAppsPage.class).setup().get();
		// The page loads in the background, so the test waits for the saved title to appear before
		// checking anything.
		Host.waitUntil(() -> Host.text(kept, "지난 목록의 앱") != null);
		assertNull(Host.text(kept, "깨비 수학"));

		keptMoreApps(10);
		MoreAppsPage fetched = Robolectric.buildActivity(MoreAppsPage.class).setup().get();
		Host.waitUntil(() -> Host.text(fetched, "깨비 수학") != null);
		assertNotNull(Host.text(fetched, "깨비 동요"));
		assertNull(Host.text(fetched, "지난 목록의 앱"));
	}
}
