/*
 * Walks a worker's entry paths against the test service behind AppHost. Each test opens screens
 * directly, types into their fields and clicks through them, then waits for the visible outcome: a
 * toast, a started activity or a finishing screen. It also checks the profile values saved in
 * userInfo. awaitStarted, loginScreen, smsCode and register bundle the common steps. Each helper
 * resets ShadowToast before the click it waits on, so waitFor on toast() ends on that click's
 * answer. Some tests first change the service with reseed, answerAll, hub.stop or fixAt.
 */
package com.zalvanex.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.JsonArray;
import com.zalvanex.worker.model.CityBean;
import com.zalvanex.worker.utils.LocationTask;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The jobs that bring a worker in: start, login, register, forgotten password, application. */
public class WorkerEntryTest extends AppHost {

	/** Waits for the next activity the app starts and gives its class name. */
	static String awaitStarted() {
		// The lambda writes the polled name into this one-element array, so the name is still
		// available after waitFor returns.
		String[] next = new String[1];
		waitFor(() -> (next[0] = nextStarted()) != null);
		return next[0];
	}

	/** Logs in on a fresh login screen and waits for the server's answer (a toast). */
	static LoginActivity loginScreen(String username, String password) {
		// Toasts are cleared before the click, so the wait below ends on this attempt's answer and
		// not on an earlier toast.
		ShadowToast.reset();
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.et_mobile, username);
		type(login, R.id.et_password, password);
		click(login, R.id.btn_login);
		// Every login answer in these tests, success or refusal or failure, shows a toast, so a
		// single wait covers them all.
		waitFor(() -> toast() != null);
		return login;
	}

	/** Taps the screen's SMS code link and gives the code the service printed for the mobile. */
	static String smsCode(Activity screen, String mobile) {
		ShadowToast.reset();
		type(screen, R.id.et_mobile, mobile);
		click(screen, R.id.tv_sms_code);
		waitFor(() -> toast() != null);
		// The code is read from hub's record for that mobile once the request's toast shows that
		// the request was handled.
		return hub.lastSmsCode(mobile);
	}

	static RegisterActivity register(String name, String mobile, String code, String password, String repeat) {
		RegisterActivity reg = open(RegisterActivity.class);
		type(reg, R.id.et_username, name);
		type(reg, R.id.et_mobile, mobile);
		type(reg, R.id.et_sms_code, code);
		type(reg, R.id.et_password, password);
		type(reg, R.id.et_password_repeat, repeat);
		// The reset comes after typing and just before submit, so only the submit's answer ends
		// the wait.
		ShadowToast.reset();
		click(reg, R.id.btn_submit);
		waitFor(() -> toast() != null);
		return reg;
	}

	// ---- 1. start

	@Test
	public void welcomeWithASavedApprovedLoginGoesHome() {
		// The saved login has account_status 1, and with it the welcome screen chooses home.
		login("worker1", "123456");
		open(WelcomeActivity.class);
		assertEquals(HomeWorkerActivity.class.getName(), awaitStarted());
	}

	@Test
	public void welcomeWithALoginUnderReviewGoesToTheLoginScreen() {
		login("worker2", "123456");
		// Status 2 is the under-review state, and a saved login with it does not lead home.
		assertEquals(2, userInfo().getInt("account_status", 0));
		open(WelcomeActivity.class);
		assertEquals(LoginActivity.class.getName(), awaitStarted());
	}

	@Test
	public void tappingTheWelcomeImageOpensItsChoiceAtOnceAndOnlyOnce() throws Exception {
		WelcomeActivity welcome = open(WelcomeActivity.class);
		// The tap starts the next screen at once: it is already in the queue when click returns.
		click(welcome, R.id.welcome_image);
		assertEquals(LoginActivity.class.getName(), nextStarted()); // no saved login
		assertTrue(welcome.isFinishing());
		// Sleeping past the welcome wait and then idling the main looper lets any delayed start
		// run. The test expects no second start after that.
		Thread.sleep(4000); // past the wait
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(nextStarted());
	}

	@Test
	public void pushRegistrationIdIsKeptAndSentAtLogin() {
		open(WelcomeActivity.class);
		Intent reg = new Intent(JPushInterface.ACTION_REGISTRATION_ID);
		reg.putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "190e35f7e0012345");
		// The registration id is broadcast while the welcome screen is up. It must still be held
		// at the later login, where it shows in the tester log.
		app().sendBroadcast(reg);
		// This consumes the welcome screen's own start, so it does not linger in the queue.
		awaitStarted();
		// The log is cleared so that a match below can only come from the login.
		ShadowLog.clear();
		loginScreen("worker1", "123456");
		assertTrue(ShadowLog.getLogsForTag("tester").stream().anyMatch(l -> "190e35f7e0012345".equals(l.msg)));
	}

	// ---- 2. login

	@Test
	public void approvedWorkerLogsInToHomeWithTheProfileSaved() {
		LoginActivity login = loginScreen("worker1", "123456");
		assertEquals("登录成功", toast());
		assertTrue(login.isFinishing());
		assertEquals(HomeWorkerActivity.class.getName(), nextStarted());
		assertEquals("worker1", userInfo().getString("username", null));
		assertEquals(1, userInfo().getInt("account_status", 0));
		// Success stores a 32-character token. Its content is not checked.
		assertEquals(32, userInfo().getString("token", "").length());
	}

	@Test
	public void loginInputChecksRefuseAShortNameOrPassword() {
		LoginActivity login = open(LoginActivity.class);
		// With only two letters inside the spaces, the name is refused. The toast is read without
		// waiting, so this check answers at once.
		type(login, R.id.et_mobile, " wk ");
		type(login, R.id.et_password, "123456");
		click(login, R.id.btn_login);
		assertEquals("用户名错误", toast());
		type(login, R.id.et_mobile, "worker1");
		// A five-digit password is refused at once in the same way.
		type(login, R.id.et_password, "12345");
		click(login, R.id.btn_login);
		assertEquals("密码错误", toast());
	}

	@Test
	public void loginAnswersOtherThanApprovedKeepOrRouteTheWorker() {
		// worker2 is under review, so the screen stays and nothing starts.
		LoginActivity review = loginScreen("worker2", "123456");
		assertEquals("您的资料正在审核中", toast());
		assertFalse(review.isFinishing());
		assertNull(nextStarted());

		// worker4 was refused, and the screen stays the same way.
		LoginActivity refused = loginScreen("worker4", "123456");
		assertEquals("您的申请未通过审核\r\n请联系客服:4000000000", toast());
		assertFalse(refused.isFinishing());
		assertNull(nextStarted());

		// worker3 has no application yet. Login opens the application screen and saves status 0,
		// and the default of -9 tells 0 apart from a missing value.
		loginScreen("worker3", "123456");
		assertEquals(AddApplyInfoActivity.class.getName(), nextStarted());
		assertEquals(0, userInfo().getInt("account_status", -9));

		// A wrong password for an approved worker gets its own message and starts nothing.
		LoginActivity wrong = loginScreen("worker1", "654321");
		assertEquals("用户名或密码错误", toast());
		assertFalse(wrong.isFinishing());
		assertNull(nextStarted());
	}

	@Test
	public void loginThatFailsOrLacksProfileDataStaysOnTheLoginScreen() throws Exception {
		// Removing invitCode from the first seeded worker leaves the login reply without that
		// field. The app then reports a server error and saves no token.
		reseed(seed -> seed.getAsJsonArray("workers").get(0).getAsJsonObject().remove("invitCode"));
		LoginActivity lacking = loginScreen("worker1", "123456");
		assertEquals("服务器异常\r\n请联系客服:4000000000", toast());
		assertFalse(lacking.isFinishing());
		assertNull(nextStarted());
		assertNull(userInfo().getString("token", null));

		answerAll(503, "Service Unavailable"); // a reply that is no JSON
		LoginActivity failed = loginScreen("worker1", "123456");
		// After a reply that is not JSON, both buttons are clickable again and the latest dialog
		// is closed, so the worker can retry.
		assertEquals("登录失败，请重试。", toast());
		assertTrue(failed.btn_login.isClickable());
		assertTrue(failed.btn_register.isClickable());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void twoBackPressesWithinTwoSecondsCloseTheLoginScreen() {
		LoginActivity login = open(LoginActivity.class);
		// The first press only warns. A second press straight after it closes the screen, well
		// inside the window.
		login.onBackPressed();
		assertEquals("再按一次退出程序", toast());
		assertFalse(login.isFinishing());
		login.onBackPressed();
		assertTrue(login.isFinishing());
	}

	// ---- 3. register

	@Test
	public void registeringWithTheSmsCodeSavesTheLoginAndOpensTheApplication() {
		RegisterActivity reg = open(RegisterActivity.class);
		// smsCode types the mobile on this same screen, so the registration submits with the
		// mobile already in the field.
		String code = smsCode(reg, "13900000099");
		type(reg, R.id.et_username, "newworker");
		type(reg, R.id.et_sms_code, code);
		type(reg, R.id.et_password, "abc123");
		type(reg, R.id.et_password_repeat, "abc123");
		click(reg, R.id.btn_submit);
		// The answer is asynchronous, so the test polls until the screen finishes.
		waitFor(reg::isFinishing);
		// A new account has no application yet, so it goes to the application screen with its
		// name, mobile and token saved.
		assertEquals(AddApplyInfoActivity.class.getName(), nextStarted());
		assertEquals("newworker", userInfo().getString("username", null));
		assertEquals("13900000099", userInfo().getString("mobile", null));
		assertEquals(32, userInfo().getString("token", "").length());
	}

	@Test
	public void theSmsCodeLinkComesBackAfterAFailedRequest() {
		RegisterActivity reg = open(RegisterActivity.class);
		// With the service stopped the code request fails. The wait ends on the HTTP handler's log
		// entry.
		hub.stop();
		type(reg, R.id.et_mobile, "13900000099");
		click(reg, R.id.tv_sms_code);
		waitFor(() -> !ShadowLog.getLogsForTag("JsonHttpResponseHandler").isEmpty()); // the failure
		// The link and the mobile field are both enabled again after the failure, so the worker
		// can ask for a code again.
		assertTrue(reg.tv_sms_code.isEnabled());
		assertTrue(reg.et_mobile.isEnabled());
	}

	@Test
	public void registrationRefusesAWrongMobileMismatchedPasswordsAShortNameAndAWrongCode() {
		RegisterActivity reg = open(RegisterActivity.class);
		// A ten-digit mobile is refused at once, and no code is requested.
		type(reg, R.id.et_mobile, "1390000009");
		click(reg, R.id.tv_sms_code);
		assertEquals("请输入正确的手机号码", toast());
		String code = smsCode(reg, "13900000099");

		// Each register call opens a new screen. The repeat differs only in its last character,
		// which is enough for the mismatch message.
		register("newworker", "13900000099", code, "abc123", "abc124");
		assertEquals("两次输入的密码不匹配", toast());
		// The name contains spaces and is refused with the rule of four or more letters or digits.
		register("n w", "13900000099", code, "abc123", "abc123");
		assertEquals("登录账号名:请输入4位以上字母或数字", toast());
		// This picks a code that is sure to differ from the real one, whatever the service gave.
		String wrong = code.equals("000000") ? "111111" : "000000";
		RegisterActivity last = register("newworker", "13900000099", wrong, "abc123", "abc123");
		assertEquals("验证码不正确", toast());
		assertFalse(last.isFinishing());
		assertNull(nextStarted());
		// No token is saved, so the refused registration leaves no login behind.
		assertNull(userInfo().getString("token", null));
	}

	// ---- 4. forgotten password

	@Test
	public void forgottenPasswordIsResetWithTheSmsCodeAndThenLogsIn() {
		LoginActivity login = open(LoginActivity.class);
		// The reset screen is reached through the login screen's options menu item.
		shadowOf(login).clickMenuItem(R.id.action_forget_password);
		assertEquals(ResetPasswordActivity.class.getName(), nextStarted());

		ResetPasswordActivity reset = open(ResetPasswordActivity.class);
		// This mobile belongs to worker1, whose new password is then used to log in.
		String code = smsCode(reset, "13800000001");
		type(reset, R.id.et_sms_code, code);
		type(reset, R.id.et_password, "654321");
		type(reset, R.id.et_password_repeat, "654321");
		click(reset, R.id.btn_submit);
		waitFor(reset::isFinishing);

		// Reaching home with the new password shows that the reset was stored.
		loginScreen("worker1", "654321");
		assertEquals(HomeWorkerActivity.class.getName(), nextStarted());
	}

	@Test
	public void passwordResetRefusesAWrongCode() {
		ResetPasswordActivity reset = open(ResetPasswordActivity.class);
		String code = smsCode(reset, "13800000001");
		// The same trick as above gives a code that is sure to be wrong.
		type(reset, R.id.et_sms_code, code.equals("000000") ? "111111" : "000000");
		type(reset, R.id.et_password, "654321");
		type(reset, R.id.et_password_repeat, "654321");
		ShadowToast.reset();
		click(reset, R.id.btn_submit);
		waitFor(() -> toast() != null);
		assertEquals("验证码不正确", toast());
		assertFalse(reset.isFinishing());
		// The old password still works, so the refused reset changed nothing.
		loginScreen("worker1", "123456");
		assertEquals("登录成功", toast());
	}

	// ---- 5. application

	@Test
	public void applicationWithAPickedCityAndDistrictIsSentAndThenUnderReview() {
		// worker3 is the seeded account without an application.
		loginScreen("worker3", "123456");
		AddApplyInfoActivity apply = open(AddApplyInfoActivity.class);
		type(apply, R.id.et_real_name, "王大力");
		click(apply, R.id.rb_female);
		click(apply, R.id.tv_birthday);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// updateDate takes a zero-based month, so 4 is May and the field shows 1988-05-20.
		date.updateDate(1988, 4, 20);
		date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> !date.isShowing());
		assertEquals("1988-05-20", text(apply, R.id.tv_birthday));
		type(apply, R.id.et_address, "上海市黄浦区南京东路3号");
		type(apply, R.id.et_idcard, "310101198805200033");
		((Spinner) apply.findViewById(R.id.sp_work_type)).setSelection(1);

		click(apply, R.id.tv_city);
		// The city screen is started for a result. Its intent is kept so that receiveResult can
		// route the answer back to this request.
		Intent pick = shadowOf(apply).getNextStartedActivityForResult().intent;
		assertEquals(Activity_City.class.getName(), pick.getComponent().getClassName());
		Activity_City city = open(Activity_City.class, pick);
		ListView list = city.findViewById(R.id.citylist);
		// Three cities are listed, and row 1 carries code 021.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		shadowOf(list).performItemClick(1);
		assertTrue(city.isFinishing());
		assertEquals("021", shadowOf(city).getResultIntent().getStringExtra("city_code"));
		// The result is not delivered by itself, so the test hands it to the application screen
		// here.
		shadowOf(apply).receiveResult(pick, Activity.RESULT_OK, shadowOf(city).getResultIntent());
		assertEquals("上海", text(apply, R.id.tv_city));

		GridView grid = apply.findViewById(R.id.gv_district);
		// The district grid fills asynchronously after the city is chosen. For this city it holds
		// two districts.
		waitFor(() -> grid.getAdapter().getCount() == 2);
		// populateItems builds the grid's child views so that the clicks below reach real items.
		shadowOf(grid).populateItems();
		shadowOf(grid).performItemClick(0);
		// A second click on the same district clears it again. With nothing selected, submit is
		// refused at once.
		shadowOf(grid).performItemClick(0);
		click(apply, R.id.btn_submit);
		assertEquals("请至少选择一个服务区域", toast());
		shadowOf(grid).performItemClick(1);
		// The selection is kept on the CityBean item itself.
		assertTrue(((CityBean) grid.getAdapter().getItem(1)).getSelected());

		click(apply, R.id.btn_submit);
		waitFor(apply::isFinishing);
		// A sent application leads back to login. The next login reports the account as under
		// review and saves status 2.
		assertEquals(LoginActivity.class.getName(), nextStarted());
		loginScreen("worker3", "123456");
		assertEquals("您的资料正在审核中", toast());
		assertEquals(2, userInfo().getInt("account_status", 0));
	}

	/** The letters of the city list's index bar. */
	static String indexLetters(Activity_City city) {
		// The bar holds one TextView per letter, read here in child order.
		LinearLayout bar = city.findViewById(R.id.layoutIndex);
		StringBuilder letters = new StringBuilder();
		for (int i = 0; i < bar.getChildCount(); i++) letters.append(((TextView) bar.getChildAt(i)).getText());
		return letters.toString();
	}

	@Test
	public void cityListIsIndexedByLetterAndNarrowedByATypedName() {
		Activity_City city = open(Activity_City.class);
		ListView list = city.findViewById(R.id.citylist);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		assertEquals("BGS", indexLetters(city));
		// populateItems builds the row views so that their header and name text can be read.
		shadowOf(list).populateItems();
		assertEquals("北京", ((TextView) list.getChildAt(0).findViewById(R.id.tv1)).getText().toString());
		assertEquals("S", ((TextView) list.getChildAt(1).findViewById(R.id.tv_index)).getText().toString());

		type(city, R.id.icet_search, "广");
		((TextView) city.findViewById(R.id.icet_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("G", indexLetters(city));
		// Position 0 of the narrowed list is the matching city, so the result carries its code and
		// name rather than those of the full list's first row.
		shadowOf(list).performItemClick(0);
		assertEquals("020", shadowOf(city).getResultIntent().getStringExtra("city_code"));
		assertEquals("广州", shadowOf(city).getResultIntent().getStringExtra("city_name"));
	}

	@Test
	public void cityListAsksOnceForAnEmptyListAndReportsAnEmptyReply() throws Exception {
		// An empty cities array still gives the list an adapter, but with zero rows.
		reseed(seed -> seed.add("cities", new JsonArray()));
		ShadowLog.clear();
		ListView list = open(Activity_City.class).findViewById(R.id.citylist);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(0, list.getAdapter().getCount());
		// The httpreq log shows the city/openList request was sent once, so an empty answer is not
		// asked for again.
		assertEquals(1, ShadowLog.getLogsForTag("httpreq").stream().filter(l -> l.msg.contains("city/openList")).count());

		answerAll(204, ""); // a reply without a body
		open(Activity_City.class);
		// A reply without a body shows the failure toast instead.
		waitFor(() -> "开通城市取得失败！".equals(toast()));
	}

	@Test
	public void cityPickerOffersTheLocatedCity() throws Exception {
		// With this fixed location, the located-city field ends up showing only the city part of
		// the given address.
		fixAt(39.9042, 116.4074, "北京市东城区");

		Activity_City city = open(Activity_City.class);
		waitFor(() -> "北京市".equals(text(city, R.id.txt_district)));
		// Tapping the located city picks it the way a list row is picked: the screen finishes with
		// that city as the result.
		click(city, R.id.txt_district);
		assertTrue(city.isFinishing());
		assertEquals("北京市", shadowOf(city).getResultIntent().getStringExtra("city_name"));
	}
}
