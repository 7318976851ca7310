/*
 * Shows one work order. onCreate binds the text views, then initCheckLogin reads the token from
 * the userInfo preferences that LoginActivity writes. Without a token it shows a toast, opens
 * LoginActivity and finishes. Otherwise getOrderInfoNew sends the token and the intent's "id"
 * extra through GateWay. A 200 reply fills the text views and appends each image to image_list,
 * then initPhoto builds the grid over that list; tapping an image opens ViewPagerActivity with its
 * big image.
 */
package com.zalvanex.worker;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvanex.worker.adapters.ImageViewAdapter;
import com.zalvanex.worker.model.VOImage;
import com.zalvanex.worker.net.GateWay;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailsEdActivity extends AppCompatActivity implements View.OnClickListener {
    protected static final String TAG = "OrderDetailsEdActivity";
    private GridView mGridView;
    private ImageViewAdapter mImageAdapter;
    TextView order_address, order_asker, order_fix_time, order_type, order_intro;
    /**
     * Filled only by a 200 reply and shared with ImageViewAdapter and the grid click handler,
     * which index it by position; entries are appended and never cleared here.
     */
    ArrayList<VOImage> image_list = new ArrayList<VOImage>();

    /**
     * Every click falls into the empty default case.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    /**
     * 获取工单详情
     *
     * @param token
     * @param id
     */
    private void getOrderInfoNew(String token, int id) {
        // 根据参数返回json
        JSONObject jsonObject = new JSONObject();
        // If put throws, the trace is printed and the request is still sent with the fields added
        // so far.
        try {
            jsonObject.put("token", token);
            jsonObject.put("order_id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String request_JsonObject = jsonObject.toString();
        try {
            GateWay.getInstance(OrderDetailsEdActivity.this).getOrderDetailById(request_JsonObject, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    if (statusCode == 0 && errorResponse == null) {
                        Toast.makeText(OrderDetailsEdActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                    }
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    Log.i(TAG, "response=" + response.toString());
                    try {
                        // Read as an int here, unlike LoginActivity, which reads it as text; any
                        // code other than 200 leaves the views unchanged.
                        int result = response.getInt("resultCode");
                        if (result == 200) {
                            // A missing key stops the update where it occurs: views already set
                            // keep their new text, and initPhoto is not called.
                            JSONObject data = response.getJSONObject("data");
                            order_address.setText(data.getString("address"));
                            order_asker.setText(data.getString("contact_person"));
                            order_fix_time.setText(data.getString("subscribe_time"));
                            // The type label comes from the nested work_type_object's name.
                            JSONObject seondLevel = data.getJSONObject("work_type_object");
                            order_type.setText(seondLevel.getString("name"));
                            order_intro.setText(data.getString("introduce"));
                            JSONArray image_array = data.getJSONArray("order_image_list");
                            // An empty order_image_list still reaches initPhoto and gives an empty
                            // grid.
                            for (int i = 0; i < image_array.length(); i++) {
                                JSONObject image_object = image_array.getJSONObject(i);
                                VOImage image = new VOImage();
                                image.img_big = image_object.getString("img_big");
                                image.img_small = image_object.getString("img_small");
                                image_list.add(image);
                            }

                            // Called only after image_list is filled, so the adapter starts with
                            // every image.
                            initPhoto();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    super.onSuccess(statusCode, headers, response);
                }
            });
        } catch (UnsupportedEncodingException e) {
            // The request was never sent, so no callback runs and the views stay empty.
            Log.e(TAG, "传递的JSon格式不对");
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details_ed);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_return);
        initUI();
        initCheckLogin();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_order_details, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 获取用户信息通过key_name,名称
     *
     * @param keyFileName
     * @param key_name
     */
    private String getUserInfoByKeyName(String keyFileName, String key_name) {
        SharedPreferences sp = getSharedPreferences(keyFileName, MODE_PRIVATE);

        // Returns null when the key is absent; initCheckLogin takes null to mean the user is not
        // logged in.
        return sp.getString(key_name, null);
    }

    /**
     * 登录检测
     */
    private void initCheckLogin() {
        String token = getUserInfoByKeyName("userInfo", "token");
        Intent intent = getIntent();
        // Defaults to 0 when the launching intent has no id extra, and 0 is then sent as order_id.
        int id = intent.getIntExtra("id", 0);
        if (token == null) {
            Toast.makeText(getApplicationContext(), "您尚未登录", Toast.LENGTH_SHORT).show();
            intent = new Intent(getApplicationContext(), LoginActivity.class);
            startActivity(intent);
            // Closes this screen after opening LoginActivity, so no request is made without a
            // token.
            finish();
        } else {//获取工单详情
            getOrderInfoNew(token, id);
        }
    }

    /**
     * 图片获取后,初始化图片GridView
     */
    final void initPhoto() {
        // The grid is looked up only once data has arrived, not in initUI.
        mGridView = (GridView) findViewById(R.id.gridView);
        mImageAdapter = new ImageViewAdapter(OrderDetailsEdActivity.this, mGridView, image_list);
        mGridView.setAdapter(mImageAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(OrderDetailsEdActivity.this, ViewPagerActivity.class);
                Bundle data = new Bundle();
                // position indexes image_list directly, so the grid must show items in list order.
                data.putString("big_img", image_list.get(position).img_big);
                intent.putExtras(data);
                startActivity(intent);
            }
        });

    }

    /**
     * Must run after setContentView; binds the five text views that the success callback fills.
     */
    private void initUI() {
        order_address = (TextView) findViewById(R.id.order_address);
        order_asker = (TextView) findViewById(R.id.order_asker);
        order_fix_time = (TextView) findViewById(R.id.order_fix_time);
        order_type = (TextView) findViewById(R.id.order_type);
        order_intro = (TextView) findViewById(R.id.order_intro);
    }
}
