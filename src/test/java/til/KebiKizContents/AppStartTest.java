/*
 * These Robolectric tests start the app through Host in an 800×480 landscape mdpi configuration.
 * They check the main page, the catalogue loaded into G, and how a start behaves when the content
 * server fails. Server failure is simulated by replacing the JVM's default ProxySelector, so every
 * connection goes to a local port: either a closed one, or one answered once by Host.answerOnce.
 * The previous selector is restored afterwards. Each failure test first starts the app normally,
 * so a catalogue file is kept under G.dataPath before the failing start runs.
 */
package til.KebiKizContents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.calnetec.common.G;
import com.calnetec.loginoutsystem.LogInOutSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.List;

/**
 * The start: runs the app in its host as a user opens it, against the stand-ins, and shows the
 * main page (its texts, and a screenshot in target/main-page.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class AppStartTest {

	@Test
	public void opensMainPageWithTheCatalogue() throws Exception {
		MainPage main = Host.startApp();

		List<String> texts = Host.texts(main);
		System.out.println("MainPage shows: " + texts);
		View decor = main.getWindow().getDecorView();
		// The bitmap has the laid-out decor view's size. With native graphics mode, drawing
		// produces real pixels for the PNG.
		Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(shot));
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/main-page.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/main-page.png");

		// After a normal start, G must hold three content entries and the server list's first
		// entry.
		assertEquals(3, G.contentDatas.size());
		assertEquals("http://content.example", G.conServerList.get(0));
		assertTrue(texts.contains("안녕! 깨비키즈 친구들~"));
		assertTrue(texts.contains("깨비키즈에 오신 것을 환영합니다."));
	}

	/** The content server unreachable: every connection goes to a closed port. */
	private static void withoutServer(Runnable run) {
		// Port 9 on the loopback address is used as a closed port, so every request fails while
		// connecting to the proxy.
		throughProxy(9, run);
	}

	/** Every connection goes through an HTTP proxy on this machine's port. */
	private static void throughProxy(int port, Runnable run) {
		ProxySelector before = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port)));
			}
			public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {}
		});
		try {
			run.run();
		} finally {
			// Restoring in finally keeps a failing assertion inside run from leaving later tests
			// routed through the proxy.
			ProxySelector.setDefault(before);
		}
	}

	/** A start from IntroPage that ends in the message that the app can't run. */
	private static void startSaysItCannotRun() {
		Host.prepareDevice();
		// The intro page is set up and given window focus directly. waitUntil then polls until the
		// latest toast is the cannot-run message.
		Robolectric.buildActivity(IntroPage.class).setup().get().onWindowFocusChanged(true);
		Host.waitUntil(() -> "앱을 실행할 수 없습니다. 통신 상태를 확인하세요.".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void withoutTheServerStartsFromTheKeptCatalogueOrSaysItCannot() throws Exception {
		Host.startApp();
		withoutServer(() -> {
			// With the in-memory catalogue cleared and no server, the start must rebuild the same
			// three entries from the kept file.
			G.contentDatas.clear();
			MainPage main = Host.startApp();
			assertEquals(3, G.contentDatas.size());
			assertTrue(Host.texts(main).contains("고객센터 1500-0000"));
		});

		File kept = new File(G.dataPath + "calnetec_content_g1.xml");
		// This replaces the kept catalogue with a truncated one. The start must then refuse to
		// run, and must refuse again once the file is deleted.
		Files.writeString(kept.toPath(), "<catalogue><serverList>");
		withoutServer(() -> {
			startSaysItCannotRun();
			kept.delete();
			startSaysItCannotRun();
		});
	}

	@Test
	public void aCatalogueCutOffInTheDownloadLeavesTheKeptOne() throws Exception {
		Host.startApp();
		File kept = new File(G.dataPath + "calnetec_content_g1.xml");
		long keptLength = kept.length();
		// The header promises 5000 bytes but the body is a short fragment, so the download ends
		// early.
		int port = Host.answerOnce("HTTP/1.1 200 OK\r\nContent-Length: 5000\r\n\r\n<catalogue><serverList>", true);
		throughProxy(port, () -> {
			G.contentDatas.clear();
			Host.startApp();
			assertEquals(3, G.contentDatas.size());
		});
		// The kept file must keep its byte length, showing the cut-off download was not written
		// over it.
		assertEquals(keptLength, kept.length());
	}

	@Test
	public void leavingBeforeTheSavedLoginAnswersShowsNothingAfterwards() throws Exception {
		Host.startApp();
		// A login file is placed in the app's files folder before the intro page starts.
		Files.writeString(new File(RuntimeEnvironment.getApplication().getFilesDir(), "logfile.k").toPath(), "/i_crowd/p_crowd1234/d_0");
		Host.prepareDevice();
		ActivityController<IntroPage> intro = Robolectric.buildActivity(IntroPage.class).setup();
		intro.get().onWindowFocusChanged(true);
		intro.get().finish();
		// The page is finished and destroyed right after gaining focus. The test then waits for
		// serverDate and idles, and requires that no dialog appeared and no activity was started
		// afterwards.
		intro.pause().stop().destroy();
		Host.waitUntil(() -> LogInOutSystem.serverDate != null);
		Host.pause(200);
		Host.idleFor(2000);
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
