/*
 * Lets the user pick a province and then a city from region lists that CityUtils delivers through
 * the Handler hand, and returns the choice to the caller as a City parcelable under the "city"
 * extra. The field current records which level the list shows, PROVINCE or CITY, and two header
 * TextViews in tvs act as tabs for those levels. Tapping a list cell at the province level stores
 * that province and requests its cities; tapping at the city level stores the city. Each list
 * arriving through hand replaces the adapter's contents, and ListAdapter lays them out three per
 * row, tagging each cell with its index into regions. The confirm button finishes only once both a
 * province and a city are set.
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvator.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the back, refresh and confirm buttons and for the province and
 * city tabs; list cells get their own listeners from ListAdapter.
 */
public class CitySelectActivity_Tocity extends Activity implements View.OnClickListener{

	
	private ListView lv_city;
	private Button btn_back,btn_right,btn_submit,btn_refresh;

	/**
	 * Level the list is showing: PROVINCE (0) while choosing a province, CITY (1) once one is
	 * picked. It starts at 0, and DISTRICT is never assigned to it here.
	 */
	int current;
	private static  int PROVINCE=0;
	private static  int CITY=1;
	private static  int DISTRICT=2;
	
	int last;
	/**
	 * Selection being built and returned; its province and city names, their codes and regionId
	 * are rewritten as cells are tapped.
	 */
	private City city;
	private TextView[] tvs=new TextView[3];
	/**
	 * tvs[i] is looked up from ids[i], so this order (province, city, district) must match
	 * PROVINCE, CITY and DISTRICT, which are used as indexes into tvs.
	 */
	private int[] ids=new int[]{R.id.rb_province,R.id.rb_city,R.id.rb_district};
	@SuppressWarnings("rawtypes")
	private ArrayList<MyRegion> regions;
	private CityUtils util;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_city2);
		viewInit();
	}

	private void viewInit() {
		city=new City();
		// Seeds the selection from the "city" parcelable extra; when the caller passed none this
		// is null and the branch below builds an empty one.
		city=(City) this.getIntent().getParcelableExtra("city");
			
		for(int i=0;i<tvs.length;i++){
			tvs[i]=(TextView) findViewById(ids[i]);
			tvs[i].setOnClickListener(this);
		}
		// The district tab is hidden, so only the province and city levels are offered.
		tvs[2].setVisibility(View.GONE);
		// With no extra, start from a City whose province and city are empty strings, so the tabs
		// keep their default labels.
		if(city==null){
			city=new City();
			city.setProvince("");
			city.setCity("");
		}else{
			//向省、市两个按钮注入现有的值
			if(city.getProvince()!=null&&!city.getProvince().equals("")){
				tvs[0].setText(city.getProvince());
				tvs[0].setBackgroundColor(0xffeeeeee);
				tvs[0].setTextColor(0xfff77258);
			}
			if(city.getCity()!=null&&!city.getCity().equals("")){
				tvs[1].setText(city.getCity());
				tvs[1].setBackgroundColor(0xffeeeeee);
				tvs[1].setTextColor(0xfff77258);
			}

		}	

		btn_back=(Button) findViewById(R.id.btn_back);
		btn_right=(Button)findViewById(R.id.btn_right);
		btn_right.setText("确认");
		btn_submit=(Button)findViewById(R.id.btn_save);
		btn_submit.setVisibility(View.GONE);
		
		btn_refresh=(Button)findViewById(R.id.btn_refresh);
		btn_refresh.setOnClickListener(this);
		
		// hand is an instance field, initialised before onCreate runs, so it already exists when
		// handed to CityUtils here.
		util=new CityUtils(this,hand);
		util.initProvince1();
		// current is still 0 at this point, so this marks the province tab as selected.
		tvs[current].setBackgroundColor(0xffeeeeee);
		
		lv_city=(ListView) findViewById(R.id.lv_city);
		// The adapter starts empty and is filled when hand receives a list.
		regions=new ArrayList<MyRegion>();
		listAdapter=new ListAdapter(this,regions);
		lv_city.setAdapter(listAdapter);
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Back and confirm listeners are attached here rather than in viewInit, so they are set
		// again each time the activity starts.
		btn_back.setOnClickListener(this);
		btn_right.setOnClickListener(this);
	}
	@SuppressWarnings("unchecked")
	@SuppressLint("HandlerLeak")
	Handler hand=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				System.out.println("省份列表what======"+msg.what);
				regions=(ArrayList<MyRegion>) msg.obj;
				// clear gives the adapter a fresh list, so addAll copies the items instead of
				// appending to regions itself.
				listAdapter.clear();
				listAdapter.addAll(regions);
				listAdapter.update();
			
				break;
			case 2:
				System.out.println("城市列表what======"+msg.what);
				regions=(ArrayList<MyRegion>) msg.obj;
				listAdapter.clear();
				listAdapter.addAll(regions);
				listAdapter.update();
				break;
			case 3:
				System.out.println("区/县列表what======"+msg.what);
				regions=(ArrayList<MyRegion>) msg.obj;
				listAdapter.clear();
				listAdapter.addAll(regions);
				listAdapter.update();
				break;

			default:
				break;
			}

		}
	};
	private ListAdapter listAdapter;
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			finish();
			overridePendingTransition(0, R.anim.base_slide_right_out);
			break;
		case R.id.btn_refresh:
			// Returns to the province level, restores both tab labels and discards the selection
			// by replacing city with a new City.
			current=0;
			tvs[0].setText("省");
			tvs[1].setText("市");
			util. initProvince1();	
			tvs[1].setBackgroundColor(0xffdddddd);
			tvs[1].setTextColor(0xff666666);
			tvs[current].setBackgroundColor(0xffeeeeee);
			tvs[current].setTextColor(0xfff77258);
			last=current;
			city=new City();
			break;
		case R.id.btn_right:
	
			// Confirming needs both a province and a city; if either is missing a toast is shown
			// and the activity stays open.
			if(StringUtil.isNull(city.getProvince())){
				// A duration of 0 is Toast.LENGTH_SHORT.
				Toast.makeText(this, "您还没有选择省份", 0).show();
				return;
			}
			if(StringUtil.isNull(city.getCity())){
				Toast.makeText(this, "您还没有选择城市", 0).show();
				return;
			}
			Intent in=new Intent();
			in.putExtra("city", city);
			// The caller receives result code 8 with the City under the "city" extra.
			setResult(8, in);
			finish();
			overridePendingTransition(0, R.anim.base_slide_right_out);
			break;
		
		}

		// Reached after the switch for every click, since its cases only break; these branches
		// compare the clicked view's id with ids[0] and ids[1].
		if(ids[0]==v.getId()){
			
			current=0;
			util.initProvince1();
			tvs[1].setBackgroundColor(0xffdddddd);
			tvs[1].setTextColor(0xff666666);
			tvs[current].setBackgroundColor(0xffeeeeee);
			tvs[current].setTextColor(0xfff77258);
		
		}else if(ids[1]==v.getId()){
			// The city tab only works once a province code has been stored; otherwise the level is
			// set back to province and a toast asks for a province.
			if(city.getProvinceCode()!=null&&!city.getProvinceCode().equals("")){
				util.initCities1(city.getProvinceCode());	
				current=1;
				tvs[1].setBackgroundColor(0xffdddddd);
				tvs[1].setTextColor(0xff666666);
				tvs[current].setBackgroundColor(0xffeeeeee);
				tvs[current].setTextColor(0xfff77258);				
			}else{
				current=0;
				Toast.makeText(this, "您还没有选择省份", 0).show();
			}
		}
		
	}
	/**
	 * Shows a flat list of regions as rows of three cells.
	 */
	public class ListAdapter extends BaseAdapter {

		protected Context context;
		protected LayoutInflater inflater;

		protected List<MyRegion> list = new ArrayList<MyRegion>();
		Intent intent = null;

		public ListAdapter(Context context, List<MyRegion> list) {

			this.inflater = LayoutInflater.from(context);
			this.context = context;
			this.list = list;
		}

		public void update() {

			this.notifyDataSetChanged();
		}
		public void clear() {
			// Replaces rather than empties the list, so the list passed to the constructor (the
			// activity's regions) is never modified here.
			this.list=new ArrayList<MyRegion>();
		}
		public void addAll(List<MyRegion> list) {
			this.list.addAll(list);
		}
		/**
		 * Rounds up: 7 regions give 7/3+1 = 3 rows, while 6 give exactly 2.
		 */
		@Override
		public int getCount() {
			// 每行显示三项
			return list.size()%3>0?list.size()/3+1:list.size()/3;
		}

		@Override
		public Object getItem(int position) {
			
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		public class ViewHolder {
			public View tv_city1;
			public View tv_city3;
			public View tv_city2;

		}

		@Override
		public View getView(int position, View itemView, ViewGroup parent) {
			// A new holder is made on each call but replaced by the tagged one when a row view is
			// recycled.
			ViewHolder vh = new ViewHolder();
			if (itemView == null) {

				itemView = inflater.inflate(R.layout.city_item, null);
				vh.tv_city1 = itemView.findViewById(R.id.tv_city1);
				vh.tv_city2 = itemView.findViewById(R.id.tv_city2);
				vh.tv_city3 = itemView.findViewById(R.id.tv_city3);

				itemView.setTag(vh);
			} else {

				vh = (ViewHolder) itemView.getTag();
			}
			if(list.size()-position*3>=2){
				
			}
				
			// The row layout depends on list.size() % 3. With a remainder of 0 every row is full,
			// and cell k of row p shows index p*3+k and stores that index as its tag.
			if(list.size()%3==0){
				MyRegion city1=list.get(position*3);
				TextView tv_city1=(TextView) itemView.findViewById(R.id.tv_city1);
				// Each cell is made visible again because a recycled row may have had cells hidden
				// while it served as a last row.
				tv_city1.setVisibility(View.VISIBLE);
				tv_city1.setText(city1.getName());
				tv_city1.setBackgroundColor(0xffeeeeee);
				tv_city1.setTextColor(0xff666666);
				vh.tv_city1.setTag(position*3);
				
				MyRegion city2=list.get(position*3+1);
				TextView tv_city2=(TextView) itemView.findViewById(R.id.tv_city2);
				tv_city2.setVisibility(View.VISIBLE);
				tv_city2.setText(city2.getName());
				tv_city2.setBackgroundColor(0xffeeeeee);
				tv_city2.setTextColor(0xff666666);
				
				vh.tv_city2.setTag(position*3+1);
				
				MyRegion city3=list.get(position*3+2);
				TextView tv_city3=(TextView) itemView.findViewById(R.id.tv_city3);
				tv_city3.setVisibility(View.VISIBLE);
				tv_city3.setText(city3.getName());
				tv_city3.setBackgroundColor(0xffeeeeee);
				tv_city3.setTextColor(0xff666666);
				
				vh.tv_city3.setTag(position*3+2);
				
			}else if(list.size()%3==1){
				// Remainder 1: rows before (size-1)/3 are full. For 7 regions, (7-1)/3 = 2, so
				// rows 0 and 1 show indices 0 to 5, and row 2 shows only index 6 with its other
				// two cells hidden.
				if(((list.size()-1)/3)>position){
					MyRegion city1=list.get(position*3);
					TextView tv_city1=(TextView) itemView.findViewById(R.id.tv_city1);
					tv_city1.setVisibility(View.VISIBLE);
					tv_city1.setText(city1.getName());
					tv_city1.setBackgroundColor(0xffeeeeee);
					tv_city1.setTextColor(0xff666666);
					vh.tv_city1.setTag(position*3);
					
					MyRegion city2=list.get(position*3+1);
					TextView tv_city2=(TextView) itemView.findViewById(R.id.tv_city2);
					tv_city2.setVisibility(View.VISIBLE);
					tv_city2.setText(city2.getName());
					
					tv_city2.setBackgroundColor(0xffeeeeee);
					tv_city2.setTextColor(0xff666666);
					vh.tv_city2.setTag(position*3+1);
					
					MyRegion city3=list.get(position*3+2);
					TextView tv_city3=(TextView) itemView.findViewById(R.id.tv_city3);
					tv_city3.setVisibility(View.VISIBLE);
					tv_city3.setText(city3.getName());
					
					tv_city3.setBackgroundColor(0xffeeeeee);
					tv_city3.setTextColor(0xff666666);
					
					vh.tv_city3.setTag(position*3+2);
				}else{
					MyRegion city1=list.get(position*3);
					TextView tv_city1=(TextView) itemView.findViewById(R.id.tv_city1);
					tv_city1.setVisibility(View.VISIBLE);
					tv_city1.setText(city1.getName());
					
					tv_city1.setBackgroundColor(0xffeeeeee);
					tv_city1.setTextColor(0xff666666);
					vh.tv_city1.setTag(position*3);
					
					
					TextView tv_city2=(TextView) itemView.findViewById(R.id.tv_city2);
					tv_city2.setVisibility(View.VISIBLE);
					tv_city2.setVisibility(View.INVISIBLE);
					
					TextView tv_city3=(TextView) itemView.findViewById(R.id.tv_city3);
					tv_city3.setVisibility(View.VISIBLE);
					tv_city3.setVisibility(View.INVISIBLE);
					
					
				}
				
			}else if(list.size()%3==2){
				// Remainder 2: for 8 regions, (8-1)/3 = 2, so rows 0 and 1 are full, and row 2
				// shows indices 6 and 7 with its third cell hidden.
				if(((list.size()-1)/3)>position){
					MyRegion city1=list.get(position*3);
					TextView tv_city1=(TextView) itemView.findViewById(R.id.tv_city1);
					tv_city1.setVisibility(View.VISIBLE);
					tv_city1.setText(city1.getName());
					
					tv_city1.setBackgroundColor(0xffeeeeee);
					tv_city1.setTextColor(0xff666666);
					vh.tv_city1.setTag(position*3);
					
					MyRegion city2=list.get(position*3+1);
					TextView tv_city2=(TextView) itemView.findViewById(R.id.tv_city2);
					tv_city2.setVisibility(View.VISIBLE);
					tv_city2.setText(city2.getName());
					
					tv_city2.setBackgroundColor(0xffeeeeee);
					tv_city2.setTextColor(0xff666666);
					vh.tv_city2.setTag(position*3+1);
					
					MyRegion city3=list.get(position*3+2);
					TextView tv_city3=(TextView) itemView.findViewById(R.id.tv_city3);
					tv_city3.setVisibility(View.VISIBLE);
					tv_city3.setText(city3.getName());
					
					tv_city3.setBackgroundColor(0xffeeeeee);
					tv_city3.setTextColor(0xff666666);
					
					vh.tv_city3.setTag(position*3+2);
				}else{
					MyRegion city1=list.get(position*3);
					TextView tv_city1=(TextView) itemView.findViewById(R.id.tv_city1);
					tv_city1.setVisibility(View.VISIBLE);
					tv_city1.setText(city1.getName());
					
					tv_city1.setBackgroundColor(0xffeeeeee);
					tv_city1.setTextColor(0xff666666);
					vh.tv_city1.setTag(position*3);
					
					MyRegion city2=list.get(position*3+1);
					TextView tv_city2=(TextView) itemView.findViewById(R.id.tv_city2);
					tv_city2.setVisibility(View.VISIBLE);
					tv_city2.setText(city2.getName());
					
					tv_city2.setBackgroundColor(0xffeeeeee);
					tv_city2.setTextColor(0xff666666);
					vh.tv_city2.setTag(position*3+1);
					
					TextView tv_city3=(TextView) itemView.findViewById(R.id.tv_city3);
					tv_city3.setVisibility(View.VISIBLE);
					tv_city3.setVisibility(View.INVISIBLE);
					
					
				}
			}
			
			// A click resolves its region through the cell's tag index into the activity's
			// regions, not through the adapter's own list.
			vh.tv_city1.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					TextView tv1=(TextView) v;
					String newCity=tv1.getText().toString();
					System.out.println("newCity="+newCity);
					// At the province level a tap stores the province and moves on to loading its
					// cities; the region's id fills both provinceCode and regionId.
					if(current==PROVINCE){
						String newProvince=regions.get(Integer.parseInt(v.getTag().toString())).getName();
						// Only a different province clears the city, its code and the city tab label;
						// picking the same one again just reloads its cities.
						if(!newProvince.equals(city.getProvince())){
							city.setProvince(newProvince);	
							tvs[0].setText(regions.get(Integer.parseInt(v.getTag().toString())).getName());
							city.setRegionId(regions.get(Integer.parseInt(v.getTag().toString())).getId());
							city.setProvinceCode(regions.get(Integer.parseInt(v.getTag().toString())).getId());
							city.setCityCode("");
							city.setCity("");
							tvs[1].setText("市");
							
						}
						current=CITY;
						util.initCities1(city.getProvinceCode());
					}else if(current==CITY){
						// At the city level the tap is compared by its displayed text; a different
						// city sets its name, cityCode and regionId, and the level stays CITY.
						if(!newCity.equals(city.getCity())){
							city.setCity(newCity);
							tvs[1].setText(regions.get(Integer.parseInt(v.getTag().toString())).getName());
							city.setRegionId(regions.get(Integer.parseInt(v.getTag().toString())).getId());
							city.setCityCode(regions.get(Integer.parseInt(v.getTag().toString())).getId());
						}
						current=CITY;
					}
					
					// The city tab is reset to the unselected look, then tvs[current] is painted
					// as selected; current is CITY after either branch above, so the city tab ends
					// up highlighted.
					tvs[1].setBackgroundColor(0xffdddddd);
					tvs[1].setTextColor(0xff666666);
					
					tvs[current].setBackgroundColor(0xffeeeeee);
					tvs[current].setTextColor(0xfff77258);
					last=current;
				}
				
			});
			// The second cell's tag is set again here, whichever branch above ran.
			vh.tv_city2.setTag(position*3+1);
			// Same handling as the first cell's listener, applied to the second cell of the row.
			vh.tv_city2.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					TextView tv1=(TextView) v;
					String newCity=tv1.getText().toString();
					System.out.println("newCity="+newCity);
					if(current==PROVINCE){
						String newProvince=regions.get(Integer.parseInt(v.getTag().toString())).getName();
						if(!newProvince.equals(city.getProvince())){
							city.setProvince(newProvince);	
							tvs[0].setText(regions.get(Integer.parseInt(v.getTag().toString())).getName());
							city.setRegionId(regions.get(Integer.parseInt(v.getTag().toString())).getId());
							city.setProvinceCode(regions.get(Integer.parseInt(v.getTag().toString())).getId());
							city.setCityCode("");
							city.setCity("");
							tvs[1].setText("市");
							
						}
						current=CITY;
						util.initCities1(city.getProvinceCode());
					}else if(current==CITY){
						if(!newCity.equals(city.getCity())){
							city.setCity(newCity);
							tvs[1].setText(regions.get(Integer.parseInt(v.getTag().toString())).getName());
							city.setRegionId(regions.get(Integer.parseInt(v.getTag().toString())).getId());
							city.setCityCode(regions.get(Integer.parseInt(v.getTag().toString())).getId());
						}
						current=CITY;
					}
					
					tvs[1].setBackgroundColor(0xffdddddd);
					tvs[1].setTextColor(0xff666666);
					
					tvs[current].setBackgroundColor(0xffeeeeee);
					tvs[current].setTextColor(0xfff77258);
					last=current;
				}
				
			});
			// The third cell's tag is likewise set again here, whichever branch above ran.
			vh.tv_city3.setTag(position*3+2);
			// Same handling as the first cell's listener, applied to the third cell of the row.
			vh.tv_city3.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					TextView tv1=(TextView) v;
					String newCity=tv1.getText().toString();
					System.out.println("newCity="+newCity);
					if(current==PROVINCE){
						String newProvince=regions.get(Integer.parseInt(v.getTag().toString())).getName();
						if(!newProvince.equals(city.getProvince())){
							city.setProvince(newProvince);	
							tvs[0].setText(regions.get(Integer.parseInt(v.getTag().toString())).getName());
							city.setRegionId(regions.get(Integer.parseInt(v.getTag().toString())).getId());
							city.setProvinceCode(regions.get(Integer.parseInt(v.getTag().toString())).getId());
							city.setCityCode("");
							city.setCity("");
							tvs[1].setText("市");
							
						}
						current=CITY;
						util.initCities1(city.getProvinceCode());
					}else if(current==CITY){
						if(!newCity.equals(city.getCity())){
							city.setCity(newCity);
							tvs[1].setText(regions.get(Integer.parseInt(v.getTag().toString())).getName());
							city.setRegionId(regions.get(Integer.parseInt(v.getTag().toString())).getId());
							city.setCityCode(regions.get(Integer.parseInt(v.getTag().toString())).getId());
						}
						current=CITY;
					}
					
					tvs[1].setBackgroundColor(0xffdddddd);
					tvs[1].setTextColor(0xff666666);
					
					tvs[current].setBackgroundColor(0xffeeeeee);
					tvs[current].setTextColor(0xfff77258);
					last=current;
				}
				
			});
			return itemView;
		}

	}


}
