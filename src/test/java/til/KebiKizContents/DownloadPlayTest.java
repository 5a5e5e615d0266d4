/*
 * Checks the download path end to end: MovieDownloadPage fetches an entry with a progress bar,
 * marks it finished, decrypts it to movie.mp4 and starts MoviePlayer, and a second start skips the
 * download. Other tests send locked entries to login or to the subscription info page depending on
 * LogInOutSystem.isMember, fill storage through ShadowStatFs to reach the delete-old-files
 * dialogs, and drive FileDownloader directly against a list of servers in G.conServerList,
 * collecting its done and error messages through two handlers.
 */
package til.KebiKizContents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.calnetec.common.G;
import com.calnetec.howtouse.HowToUsePage2;
import com.calnetec.loginoutsystem.LogInOutSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Download and play, locked entries, the not-enough-space path, and FileDownloader's servers. */
@RunWith(RobolectricTestRunner.class)
public class DownloadPlayTest {

	@Test
	public void freeEntryDownloadsWithProgressIsDecryptedAndPlaysThenPlaysAgainWithoutDownloading() {
		MainPage main = Host.startApp();
		ContentListPage list = ContentListTest.open(main, 36 + 60, 118 + 60, "율동 동요");
		// clickCell presses the first Button in the cell, which starts the download page for a
		// free entry.
		Host.clickCell(list, "반짝반짝 작은 별");
		MovieDownloadPage page = Host.next(MovieDownloadPage.class);
		ProgressBar bar = Host.views(page.getWindow().getDecorView(), ProgressBar.class).get(0);
		Intent play = Host.waitForStart(MoviePlayer.class);
		// waitForStart has run the looper until the player was started; by then the bar reads 100.
		assertEquals(100, bar.getProgress());
		assertTrue(new File(G.downloadDatasPath + "aga1_1.zip").exists());
		assertTrue(G.isDownFinished("aga1_1"));
		File movie = new File(G.downloadDatasPath + "movie.mp4");
		assertTrue(new String(ContentListTest.readAll(movie)).startsWith("movie aga1_1 "));

		MoviePlayer player = Robolectric.buildActivity(MoviePlayer.class, play).setup().get();
		VideoView video = Host.views(player.getWindow().getDecorView(), VideoView.class).get(0);
		assertEquals(movie.getPath(), shadowOf(video).getVideoPath());
		player.finish();

		// The same extras a second time; the entry is already marked finished, so no progress bar
		// is shown and the player starts straight away.
		Intent again = new Intent(main, MovieDownloadPage.class).putExtra("Cat2Name", "aga1").putExtra("FileName", "aga1_1");
		page = Robolectric.buildActivity(MovieDownloadPage.class, again).setup().get();
		assertTrue(Host.views(page.getWindow().getDecorView(), ProgressBar.class).isEmpty());
		Host.waitForStart(MoviePlayer.class);
	}

	@Test
	public void lockedEntrySendsAGuestToLoginAndAMemberToTheSubscriptionInfo() {
		MainPage main = Host.startApp();
		ContentListPage list = ContentListTest.open(main, 36 + 60, 118 + 60, "율동 동요");
		Host.clickCell(list, "Apple Song");
		// A guest is sent to the login page.
		Host.assertStarts(com.calnetec.loginoutsystem.LogInOutSystem.class);

		LogInOutSystem.isMember = true;
		// backToMain is used instead of a new launch because Host.prepareDevice calls
		// LogInOutSystem.logOut, which would undo isMember.
		Host.backToMain();
		list = ContentListTest.open(main, 36 + 60, 118 + 60, "율동 동요");
		Host.clickCell(list, "Apple Song");
		Host.assertStarts(HowToUsePage2.class);
	}

	@Test
	public void withoutSpaceItDeletesOldMoviesThenSaysThereIsNoRoom() {
		Host.startApp();
		ContentListTest.downloaded("aga1_1");
		// 100 blocks with none free or available, so any download finds no room.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 0, 0);
		Intent intent = new Intent().putExtra("Cat2Name", "kor1").putExtra("FileName", "kor1_1");
		Robolectric.buildActivity(MovieDownloadPage.class, intent).setup();
		// Until a dialog exists Host.dialogMessage throws an AssertionError, which here means "not
		// yet".
		Host.waitUntil(() -> {
			try {
				return Host.dialogMessage().equals("용량 부족으로 오래된 파일을 삭제합니다.");
			} catch (AssertionError e) {
				return false;
			}
		});
		Host.dialogButton(DialogInterface.BUTTON_POSITIVE);
		// After the old aga1_1 files are deleted there is still no room, so a second message
		// follows.
		Host.waitUntil(() -> Host.dialogMessage().equals("용량이 부족합니다.\n다시 시도해 주십시오."));
		assertFalse(new File(G.downloadDatasPath + "aga1_1.zip").exists());
		assertFalse(G.isDownFinished("aga1_1"));
	}

	@Test
	public void fileDownloaderMovesToTheNextServerAndReportsWhenAllFail() throws Exception {
		Host.startApp();
		List<Integer> done = new ArrayList<>(), errors = new ArrayList<>();
		Handler doneHandler = new Handler() {
			public void handleMessage(Message msg) { done.add(msg.what); }
		};
		Handler errorHandler = new Handler() {
			public void handleMessage(Message msg) { errors.add(msg.what); }
		};
		// A local address goes first in the server list; the download below still succeeds with no
		// error message, so the downloader went on to the next server.
		G.conServerList.add(0, "http://127.0.0.1:9");
		FileDownloader downloader = new FileDownloader();
		downloader.setServerPath("/kmobile_contents/calnetec/eng/thumb/");
		downloader.setLocalPath(G.downloadDatasPath);
		downloader.setFileName("eng2_3");
		downloader.setFileType("gif");
		// The first handler is null; done and error messages are recorded by their what value.
		downloader.setHandler(null, doneHandler, errorHandler);
		downloader.startDownload();
		Host.waitUntil(() -> !done.isEmpty());
		// The file is saved with ".thm" although the type given is gif.
		assertTrue(new File(G.downloadDatasPath + "eng2_3.thm").length() > 0);
		assertTrue(errors.isEmpty());

		// Removing the server that answered leaves only the failing address, so every server
		// fails: one error message with what 0 arrives and no file is left.
		G.conServerList.remove(1);
		downloader = new FileDownloader();
		downloader.setServerPath("/kmobile_contents/calnetec/eng/thumb/");
		downloader.setLocalPath(G.downloadDatasPath);
		downloader.setFileName("eng2_2");
		downloader.setFileType("gif");
		downloader.setHandler(null, doneHandler, errorHandler);
		downloader.startDownload();
		Host.waitUntil(() -> !errors.isEmpty());
		assertEquals(List.of(0), errors);
		assertFalse(new File(G.downloadDatasPath + "eng2_2.thm").exists());

		// a server that gives no length: the file is read to its end
		G.conServerList.set(0, "http://127.0.0.1:" + Host.answerOnce("HTTP/1.1 200 OK\r\nConnection: close\r\n\r\nGIF89a thumbnail", false));
		done.clear();
		downloader.startDownload();
		Host.waitUntil(() -> !done.isEmpty());
		assertEquals("GIF89a thumbnail", new String(Files.readAllBytes(new File(G.downloadDatasPath + "eng2_2.thm").toPath())));
	}
}
