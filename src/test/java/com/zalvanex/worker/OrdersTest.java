/*
 * Tests that follow orders through the app: the home list with its paging and refresh, taking an
 * order, orders that arrive by push with a 180-second countdown, giving up an accepted order, and
 * the history with its detail screens. post changes the service's state as another client would,
 * pullDown imitates the list's pull gesture, confirm presses the latest dialog's positive button,
 * and push sends the broadcast the push library would. The seed data decides which order ids are
 * open, taken or finished.
 */
package com.zalvanex.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brivaria.ui.PullToRefreshListView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalvanex.worker.classes.ListOrders;
import com.zalvanex.worker.utils.SysInfo;

import cn.jpush.android.api.JPushInterface;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** The jobs around orders: home list, taking, pushed and accepted orders, the history. */
public class OrdersTest extends AppHost {
	/** The countdown flag outlives the host's fresh application of each test. */
	/** The options menu the screen builds. */
	static Menu menu(Activity activity) {
		// RoboMenu is a real Menu object the screen can fill, so its items can be looked up and
		// passed to onOptionsItemSelected.
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		return menu;
	}

	/** A call to the service from another client. */
	static void post(String route, String json) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1/index.php?r=" + route).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
		c.getInputStream().readAllBytes();
	}

	/** The home screen's list once the open orders have arrived. */
	static ListView homeList() {
		ListView list = open(HomeWorkerActivity.class).findViewById(R.id.lv_history);
		// More than one row means orders arrived, since row 0 is the list's header.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		return list;
	}

	static String token() {
		return userInfo().getString("token", null);
	}

	static String firstRow(ListView list) {
		// Item 1 is the first order; item 0 is the header.
		return ((ListOrders) list.getAdapter().getItem(1)).getName();
	}

	static void pullDown(View list) {
		long t = SystemClock.uptimeMillis();
		// The three events share one down time at x 50: down at y 5, a move to y 200, then up at y
		// 400, which the list reads as a pull.
		for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 5}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_UP, 400}})
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
	}

	static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Takes the order on screen, confirming, and waits for the screen to close. */
	static void take(Activity screen) {
		click(screen, R.id.order_do);
		confirm();
		// take waits for the screen to finish, and the tests that use it show this happens whether
		// the take succeeds or is refused.
		waitFor(screen::isFinishing);
	}

	@Test
	public void homeListsTenOpenOrdersAddsPageTwoForMoreAndReloadsPageOneOnPullAndMenu() throws Exception {
		reseed(seed -> { // a service with 12 open orders
			JsonArray orders = seed.getAsJsonArray("orders");
			// Nine copies of the first order with ids 11 to 19, so the seed must already hold
			// three open orders.
			for (int id = 11; id < 20; id++) {
				JsonObject o = orders.get(0).getAsJsonObject().deepCopy();
				o.addProperty("id", id);
				orders.add(o);
			}
		});

		login("worker1", "123456");
		ListView list = homeList();
		HomeWorkerActivity home = (HomeWorkerActivity) list.getContext();
		assertEquals(11, list.getAdapter().getCount()); // the header row and 10 orders
		assertEquals("空调不制冷", firstRow(list));
		home.onRefreshOrMore((PullToRefreshListView) list, false); // more: page 2 is added below
		// 13 rows: the header, ten orders from page 1, and the two of the 12 left for page 2.
		waitFor(() -> list.getAdapter().getCount() == 13);
		assertEquals("空调不制冷", firstRow(list));

		// Another client takes order 1, so the next reload must drop it from the top.
		post("workerStriveOrder", "{\"token\":\"" + token() + "\",\"orderId\":1}");
		pullDown(list);
		waitFor(() -> firstRow(list).equals("厨房下水道堵塞"));
		// A pull reloads only page one, so the count falls back from 13 to 11.
		assertEquals(11, list.getAdapter().getCount());

		post("workerStriveOrder", "{\"token\":\"" + token() + "\",\"orderId\":2}");
		// The menu's refresh item also reloads page one, this time dropping order 2.
		home.onOptionsItemSelected(menu(home).findItem(R.id.action_refresh));
		waitFor(() -> firstRow(list).equals("防盗门换锁芯"));

		// logged in elsewhere: the next reload sends the worker to login
		post("checkLogin", "{\"username\":\"worker1\",\"password\":\"123456\"}");
		pullDown(list);
		waitFor(home::isFinishing);
		assertEquals(LoginActivity.class.getName(), nextStarted());
	}

	@Test
	public void aFailedReloadEndsTheListsRefresh() throws Exception {
		login("worker1", "123456");
		ListView list = homeList();
		answerAll(502, "Bad Gateway"); // a reply that is no JSON
		pullDown(list);
		waitFor(() -> "信息取得失败，请重试。".equals(toast()));
		// The header row shows its idle label again, so the refresh state ended despite the
		// failure.
		assertEquals("下拉刷新", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
	}

	@Test
	public void homeTapOpensTheRowsOrderOnlyForAnApprovedWorkerAndOnlyWithAuction() {
		login("worker1", "123456");
		shadowOf(homeList()).performItemClick(2); // the second order, below the header row
		// Position 2 holds order 2, and its id travels as the int extra id.
		assertEquals(2, started(OrderGetActivity.class).getIntExtra("id", 0));

		login("worker2", "123456"); // under review
		shadowOf(homeList()).performItemClick(1);
		// No screen starts; a toast explains why instead.
		assertNull(nextStarted());
		assertTrue(toast().startsWith("抱歉，您暂时还未通过我们的审核"));

		SysInfo.getInfo().setWorker_can_auction(app(), "0"); // no auction: a suggestion instead
		// A fresh home screen reads the setting when it is created: the list is hidden, the
		// suggestion is shown, and the refresh item is absent.
		HomeWorkerActivity off = open(HomeWorkerActivity.class);
		assertEquals(View.VISIBLE, shown(off, R.id.tv_suggest));
		assertEquals(View.INVISIBLE, shown(off, R.id.lv_history));
		assertNull(menu(off).findItem(R.id.action_refresh));
	}

	/** The next screen the app started, which must be of this class. */
	static Intent started(Class<?> cls) {
		// Consumes the next intent, so two calls read two different starts.
		Intent next = shadowOf(app()).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return next;
	}

	static int shown(Activity screen, int id) {
		return screen.findViewById(id).getVisibility();
	}

	static <T extends Activity> T openOrder(Class<T> cls, int id) {
		// Order screens take the order id as the int extra id.
		return open(cls, new Intent(app(), cls).putExtra("id", id));
	}

	@Test
	public void takingAnOrderOpensItsAcceptedScreen() {
		login("worker1", "123456");
		OrderGetActivity get = openOrder(OrderGetActivity.class, 1);
		// The address appears once the order reply arrives.
		waitFor(() -> text(get, R.id.order_address).equals("北京市朝阳区光华路5号"));
		assertEquals("陈女士", text(get, R.id.order_asker));
		assertEquals("家电维修", text(get, R.id.order_type));
		take(get);
		// Taking order 1 opens the accepted screen for the same id.
		assertEquals(1, started(OrderSuccessActivity.class).getIntExtra("id", 0));
	}

	@Test
	public void takingShowsTheServicesMessageForATakenOrderAndOnlyAToastForABusinessWorker() {
		login("worker1", "123456");
		OrderGetActivity late = openOrder(OrderGetActivity.class, 4); // taken already
		take(late);
		// The service's message is shown and no screen starts.
		assertEquals("手慢了，订单已被其他师傅抢走", toast());
		assertNull(nextStarted());

		// With the business flag set, even a successful take only toasts.
		SysInfo.getInfo().setIsbusiness(app(), "1");
		OrderGetActivity business = openOrder(OrderGetActivity.class, 2);
		take(business);
		assertEquals("接单成功，请去管理工具中处理", toast());
		assertNull(nextStarted());
	}

	/** Sends a push of this kind as the push service does; the screen it opened, or null. */
	static String push(String action, String message) {
		// The message rides in the push library's EXTRA_MESSAGE extra, and idling lets the
		// receiver run.
		app().sendBroadcast(new Intent(action).putExtra(JPushInterface.EXTRA_MESSAGE, message));
		shadowOf(Looper.getMainLooper()).idle();
		return nextStarted();
	}

	static String pushOrder(String message) {
		return push(JPushInterface.ACTION_MESSAGE_RECEIVED, message);
	}

	@Test
	public void pushedOrderCountsDownAndIsTaken() {
		login("worker1", "123456");
		// Order 3 with env test, the form of message the receiver acts on.
		app().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
				.putExtra(JPushInterface.EXTRA_MESSAGE, "{\"id\":3,\"env\":\"test\"}"));
		shadowOf(Looper.getMainLooper()).idle();
		OrderNewActivity order = open(OrderNewActivity.class, shadowOf(app()).getNextStartedActivity());
		// isDaoJiShi is already set while the pushed order's screen is open.
		assertTrue(ZalvanexApplication.isDaoJiShi);
		waitFor(() -> text(order, R.id.order_address).equals("北京市东城区东直门内大街6号"));
		// The countdown starts at 180 and drops one per second, so ten idle seconds leave 170.
		assertEquals("180", text(order, R.id.time_seconds));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("170", text(order, R.id.time_seconds));
		take(order);
		// Taking the order clears isDaoJiShi.
		assertFalse(ZalvanexApplication.isDaoJiShi);
		assertEquals(OrderSuccessActivity.class.getName(), nextStarted());
	}

	@Test
	public void pushOpensAnOrderOnlyWhenItsConditionsHold() {
		login("worker1", "123456");
		String order = "{\"id\":1,\"env\":\"test\"}";
		ZalvanexApplication.isDaoJiShi = true; // one is counting down
		// Each case changes one condition from a push that opens the screen: isDaoJiShi set, id 0,
		// no env, status 0, account_status -1, and auction off. Only the last push, with
		// everything restored, starts OrderNewActivity.
		assertNull(pushOrder(order));
		ZalvanexApplication.isDaoJiShi = false;
		assertNull(pushOrder("{\"id\":0,\"env\":\"test\"}"));
		assertNull(pushOrder("{\"id\":1}"));
		userInfo().edit().putInt("status", 0).commit(); // not at work
		assertNull(pushOrder(order));
		userInfo().edit().putInt("status", 1).putInt("account_status", -1).commit();
		assertNull(pushOrder(order));
		userInfo().edit().putInt("account_status", 1).commit();
		SysInfo.getInfo().setWorker_can_auction(app(), "0");
		assertNull(pushOrder(order));
		SysInfo.getInfo().setWorker_can_auction(app(), "1");
		assertEquals(OrderNewActivity.class.getName(), pushOrder(order));
		// Opening the notification, which carries no message, starts home.
		assertEquals(HomeWorkerActivity.class.getName(), push(JPushInterface.ACTION_NOTIFICATION_OPENED, null));
	}

	@Test
	public void pushedOrderClosesOnCancelAndOnTimeout() {
		login("worker1", "123456");
		OrderNewActivity cancelled = openOrder(OrderNewActivity.class, 1);
		waitFor(() -> !text(cancelled, R.id.order_address).isEmpty());
		click(cancelled, R.id.order_cancel);
		// Cancel finishes the screen at once and clears isDaoJiShi.
		assertTrue(cancelled.isFinishing());
		assertFalse(ZalvanexApplication.isDaoJiShi);

		OrderNewActivity waited = openOrder(OrderNewActivity.class, 1);
		waitFor(() -> !text(waited, R.id.order_address).isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(179));
		// At 179 seconds the screen is still open. The 180th second ends it and puts the timeout
		// text in the countdown field.
		assertFalse(waited.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(waited.isFinishing());
		assertEquals("抢单超时", text(waited, R.id.time_seconds));
		assertFalse(ZalvanexApplication.isDaoJiShi);
	}

	static boolean lockScreenEnabled() {
		KeyguardManager keyguard = (KeyguardManager) app().getSystemService(KeyguardManager.class);
		// Reads the keyguard lock's enabled state through its Robolectric shadow.
		return ((ShadowKeyguardManager.ShadowKeyguardLock) Shadow.extract(keyguard.newKeyguardLock("test"))).isEnabled();
	}

	@Test
	public void aClosedOrderScreenRestoresTheLockScreenAndItsCountdownEnds() {
		login("worker1", "123456");
		ActivityController<OrderNewActivity> first = Robolectric.buildActivity(OrderNewActivity.class,
				new Intent(app(), OrderNewActivity.class).putExtra("id", 1)).setup();
		waitFor(() -> !text(first.get(), R.id.order_address).isEmpty());
		// The lock screen is off while the order screen is open, and is checked as on again only
		// after the lifecycle teardown.
		assertFalse(lockScreenEnabled());
		click(first.get(), R.id.order_cancel);
		first.pause().stop().destroy(); // as the system does with a finished screen
		assertTrue(lockScreenEnabled());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
		OrderNewActivity next = openOrder(OrderNewActivity.class, 2);
		waitFor(() -> !text(next, R.id.order_address).isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90)); // past the first one's end
		// The second screen opens 100 s after the first and runs 90 s more, 190 s after the first
		// began and past its 180 s. The second screen stays open and isDaoJiShi stays set, so the
		// first countdown ended with its screen.
		assertTrue(ZalvanexApplication.isDaoJiShi);
		assertFalse(next.isFinishing());
	}

	@Test
	public void aNewOrderForTheOpenOrderScreenReplacesItsOrderAndCountdown() {
		login("worker1", "123456");
		ActivityController<OrderNewActivity> screen = Robolectric.buildActivity(OrderNewActivity.class,
				new Intent(app(), OrderNewActivity.class).putExtra("id", 1)).setup();
		waitFor(() -> text(screen.get(), R.id.order_address).equals("北京市朝阳区光华路5号"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		// newIntent delivers order 2 to the same screen, 60 seconds into order 1's countdown.
		screen.newIntent(new Intent(app(), OrderNewActivity.class).putExtra("id", 2));
		waitFor(() -> text(screen.get(), R.id.order_address).equals("北京市海淀区中关村大街8号"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(150)); // past the first order's end
		assertFalse(screen.get().isFinishing());
		// 150 more seconds is 210 from order 1's start, past its 180, yet the screen stays open
		// and shows 30, which is 180 minus 150, so the countdown restarted with the new intent.
		assertEquals("30", text(screen.get(), R.id.time_seconds));
	}

	/** Gives the order up with this reason and text; the toast, or null. */
	static String giveUp(Activity screen, int reason, String content) {
		ShadowToast.reset();
		click(screen, R.id.btn_cancel);
		// The give-up dialog holds a reason spinner and a text field.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((Spinner) dialog.findViewById(R.id.spinnerreason)).setSelection(reason);
		((TextView) dialog.findViewById(R.id.et_reason)).setText(content);
		confirm();
		// Null when the confirm produced no toast, since the toast was reset first.
		return toast();
	}

	@Test
	public void acceptedOrderDialsTheRequesterAndIsGivenUpWithAReason() {
		login("worker1", "123456");
		OrderSuccessActivity accepted = openOrder(OrderSuccessActivity.class, 4);
		waitFor(() -> text(accepted, R.id.order_address).equals("北京市朝阳区建国门外大街9号"));
		click(accepted, R.id.btn_call);
		Intent dial = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900000004", dial.getDataString());

		// Position 0 is refused and the dialog stays open. Position 4 needs real text, so a lone
		// space is refused. With text the dialog closes, and the success toast comes only with the
		// service's reply.
		assertEquals("请选择原因", giveUp(accepted, 0, "太远"));
		assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
		assertEquals("请输入原因", giveUp(accepted, 4, " "));
		assertNull(giveUp(accepted, 4, "临时有事"));
		assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
		waitFor(() -> "成功".equals(toast()));

		ListView list = homeList(); // open again: home lists it
		// After the give-up, home lists five rows, the header plus four orders, with order 4 at
		// position 4.
		assertEquals(5, list.getAdapter().getCount());
		assertEquals(4, ((ListOrders) list.getAdapter().getItem(4)).getId());
	}

	@Test
	public void historyListsTheWorkersOrdersAndOpensEachByStatus() {
		login("worker1", "123456");
		HistoryActivity history = open(HistoryActivity.class);
		ListView list = history.findViewById(R.id.lv_history);
		waitFor(() -> list.getAdapter().getCount() == 3);
		String[] labels = {"维修中", "维修完成", "已接单"};
		// Rows come in descending id. The finished order 5 opens OrderDetailsEdActivity, while the
		// in-repair order 6 and the accepted order 4 open OrderDetailsIngActivity.
		Class<?>[] screens = {OrderDetailsIngActivity.class, OrderDetailsEdActivity.class, OrderDetailsIngActivity.class};
		int[] ids = {6, 5, 4};
		for (int n = 0; n < 3; n++) {
			View row = list.getAdapter().getView(n, null, list);
			assertEquals(labels[n], ((TextView) row.findViewById(R.id.order_status)).getText().toString());
			shadowOf(list).performItemClick(n);
			assertEquals(ids[n], started(screens[n]).getIntExtra("id", 0));
		}
	}

	@Test
	public void inRepairOrderRoutesToItsPlaceAndAcceptedOneIsGivenUp() {
		login("worker1", "123456");
		OrderDetailsIngActivity repair = openOrder(OrderDetailsIngActivity.class, 6);
		waitFor(() -> shown(repair, R.id.btn_call) == View.VISIBLE);
		// An in-repair order shows call and route buttons but no give-up.
		assertEquals(View.VISIBLE, shown(repair, R.id.btn_take_me_fly));
		assertEquals(View.GONE, shown(repair, R.id.btn_cancel));
		click(repair, R.id.btn_call);
		assertEquals("tel:13900000006", shadowOf(app()).getNextStartedActivity().getDataString());
		click(repair, R.id.btn_take_me_fly);
		FullScreenWebViewActivity route = open(FullScreenWebViewActivity.class, started(FullScreenWebViewActivity.class));
		String url = shadowOf((WebView) route.findViewById(R.id.webview)).getLastLoadedUrl();
		// The route URL ends with the order's latitude and longitude, four decimals each.
		assertTrue(url, url.endsWith("39.9370,116.4550"));

		OrderDetailsIngActivity accepted = openOrder(OrderDetailsIngActivity.class, 4);
		waitFor(() -> shown(accepted, R.id.btn_cancel) == View.VISIBLE);
		// An accepted order offers give-up but no route.
		assertEquals(View.GONE, shown(accepted, R.id.btn_take_me_fly));
		assertEquals("请选择原因", giveUp(accepted, 0, ""));
		// Reason 2 needs no text: an empty one is accepted, and the screen finishes after the
		// service replies.
		giveUp(accepted, 2, "");
		waitFor(accepted::isFinishing);
		assertEquals("成功", toast());
	}

	@Test
	public void finishedOrderShowsItsPhotosAndAPhotoOpensLarge() {
		login("worker1", "123456");
		OrderDetailsEdActivity done = openOrder(OrderDetailsEdActivity.class, 5);
		GridView grid = done.findViewById(R.id.gridView);
		// Order 5 has one photo.
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
		assertEquals("滚筒洗衣机脱水时报错停机。", text(done, R.id.order_intro));
		// populateItems makes the grid build its child views, so the item click has a view to act
		// on.
		shadowOf(grid).populateItems();
		shadowOf(grid).performItemClick(0);
		Intent large = started(ViewPagerActivity.class);
		// The large screen gets the photo's URL in the big_img extra.
		assertEquals("http://wx.servicehub.example/files/photo-1.png", large.getStringExtra("big_img"));
		ViewPagerActivity pager = open(ViewPagerActivity.class, large);
		ImageView photo = (ImageView) ((ViewGroup) pager.findViewById(R.id.view_pager)).getChildAt(0);
		// The pager's first page loads that URL into a bitmap.
		waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);
	}
}
