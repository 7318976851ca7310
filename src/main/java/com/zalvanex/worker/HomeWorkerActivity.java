/*
 * Serves as a worker's home screen. It checks for a stored login token, builds the views and
 * starts location through the application object. When the stored worker_can_auction value is "1"
 * it loads a paged order list from GateWay; otherwise it shows a suggestion text and hides the
 * list. Each resume asks LocationTask for one fix, and onLocationGet shows the address, stores the
 * coordinates and may post them to the server. On first resume, a locally cached update check and
 * a network one both write the static UpdateConfig fields and can open the update screen.
 */
package com.zalvanex.worker;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.LocationManagerProxy;
import com.zalvanex.framework.model.Bean;
import com.zalvanex.worker.adapters.ListOrdersAdapter;
import com.zalvanex.worker.classes.ListOrders;
import com.zalvanex.worker.model.UpdateInfo;
import com.zalvanex.worker.model.UpdateInfoRes;
import com.zalvanex.worker.net.GateWay;
import com.zalvanex.worker.utils.DeviceUtils;
import com.zalvanex.worker.utils.LocationTask;
import com.zalvanex.worker.utils.NetWorkUtil;
import com.zalvanex.worker.utils.OnLocationGetListener;
import com.zalvanex.worker.utils.ParamUtils;
import com.zalvanex.worker.utils.PositionEntity;
import com.zalvanex.worker.utils.SPUtils;
import com.zalvanex.worker.utils.SysInfo;
import com.zalvanex.worker.utils.VersionUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.brivaria.framework.activity.ActivitiesManager;
import com.brivaria.ui.PullToRefreshListView;
import com.brivaria.version_update.Activity_Verison_Update;
import com.brivaria.version_update.UpdateConfig;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides click and location callbacks, it receives list refresh/more events and request
 * completions through overridden inherited methods. listOrderses, ordersAdapters and pageno are
 * shared between the first-page load and later appended pages.
 */
public class HomeWorkerActivity extends com.zalvanex.framework.b.BaseActivity
        implements View.OnClickListener, OnLocationGetListener {
    final static private String TAG = "HomeWorkerActivity";
    /**
     * Created lazily by showLoading and reused afterwards; dismissLoading does nothing while it is
     * still null.
     */
    ProgressDialog loadingDlg;
    private TextView tv_suggest;
    private TextView my_location;
    private TextView work_history;
    private TextView get_cash;
    private com.b.a.a_2 db = null;
    /**
     * When true, checklocalVer shows a non-forced update prompt no more; a forced update still
     * shows. onCreate resets it to false.
     */
    private boolean isUpdCancledByUser = false;
    private boolean updCheckIsDo = false;
    /**
     * Set by checklocalVer, which onResume runs before initUpdateNew, so the value is in place
     * before OnComplete compares the server's version codes against it.
     */
    private int currentVersionCode;

    /**
     * The task id passed to mHttpReq.execute; OnComplete switches on the same value to find the
     * version response.
     */
    private interface NetTaskCode {
        final static int NET_TASK_GET_GOD_VERSION = 3;
    }

    PullToRefreshListView lv_history;
    ListOrdersAdapter ordersAdapters;
    ArrayList<ListOrders> listOrderses;
    /**
     * Next page to request. A refresh resets it to 1, and each response with resultCode 200
     * increments it. Example: a refresh loads page 1 and leaves 2, so the next load-more asks for
     * page 2 and leaves 3. A failed or non-200 response leaves it unchanged, so a retry asks for
     * the same page again.
     */
    int pageno;
    private LocationManagerProxy locationManagerProxy;

    private LocationTask mLocationTask;

    /**
     * Applies update data already cached in VersionUtil, and only when its flag reads "new".
     * Example: installed code 10, version_code 12, force code 9 gives update true and force false,
     * so the prompt opens unless the user cancelled. These steps only ever set the two
     * UpdateConfig flags to true; a flag already true stays true.
     */
    private void checklocalVer() {

        Log.i(TAG, "checklocalVer: resume");
        currentVersionCode = VersionUtil.getAppVersionCode(this);

        String hasNew = VersionUtil.getHasNew();
        if (hasNew != null && "new".equals(hasNew)) {
            UpdateConfig.url = VersionUtil.getUpdateUrl();
            UpdateConfig.force_version_code = VersionUtil.getForceVerCode();
            UpdateConfig.version_code = VersionUtil.getVerCode();
            // A url without ".apk" gets the version appended. Example: version_code 12 turns
            // "…/app" into "…/app-12.apk".
            if (! UpdateConfig.url.contains(".apk")) {
                UpdateConfig.url += "-" + UpdateConfig.version_code + ".apk";
            }
            UpdateConfig.title = VersionUtil.getUpdateTitle();
            UpdateConfig.message = VersionUtil.getUpdateMessage();
            if (currentVersionCode < UpdateConfig.version_code) {
                UpdateConfig.update = true;
            }

            // The comparison is inclusive, so an installed code equal to force_version_code is
            // also forced.
            if (currentVersionCode <= UpdateConfig.force_version_code) {
                UpdateConfig.force_update = true;
            }

            // && binds tighter than ||, so a forced update opens the screen even after the user
            // cancelled; only a plain update honours the cancel flag.
            if (UpdateConfig.update && !isUpdCancledByUser ||UpdateConfig.force_update) {
                Log.e(TAG, "需要更新一次");
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                // The same command extra that showUpdateDialog sends, so both paths open
                // Activity_Verison_Update in the same mode.
                bundle.putInt("command", UpdateConfig.DIALOG_UPDATE);
                intent.putExtras(bundle);
                intent.setClass(mContext, Activity_Verison_Update.class);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume: ");

        super.onResume();
        // Runs on every resume; the result comes back asynchronously through onLocationGet or the
        // two empty error callbacks.
        mLocationTask.startSingleLocate();
        // DeviceUtils.isActive is static, so the local and the service's version checks run on the
        // first resume only. They run again only once something clears that flag.
        if (!DeviceUtils.isActive) {
            checklocalVer();
            initUpdateNew();
            DeviceUtils.isActive = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    /**
     * 连续按两次退出程序
     */
    static boolean isExit = false;

    /**
     * Receives the delayed message that exit() posts. Clearing isExit here ends the two-second
     * window for a second back press.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };

    /**
     * The back key never reaches the superclass, so exit() alone decides whether anything closes.
     * All other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        } else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * The first press sets isExit, shows a hint and schedules the reset 2000 ms later. A second
     * press inside that window closes the registered LoginActivity, finishes this one and ends the
     * process with System.exit(0).
     */
    private void exit() {
        if (!isExit) {
            isExit = true;
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            ActivitiesManager.getInstance().closeActivity(LoginActivity.class.getName());
            finish();
            System.exit(0);
        }
    }

    private void openBrowser(String url) {
        Uri uri = Uri.parse(url);
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    private void initUpdateNew() {
        getUpdateVerInfo();
    }

    /**
     * Returns null when the key is absent; initCheckLogin relies on that null to detect a missing
     * login.
     */
    private String getUserInfoByKeyName(String sharedPreferencesName, String key) {
        SharedPreferences user = getSharedPreferences(sharedPreferencesName,
                MODE_PRIVATE);
        return user.getString(key, null);

    }

    /**
     * Returns the stored string, or "0" when the key is absent.
     */
    private String getIntUserInfoByKeyName(String sharedPreferencesName, String key) {
        SharedPreferences user = getSharedPreferences(sharedPreferencesName,
                MODE_PRIVATE);
        return user.getString(key, "0");

    }

    /**
     * The request runs through the inherited mHttpReq, and its answer arrives later in OnComplete
     * under NET_TASK_GET_GOD_VERSION.
     */
    private void getUpdateVerInfo() {
        Bundle bundle = new Bundle();
        bundle.putString("app", "2");
        bundle.putString("platform", "1");
        mHttpReq.execute(mContext, NetTaskCode.NET_TASK_GET_GOD_VERSION, bundle);
    }

    /**
     * Only delegates; the request and the saving of the returned status happen in changeStatusNew.
     */
    private void changeStatus(int status) {
        changeStatusNew(status);
    }

    private String worker_can_auction;

    private View refreshButton;

    /**
     * initUI must run before the worker_can_auction branch, because the else part uses tv_suggest
     * and lv_history. mLocationTask is set here, ahead of onResume, which calls it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_worker);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);// 有icon下一层做返回按钮
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_user_center);
        worker_can_auction = SysInfo.getInfo().getWorker_can_auction(this);

        // 获取刷新按钮
        refreshButton = findViewById(R.id.action_refresh);
        // finish() inside initCheckLogin does not stop this method, so the rest of onCreate still
        // runs for a user without a token.
        initCheckLogin();
        initUI();
        initMap();
        if (worker_can_auction.equals("1")){
            initListViewNew(true);

        }else {
            tv_suggest.setVisibility(View.VISIBLE);
            lv_history.setVisibility(View.INVISIBLE);
        }
        // LocationTask is obtained with getInstance, and this activity is registered as its
        // listener so fixes reach onLocationGet.
        mLocationTask = LocationTask.getInstance(getApplicationContext());
        mLocationTask.setOnLocationGetListener(this);
        isUpdCancledByUser = false;

        // Registers this activity with ActivitiesManager, the same registry exit() uses to close
        // LoginActivity.
        ActivitiesManager.getInstance().addActivity(this);
    }

    /**
     * Gives the list an empty adapter, turns off auto-load at the bottom, wires this activity as
     * refresh and more listener, and ends any refresh animation.
     */
    private void setupListViewNoData() {
        listOrderses = new ArrayList<ListOrders>();

        ordersAdapters = new ListOrdersAdapter(getApplicationContext(),
                listOrderses);
        lv_history.setAdapter(ordersAdapters);
        lv_history.setDoMoreWhenBottom(false);

        /**
         * 设置刷新监听器
         */
        lv_history.setOnRefreshListener(this);
        /**
         * 设置加载更多或者滑到底部事件监听器
         */
        lv_history.setOnMoreListener(this);
        /**
         * 取消正在刷新的界面
         */
        lv_history.doneRefresh();
    }

    /**
     * A missing token sends the user to LoginActivity and finishes this screen.
     */
    private void initCheckLogin() {
        if (getUserInfoByKeyName("userInfo", "token") == null) {
            Toast.makeText(getApplicationContext(), "您尚未登录", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            finish();
        }
    }

    /**
     * Posts {token, page, per_page: 10} to getNeedOfRepairsOrderList. With isRefresh true the page
     * resets to 1 and a 200 reply replaces the list, adapter and item click handler. With false, a
     * 200 reply appends to the current list. Code 333 sends the user to log in. Any code other
     * than 200 also shows resultMessage as a toast.
     */
    private void initListViewNew(boolean isRefresh) {
        if (isRefresh) {
            pageno = 1;
        }
        JSONObject request_JsonObject = new JSONObject();
        try {
            request_JsonObject.put("token", ParamUtils.getToken());
            request_JsonObject.put("page", pageno);
            request_JsonObject.put("per_page", 10);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (request_JsonObject != null) {
            String request_JsonString = request_JsonObject.toString();
            Log.i(TAG, "request_JsonObject=" + request_JsonString);
            try {
                GateWay.getInstance(this).getNeedOfRepairsOrderList(request_JsonString,
                        new JsonHttpResponseHandler() {

                            @Override
                            public void onSuccess(int statusCode, Header[] headers,
                                                  JSONObject response) {
                                Log.i(TAG, "response=" + response.toString());
                                try {
                                    String resultMessage = response.getString("resultMessage");
                                    switch (response.getInt("resultCode")) {
                                        case 200:
                                            // A refresh builds a new list and adapter, so the
                                            // click listener set below reads the new listOrderses.
                                            if (isRefresh) {
                                                listOrderses = putJsonToList(response
                                                        .getJSONArray("data"));

                                                ordersAdapters = new ListOrdersAdapter(
                                                        getApplicationContext(), listOrderses

                                                );
                                                lv_history.setAdapter(ordersAdapters);
                                                lv_history
                                                        .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                                            @Override
                                                            public void onItemClick(AdapterView<?> parent,
                                                                                    View view, int position, long id) {

                                                                // Opening an order needs account_status 1 in the
                                                                // "userInfo" preferences; otherwise a review-pending
                                                                // message is shown.
                                                                if (SPUtils.getInt(
                                                                        getApplicationContext(),
                                                                        "userInfo",
                                                                        "account_status") == 1) {
                                                                    Intent intent = new Intent(
                                                                            getApplicationContext(),
                                                                            OrderGetActivity.class);
                                                                    // Any position above 0 is lowered by one before
                                                                    // indexing the list. Example: position 3 reads
                                                                    // listOrderses index 2, and position 0 stays at
                                                                    // index 0.
                                                                    if (position > 0) {
                                                                        position -= 1;

                                                                    }

                                                                    intent.putExtra(
                                                                            "id",
                                                                            listOrderses
                                                                                    .get(position)
                                                                                    .getId());
                                                                    startActivity(intent);
                                                                } else {
                                                                    showToast("抱歉，您暂时还未通过我们的审核，因此不能进行接单！\n如果您确认通过了审核，您可以尝试重新登录APP");

                                                                }

                                                            }
                                                        });

                                                lv_history.setDoMoreWhenBottom(false);

                                                /**
                                                 * 设置刷新监听器
                                                 */
                                                lv_history.setOnRefreshListener(HomeWorkerActivity.this);
                                                /**
                                                 * 设置加载更多或者滑到底部事件监听器
                                                 */
                                                lv_history.setOnMoreListener(HomeWorkerActivity.this);
                                                /**
                                                 * 取消正在刷新的界面
                                                 */
                                                lv_history.doneRefresh();
                                            } else {
                                                // A load-more appends the new page to the same list,
                                                // refreshes the existing adapter and closes the
                                                // "more" indicator.
                                                ArrayList<ListOrders> list;
                                                list = putJsonToList(response.getJSONArray("data"));
                                                listOrderses.addAll(list);
                                                ordersAdapters.refresh(listOrderses);
                                                lv_history.doneMore();
                                            }
                                            // Runs only for resultCode 200, after both the refresh
                                            // and the append branch.
                                            pageno++;
                                            break;
                                        case 333:
                                            Toast.makeText(getApplicationContext(), resultMessage,
                                                    Toast.LENGTH_SHORT).show();
                                            startActivity(new Intent(HomeWorkerActivity.this,
                                                    LoginActivity.class));
                                            finish();
                                            break;
                                    }
                                    // The code is read from the response a second time, so a 333
                                    // reply shows its message here as well as inside the switch.
                                    if (response.getInt("resultCode") != 200) {
                                        Toast.makeText(getApplicationContext(),
                                                response.getString("resultMessage"), Toast.LENGTH_SHORT)
                                                .show();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Runs after the JSONException catch, so the dialog is dismissed
                                // even when parsing fails.
                                dismissLoading();
                                super.onSuccess(statusCode, headers, response);
                            }

                            // Closes whichever indicator the request opened, refresh or more, so
                            // the list leaves its loading state after an error.
                            @Override
                            public void onFailure(int statusCode, Header[] headers,
                                                  Throwable throwable, JSONObject errorResponse) {
                                Toast.makeText(getApplicationContext(), "信息取得失败，请重试。",
                                        Toast.LENGTH_SHORT).show();
                                if (isRefresh) {
                                    lv_history.doneRefresh();
                                } else {
                                    lv_history.doneMore();
                                }
                                super.onFailure(statusCode, headers, throwable, errorResponse);
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers,
                                                  String responseString, Throwable throwable) {
                                // A text (non-JSON) failure goes to the JSON overload with a null
                                // body, so both failure kinds get the same toast and indicator
                                // handling.
                                onFailure(statusCode, headers, throwable, (JSONObject) null);
                            }
                        });

            } catch (UnsupportedEncodingException e1) {
                Log.e(TAG, "传递的JSon格式不对， json=" + request_JsonString);
                e1.printStackTrace();
            }
        }

    }

    /**
     * Each array element becomes a ListOrders built from its id, name, subscribe_time and address.
     * An element missing one of these is logged and left out while the rest are kept, and an empty
     * array gives an empty list.
     */
    final ArrayList<ListOrders> putJsonToList(JSONArray array) {
        ArrayList<ListOrders> mlistOrderses = new ArrayList<ListOrders>();
        for (int i = 0; i < array.length(); i++) {
            try {
                mlistOrderses.add(new ListOrders(array.getJSONObject(i).getInt("id"), array
                        .getJSONObject(i).getString("name"), array.getJSONObject(i).getString(
                        "subscribe_time"), array.getJSONObject(i).getString("address")));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return mlistOrderses;
    }

    /**
     * 保存当前工作状态
     */
    final void updateCurrentStatus(int currentStaut) {
        // Stores the status under "status" in "userInfo"; setupMyLocation reads it back to decide
        // whether to post the location. apply() writes in the background.
        SharedPreferences currentUserInfo = getSharedPreferences("userInfo", MODE_PRIVATE);
        SharedPreferences.Editor editor = currentUserInfo.edit();
        editor.putInt("status", currentStaut);
        editor.apply();


    }

    /**
     * Sends the token from preferences along with the requested status. On 200 it saves
     * data.workerStatus locally, on 333 it sends the user to log in, and other codes and failures
     * change nothing.
     */
    private void changeStatusNew(int status) {
        JSONObject request_JsonObject = new JSONObject();
        try {
            request_JsonObject.put("token", getUserInfoByKeyName("userInfo", "token"));
            request_JsonObject.put("status", status);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        String request_JsonString = request_JsonObject.toString();
        try {
            GateWay.getInstance(this).updateWorkerStatus(request_JsonString,
                    new JsonHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              JSONObject response) {
                            Log.i(TAG, "response=" + response.toString());
                            try {

                                int code = response.getInt("resultCode");
                                String message = response.getString("resultMessage");
                                if (code == 200) {
                                    int workerStatus = response.getJSONObject("data").getInt(
                                            "workerStatus");
                                    updateCurrentStatus(workerStatus);
                                } else if (code == 333) {
                                    Toast.makeText(getApplicationContext(), message,
                                            Toast.LENGTH_SHORT).show();
                                    startActivity(new Intent(HomeWorkerActivity.this,
                                            LoginActivity.class));
                                    finish();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            super.onSuccess(statusCode, headers, response);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                        }
                    });

        } catch (UnsupportedEncodingException e1) {
            Log.e(TAG, "传递的JSon格式不对， json=" + request_JsonString);
            e1.printStackTrace();
        }
    }

    /**
     * When getIsbusiness returns "1", the history entry is hidden and the cash entry gets
     * different text.
     */
    private void initUI() {
        tv_suggest = (TextView) findViewById(R.id.tv_suggest);
        my_location = (TextView) findViewById(R.id.my_location);
        lv_history = (PullToRefreshListView) findViewById(R.id.lv_history);

        work_history = (TextView) findViewById(R.id.work_history);
        get_cash = (TextView) findViewById(R.id.get_cash);
        work_history.setOnClickListener(this);
        get_cash.setOnClickListener(this);
        if(SysInfo.getInfo().getIsbusiness(this).equals("1")){
            work_history.setVisibility(View.GONE);
            get_cash.setText("我要提现");
        }

    }

    /**
     * Starts location through the application object; the null check skips this when no
     * application object is returned.
     */
    private void initMap() {
        ZalvanexApplication application = (ZalvanexApplication) getApplication();
        if (application != null) {
            application.startLoc();
        }
    }

    /**
     * Reads versionName for this package from PackageManager and passes the checked exception on
     * to the caller.
     */
    private String getVersionName() throws Exception {

        PackageManager packageManager = getPackageManager();

        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);

        return packInfo.versionName;
    }

    private void starLocation() {}

    /**
     * Without auction rights the refresh item is removed, so onOptionsItemSelected never sees its
     * id in that case.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home_worker, menu);

        if (!worker_can_auction.equals("1")){
            menu.removeItem(R.id.action_refresh);
        }

        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Refresh reloads page 1 and asks for a new fix. Home opens the user centre and finishes this
     * screen. Service opens ServicesActivity. Every selection still reaches the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {

            case R.id.action_refresh:

                if (worker_can_auction.equals("1")){
                    initListViewNew(true);

                }else {
                    tv_suggest.setVisibility(View.VISIBLE);
                    lv_history.setVisibility(View.INVISIBLE);
                }
                mLocationTask.startSingleLocate();
                break;
            case android.R.id.home:
                startActivity(new Intent(this, UserCenterActivity.class));
                finish();
                break;
            case R.id.action_service:
                startActivity(new Intent(this, ServicesActivity.class));
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Both entries need account_status 1 in "userInfo"; any other value shows the same
     * review-pending toast.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.work_history:
                if (SPUtils.getInt(getApplicationContext(), "userInfo", "account_status") == 1) {
                    startActivity(new Intent(getApplicationContext(), HistoryActivity.class));
                } else {
                    Toast.makeText(getApplicationContext(),
                            "抱歉，您暂时还未通过我们的审核，因此不能进行当前操作！\n如果您确认通过了审核，您可以尝试重新登录APP",
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.get_cash:
                if (SPUtils.getInt(getApplicationContext(), "userInfo", "account_status") == 1) {
                    startActivity(new Intent(getApplicationContext(), DrawCashActivity.class));
                } else {
                    Toast.makeText(getApplicationContext(),
                            "抱歉，您暂时还未通过我们的审核，因此不能进行当前操作！\n如果您确认通过了审核，您可以尝试重新登录APP",
                            Toast.LENGTH_SHORT).show();
                }
                break;

        }

    }

    /**
     * Handles only the version task, and only when error is "0". A null ver_code or force_ver_code
     * counts as "0"; for example a null force code with installed code 10 leaves force_update
     * false. Unlike checklocalVer, the prompt here ignores isUpdCancledByUser.
     */
    @Override
    public void OnComplete(int task, Bean data) {
        switch (task) {
            case NetTaskCode.NET_TASK_GET_GOD_VERSION:
                if (data.error.equals("0")) {
                    Log.i(TAG, "response=" + data.toString());
                    UpdateInfo updateInfo = ((UpdateInfoRes) data).data;
                    UpdateConfig.url = updateInfo.update_url;
                    UpdateConfig.force_version_code = Integer.valueOf(updateInfo.force_ver_code == null ? "0"
                            : updateInfo.force_ver_code);
                    UpdateConfig.version_code = Integer.valueOf(updateInfo.ver_code == null ? "0"
                            : updateInfo.ver_code);
                    // The same ".apk" suffix rule as in checklocalVer: a url without it gets
                    // "-<version_code>.apk" appended.
                    if (! UpdateConfig.url.contains(".apk")) {
                        UpdateConfig.url += "-" + UpdateConfig.version_code + ".apk";
                    }
                    UpdateConfig.title = updateInfo.title;
                    UpdateConfig.message = updateInfo.message;
                    if (currentVersionCode < UpdateConfig.version_code) {
                        UpdateConfig.update = true;
                    }

                    if (currentVersionCode <= UpdateConfig.force_version_code) {
                        UpdateConfig.force_update = true;
                    }

                    if (UpdateConfig.update || UpdateConfig.force_update) {
                        showUpdateDialog();
                    }

                }
                break;
            default:
                break;
        }
    }

    /**
     * Starts Activity_Verison_Update with the DIALOG_UPDATE command through mContext, with
     * FLAG_ACTIVITY_NEW_TASK set.
     */
    private void showUpdateDialog() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putInt("command", UpdateConfig.DIALOG_UPDATE);
        intent.putExtras(bundle);
        intent.setClass(mContext, Activity_Verison_Update.class);
        mContext.startActivity(intent);
    }

    /**
     * When a new intent reaches this activity, page 1 is reloaded (only with auction rights) and a
     * new location fix is requested.
     */
    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);
        if (worker_can_auction.equals("1")){
            initListViewNew(true);

        }

        mLocationTask.startSingleLocate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the LocationTask instance release its resources when this screen is destroyed.
        mLocationTask.onDestroy();
    }

    /**
     * Does nothing without a network. A null address shows a retry hint and stores nothing;
     * otherwise the address is shown, longitude and latitude are saved as strings through
     * DeviceUtils, and the fix is passed on for upload.
     */
    @Override
    public void onLocationGet(PositionEntity entity) {

        if (NetWorkUtil.isNetworkAvailable(this)) {
            String address = "我的位置:" + entity.address;
            String longitude = String.valueOf(entity.longitude);
            String latitude = String.valueOf(entity.latitue);
            if (entity.address == null) {
                my_location.setText("定位失败,请刷新,重新定位。");
            } else {
                my_location.setText(address);
                DeviceUtils.setLocation(this, DeviceUtils.LocationKeyName.LONGITUDE, longitude);
                DeviceUtils.setLocation(this, DeviceUtils.LocationKeyName.LATITUDE, latitude);
                setupMyLocation(entity);
            }
        }
    }

    /**
     * Posts only when a token exists, the saved status is 1 or 2, and country, province, city and
     * address are all present. district, road and street may be null; JSONObject.put with a null
     * value leaves that key out of the request.
     */
    private void setupMyLocation(PositionEntity entity) {
        String country = entity.country;
        String province = entity.province;
        String city = entity.city;
        String district = entity.district;
        String road = entity.road;
        String street = entity.street;
        String address = entity.address;
        Double longitude = entity.longitude;
        Double latitude = entity.latitue;
        JSONObject request_JsonObject = new JSONObject();
        String token = SPUtils.getString(getApplicationContext(), "userInfo", "token");
        int status = SPUtils.getInt(getApplicationContext(), "userInfo", "status");


        if (token != null && (status == 1 || status == 2)&&(country!=null&&province!=null&&city!=null&&address!=null)) {

            try {
                request_JsonObject.put("locate_type", "2");
                request_JsonObject.put("token", token);
                request_JsonObject.put("country", country);
                request_JsonObject.put("province", province);
                request_JsonObject.put("city", city);
                request_JsonObject.put("district", district);
                request_JsonObject.put("road", road);
                request_JsonObject.put("street", street);
                request_JsonObject.put("address", address);
                request_JsonObject.put("longitude", longitude);
                request_JsonObject.put("latitude", latitude);
                //提交
                updateMyLocationThread(request_JsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    // 提交当前位置
    private void updateMyLocationThread(JSONObject request_JsonObject) {

        // Sends the body through GateWay.locationUpdate. The reply is only logged, and a failure
        // goes to the superclass with nothing shown to the user.
        String request_JsonString = request_JsonObject.toString();
        try {
            Log.i(TAG, "正在发送数据");
            GateWay.getInstance(this).locationUpdate(request_JsonString,
                    new JsonHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              JSONObject response) {
                            Log.i(TAG, "数据发送完成");
                            Log.i(TAG, "response=" + response.toString());
                            super.onSuccess(statusCode, headers, response);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                        }
                    });

        } catch (UnsupportedEncodingException e1) {
            Log.e(TAG, "传递的JSon格式不对， json=" + request_JsonString);
            e1.printStackTrace();
        }
    }

    /**
     * Left empty, so geocode results do not change the screen.
     */
    @Override
    public void onRegecodeGet(PositionEntity entity) {}

    /**
     * Left empty, so a location error leaves my_location showing its previous text.
     */
    @Override
    public void onLocationGetError() {}

    /**
     * Both gestures reuse initListViewNew, which picks the page from pageno. Without auction
     * rights neither does anything. The method returns false in every case.
     */
    @Override
    public boolean onRefreshOrMore(PullToRefreshListView view, boolean isRefresh) {
        if (isRefresh) {
            Log.i(TAG, "onRefreshOrMore: refresh");
            if (worker_can_auction.equals("1")){
                initListViewNew(true);

            }
        } else {
            Log.i(TAG, "onRefreshOrMore: more");
            if (worker_can_auction.equals("1")){
                initListViewNew(false);
            }
        }
        return false;
    }

    /**
     * Reuses one dialog. A tap outside it does not close it, but the back key can.
     */
    protected void showLoading() {
        if (loadingDlg == null) {
            loadingDlg = new ProgressDialog(this);
        }
        loadingDlg.setCanceledOnTouchOutside(false);
        loadingDlg.setCancelable(true);
        loadingDlg.setMessage("正在加载");
        loadingDlg.show();
    }

    /**
     * Safe to call before showLoading, because a dialog that was never created is skipped.
     */
    @Override
    public void dismissLoading() {
        if (loadingDlg != null) {
            loadingDlg.dismiss();
        }
    }
}
