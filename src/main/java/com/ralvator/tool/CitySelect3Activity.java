/*
 * Lets the user pick destinations as province and city entries from a two-level list and returns
 * the picks to the calling activity. The picks are kept in two forms that must stay in step:
 * toCitys, a list of City objects, and toCitysStr, a comma-joined string of "province-city" names
 * used for highlighting and membership tests. The Handler, also given to CityUtils, fills the
 * list: messages 1 to 3 carry a region list that replaces the adapter's contents. Message 101
 * toggles the City being built in both stores, and 102 changes nothing. Back finishes with no
 * result, save returns result code 8, and picking "全国" returns code 9.
 */
package com.ralvator.tool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvator.R;

import java.util.ArrayList;

public class CitySelect3Activity  extends Activity implements View.OnClickListener{
	/**
	 * Tab views for province, city and district, indexed by the PROVINCE, CITY and DISTRICT
	 * constants; ids gives their view ids in the same order.
	 */
	private TextView[] tvs = new TextView[3];
	private int[] ids = { R.id. rb_province, R.id. rb_city,
			R.id. rb_district };
	private Button btn_back,btn_right,btn_submit;
	
	/**
	 * Membership in this string is tested with contains, so any substring match counts as
	 * selected.
	 */
	private String toCitysStr;
	/**
	 * Static, so these values are shared by every instance of this activity; province_name is set
	 * on each province click.
	 */
	private static String province_name,city_name;
	private ListView lv_city;
	private static int PROVINCE =0,CITY = 1,DISTRICT = 2;
	/**
	 * The entry being built from the current clicks; after each 101 toggle it is replaced by a
	 * fresh City that keeps only the province.
	 */
	private City city;

	
	// 地点列表  ArrayAdapter取得数据源
	private ArrayList<MyRegion> regions;
	// 已选中的目的地列表
	private ArrayList<City> toCitys;

	private CityUtils util;
	//-------adapter-----------
	private CityAdapter adapter;
	/**
	 * Rows are inflated anew on every call instead of reusing convertView, so a row's highlight
	 * always reflects the current toCitysStr.
	 */
	class CityAdapter extends ArrayAdapter<MyRegion> {
		LayoutInflater inflater;

		public CityAdapter(Context context) {
			super(context, 0);
			inflater=LayoutInflater.from(CitySelect3Activity.this);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			System.out.println("getItem(arg0).getName()="+getItem(position).getName());
			String name=getItem(position).getName();
			String str=name;
			convertView=inflater.inflate(R.layout.city_item, null);
			TextView tv_city=(TextView) convertView.findViewById(R.id.tv_city);
			tv_city.setText(str);
			//已经选中的省市，高亮显示
			if(toCitysStr.contains(province_name+"-"+name)){
				tv_city.setBackgroundColor(0xFFF6EFEE);
				tv_city.setTextColor(0xFFFF7870);
			}
			return convertView;
		}
		public void update() {
			notifyDataSetChanged();
		}
	}
	// -----------handler---------处理survinceitem的消息------
	@SuppressLint("HandlerLeak")
	Handler handler=new Handler(){
		
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(android.os.Message msg) {
			// Cases 1, 2 and 3 are handled identically, each replacing regions and the adapter's
			// items with msg.obj.
			switch (msg.what) {
			case 1:
				System.out.println("what======"+msg.what);
				regions=(ArrayList<MyRegion>) msg.obj;
				adapter.clear();
				adapter.addAll(regions);
				adapter.update();
				break;
			case 2:
				System.out.println("what======"+msg.what);
				regions=(ArrayList<MyRegion>) msg.obj;
				adapter.clear();
				adapter.addAll(regions);
				adapter.update();
				break;
			case 3:
				System.out.println("what======"+msg.what);
				regions=(ArrayList<MyRegion>) msg.obj;
				adapter.clear();
				adapter.addAll(regions);
				adapter.update();
				break;
			case 100:
				System.out.println("what======"+msg.what);
				break;
			case 101:
				System.out.println("what======"+msg.what);
				final String name = province_name+"-"+city.getCity();
				System.out.println("toCitysStr="+toCitysStr);
				System.out.println("name="+name);
				city.setProvince(province_name);
				// Already selected: every entry with the same region id is dropped from toCitys,
				// and the name is cut from the string.
				if(toCitysStr.contains(name)){
					ArrayList<City> newCitys=new ArrayList<City>();
					for(City c:toCitys){
						if(!c.getRegionId().equals(city.getRegionId())){
							newCitys.add(c);
						}
					}
					toCitys=newCitys;
					//删除此重复项地址及其相邻的逗号
					if(toCitysStr.indexOf(name)==0){
						toCitysStr=toCitysStr.replace(name+",", "");
					}else {
						toCitysStr=toCitysStr.replace(","+name, "");
					}
				}else{
					toCitys.add(city);
					toCitysStr=toCitysStr+","+name;
				}
				// Keeping the province code lets the city tab keep working, and clearing the city
				// name means clicking the same city again toggles it back instead of being read as
				// a repeat.
				City prev=city;
				city=new City();
				city.setProvince(prev.getProvince());
				city.setProvinceCode(prev.getProvinceCode());
				break;
			case 102:
				System.out.println("what======"+msg.what);
				break;
		
			default:
				break;
			}

		};

	};
	//--------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_city2);
		viewInit();
	}


	//-----------viewInit-----------------------
	private void viewInit() {
		city=new City();
		// A null extra falls back to an empty list so later add and iteration calls work.
		toCitys=getIntent().getParcelableArrayListExtra("toCitys");
		if(toCitys==null){
			toCitys=new ArrayList<City>();
		}
		//--------省市区按钮-----------
		for (int i = 0; i < tvs.length; i++) {
			tvs[i] = (TextView) findViewById(ids[i]);
			tvs[i].setOnClickListener(this);
		}
		// The district tab is hidden, leaving only the province and city levels.
		tvs[2] = (TextView) findViewById(ids[2]);
		tvs[2].setVisibility(View.GONE);
		
		btn_back=(Button) findViewById(R.id.btn_back);
		btn_right=(Button) findViewById(R.id.btn_right);
		btn_right.setVisibility(View.GONE);
		btn_submit=(Button) findViewById(R.id.btn_save);
		btn_submit.setVisibility(View.VISIBLE);
		
		util = new CityUtils(this,handler);
		// 先获得省列表
		util.initProvince();
		// current starts at 0, which is PROVINCE.
		tvs[current].setBackgroundColor(0xFFDDDDDD);
		lv_city=(ListView) findViewById(R.id.lv_city);
		regions=new ArrayList<MyRegion>();
		adapter=new CityAdapter(this);
		lv_city.setAdapter(adapter);
		
		//--------已选中的地址控件----------
		//get从上一界面传下来的数据
		StringBuilder sb=new StringBuilder();
		// Each entry is written as "province-city,", so two entries give "A-B,A-C,".
		for(int i=0;i<toCitys.size();i++){
			TextView tv=new TextView(this);
			ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(100,ViewGroup.LayoutParams.MATCH_PARENT);
			tv.setLayoutParams(params);
			if(i==0){
				tv.setText(toCitys.get(i).getProvince()+"-"+toCitys.get(i).getCity());
			}else{
				tv.setText(","+toCitys.get(i).getProvince()+"-"+toCitys.get(i).getCity());
			}
			tv.setTextColor(0xFF666666);
			sb.append(toCitys.get(i).getProvince()+"-"+toCitys.get(i).getCity()+",");
		}
		toCitysStr = sb.toString();
	}



	//-----------onStart----------------
	@Override
	protected void onStart() {
		super.onStart();
		lv_city.setOnItemClickListener(onItemClickListener);
		btn_back.setOnClickListener(this);
		btn_right.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
	}
	//------------ListView 点击事件-----------
	int current,last;
	AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg4) {
			String newCity=regions.get(arg2).getName();
			System.out.println("newCity="+newCity);
			if(current==PROVINCE){
				province_name = newCity;//省名
				final String newProvince=regions.get(arg2).getName();
				// Clicking the province the City already holds skips the reset and only reloads
				// its cities.
				if(!newProvince.equals(city.getProvince())){
					city.setProvince(newProvince);//region_name
					city.setRegionId(regions.get(arg2).getId());
					city.setProvinceCode(regions.get(arg2).getId());//region_code
					city.setCityCode("");
					//点击了"全国"按钮,直接加入地址列表
					if(newCity.equals("全国")){
						final String name = province_name;
						TextView tv_city=(TextView)arg1.findViewById(R.id.tv_city);
						//全国重复项，直接选中、取消
						if(toCitysStr.contains(name)){
							tv_city.setBackgroundColor(0xFFFFFFFF);
							tv_city.setTextColor(0xFF666666);
							ArrayList<City> newCitys=new ArrayList<City>();
							StringBuilder sb=new StringBuilder();
							for(City c:toCitys){
								if(!name.equals(c.getProvince())){
									newCitys.add(c);
									sb.append(c.getProvince()+"-"+c.getCity()+",");
								}
							}
							toCitys=newCitys;
							toCitysStr=sb.toString();
							return;
						}else{
							city.setProvince(province_name);
							city.setCity("全国");
							tv_city.setBackgroundColor(0xFFF6EFEE);
							tv_city.setTextColor(0xFFFF7870);
							// Selecting "全国" replaces the whole list with this single entry and
							// returns it to the caller at once.
							toCitys=new ArrayList<City>();
							toCitys.add(city);
							toCitysStr=toCitysStr+","+name;
							Intent i=new Intent();
							i.putExtra("toCitys", toCitys);
							CitySelect3Activity.this.setResult(9, i);
							CitySelect3Activity.this.finish();
							return;
						}
					}else{//选择省
						current=CITY;
						util.initCities(city.getProvinceCode());
					}
				}else {
					current=CITY;
					util.initCities(city.getProvinceCode());
				}
			}else if(current==CITY){
				// The choice is decided here but applied in handleMessage, so the toggle runs on
				// the handler's turn.
				final Message msg=new Message();
				// The same name as the City already holds gives 102, so nothing changes.
				if(!newCity.equals(city.getCity())){
					city.setCity(newCity);
					city.setRegionId(regions.get(arg2).getId());
					city.setCityCode(regions.get(arg2).getId());
					final String name = province_name+"-"+city.getCity();
					System.out.println("arg1="+arg1);
					TextView tv_city=(TextView)arg1.findViewById(R.id.tv_city);
					city_name=newCity;
					//点击了“全省”
					if(name.equals(province_name+"-全省")){
						if(toCitysStr.contains(name)){
							tv_city.setBackgroundColor(0xFFFFFFFF);
							tv_city.setTextColor(0xFF666666);
							msg.what=101;
						}else if(!toCitysStr.contains(province_name)){
							tv_city.setBackgroundColor(0xFFF6EFEE);
							tv_city.setTextColor(0xFFFF7870);
							msg.what=101;
						}else{
							msg.what=102;//重复选中“全省”
						}
					}else if(!toCitysStr.contains(province_name+"-全省")){
						if(toCitysStr.contains(name)){
							tv_city.setBackgroundColor(0xFFFFFFFF);
							tv_city.setTextColor(0xFF666666);
						}else{
							tv_city.setBackgroundColor(0xFFF6EFEE);
							tv_city.setTextColor(0xFFFF7870);
						}
						msg.what=101;
					}else{
						tv_city.setBackgroundColor(0xFFFFFFFF);
						tv_city.setTextColor(0xFF666666);
						msg.what=102;//重复选中
					}
				}else {
					msg.what=102;//重复选中
				}
				handler.sendMessage(msg);
			}
			// Moves the highlight from the previous tab to the current level's tab.
			tvs[last].setBackgroundColor(0xFFF5F5F5);
			tvs[current].setBackgroundColor(0xFFDDDDDD);
			last=current;
		}
	};
	//---------OnClickListener-----------------
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		// Back finishes without setting a result; save returns toCitys with result code 8.
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_save:
			Intent intent=new Intent();
			intent.putExtra("toCitys", toCitys);
			CitySelect3Activity.this.setResult(8,intent);
			CitySelect3Activity.this.finish();
			break;
		default:
			break;
		}
		// The tab clicks are checked after the switch. The city tab needs a province code first;
		// without one it shows a toast and sets current to PROVINCE without moving the highlight.
		if (ids[0] == arg0.getId()) {
			current=PROVINCE;
			util.initProvince();
			tvs[last].setBackgroundColor(0xFFF5F5F5);
			tvs[current].setBackgroundColor(0xFFDDDDDD);
			last=current;
		} else if (ids[1] == arg0.getId()) {
			if(city.getProvinceCode()==null||city.getProvinceCode().equals("")){
				current=PROVINCE;
				Toast.makeText(this, "您还没有选择省份",Toast.LENGTH_SHORT).show();
			}else{
				util.initCities(city.getProvinceCode());
				current=CITY;
				tvs[last].setBackgroundColor(0xFFF5F5F5);
				tvs[current].setBackgroundColor(0xFFDDDDDD);
				last=current;
			}
		} 
		
	}
}
