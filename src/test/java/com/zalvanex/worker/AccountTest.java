/*
 * Robolectric tests that drive the account screens as a user would. signIn logs in as worker1
 * before each test, and each test then clicks and types into real activities. Results are checked
 * through toasts, started intents, finishing flags and saved preferences, against the service
 * AppHost starts. clickForToast returns only a toast the click itself produced, fromHome reaches a
 * screen through home and checks which class started, and the shared hub supplies the SMS codes
 * the forms need. Steps inside a test depend on their order, because nextStarted and nextIntent
 * drain one shared queue of started intents.
 */
package com.zalvanex.worker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvanex.worker.services.AMapService;

import java.security.Permission;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The account's jobs: user centre, profile, mobile and password, money, services. */
public class AccountTest extends AppHost {
	/**
	 * The password screen's fields in the order fill types them: the SMS code field first, then
	 * the three password fields.
	 */
	static final int[] PASSWORD_FORM = { R.id.et_sms_code, R.id.et_password, R.id.et_password_new,
			R.id.et_password_repeat };

	@Before
	public void signIn() {
		login("worker1", "123456");
		// JUnit runs AppHost's @Before methods before this one, so login reaches the fresh
		// service. The toast it leaves behind is cleared so tests see only their own.
		ShadowToast.reset();
	}

	/** Clicks a view and waits for the toast it leads to. */
	static String clickForToast(Activity activity, int id) {
		// Cleared first, so waitFor cannot return a toast shown before this click.
		ShadowToast.reset();
		click(activity, id);
		// The toast may come from a service reply, which is only delivered when waitFor runs the
		// main looper.
		waitFor(() -> toast() != null);
		return toast();
	}

	/** Types the values into the views, in order. */
	static void fill(Activity activity, int[] ids, String... values) {
		// Extra values are ignored, while fewer values than ids throws
		// ArrayIndexOutOfBoundsException; an empty string clears a field.
		for (int i = 0; i < ids.length; i++) type(activity, ids[i], values[i]);
	}

	/**
	 * Reads the text of each id under parent, in the given order; every id must resolve to a
	 * TextView under that parent.
	 */
	static String[] texts(View parent, int... ids) {
		String[] shown = new String[ids.length];
		for (int i = 0; i < ids.length; i++) shown[i] = ((TextView) parent.findViewById(ids[i])).getText().toString();
		return shown;
	}

	static Intent nextIntent() {
		// Pops the next started-activity intent from the application's queue, or returns null when
		// none is left, so each call consumes one.
		return shadowOf(app()).getNextStartedActivity();
	}

	/** Opens home, takes its menu item (or taps its view) and opens the screen that started. */
	static <T extends Activity> T fromHome(Class<T> cls, int id, boolean menuItem) {
		HomeWorkerActivity home = open(HomeWorkerActivity.class);
		// Dropping the intents left by earlier setup makes the next one read the intent this tap
		// started.
		shadowOf(app()).clearNextStartedActivities();
		// menuItem chooses between an options-menu item, such as the action bar's home, and a
		// plain view click.
		if (menuItem) shadowOf(home).clickMenuItem(id);
		else click(home, id);
		Intent intent = nextIntent();
		// Fails before opening anything if the tap started a different screen.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return open(cls, intent);
	}

	static void assertDialsTheHotline() {
		// The help entry and the services screen are both expected to open the dialer, not place a
		// call, with the same number.
		Intent dial = nextIntent();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());
	}

	@Test
	public void userCentreOpensItsScreensDialsAndGoesHome() {
		// The action bar's home item on the home screen opens the user centre.
		UserCenterActivity centre = fromHome(UserCenterActivity.class, android.R.id.home, true);
		click(centre, R.id.see_profile);
		// Each of these clicks starts exactly one activity, so reading the queue right after it
		// pairs the click with its screen.
		assertEquals(SettingsSeeMyProfileActivity.class.getName(), nextStarted());
		click(centre, R.id.change_mobile);
		assertEquals(SettingsChangeMobileActivity.class.getName(), nextStarted());
		click(centre, R.id.change_password);
		assertEquals(SettingsChangePasswordActivity.class.getName(), nextStarted());
		click(centre, R.id.help);
		assertDialsTheHotline();

		click(centre, R.id.weixin_service);
		// This start does not happen at once, so the queue is polled. The one-element array lets
		// the lambda keep the intent it popped, since nextIntent consumes it.
		Intent[] viewer = new Intent[1];
		waitFor(() -> (viewer[0] = nextIntent()) != null);
		assertEquals(ViewPagerActivity.class.getName(), viewer[0].getComponent().getClassName());
		ViewPagerActivity pager = open(ViewPagerActivity.class, viewer[0]);
		// The pager's first child is the page image; waiting for a BitmapDrawable shows that the
		// image finished loading.
		ImageView image = (ImageView) ((ViewGroup) pager.findViewById(R.id.view_pager)).getChildAt(0);
		waitFor(() -> image.getDrawable() instanceof BitmapDrawable);

		// Home in the action bar both finishes the centre and starts home. menu_to_home is checked
		// on a fresh centre because the first one is already finishing.
		shadowOf(centre).clickMenuItem(android.R.id.home);
		assertTrue(centre.isFinishing());
		assertEquals(HomeWorkerActivity.class.getName(), nextStarted());
		UserCenterActivity again = open(UserCenterActivity.class);
		shadowOf(again).clickMenuItem(R.id.menu_to_home);
		assertTrue(again.isFinishing());
		assertEquals(HomeWorkerActivity.class.getName(), nextStarted());
	}

	@Test
	public void logoutClearsTheLoginStopsLocationAndClosesHome() {
		HomeWorkerActivity home = open(HomeWorkerActivity.class);
		// Home is opened before the queue is cleared, so its own starts are dropped and the effect
		// of logout on it can still be seen.
		shadowOf(app()).clearNextStartedActivities();
		UserCenterActivity centre = open(UserCenterActivity.class);
		click(centre, R.id.logout);
		// Logout must remove the saved token and stop AMapService, which shows up as the next
		// stopped service.
		assertNull(userInfo().getString("token", null));
		assertEquals(AMapService.class.getName(),
				shadowOf(app()).getNextStoppedService().getComponent().getClassName());
		// Home finishes too, not only the screen where logout was pressed.
		assertTrue(home.isFinishing());
		assertTrue(centre.isFinishing());
		assertEquals(LoginActivity.class.getName(), nextStarted());
	}

	@Test
	public void twoBackPressesWithinTwoSecondsExit() {
		LoginActivity login = open(LoginActivity.class);
		UserCenterActivity centre = open(UserCenterActivity.class);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		for (int i = 0; i < 2; i++) { // a first press is forgotten after two seconds
			ShadowToast.reset();
			// Both presses show the same prompt. The first press is followed by two idle seconds
			// so it lapses; the second is followed by one, so it is still recent when the press
			// after the loop comes.
			centre.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			assertEquals("再按一次退出程序", toast());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(i == 0 ? 2 : 1));
		}
		// A press that lapsed followed by a single recent press does not close the screen.
		assertFalse(centre.isFinishing());

		// the second press ends the process: a security manager turns that into an exception here
		SecurityManager before = System.getSecurityManager();
		// checkPermission allows everything, so installing and restoring this manager, and the
		// rest of the run, go ahead. Only checkExit throws, and it carries the status in its
		// message.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		String exit = null;
		try {
			// This third press comes one second after the second, within its two-second window, so
			// it takes the exit path.
			centre.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		} catch (SecurityException e) {
			exit = e.getMessage();
		} finally {
			// Restored in finally, so a failed press cannot leave exits blocked for later tests.
			// The static isExit is reset because Robolectric keeps statics between tests.
			System.setSecurityManager(before);
			UserCenterActivity.isExit = false;
		}
		// Status 0 shows a normal exit, and the login screen opened earlier finishes as well.
		assertEquals("exit 0", exit);
		assertTrue(login.isFinishing());
		assertTrue(centre.isFinishing());
	}

	@Test
	public void profileShowsTheWorkersDetailsAndKeepsTheCity() {
		SettingsSeeMyProfileActivity profile = open(SettingsSeeMyProfileActivity.class);
		GridView ids = profile.findViewById(R.id.gv_idc);
		// The id-card grid gets its adapter only when the profile reply arrives, so its adapter
		// marks the text fields as filled.
		waitFor(() -> ids.getAdapter() != null);
		// The expected values are the seeded profile of worker1, read from the views in the same
		// order as the ids.
		assertArrayEquals(new String[] { "张建国", "男", "1985-06-01", "北京市朝阳区建国路1号", "110105198506010011", "家电维修",
				"北京" }, texts(profile.getWindow().getDecorView(), R.id.tv_name, R.id.tv_gender, R.id.tv_birth,
				R.id.tv_address, R.id.tv_idcard, R.id.tv_worker_type, R.id.tv_worker_city));
		assertEquals(View.VISIBLE, profile.findViewById(R.id.linear_city).getVisibility());
		assertEquals(2, ids.getAdapter().getCount());
		assertEquals(1, ((GridView) profile.findViewById(R.id.gv_cert)).getAdapter().getCount());
		// The profile reply also stores the city id in the sysInfo preferences.
		assertEquals("010", app().getSharedPreferences("sysInfo", 0).getString("city_id", null));
		ImageView avatar = profile.findViewById(R.id.iv_avatar);
		waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void mobileChangesWithTheCodeAndThePassword() {
		SettingsChangeMobileActivity screen = open(SettingsChangeMobileActivity.class);
		type(screen, R.id.et_mobile, "13900000009");
		clickForToast(screen, R.id.tv_sms_code);
		// hub.lastSmsCode reads the code the service issued for that number, so the test types
		// what the user would receive by SMS.
		type(screen, R.id.et_sms_code, hub.lastSmsCode("13900000009"));
		type(screen, R.id.et_password, "123456");
		assertEquals("成功", clickForToast(screen, R.id.btn_submit));
		assertTrue(screen.isFinishing());
		ShadowToast.reset();
		// Logging in with the new number shows that the service stored it, and the saved mobile
		// comes from that login.
		login("13900000009", "123456");
		assertEquals("13900000009", userInfo().getString("mobile", null));
	}

	@Test
	public void mobileChangeRefusesABadFormAndShowsTheServicesAnswerToAWrongCode() {
		SettingsChangeMobileActivity screen = open(SettingsChangeMobileActivity.class);
		// A seven-digit number fails the app's own check before any code is requested, and a
		// submit with it is refused as a bad form.
		type(screen, R.id.et_mobile, "1390000");
		assertEquals("请输入正确的手机号码", clickForToast(screen, R.id.tv_sms_code));
		type(screen, R.id.et_password, "123456");
		assertEquals("表单填写错误", clickForToast(screen, R.id.btn_submit));
		type(screen, R.id.et_mobile, "13900000009");
		// With a valid number, a five-character password is refused in the same way.
		type(screen, R.id.et_password, "12345");
		assertEquals("表单填写错误", clickForToast(screen, R.id.btn_submit));

		clickForToast(screen, R.id.tv_sms_code);
		// Picks a code certain to differ from the issued one: 000000, or 111111 when the issued
		// code happens to be 000000.
		type(screen, R.id.et_sms_code, hub.lastSmsCode("13900000009").equals("000000") ? "111111" : "000000");
		type(screen, R.id.et_password, "123456");
		// This toast is the service's answer, so the form passed every check in the app.
		assertEquals("验证码不正确", clickForToast(screen, R.id.btn_submit));
		assertFalse(screen.isFinishing());
	}

	@Test
	public void smsCodeLinksComeBackAfterTheAnswerOrAFailedRequest() {
		SettingsChangePasswordActivity password = open(SettingsChangePasswordActivity.class);
		clickForToast(password, R.id.tv_sms_code);
		// The code link must be enabled again once the service has answered.
		assertTrue(password.send_code.isEnabled());
		SettingsChangeMobileActivity mobile = open(SettingsChangeMobileActivity.class);
		type(mobile, R.id.et_mobile, "13900000009");
		// With the hub stopped, every request fails. Both screens must then toast and enable their
		// code link again, and the mobile screen must also enable its number field.
		hub.stop();
		assertEquals("网络异常", clickForToast(password, R.id.tv_sms_code));
		assertTrue(password.send_code.isEnabled());
		assertEquals("网络异常", clickForToast(mobile, R.id.tv_sms_code));
		assertTrue(mobile.tv_sms_code.isEnabled());
		assertTrue(mobile.et_mobile.isEnabled());
	}

	@Test
	public void passwordChangesWithTheCodeAndTheNewOneLogsIn() {
		UserCenterActivity centre = open(UserCenterActivity.class);
		SettingsChangePasswordActivity screen = open(SettingsChangePasswordActivity.class);
		// The saved mobile is shown masked: 13800000001 appears as 138****0001, with the middle
		// four digits hidden.
		assertEquals("138****0001", text(screen, R.id.et_mobile));
		clickForToast(screen, R.id.tv_sms_code);
		fill(screen, PASSWORD_FORM, hub.lastSmsCode("13800000001"), "123456", "654321", "654321");
		assertEquals("成功", clickForToast(screen, R.id.btn_submit));
		assertTrue(screen.isFinishing());
		// The user centre opened first also finishes, which sends the worker back to sign in.
		assertTrue(centre.isFinishing());
		ShadowToast.reset();
		// A successful login with the new password shows that the service stored it.
		login("worker1", "654321");
		assertEquals("登录成功", toast());
	}

	@Test
	public void passwordChangeRefusesAWrongCodeAShortOldAndAnEmptyOrMismatchedNew() {
		SettingsChangePasswordActivity screen = open(SettingsChangePasswordActivity.class);
		clickForToast(screen, R.id.tv_sms_code);
		String code = hub.lastSmsCode("13800000001");
		// The same choice as in the mobile test: a six-digit code that cannot match the issued
		// one.
		String wrong = code.equals("000000") ? "111111" : "000000";
		// Each fill changes one field of a valid form, so each toast pins one check. The checks
		// are a wrong code, a five-character old password, an empty new password, and a new
		// password that differs from its repeat.
		fill(screen, PASSWORD_FORM, wrong, "123456", "654321", "654321");
		assertEquals("请填写正确验证码", clickForToast(screen, R.id.btn_submit));
		fill(screen, PASSWORD_FORM, code, "12345", "654321", "654321");
		assertEquals("请填写原始密码", clickForToast(screen, R.id.btn_submit));
		fill(screen, PASSWORD_FORM, code, "123456", "", "654321");
		assertEquals("请填写新密码", clickForToast(screen, R.id.btn_submit));
		fill(screen, PASSWORD_FORM, code, "123456", "654322", "654321");
		assertEquals("两次输入的密码不匹配", clickForToast(screen, R.id.btn_submit));
		assertFalse(screen.isFinishing());
	}

	@Test
	public void cashShowsBalanceAndRowsWithdrawsAndOpensRecharge() {
		// get_cash is a view on home, not a menu item, hence false.
		DrawCashActivity cash = fromHome(DrawCashActivity.class, R.id.get_cash, false);
		ListView rows = cash.findViewById(R.id.lv_cash);
		// The two seeded rows appear once the cash reply arrives.
		waitFor(() -> rows.getAdapter().getCount() == 2);
		assertEquals("账户余额：￥150.00", text(cash, R.id.tv_balance));
		assertRow(rows, 0, "提现", "￥50.00", "正在提现");
		assertRow(rows, 1, "服务费充值", "￥200.00", "已完成");

		type(cash, R.id.et_amount, "200");
		// With a balance of 150.00, 200 is refused. 100 succeeds and leaves 50.00, and the new
		// withdrawal becomes the first of three rows.
		assertEquals("余额不足", clickForToast(cash, R.id.btn_draw));
		type(cash, R.id.et_amount, "100");
		assertEquals("成功", clickForToast(cash, R.id.btn_draw));
		waitFor(() -> rows.getAdapter().getCount() == 3);
		assertEquals("账户余额：￥50.00", text(cash, R.id.tv_balance));
		assertRow(rows, 0, "提现", "￥100.00", "正在提现");

		click(cash, R.id.btn_recharge);
		// Recharge is started for a result, so it is read from the activity's result queue and not
		// from the application's start queue.
		assertEquals(PayActivity.class.getName(),
				shadowOf(cash).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	/**
	 * Builds the row view straight from the adapter, so the row need not be laid out on screen.
	 */
	static void assertRow(ListView list, int position, String name, String amount, String status) {
		assertArrayEquals(new String[] { name, amount, status },
				texts(list.getAdapter().getView(position, null, list), R.id.name, R.id.total_amount, R.id.status));
	}

	@Test
	public void rechargeRefusesBadAmountsAndReportsTheUnpaidOrder() {
		PayActivity pay = open(PayActivity.class);
		// An empty amount and 050 are both refused as malformed, and 49 is below the minimum. 50
		// passes every check and reaches the payment step, whose failure toast leaves the screen
		// open.
		assertEquals("请填写正确的充值金额！", clickForToast(pay, R.id.btn_alipay));
		type(pay, R.id.et_amount, "050");
		assertEquals("请填写正确的充值金额！", clickForToast(pay, R.id.btn_alipay));
		type(pay, R.id.et_amount, "49");
		assertEquals("充值金额须在50元以上", clickForToast(pay, R.id.btn_alipay));
		type(pay, R.id.et_amount, "50");
		assertEquals("支付宝支付失败", clickForToast(pay, R.id.btn_alipay));
		assertFalse(pay.isFinishing());
	}

	@Test
	public void servicesShowsTheHotlineAndDialsIt() {
		// action_service is a menu item on home.
		ServicesActivity services = fromHome(ServicesActivity.class, R.id.action_service, true);
		click(services, R.id.btn_call);
		assertDialsTheHotline();
	}

	@Test
	public void aStaleTokenSendsEachScreenBackToLogin() {
		// Overwriting the saved token makes the service refuse every request from these screens.
		userInfo().edit().putString("token", "stale-token").commit();
		Activity[] screens = { open(SettingsSeeMyProfileActivity.class), open(DrawCashActivity.class),
				open(UserCenterActivity.class) };
		// The user centre makes a request only when this entry is tapped.
		click(screens[2], R.id.weixin_service);
		// Each screen must finish and start LoginActivity, so three login starts are read from the
		// queue.
		for (Activity screen : screens) {
			waitFor(screen::isFinishing);
			assertEquals(LoginActivity.class.getName(), nextStarted());
		}
		// Only the latest toast is checked.
		assertEquals("您的账号已在其他设备登录，请重新登录", toast());
	}
}
