/*
 * Shows one order's details to a worker and lets the worker dial the contact, close the screen or
 * give the order up with a reason. On creation it reads a saved token, and if there is none it
 * sends the user to login and closes. Otherwise it posts the token and the "id" intent extra as
 * JSON to the detail service, and the reply fills five text views and the stored phone number. The
 * give-up dialog checks the chosen reason before posting a cancel request with the same token and
 * id. A menu item sets a one-time alarm, and the home and back keys finish the screen.
 */
package com.zalvanex.worker;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.service.AlarmReceiver;

import com.zalvanex.worker.net.GateWay;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderSuccessActivity extends AppCompatActivity implements View.OnClickListener {

    protected static final String TAG = "OrderSuccessActivity";
    private Button btn_finish;
    private Button btn_call;
    private Button btn_cancel;
    private Handler handler;
    private LayoutInflater layoutInflater;
    /**
     * Rebuilt on each openDialog call from the reason string array, so it always matches the
     * latest spinner.
     */
    private ArrayAdapter<String> adapter;
    /**
     * Inflated afresh by each openDialog call, so spinnerreason and et_reason always point at the
     * newest dialog's views, which MyOnclickListener reads through these fields.
     */
    private View reasonView;
    // 原因选择view
    Spinner spinnerreason;
    // 原因文本View
    EditText et_reason;
    //地址、委托人、维修时间、工种、描述
    TextView order_address, order_asker, order_fix_time, order_type, order_intro;

    /**
     * Holds the contact's mobile number, copied from user_object.mobile in the detail reply.
     */
    String phoneNumber = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_success);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_return);
        // initUI must run before initCheckLogin because the detail callback writes into the text
        // views it looks up.
        initUI();
        initCheckLogin();
    }

    /**
     * Finds the three buttons and five order text views and routes all three buttons to this
     * activity's onClick.
     */
    private void initUI() {
        handler = new Handler();
        btn_call = (Button) findViewById(R.id.btn_call);
        btn_finish = (Button) findViewById(R.id.btn_finish);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_call.setOnClickListener(this);
        btn_finish.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);

        order_address = (TextView) findViewById(R.id.order_address);
        order_asker = (TextView) findViewById(R.id.order_asker);
        order_fix_time = (TextView) findViewById(R.id.order_fix_time);
        order_type = (TextView) findViewById(R.id.order_type);
        order_intro = (TextView) findViewById(R.id.order_intro);
    }

    private void initCheckLogin() {
        String token = getUserInfoByKeyName("userInfo", "token");
        // A missing extra gives order id 0, which is then sent to the server unchanged.
        int orderInfoId = getIntent().getIntExtra("id", 0);
        if (token == null) {
            Toast.makeText(getApplicationContext(), "您尚未登录", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            // Finishing after starting login removes this screen from the back stack, so pressing
            // back on the login screen does not return here without a token.
            finish();
            return;
        } else {
            getOrderInfoNew(token, orderInfoId);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_call:
                // phoneNumber is set only by a successful detail response. Until then it is empty,
                // and the dialer opens without a number.
                makePhoneCall(phoneNumber);
                break;
            case R.id.btn_finish:
                // Closes the screen without sending any request to the server.
                finish();
                break;
            case R.id.btn_cancel:
                openDialog();
                break;
            default:
                break;
        }

    }

    /**
     * The trigger time is the current moment, so the RTC_WAKEUP alarm fires at once. With request
     * code 0 and flags 0, a repeated call gets a matching PendingIntent, and am.set replaces the
     * earlier alarm instead of adding a second.
     */
    private void setAlarm() {
        Calendar cal = Calendar.getInstance();
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(this, AlarmReceiver.class);

        /* Create a PendingIntent to be triggered when the alarm goes off */
        PendingIntent pIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
        /* Setup one-time alarm at the current time */
        am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pIntent);
    }

    private void openDialog() {
        // Each call builds a new view, adapter and dialog, and the earlier dialog's views are
        // dropped.
        reasonView = LayoutInflater.from(this).inflate(R.layout.reason_input, null);
        spinnerreason = (Spinner) reasonView.findViewById(R.id.spinnerreason);
        et_reason = (EditText) reasonView.findViewById(R.id.et_reason);
        // Spinner positions index this array, and position 4 is treated as the entry that needs
        // typed text.
        final String[] stringArray = getResources().getStringArray(R.array.reason);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, stringArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerreason.setAdapter(adapter);
        spinnerreason.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String str = stringArray[position];
                if (position == 4) {// 如果选择了其它，就弹出文本框
                    et_reason.setVisibility(View.VISIBLE);
                } else {
                    et_reason.setVisibility(View.GONE);// 否则隐藏文本框
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The positive button gets a null listener here, and its own listener is attached after
        // show, so the default close-on-click is bypassed.
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle("放弃接单").setView(reasonView)
                .setPositiveButton("确定", null).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface v, int which) {
                    }
                }).create();

        dialog.show();

        // 确定按钮的点击需自行处理，校验不通过时不关闭对话框
        Button b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // getButton returns null until the dialog has been shown, so this must come after
        // dialog.show().
        b.setOnClickListener(new MyOnclickListener(dialog));
    }

    private void makePhoneCall(String phoneNumber) {
        // ACTION_DIAL only opens the dialer with the number filled in and does not place the call.
        // An empty phoneNumber gives "tel:" and a blank dialer.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        startActivity(intent);
    }

    /**
     * 从指定的SharedPreferences中读取键对应的值
     *
     * @param preName
     * @param key
     */
    final String getUserInfoByKeyName(String preName, String key) {
        // Gives null, not an empty string, when the key is absent, and initCheckLogin relies on
        // that null to detect a logged-out user.
        SharedPreferences preferences = getSharedPreferences(preName, Context.MODE_PRIVATE);
        String token = preferences.getString(key, null);
        return token;
    }

    /**
     * Sends the cancel request. reason_id is the spinner item id as text, such as "3", and
     * reason_content is the trimmed typed text, which is usually empty unless the reason needs
     * typing.
     */
    final void cancelOrderNew(String token, int order_id, String reason_id, String reason_content) {
        JSONObject reJsonObject = new JSONObject();
        try {
            reJsonObject.put("token", token);
            reJsonObject.put("order_id", order_id);
            reJsonObject.put("reason_id", reason_id);
            reJsonObject.put("reason_content", reason_content);

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        String json = reJsonObject.toString();
        try {
            GateWay.getInstance(this).cancelOrderByOrderIdForWorker(json, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    Log.i(TAG, "response=" + response.toString());
                    int resultCode;
                    String resultMessage;
                    try {
                        // resultCode is read but not checked. Whatever the code, the server's
                        // resultMessage is shown, and only a missing key leads to the fixed
                        // failure toast.
                        resultCode = response.getInt("resultCode");
                        resultMessage = response.getString("resultMessage");
                        Toast.makeText(
                                getApplicationContext(),
                                resultMessage, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(
                                getApplicationContext(),
                                "取消接单失败！", Toast.LENGTH_SHORT).show();
                    }

                    super.onSuccess(statusCode, headers, response);

                }

                // A transport or HTTP failure shows nothing to the user, even though the dialog
                // has already closed.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }
            });
        } catch (UnsupportedEncodingException e) {
            // The JSON is logged so a failed request can be checked against what was built.
            Log.e(TAG, "传递的JSon格式不对， json=" + json);
            e.printStackTrace();
        }

    }

    /**
     * 用户点击确定时,进行相关逻辑操作
     */
    class MyOnclickListener implements View.OnClickListener {
        /**
         * Closed only after a valid reason is sent, so the dialog stays open while the worker
         * corrects a rejected choice.
         */
        AlertDialog dialog;

        public MyOnclickListener(AlertDialog dia) {
            dialog = dia;
        }

        @Override
        public void onClick(View v) {
            // ArrayAdapter uses the position as the item id, so pos 0 is the first entry, which
            // counts as no choice, and pos 4 is the entry that needs typed text.
            Long pos = spinnerreason.getSelectedItemId();

            String reasonContent = et_reason.getText().toString().trim();

            String reson = spinnerreason.getSelectedItem().toString();

            // Example: pos 4 with only spaces typed trims to "" and is rejected, while pos 2 is
            // accepted and sends reason_id "2".
            if (pos == 0) {
                Toast.makeText(getApplicationContext(), "请选择原因", Toast.LENGTH_SHORT).show();
            } else if (pos == 4 && "".equals(reasonContent)) {
                Toast.makeText(getApplicationContext(), "请输入原因", Toast.LENGTH_SHORT).show();
            } else {
                // The token and id are read again at send time instead of being kept from
                // onCreate.
                String token = getUserInfoByKeyName("userInfo", "token");
                int orderInfoId = getIntent().getIntExtra("id", 0);

                cancelOrderNew(token, orderInfoId, String.valueOf(pos), reasonContent);
                // Closing only after the request starts means a validation toast leaves the dialog
                // open.
                dialog.dismiss();
            }
        }
    }

    private void getOrderInfoNew(String token, int order_id) {
        JSONObject reJsonObject = new JSONObject();
        try {
            reJsonObject.put("token", token);
            reJsonObject.put("order_id", order_id);

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        String json = reJsonObject.toString();
        try {
            // UnsupportedEncodingException from the gateway call is caught below and only logged,
            // so the views stay blank.
            GateWay.getInstance(this).getOrderDetailById(json, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    Log.i(TAG, "response=" + response.toString());

                    // Guards against the reply arriving before initUI has looked up the views.
                    if (order_address != null) {
                        int resultCode = -1;
                        JSONObject data;
                        try {
                            resultCode = response.getInt("resultCode");
                            // Only resultCode 200 fills the views and phoneNumber. Any other code
                            // leaves them blank and phoneNumber empty. A missing key throws
                            // partway, so fields set before it keep their new text and later ones
                            // stay unchanged.
                            if (resultCode == 200) {
                                data = response.getJSONObject("data");
                                order_address.setText(data.getString("address"));
                                order_asker.setText(data.getString("contact_person"));
                                order_fix_time.setText(data.getString("subscribe_time"));
                                // The work type name sits one level down, under work_type_object.
                                order_type.setText(data.getJSONObject("work_type_object").getString("name"));
                                order_intro.setText(data.getString("introduce"));
                                // The phone number is written last, so a missing key anywhere
                                // above leaves phoneNumber empty.
                                phoneNumber = data.getJSONObject("user_object").getString("mobile");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    super.onSuccess(statusCode, headers, response);

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // A failed request leaves every view blank and phoneNumber empty, with no
                    // message to the user.
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }
            });
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "传递的JSon格式不对， json=" + json);
            e.printStackTrace();
        }
    }

    private void confirmOrder(String type) {

        finish();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each case acts and then still falls through to super, whose result is returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_add_warning:
                // Sets the immediate one-time alarm described in setAlarm.
                setAlarm();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event finishes the activity. Repeat events from a held key, like
        // every other key, go to super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        // Returning true marks the first back press as handled once finish has been called.
        return true;
    }
}
