package til.KebiKizContents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnetec.common.G;
import com.calnetec.loginoutsystem.LogInOutSystem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's and the user's part around the app under Robolectric: device state, starting the
 * activities that the app's intents name, waiting for the app's threads, taps at screen points.
 */
public final class Host {
	private Host() {}

	/**
	 * What a device gives: the storage permission allowed, media info, free storage; and, as a new
	 * app process would have them, the sign-in state's statics (one JVM runs several starts).
	 */
	public static void prepareDevice() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		LogInOutSystem.logOut();
		LogInOutSystem.userID = null;
		LogInOutSystem.serverDate = null;
		G.isInAppsPurchase = false;
	}

	/** Opens the app from its launcher activity and returns the MainPage that IntroPage starts. */
	public static MainPage launch() {
		prepareDevice();
		IntroPage intro = Robolectric.buildActivity(IntroPage.class).setup().get();
		intro.onWindowFocusChanged(true);
		mainPage = Robolectric.buildActivity(MainPage.class, waitForStart(MainPage.class)).setup();
		idle();
		return mainPage.get();
	}

	private static org.robolectric.android.controller.ActivityController<MainPage> mainPage;

	/** The user comes back to the main page from the pages opened over it. */
	public static MainPage backToMain() {
		mainPage.pause().resume();
		idle();
		return mainPage.get();
	}

	/** launch(), leaving aside the update notice that MainPage opens over itself. */
	public static MainPage startApp() {
		MainPage main = launch();
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return main;
	}

	/** Runs the main looper, with time passing, until the app has started an activity of cls. */
	public static Intent waitForStart(Class<?> cls) {
		Application app = RuntimeEnvironment.getApplication();
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent intent = shadowOf(app).getNextStartedActivity();
			while (intent != null && !cls.getName().equals(intent.getComponent() == null ? null : intent.getComponent().getClassName()))
				intent = shadowOf(app).getNextStartedActivity();
			if (intent != null)
				return intent;
			pause(20);
		}
		throw new AssertionError("the app started no " + cls.getSimpleName());
	}

	/** Builds the activity that the app's last intent for cls names, as the host would. */
	public static <T extends Activity> T next(Class<T> cls) {
		Intent intent = waitForStart(cls);
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return activity;
	}

	/** The next started activity's intent, or null, after the looper ran. */
	public static Intent started() {
		idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Real time for the app's background threads, with the looper run in between. */
	public static void waitUntil(java.util.function.BooleanSupplier done) {
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			pause(20);
			idleFor(50);
		}
	}

	/**
	 * A server on this machine for one connection: it answers the request with the response given
	 * and closes; with cut, after a moment, by a reset, as a connection that drops. Returns its port.
	 */
	public static int answerOnce(String response, boolean cut) throws IOException {
		ServerSocket server = new ServerSocket(0);
		new Thread(() -> {
			try (ServerSocket s = server; Socket socket = s.accept()) {
				socket.getInputStream().read(new byte[8192]);
				socket.getOutputStream().write(response.getBytes(StandardCharsets.UTF_8));
				socket.getOutputStream().flush();
				if (cut) {
					pause(500);
					socket.setSoLinger(true, 0);
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}).start();
		return server.getLocalPort();
	}

	public static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** A finger down and up at a point of the activity's screen. */
	public static void tap(Activity activity, int x, int y) {
		View decor = activity.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** Every text shown on the activity's screen, in view order. */
	public static List<String> texts(Activity activity) {
		List<String> out = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), out);
	}

	/** The views of a type under a root, in view order. */
	public static <V extends View> List<V> views(View root, Class<V> type) {
		List<V> out = new ArrayList<>();
		if (type.isInstance(root))
			out.add(type.cast(root));
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				out.addAll(views(((ViewGroup) root).getChildAt(i), type));
		return out;
	}

	/** The message of the dialog on screen. */
	public static String dialogMessage() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", dialog);
		return shadowOf(dialog).getMessage().toString();
	}

	/** Presses a button of the dialog on screen. */
	public static void dialogButton(int which) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(which).performClick();
		idle();
	}

	public static Intent assertStarts(Class<?> cls) {
		Intent intent = started();
		assertNotNull("nothing started", intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Downloads (or finds) an entry through MovieDownloadPage and returns the MoviePlayer intent it starts. */
	public static Intent download(String cat2Name, String fileName) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MovieDownloadPage.class);
		intent.putExtra("Cat2Name", cat2Name);
		intent.putExtra("FileName", fileName);
		Robolectric.buildActivity(MovieDownloadPage.class, intent).setup();
		return waitForStart(MoviePlayer.class);
	}

	/** The text view showing a text, or null. */
	public static TextView text(Activity activity, String text) {
		for (TextView view : views(activity.getWindow().getDecorView(), TextView.class))
			if (view.getText().toString().equals(text) && view.isShown())
				return view;
		return null;
	}

	/** A click on the list or grid cell that shows a title: on its first button (the cell's tap area). */
	public static void clickCell(Activity activity, String title) {
		View cell = text(activity, title);
		assertNotNull("no cell " + title, cell);
		ViewGroup parent = (ViewGroup) cell.getParent();
		views(parent, android.widget.Button.class).get(0).performClick();
		idle();
	}
}
