/*
 * Covers signing in and its effects: LogInOutSystem's form sets the static isMember and
 * subscription flags, writes logfile.k, and MainPage, LogInOutPopup and PaiedSubjectPage read them
 * back. Helpers open the login page from the main page, fill and submit its fields, and find the
 * saved-login file. Sign-in answers come back off the main thread, so results are polled with
 * Host.waitUntil. hoursPass moves Activity_LogInCheck's private lastTime back by reflection so a
 * resume sees hours gone by, and the last test follows the help, join and pay pages to the
 * addresses their WebViews load.
 */
package til.KebiKizContents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.calnetec.common.Activity_LogInCheck;
import com.calnetec.howtouse.HowToUsePage1;
import com.calnetec.howtouse.HowToUsePage2;
import com.calnetec.loginoutsystem.LogInOutPopup;
import com.calnetec.loginoutsystem.LogInOutSystem;
import com.calnetec.paidsubject.PaiedSubjectPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.LocalDate;
import java.util.List;

/** Login and its states, logout, re-login on resume, the paid subjects page, help, pay and join pages. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	static LogInOutSystem openLogin(MainPage main) {
		// The same point opens the login page for a guest and LogInOutPopup for a member, as the
		// logout test uses.
		Host.tap(main, 672, 453);
		return Host.next(LogInOutSystem.class);
	}

	static void login(LogInOutSystem page, String id, String pw) {
		// The first EditText in view order takes the id and the second the password; the first
		// ImageButton submits, and the next two open the join and info pages.
		List<EditText> fields = Host.views(page.getWindow().getDecorView(), EditText.class);
		fields.get(0).setText(id);
		fields.get(1).setText(pw);
		Host.views(page.getWindow().getDecorView(), ImageButton.class).get(0).performClick();
		Host.idle();
	}

	static File logFile() {
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), "logfile.k");
	}

	/** Logs in as kebi from the main page, through the name popup, back to the main page. */
	static MainPage loginAsKebi() {
		MainPage main = Host.startApp();
		login(openLogin(main), "kebi", "kebi1234");
		// On success the popup shows the account's name.
		LogInOutPopup popup = Host.next(LogInOutPopup.class);
		assertNotNull(Host.text(popup, "김깨비"));
		return Host.backToMain();
	}

	@Test
	public void blankFieldsAreRefused() {
		LogInOutSystem page = openLogin(Host.startApp());
		// An id of a single space is refused as blank, like an empty password.
		login(page, " ", "");
		assertEquals("아이디와 비밀번호를 입력하세요.", Host.dialogMessage());
	}

	@Test
	public void successShowsTheNameAndIdAndTheSavedLoginSignsInAtTheNextStart() {
		MainPage main = loginAsKebi();
		assertNotNull(Host.text(main, "아이디  kebi"));
		assertTrue(logFile().exists());

		// A new start signs out in Host.prepareDevice, so the member state here comes from the
		// saved login file.
		main = Host.startApp();
		assertTrue(LogInOutSystem.isMember);
		assertNotNull(Host.text(main, "아이디  kebi"));
	}

	@Test
	public void aPasswordWithCharactersThatAQueryReservesSignsIn() {
		// The password holds "+" and "&", which a URL query reserves; signing in happens off the
		// main thread, hence the wait.
		login(openLogin(Host.startApp()), "plus", "kebi+1&2");
		Host.waitUntil(() -> LogInOutSystem.isMember);
	}

	@Test
	public void wrongPasswordAndEachAccountStateGetTheirMessage() {
		MainPage main = Host.startApp();
		String[][] cases = {
				{"kebi", "wrong", "아이디와 비밀번호를 확인하세요."},
				{"nobody", "kebi1234", "아이디와 비밀번호를 확인하세요."},
				{"stopkid", "stop1234", "현재 일시 중지 상태 입니다.\n고객센터 1500-0000"},
				{"byekid", "bye1234", "현재 탈퇴 처리중 입니다.\n고객센터 1500-0000"},
				{"crowd", "crowd1234", "해당 아이디 접속자 제한 수를 초과하였습니다.\n이용안내를 참조 바랍니다."}};
		// Each case returns to the main page and reopens login, then waits for its exact dialog
		// text, and the user must still be signed out afterwards.
		for (String[] c : cases) {
			Host.backToMain();
			login(openLogin(main), c[0], c[1]);
			Host.waitUntil(() -> {
				try {
					// Before a dialog appears Host.dialogMessage throws an AssertionError, caught
					// here as "not yet".
					return Host.dialogMessage().equals(c[2]);
				} catch (AssertionError e) {
					return false;
				}
			});
			assertFalse(LogInOutSystem.isMember);
		}
		Host.backToMain();
		login(openLogin(main), "again", "again1234");
		// This account sets relogin instead of signing in.
		Host.waitUntil(() -> LogInOutSystem.relogin);
		assertFalse(LogInOutSystem.isMember);
	}

	@Test
	public void logoutKeepsOrDeletesTheSavedLogin() {
		MainPage main = loginAsKebi();
		Host.tap(main, 672, 453);
		LogInOutPopup keep = Host.next(LogInOutPopup.class);
		// 262,230 logs out and keeps logfile.k; 502,230 below logs out and deletes it.
		Host.tap(keep, 262, 230);
		assertFalse(LogInOutSystem.isMember);
		assertTrue(logFile().exists());

		// the kept login signs in at the next start
		main = Host.startApp();
		assertTrue(LogInOutSystem.isMember);
		Host.tap(main, 672, 453);
		LogInOutPopup forget = Host.next(LogInOutPopup.class);
		Host.tap(forget, 502, 230);
		assertFalse(LogInOutSystem.isMember);
		assertFalse(logFile().exists());
	}

	@Test
	public void paidSubjectsShowDatesColouredByExpiryAndAlertWithinSevenDays() {
		MainPage main = loginAsKebi();
		LocalDate today = LocalDate.now();
		// All dates are relative to the server date: 3 days ahead and today show blue, yesterday
		// red, 30 days ahead black.
		LogInOutSystem.serverDate = today.toString();
		LogInOutSystem.agaDate = today.plusDays(3).toString();
		LogInOutSystem.korDate = today.toString();
		LogInOutSystem.numDate = today.minusDays(1).toString();
		LogInOutSystem.engDate = today.plusDays(30).toString();
		Host.tap(main, 589, 47);
		PaiedSubjectPage page = Host.next(PaiedSubjectPage.class);
		assertEquals(Color.BLUE, Host.text(page, today.plusDays(3).toString()).getCurrentTextColor());
		assertEquals(Color.BLUE, Host.text(page, today.toString()).getCurrentTextColor());
		assertEquals(Color.RED, Host.text(page, today.minusDays(1).toString()).getCurrentTextColor());
		assertEquals(Color.BLACK, Host.text(page, today.plusDays(30).toString()).getCurrentTextColor());
		// korDate equals serverDate, so the alert reports 0 days left.
		assertTrue(Host.dialogMessage().startsWith("만료일 0일 전입니다."));
	}

	/** Time passing on the device's wall clock, which the app reads: the last resume moves back. */
	static void hoursPass(double hours) throws Exception {
		java.lang.reflect.Field lastTime = Activity_LogInCheck.class.getDeclaredField("lastTime");
		lastTime.setAccessible(true);
		// The hours become milliseconds and are taken off lastTime: 1.9 hours is 6,840,000 ms and
		// 2 hours is 7,200,000 ms.
		lastTime.set(null, (long) lastTime.get(null) - (long) (hours * 60 * 60 * 1000));
	}

	@Test
	public void aSubscriberSignsInAgainOnResumeAfterTwoHours() throws Exception {
		loginAsKebi();
		LogInOutSystem.agaUmode = true;
		Host.backToMain();
		hoursPass(1.9);
		// After 1.9 hours a resume leaves the subscription flag as it is.
		Host.backToMain();
		assertTrue(LogInOutSystem.agaUmode);
		hoursPass(2);
		Host.backToMain();
		// the sign-in stand-in answers every subscription unpaid
		Host.waitUntil(() -> !LogInOutSystem.agaUmode);
		assertTrue(LogInOutSystem.isMember);
	}

	@Test
	public void helpPayAndJoinPagesLoadTheirAddresses() {
		MainPage main = Host.startApp();
		Host.tap(main, 673, 46);
		HowToUsePage1 help = Host.next(HowToUsePage1.class);
		WebView web = Host.views(help.getWindow().getDecorView(), WebView.class).get(0);
		assertEquals("https://www.learnapp.example/ks_help/mobile/help_google.htm", shadowOf(web).getLastLoadedUrl());
		// a page's own navigation loads once, by the page's client, and not again by the WebView
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.learnapp.example/ks_help/mobile/faq.htm"));
		assertEquals("https://www.learnapp.example/ks_help/mobile/faq.htm", shadowOf(web).getLastLoadedUrl());

		Host.backToMain();
		LogInOutSystem login = openLogin(main);
		Host.views(login.getWindow().getDecorView(), ImageButton.class).get(1).performClick();
		HowToUsePage1 join = Host.next(HowToUsePage1.class);
		web = Host.views(join.getWindow().getDecorView(), WebView.class).get(0);
		assertEquals("https://www.learnapp.example/ks_office/join_mobile.asp", shadowOf(web).getLastLoadedUrl());

		Host.backToMain();
		login = openLogin(main);
		Host.views(login.getWindow().getDecorView(), ImageButton.class).get(2).performClick();
		HowToUsePage2 info = Host.next(HowToUsePage2.class);
		// 595,30 on the info page opens the pay page.
		Host.tap(info, 595, 30);
		HowToUsePage1 pay = Host.next(HowToUsePage1.class);
		web = Host.views(pay.getWindow().getDecorView(), WebView.class).get(0);
		assertEquals("https://www.learnapp.example/ks_office/fee_method_mobile.asp", shadowOf(web).getLastLoadedUrl());

		// Built with no intent; every 313-wide button is clicked, and the first HowToUsePage1
		// started carries PageType 1.
		info = org.robolectric.Robolectric.buildActivity(HowToUsePage2.class).setup().get();
		for (Button bt : Host.views(info.getWindow().getDecorView(), Button.class))
			if (bt.getLayoutParams().width == 313)
				bt.performClick();
		assertEquals(1, Host.next(HowToUsePage1.class).getIntent().getIntExtra("PageType", 0));
	}
}
