/*
 * Screen for picking a city, returned to the caller as city_code and city_name extras with
 * RESULT_OK. On each resume it requests the open cities with action code 5 and starts a single
 * location fix. OnComplete stores the cities, then searchBykey filters them by the search box and
 * rebuilds the list and the letter index. Tapping a city returns it, and tapping a letter scrolls
 * to that letter's first city. The district button returns the located city once a fix has
 * arrived.
 */
package com.zalvanex.worker;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvanex.framework.b.BaseActivity;
import com.zalvanex.framework.model.Bean;
import com.zalvanex.worker.adapters.CityItemAdapter;
import com.zalvanex.worker.model.CityBean;
import com.zalvanex.worker.model.CityInfo;
import com.zalvanex.worker.model.CitylistBean;
import com.zalvanex.worker.utils.LocationTask;
import com.zalvanex.worker.utils.OnLocationGetListener;
import com.zalvanex.worker.utils.PositionEntity;
import com.zalvanex.worker.view.IconCenterEditText;

import java.util.ArrayList;
import java.util.List;

public class Activity_City extends BaseActivity implements OnLocationGetListener{
	LinearLayout layoutIndex;
	ListView listview;
	IconCenterEditText icet_search;
	/**
	 * The cities now shown: either mList itself or a filtered copy made by searchBykey.
	 */
	ArrayList<CityBean> resultList;
	private ArrayList<CityBean> mList;
	CityItemAdapter mAdapter;
	private Button txt_district;
	/**
	 * Letters that have at least one city in resultList, in A to Z order, rebuilt by getIndexView.
	 */
	String[] param_index;
	List<CityInfo> defaultList;
	List<String> cityList = new ArrayList<String>();
	private LocationTask mLocationTask;
	private PositionEntity locationEntity;
	String selectedCityCode = "";
    private String[] str_index = { "A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
            "W", "X", "Y", "Z" };

	private void getDefaultCity() {
        Bundle params = new Bundle();

        // Action code 5 is the value OnComplete matches to route the reply back here.
        mHttpReq.execute(this, 5, params);
    }


	private void initCityListView() {
		getIndexView(resultList);
		mAdapter = new CityItemAdapter(mContext,resultList,str_index);
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// A tap stores the code and returns the city at once, and the list position
				// indexes resultList directly.
				CityBean bean = resultList.get(pos);
				if(bean!=null){
					selectedCityCode = bean.city_code;
					Intent i = new Intent();
					i.putExtra("city_code", bean.city_code);
					i.putExtra("city_name", bean.city_name);
					setResult(RESULT_OK, i);
					Activity_City.this.finish();
				}
			}
		});
	}
	
    private void initViews() {
		layoutIndex=(LinearLayout)findViewById(R.id.layoutIndex);
		listview=(ListView)findViewById(R.id.citylist);
		txt_district = (Button) findViewById(R.id.txt_district);
		txt_district.setOnClickListener(this);
		icet_search = (IconCenterEditText)findViewById(R.id.icet_search);
		icet_search.setOnSearchClickListener(new IconCenterEditText.OnSearchClickListener(){

			@Override
			public void onSearchClick(View view) {
				String key = icet_search.getText().toString();
				searchBykey(key);
				// Each search also asks for a fresh location fix.
				startLocation();
			}
			
		});
    }

	/**
	 * The task is LocationTask's shared instance, kept in mLocationTask until onPause clears the
	 * field. Each call asks for a single fix.
	 */
	final void startLocation(){
		if(mLocationTask==null){
			mLocationTask = LocationTask.getInstance(getApplicationContext());
			mLocationTask.setOnLocationGetListener(this);
		}
		mLocationTask.startSingleLocate();
	}

	@Override
	public void OnComplete(int sourceton, final Bean bean) {
		switch (sourceton) {
		case 5:
			if(bean.error.equals("0")){
				// The cast relies on the reply for code 5 having been parsed as a CitylistBean.
				mList = ((CitylistBean)bean).data;
				String key = icet_search.getText().toString();
				List<CityInfo> list= new ArrayList<CityInfo>();
					for (int j = 0;j<mList.size();j++) {
						list.add(new CityInfo(mList.get(j)));
					}

				// Filtering uses whatever text is in the search box at this moment, so a search
				// typed before the load finished still applies.
				searchBykey(key);
			}else{
				showToast("开通城市取得失败！");
			}
			break;
		default:
			break;
		}
	}
    
    @Override
    protected void backToPreviousActivity() {
    	super.backToPreviousActivity();
    }

	public void getIndexView(ArrayList<CityBean> list) {
		layoutIndex.removeAllViewsInLayout();
		List<String> indexList = new ArrayList<String>();
		// The outer loop runs over the letters, which keeps A to Z order, and the break stops at
		// the first match, so each letter is added at most once. For example, cities indexed B, A
		// and B give the index A, B.
		for (int i = 0; i < str_index.length; i++) {
			for (int j = 0; j < list.size(); j++) {
				if (list.get(j).getIndex().equals(str_index[i].toUpperCase())) {
					indexList.add(str_index[i]);
					break;
				}
			}
		}
		if (param_index != null) {

		}
		param_index = new String[indexList.size()];
		for (int i = 0; i < indexList.size(); i++) {
			param_index[i] = indexList.get(i);
		}
		// Each letter gets a slot of the per-letter height. With a 520-pixel index column and 26
		// letters, height is 520 / 26 = 20.
		LinearLayout.LayoutParams lay = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,height);

		for (int i = 0; i < param_index.length; i++) {
			final TextView temp = new TextView(this);
			temp.setLayoutParams(lay);
			temp.setText(param_index[i]);
			temp.setPadding(10, 0, 10, 0);
			temp.setClickable(true);
			temp.setTag(param_index[i]);
			temp.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String key = String.valueOf(v.getTag());
					com.b.a.a.a_2.a(key);
					// getSelector maps a letter to the position of its first row, and a letter
					// missing from the map does nothing. Header rows shift list positions, so
					// their count is added to the target position.
					if (mAdapter.getSelector().containsKey(key)) {
						int pos = mAdapter.getSelector().get(key);
						if (listview.getHeaderViewsCount() > 0) {
							listview.setSelectionFromTop(pos
									+ listview.getHeaderViewsCount(), 0);
						} else {
							listview.setSelectionFromTop(pos, 0);
						}
					}
				}
			});
			layoutIndex.addView(temp);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_district:
			// Does nothing until onLocationGet has stored a fix.
			if (locationEntity != null) {
				//定位城市
				Intent intent = new Intent();
				intent.putExtra("city_code",
						locationEntity.cityCode);
				intent.putExtra("city_name",
						locationEntity.city);
				setResult(RESULT_OK, intent);
				finish();
			}
			break;

		default:
			break;
		}
		super.onClick(v);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_list);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.abs_action_bar);
		TextView title = (TextView) findViewById(R.id.textTitle);
		title.setText("选择城市");
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mLocationTask!=null)mLocationTask.onDestroy();
	}

	@Override
	public void onLocationGet(PositionEntity entity) {
		locationEntity = entity;
		txt_district.setText(locationEntity.city);
	}

	@Override
	public void onLocationGetError() {
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(mLocationTask!=null){
			// Location stops whenever the activity leaves the foreground. onResume takes the shared
			// task again and locates again.
			mLocationTask.onDestroy();
			mLocationTask=null;
		}
			
	}

	@Override
	public void onRegecodeGet(PositionEntity entity) {
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both calls run on every resume, so the city list is fetched again and location restarts
		// after each pause.
		getDefaultCity();
		startLocation();
	}
	/**
	 * Height in pixels of one index letter, recomputed from the index column's height on each
	 * focus change.
	 */
	private int height;
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		height=layoutIndex.getHeight()/str_index.length;
	}

	/**
	 * Before the cities have loaded, this fetches them instead of filtering; OnComplete later
	 * re-reads the search box. An empty key shows every city, and a loaded empty list shows none.
	 * Otherwise cities whose name contains the key are kept, and null names are skipped.
	 */
	public void searchBykey(String key){
		//配合关键字做搜索
		if(mList == null){
			getDefaultCity();
			return ;
		}

		// The match with contains is case-sensitive. With the key "ang", a city named "Shanghai"
		// is kept and "Beijing" is not.
		if(!"".equals(key)){
				resultList = new ArrayList<CityBean>();
				for (CityBean b : mList) {
					if(b.city_name!=null){
						if(b.city_name.contains(key)){
							resultList.add(b);
						}
					}
				}
		}else{
			// The unfiltered case shares mList itself rather than a copy.
			resultList = mList;
		}
		initCityListView();
	}
}
