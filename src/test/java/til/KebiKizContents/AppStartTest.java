package til.KebiKizContents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.calnetec.common.G;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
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
		Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(shot));
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/main-page.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/main-page.png");

		assertEquals(3, G.contentDatas.size());
		assertEquals("http://content.example", G.conServerList.get(0));
		assertTrue(texts.contains("안녕! 깨비키즈 친구들~"));
		assertTrue(texts.contains("깨비키즈에 오신 것을 환영합니다."));
	}

	/** The content server unreachable: every connection goes to a closed port. */
	private static void withoutServer(Runnable run) {
		ProxySelector before = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
			}
			public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {}
		});
		try {
			run.run();
		} finally {
			ProxySelector.setDefault(before);
		}
	}

	@Test
	public void withoutTheServerStartsFromTheKeptCatalogueOrSaysItCannot() {
		Host.startApp();
		withoutServer(() -> {
			G.contentDatas.clear();
			MainPage main = Host.startApp();
			assertEquals(3, G.contentDatas.size());
			assertTrue(Host.texts(main).contains("고객센터 1500-0000"));

			new File(G.dataPath + "calnetec_content_g1.xml").delete();
			Host.prepareDevice();
			Robolectric.buildActivity(IntroPage.class).setup().get().onWindowFocusChanged(true);
			Host.waitUntil(() -> "앱을 실행할 수 없습니다. 통신 상태를 확인하세요.".equals(ShadowToast.getTextOfLatestToast()));
		});
	}
}
