/*
 * Lets the user pick shipping regions, first from a province list and then from one province's
 * cities, shown three names per row, and hands the picks back to the caller. The starting picks
 * and count come from the intent extras "toCitys" and "cityNumber", and the save button returns
 * them under the same keys with result code 8. Region lists arrive through the handler, which
 * swaps them into the adapter. A cell click fills the shared city object, recolors the cell,
 * adjusts cityNumber and posts a message. When that message is handled, the city is added to or
 * removed from both toCitys and the comma-joined toCitysStr. The current and last tier indices
 * decide which tab is highlighted and whether a cell click picks a province or a city.
 */
package com.ralvator.tool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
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
 * Implements OnClickListener so the tier tabs, the refresh button and the save button all go
 * through the single onClick below.
 */
public class CitySelect2Activity extends Activity implements OnClickListener {

	private ListView lv_city;

	private Button btn_back, btn_refresh;
	private Button btn_right, btn_submit;
	/**
	 * One tab per tier, indexed by PROVINCE, CITY and DISTRICT and filled from ids in viewInit;
	 * current and last index into this array.
	 */
	private TextView tvs[] = new TextView[3];
	/**
	 * Tier indices shared by tvs, ids, current and last.
	 */
	private static int PROVINCE = 0;
	private static int CITY = 1;
	private static int DISTRICT = 2;
	/**
	 * This class only ever assigns 0 or 1 here, and the default 0 makes the province tier active
	 * first.
	 */
	int current;// 当前选中的位置
	int last;// 上次选中的位置

	private int ids[] = { R.id.rb_province, R.id.rb_city, R.id.rb_district };

	/**
	 * Static, so shared by every instance of this activity. It holds the name of the province last
	 * clicked in the province tier, or "" after a reset, and it prefixes every province-city entry
	 * built from a city click.
	 */
	private static String province_name;
	private static String city_name;

	/**
	 * Cell tags are indices into this list, and the handler replaces it wholesale whenever a new
	 * region list arrives.
	 */
	private ArrayList<MyRegion> regions;// 所有的地址信息
	private ListAdapter listAdapter;
	private CityUtils util;
	/**
	 * city collects the pick in progress and is replaced after each 101 message. province only
	 * keeps the chosen province code, so the city tab can reload that province's cities after city
	 * has been reset.
	 */
	private City city, province = new City();

	/**
	 * Handler codes: 1010 adds msg.obj to cityNumber, and 1000 is sent after a province-tier click
	 * on the first cell but is only logged.
	 */
	private static final int PROVINCE_NUMBER = 1010;

	private static final int PROVINCE_全国 = 1000;

	/**
	 * Kept in step with toCitysStr, where each of these entries appears as province-city.
	 */
	private ArrayList<City> toCitys;// 发货区域
	private Integer cityNumber = 0;// 城市数量
	private String resultStr = "";
	/**
	 * Entries are joined by commas and may carry a leading or trailing comma depending on how the
	 * string was built; hasCity and removeCity tolerate both.
	 */
	private String toCitysStr;// 发货区域字符串拼接
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since the window features are fixed once content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_city2);
		viewInit();
	}

	/**
	 * Created while the activity is constructed, so it handles messages on the main thread's
	 * looper. Messages 1 to 3 must carry an ArrayList<MyRegion> in obj, or the cast throws; the
	 * other codes update the selection state.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				System.out.println("what======" + msg.what);
				// regions is replaced and the adapter gets a fresh list with the same elements in
				// the same order, so a cell tag indexes both lists alike.
				regions = (ArrayList<MyRegion>) msg.obj;
				listAdapter.clear();
				listAdapter.addAll(regions);
				listAdapter.update();
				break;
			case 2:
				System.out.println("what======" + msg.what);
				regions = (ArrayList<MyRegion>) msg.obj;
				listAdapter.clear();
				listAdapter.addAll(regions);
				listAdapter.update();
				break;
			case 3:
				System.out.println("what======" + msg.what);
				regions = (ArrayList<MyRegion>) msg.obj;
				listAdapter.clear();
				listAdapter.addAll(regions);
				listAdapter.update();
				break;

			case PROVINCE_全国:
				System.out.println("选中的全国");

				break;

			case 100:
				System.out.println("what======" + msg.what);

				break;

			// Toggles the pick held in city: it is removed if its province-city name is already
			// listed and appended otherwise. city must already carry the city name and region id
			// set by the click that posted this message.
			case 101:
				System.out.println("what======" + msg.what);

				String name = province_name + "-" + city.getCity();
				System.out.println("toCitysStr=" + toCitysStr);
				System.out.println("name=" + name);
				city.setProvince(province_name);
				if (hasCity(name)) {
					ArrayList<City> newCitys = new ArrayList<City>();
					for (City c : toCitys) {//移除已经选中的
						// Matches by region id, so every entry with that id is dropped, not just
						// the first.
						if (!c.getRegionId().equals(city.getRegionId())) {
							newCitys.add(c);
						}
					}
					toCitys = newCitys;
					// Only the whole entry is removed, with one of its commas. Removing "B-C" from
					// "A-X,B-C" gives "A-X".
					toCitysStr = removeCity(name);
				} else {
					// Appending to an empty string leaves a leading comma, so "" becomes ",B-C";
					// hasCity still matches that entry.
					toCitys.add(city);// 添加到发货区域
					toCitysStr = toCitysStr + "," + name;
				}
				// With a fresh City the next city click compares against a null name. City's
				// province code is also lost here, which is why the city tab reads province
				// instead.
				city = new City();

				break;
			case 102:
				System.out.println("what======" + msg.what);
				break;

			case PROVINCE_NUMBER:
				System.out.println("what======" + msg.what);
				// obj is turned into text. If StringUtil.isNotNull accepts it, the text is parsed,
				// and non-numeric text throws NumberFormatException.
				String numberStr = msg.obj + "";
				if (StringUtil.isNotNull(numberStr)) {
					Integer addNumber = Integer.parseInt(numberStr);
					cityNumber += addNumber;
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Wrapping both sides in commas makes this a whole-entry match. With toCitysStr "A-X,B-C", the
	 * name "B-C" matches but "-C" or "B" does not.
	 */
	private boolean hasCity(String name) {
		return ("," + toCitysStr + ",").contains("," + name + ",");
	}

	/**
	 * Wraps the string in commas as hasCity does, replaces the entry together with its surrounding
	 * commas by one comma, then drops the first and last characters. When name is absent, nothing
	 * is replaced and toCitysStr comes back as it was. An empty toCitysStr gives ",," and then "".
	 */
	private String removeCity(String name) {
		String s = ("," + toCitysStr + ",").replace("," + name + ",", ",");
		return s.length() > 1 ? s.substring(1, s.length() - 1) : "";
	}

	/**
	 * Reads the starting picks, wires the views, asks util for the province list, attaches the
	 * adapter and builds toCitysStr. util takes the handler, through which region lists are
	 * expected to come back.
	 */
	private void viewInit() {
		city = new City();
		Intent intent = getIntent();
		// Null when the caller sent no list; it is replaced below by an empty one.
		toCitys = intent.getParcelableArrayListExtra("toCitys");
		cityNumber = intent.getIntExtra("cityNumber", 0);
		if (toCitys == null) {
			toCitys = new ArrayList<City>();
		}
		// Each tab is looked up by its id in ids and routes its clicks to onClick. The district
		// tab is then hidden, so only two tiers are shown.
		for (int i = 0; i < tvs.length; i++) {
			tvs[i] = (TextView) findViewById(ids[i]);
			tvs[i].setOnClickListener(this);
		}
		tvs[DISTRICT] = (TextView) findViewById(ids[DISTRICT]);
		tvs[DISTRICT].setVisibility(View.GONE);

		btn_back = (Button) findViewById(R.id.btn_back);
		btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setVisibility(View.GONE);

		btn_refresh = (Button) findViewById(R.id.btn_refresh);
		btn_refresh.setOnClickListener(this);
		btn_submit = (Button) findViewById(R.id.btn_save);
		btn_submit.setVisibility(View.VISIBLE);

		util = new CityUtils(this, handler);
		util.initProvince();
		// current is still 0 here, so the province tab starts highlighted.
		tvs[current].setBackgroundColor(Color.WHITE);
		tvs[current].setTextColor(0xfff77258);

		lv_city = (ListView) findViewById(R.id.lv_city);

		regions = new ArrayList<MyRegion>();
		// The adapter starts with the same list object as regions; its first clear detaches it.
		listAdapter = new ListAdapter(this, regions);
		lv_city.setAdapter(listAdapter);
		// 获取商家已有城市
		StringBuilder sb = new StringBuilder();
		// Each existing pick is written as province-city followed by a comma, so two picks give
		// "P-A,P-B,".
		for (int i = 0; i < toCitys.size(); i++) {
			TextView tv = new TextView(this);
			LayoutParams params = new LayoutParams(100,
					LayoutParams.MATCH_PARENT);
			tv.setLayoutParams(params);
			if (i == 0) {
				tv.setText(toCitys.get(i).getProvince() + "-"
						+ toCitys.get(i).getCity());
			} else {
				tv.setText("," + toCitys.get(i).getProvince() + "-"
						+ toCitys.get(i).getCity());

			}
			tv.setTextColor(0xff666666);

			sb.append(toCitys.get(i).getProvince() + "-"
					+ toCitys.get(i).getCity() + ",");
		}
		toCitysStr = sb.toString();

	}

	@Override
	protected void onStart() {
		// These listeners are set here rather than in viewInit, so they are set again on every
		// start.
		btn_back.setOnClickListener(this);
		btn_right.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		super.onStart();
	}

	/**
	 * The switch handles the buttons and the id checks after it handle the tier tabs; every click
	 * runs through both.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_refresh:
			// Refresh returns to the province tier and wipes every pick and the count, as if the
			// caller had passed nothing in.
			current = 0;
			tvs[PROVINCE].setText("省");
			util.initProvince();
			// Highlight pattern used throughout: grey the previous tab, highlight the current one,
			// then remember it in last.
			tvs[last].setBackgroundColor(0xffdddddd);
			tvs[last].setTextColor(0xff666666);
			tvs[current].setBackgroundColor(Color.WHITE);
			tvs[current].setTextColor(0xfff77258);
			last = current;
			// 清空发货区域
			toCitys = new ArrayList<City>();
			toCitysStr = "";
			cityNumber = 0;
			city = new City();
			province_name = "";
			province = new City();

			break;
		case R.id.btn_save:

			Intent intent = new Intent();
			// These are the same keys viewInit reads, so the returned picks can be passed back in
			// on the next launch.
			intent.putExtra("toCitys", toCitys);
			intent.putExtra("cityNumber", cityNumber);
			// Callers see result code 8, not RESULT_OK.
			setResult(8, intent);
			finish();
			break;
		default:
			break;
		}

		// The province tab reloads the provinces and clears province_name, but existing picks
		// stay.
		if (ids[PROVINCE] == v.getId()) {
			current = PROVINCE;
			tvs[PROVINCE].setText("省");
			util.initProvince();
			tvs[last].setBackgroundColor(0xffdddddd);
			tvs[last].setTextColor(0xff666666);
			tvs[current].setBackgroundColor(Color.WHITE);
			tvs[current].setTextColor(0xfff77258);
			last = current;
			province_name = "";
		} else if (ids[CITY] == v.getId()) {
			// In the city tier the tab reloads the chosen province's cities. Otherwise it opens
			// only after a province has set city's province code, and the tier stays on PROVINCE.
			String provinceCode = current == CITY ? province.getProvinceCode()
					: city.getProvinceCode();
			// A null or empty code means no province has been picked yet.
			if (provinceCode != null
					&& !provinceCode.equals("")) {
				util.initCities(provinceCode);
				current = CITY;
				tvs[last].setBackgroundColor(0xffdddddd);
				tvs[last].setTextColor(0xff666666);
				tvs[current].setBackgroundColor(Color.WHITE);
				tvs[current].setTextColor(0xfff77258);
				last = current;
			} else {
				current = PROVINCE;
				Toast.makeText(this, "您还没有选择省份", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Shows list as rows of three cells, where row position p covers list indices 3p, 3p+1 and
	 * 3p+2.
	 */
	public class ListAdapter extends BaseAdapter {
		protected LayoutInflater inflater;
		protected Context context;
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

		/**
		 * Replaces the list instead of emptying it, so the list object given to the constructor is
		 * left untouched.
		 */
		public void clear() {
			list = new ArrayList<MyRegion>();
		}

		/**
		 * Adds to whatever list is current, which after clear is the new one.
		 */
		public void addAll(List<MyRegion> list) {
			this.list.addAll(list);
		}

		@Override
		public int getCount() {
			// Rounds up to whole rows: 7 regions give 7/3+1 = 3 rows, and 6 give 2.
			return list.size() % 3 > 0 ? list.size() / 3 + 1 : list.size() / 3;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// This fresh holder is discarded when a recycled view already carries one in its tag.
			ViewHolder vh = new ViewHolder();
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.city_item, null);
				vh.tv_city1 = convertView.findViewById(R.id.tv_city1);
				vh.tv_city2 = convertView.findViewById(R.id.tv_city2);
				vh.tv_city3 = convertView.findViewById(R.id.tv_city3);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			if (list.size() - (position * 3) >= 2) {

			}

			// When the count is a multiple of three, every row fills all three cells.
			if (list.size() % 3 == 0) {
				MyRegion region = list.get(position * 3);
				TextView tv_city1 = ((TextView) convertView
						.findViewById(R.id.tv_city1));
				tv_city1.setVisibility(View.VISIBLE);
				tv_city1.setText(region.getName());
				tv_city1.setBackgroundColor(0xffeeeeee);
				tv_city1.setTextColor(0xff666666);
				// The tag is the cell's index in list. The click listeners read it back to look up
				// the region in regions.
				vh.tv_city1.setTag(position * 3);
				// A cell is highlighted when toCitysStr contains province_name-name as plain text,
				// not as a whole entry the way hasCity checks it.
				if (StringUtil.isNotNull(province_name)
						&& toCitysStr.contains(province_name + "-"
								+ region.getName())) {
					tv_city1.setBackgroundColor(0xfff77258);
					tv_city1.setTextColor(Color.WHITE);
				}

				region = list.get(position * 3 + 1);
				TextView tv_city2 = ((TextView) convertView
						.findViewById(R.id.tv_city2));
				tv_city2.setVisibility(View.VISIBLE);
				tv_city2.setText(region.getName());
				tv_city2.setBackgroundColor(0xffeeeeee);
				tv_city2.setTextColor(0xff666666);
				vh.tv_city2.setTag(position * 3 + 1);
				if (StringUtil.isNotNull(province_name)
						&& toCitysStr.contains(province_name + "-"
								+ region.getName())) {
					tv_city2.setBackgroundColor(0xfff77258);
					tv_city2.setTextColor(Color.WHITE);
				}

				region = list.get(position * 3 + 2);
				TextView tv_city3 = ((TextView) convertView
						.findViewById(R.id.tv_city3));
				tv_city3.setVisibility(View.VISIBLE);
				tv_city3.setText(region.getName());
				tv_city3.setBackgroundColor(0xffeeeeee);
				tv_city3.setTextColor(0xff666666);
				vh.tv_city3.setTag(position * 3 + 2);
				if (StringUtil.isNotNull(province_name)
						&& toCitysStr.contains(province_name + "-"
								+ region.getName())) {
					tv_city3.setBackgroundColor(0xfff77258);
					tv_city3.setTextColor(Color.WHITE);
				}

			} else if (list.size() % 3 == 1) {

				// One region left over: with 7 regions, (7-1)/3 = 2, so rows 0 and 1 are full and
				// row 2 shows only index 6.
				if ((list.size() - 1) / 3 > position) {
					MyRegion region = list.get(position * 3);
					TextView tv_city1 = ((TextView) convertView
							.findViewById(R.id.tv_city1));
					tv_city1.setVisibility(View.VISIBLE);
					tv_city1.setText(region.getName());
					tv_city1.setBackgroundColor(0xffeeeeee);
					tv_city1.setTextColor(0xff666666);
					vh.tv_city1.setTag(position * 3);
					if (StringUtil.isNotNull(province_name)
							&& toCitysStr.contains(province_name + "-"
									+ region.getName())) {
						tv_city1.setBackgroundColor(0xfff77258);
						tv_city1.setTextColor(Color.WHITE);
					}
					MyRegion region2 = list.get(position * 3 + 1);
					TextView tv_city2 = ((TextView) convertView
							.findViewById(R.id.tv_city2));
					tv_city2.setVisibility(View.VISIBLE);
					tv_city2.setText(region2.getName());
					tv_city2.setBackgroundColor(0xffeeeeee);
					tv_city2.setTextColor(0xff666666);
					vh.tv_city2.setTag(position * 3 + 1);
					if (StringUtil.isNotNull(province_name)
							&& toCitysStr.contains(province_name + "-"
									+ region2.getName())) {
						tv_city2.setBackgroundColor(0xfff77258);
						tv_city2.setTextColor(Color.WHITE);
					}

					MyRegion region3 = list.get(position * 3 + 2);
					TextView tv_city3 = ((TextView) convertView
							.findViewById(R.id.tv_city3));
					tv_city3.setVisibility(View.VISIBLE);
					tv_city3.setText(region3.getName());
					tv_city3.setBackgroundColor(0xffeeeeee);
					tv_city3.setTextColor(0xff666666);
					vh.tv_city3.setTag(position * 3 + 2);
					if (StringUtil.isNotNull(province_name)
							&& toCitysStr.contains(province_name + "-"
									+ region3.getName())) {
						tv_city3.setBackgroundColor(0xfff77258);
						tv_city3.setTextColor(Color.WHITE);
					}

				} else {
					MyRegion region = list.get(position * 3);
					TextView tv_city1 = ((TextView) convertView
							.findViewById(R.id.tv_city1));
					tv_city1.setVisibility(View.VISIBLE);
					tv_city1.setText(region.getName());
					tv_city1.setBackgroundColor(0xffeeeeee);
					tv_city1.setTextColor(0xff666666);
					vh.tv_city1.setTag(position * 3);
					if (StringUtil.isNotNull(province_name)
							&& toCitysStr.contains(province_name + "-"
									+ region.getName())) {
						tv_city1.setBackgroundColor(0xfff77258);
						tv_city1.setTextColor(Color.WHITE);
					}
					TextView tv_city2 = ((TextView) convertView
							.findViewById(R.id.tv_city2));
					tv_city2.setVisibility(View.VISIBLE);
					// INVISIBLE keeps the cell's space, so the single name stays in the first
					// column.
					tv_city2.setVisibility(View.INVISIBLE);
					TextView tv_city3 = ((TextView) convertView
							.findViewById(R.id.tv_city3));
					tv_city3.setVisibility(View.VISIBLE);
					tv_city3.setVisibility(View.INVISIBLE);
				}
			} else if (list.size() % 3 == 2) {

				// Two regions left over: with 8 regions, (8-1)/3 = 2, so rows 0 and 1 are full and
				// row 2 shows indices 6 and 7 with the third cell hidden.
				if ((list.size() - 1) / 3 > position) {
					MyRegion region = list.get(position * 3);
					TextView tv_city1 = ((TextView) convertView
							.findViewById(R.id.tv_city1));
					tv_city1.setVisibility(View.VISIBLE);
					tv_city1.setText(region.getName());
					tv_city1.setBackgroundColor(0xffeeeeee);
					tv_city1.setTextColor(0xff666666);
					vh.tv_city1.setTag(position * 3);
					if (StringUtil.isNotNull(province_name)
							&& toCitysStr.contains(province_name + "-"
									+ region.getName())) {
						tv_city1.setBackgroundColor(0xfff77258);
						tv_city1.setTextColor(Color.WHITE);
					}
					MyRegion region2 = list.get(position * 3 + 1);
					TextView tv_city2 = ((TextView) convertView
							.findViewById(R.id.tv_city2));
					tv_city2.setVisibility(View.VISIBLE);
					tv_city2.setText(region2.getName());
					tv_city2.setBackgroundColor(0xffeeeeee);
					tv_city2.setTextColor(0xff666666);
					vh.tv_city2.setTag(position * 3 + 1);
					if (StringUtil.isNotNull(province_name)
							&& toCitysStr.contains(province_name + "-"
									+ region2.getName())) {
						tv_city2.setBackgroundColor(0xfff77258);
						tv_city2.setTextColor(Color.WHITE);
					}

					MyRegion region3 = list.get(position * 3 + 2);
					TextView tv_city3 = ((TextView) convertView
							.findViewById(R.id.tv_city3));
					tv_city3.setVisibility(View.VISIBLE);
					tv_city3.setText(region3.getName());
					tv_city3.setBackgroundColor(0xffeeeeee);
					tv_city3.setTextColor(0xff666666);
					vh.tv_city3.setTag(position * 3 + 2);
					if (StringUtil.isNotNull(province_name)
							&& toCitysStr.contains(province_name + "-"
									+ region3.getName())) {
						tv_city3.setBackgroundColor(0xfff77258);
						tv_city3.setTextColor(Color.WHITE);
					}

				} else {
					MyRegion region = list.get(position * 3);
					TextView tv_city1 = ((TextView) convertView
							.findViewById(R.id.tv_city1));
					tv_city1.setVisibility(View.VISIBLE);
					tv_city1.setText(region.getName());
					tv_city1.setBackgroundColor(0xffeeeeee);
					tv_city1.setTextColor(0xff666666);
					vh.tv_city1.setTag(position * 3);
					if (StringUtil.isNotNull(province_name)
							&& toCitysStr.contains(province_name + "-"
									+ region.getName())) {
						tv_city1.setBackgroundColor(0xfff77258);
						tv_city1.setTextColor(Color.WHITE);
					}

					MyRegion region2 = list.get(position * 3 + 1);
					TextView tv_city2 = ((TextView) convertView
							.findViewById(R.id.tv_city2));
					tv_city2.setVisibility(View.VISIBLE);
					tv_city2.setText(region2.getName());
					tv_city2.setBackgroundColor(0xffeeeeee);
					tv_city2.setTextColor(0xff666666);
					vh.tv_city2.setTag(position * 3 + 1);
					if (StringUtil.isNotNull(province_name)
							&& toCitysStr.contains(province_name + "-"
									+ region2.getName())) {
						tv_city2.setBackgroundColor(0xfff77258);
						tv_city2.setTextColor(Color.WHITE);
					}
					TextView tv_city3 = ((TextView) convertView
							.findViewById(R.id.tv_city3));
					tv_city3.setVisibility(View.VISIBLE);
					tv_city3.setVisibility(View.INVISIBLE);
				}
			}

			// A new listener is set on every getView call, replacing the one a recycled cell had.
			// What a click means depends on current: in the province tier it picks a province or
			// toggles "全国", and in the city tier it toggles a city or the "全省" entry.
			vh.tv_city1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					TextView tv = (TextView) v;
					String newCity;
					newCity = tv.getText().toString();
					System.out.println("newCity=" + newCity);

					// province_name is set before any check, so even a click that is then blocked
					// changes the prefix used for highlighting and for new entries.
					if (current == PROVINCE) {
						province_name = newCity;
						Message msg;
						msg = new Message();
						msg.what = PROVINCE_全国;
						// A fresh City has a null province, so equals is false and the first
						// province click always takes this branch.
						if (!newCity.equals(city.getProvince())) {

							if (newCity.equals("全国")) {
								// Selecting "全国" replaces every pick with that single entry and
								// sets a fixed count; selecting it again clears every pick and
								// zeroes the count.
								if (toCitysStr.contains(newCity)) {// 标记过全国，现在取消
									tv.setBackgroundColor(0xffeeeeee);
									tv.setTextColor(0xff666666);
									// 清空发货区域

									toCitys = new ArrayList<City>();
									toCitysStr = "";
									cityNumber = 0;
									city = new City();
									province_name = "";
									province = new City();
								} else if (!toCitysStr.contains(newCity)) {
									tv.setBackgroundColor(0xfff77258);
									tv.setTextColor(Color.WHITE);
									cityNumber = 357;
									// 清空发货区域
									toCitysStr = "全国";
									city = new City();
									city.setCity("全国");
									city.setProvince("全国");

									toCitys = new ArrayList<City>();
									toCitys.add(city);// 添加到发货区域

								}
							} else {
								// 如果标记过全国就不继续
								if (!toCitysStr.contains("全国")) {

									// city takes its region id and province code from the region
									// at this cell's tag, and province keeps a copy of the code.
									// The tier moves to CITY before the city list is requested.
									city.setProvince(newCity);
									tvs[PROVINCE].setText(newCity);
									city.setRegionId(regions.get(
											(Integer) v.getTag()).getId());
									city.setProvinceCode(regions.get(
											(Integer) v.getTag()).getId());
									city.setCityCode("");
									current = CITY;
									province.setProvinceCode(city
											.getProvinceCode());
									util.initCities(city.getProvinceCode());
								}
							}
							// 不是第一次选择此省份
						} else {
							// Clicking the province that city already holds only has an effect for
							// "全国".
							if (newCity.equals("全国")) {// 选中的是全国
								if (toCitysStr.contains(newCity)) {// 标记过全国，现在取消
									tv.setBackgroundColor(0xffeeeeee);
									tv.setTextColor(0xff666666);
									// 清空发货区域

									toCitys = new ArrayList<City>();
									toCitysStr = "";
									cityNumber = 0;
									city = new City();
									province_name = "";
									province = new City();
								} else if (!toCitysStr.contains(newCity)) {// 标记
									tv.setBackgroundColor(0xfff77258);
									tv.setTextColor(Color.WHITE);
									cityNumber = 357;
									// 清空发货区域
									toCitysStr = "全国";
									city = new City();
									city.setCity("全国");
									city.setProvince("全国");
									toCitys = new ArrayList<City>();
									toCitys.add(city);// 添加到发货区域

								}
							}
						}
						// The handler only logs the 1000 message.
						handler.sendMessage(msg);
					} else if (current == CITY) {
						Message msg = new Message();
						// city is reset after every 101, so this check only blocks a repeat click
						// on a city that a 102 left in place.
						if (!newCity.equals(city.getCity())) {
							city.setCity(newCity);
							city.setRegionId(regions
									.get((Integer) v.getTag()).getId());
							city.setCityCode(regions.get(
									(Integer) v.getTag()).getId());
							String name = province_name + "-" + city.getCity();

							TextView tv_city = (TextView) v;
							city_name = newCity;
							// The whole-province entry is dropped if it is listed, and added only
							// when nothing in toCitysStr contains province_name. Otherwise a 102
							// leaves it alone. This branch leaves cityNumber as is and calls
							// selectNumberByProvince with 0 when removing and 1 when adding.
							if (name.equals(province_name + "-" + "全省")) {// 选的是全省
								if (toCitysStr.contains(name)) {// 取消曾经选中过的
									tv_city.setBackgroundColor(0xffeeeeee);
									tv_city.setTextColor(0xff666666);
									msg.what = 101;
									System.out.println("province.getProvinceCode()="
											+ province.getProvinceCode());

									util.selectNumberByProvince(
											province.getProvinceCode(), 0);
								} else if (!toCitysStr.contains(province_name)) {
									tv_city.setBackgroundColor(0xfff77258);
									tv_city.setTextColor(Color.WHITE);
									msg.what = 101;
									System.out.println("province.getProvinceCode()="
											+ province.getProvinceCode());

									util.selectNumberByProvince(
											province.getProvinceCode(), 1);
								} else {
									msg.what = 102;
								}
							} else {
								// While the province's "全省" entry is listed, its single cities
								// can't be picked: the cell is greyed and a 102 leaves the lists
								// alone.
								if (toCitysStr.contains(province_name + "-"
										+ "全省")) {
									tv_city.setBackgroundColor(0xffeeeeee);
									tv_city.setTextColor(0xff666666);
									msg.what = 102;
								} else {
									// hasCity is checked before the handler toggles the entry, so
									// the count moves the same way as the list: +1 on add and -1
									// on removal.
									if (hasCity(name)) {
										tv_city.setBackgroundColor(0xffeeeeee);
										tv_city.setTextColor(0xff666666);
										cityNumber--;
									} else {
										tv_city.setBackgroundColor(0xfff77258);
										tv_city.setTextColor(Color.WHITE);
										cityNumber++;
									}
									msg.what = 101;
								}
							}
						} else {
							msg.what = 102;
						}
						// Posted, not run here: toCitys and toCitysStr change only after this
						// listener returns, which is why the clicked cell is recolored directly
						// above.
						handler.sendMessage(msg);
					}
					// Re-highlights the tab for current, which may have just changed to CITY.
					tvs[last].setBackgroundColor(0xffdddddd);
					tvs[last].setTextColor(0xff666666);
					tvs[current].setBackgroundColor(Color.WHITE);
					tvs[current].setTextColor(0xfff77258);
					last = current;
				}
			});
			vh.tv_city2.setTag(position * 3 + 1);
			// Same logic as the first cell's listener, except that in the province tier it sends
			// no message, and clicking again on the province city already holds does nothing, even
			// for "全国".
			vh.tv_city2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					TextView tv = (TextView) v;
					String newCity;
					newCity = tv.getText().toString();
					System.out.println("newCity=" + newCity);

					if (current == PROVINCE) {
						province_name = newCity;

						if (!newCity.equals(city.getProvince())) {
							if (newCity.equals("全国")) {
								if (toCitysStr.contains(newCity)) {// 标记过全国，现在取消
									tv.setBackgroundColor(0xffeeeeee);
									tv.setTextColor(0xff666666);
									// 清空发货区域

									toCitys = new ArrayList<City>();
									toCitysStr = "";
									cityNumber = 0;
									city = new City();
									province_name = "";
									province = new City();

								} else if (!toCitysStr.contains(newCity)) {
									tv.setBackgroundColor(0xfff77258);
									tv.setTextColor(Color.WHITE);
									cityNumber = 357;
									// 清空发货区域

									toCitysStr = "全国";
									city = new City();
									city.setCity("全国");
									city.setProvince("全国");
									toCitys = new ArrayList<City>();
									toCitys.add(city);// 添加到发货区域

								}
							} else {

								// 如果标记过全国就不继续
								if (!toCitysStr.contains("全国")) {

									city.setProvince(newCity);
									tvs[PROVINCE].setText(newCity);
									city.setRegionId(regions.get(
											(Integer) v.getTag()).getId());
									city.setProvinceCode(regions.get(
											(Integer) v.getTag()).getId());
									city.setCityCode("");
									current = CITY;
									
									province.setProvinceCode(city
											.getProvinceCode());
									util.initCities(city.getProvinceCode());
								}
							}
						}
					} else if (current == CITY) {
						Message msg = new Message();
						if (!newCity.equals(city.getCity())) {
							city.setCity(newCity);
							city.setRegionId(regions
									.get((Integer) v.getTag()).getId());
							city.setCityCode(regions.get(
									(Integer) v.getTag()).getId());

							String name = province_name + "-" + city.getCity();
							TextView tv_city = (TextView) v;
							city_name = newCity;
							if (name.equals(province_name + "-" + "全省")) {// 选的是全省
								if (toCitysStr.contains(name)) {// 取消曾经选中过的
									tv_city.setBackgroundColor(0xffeeeeee);
									tv_city.setTextColor(0xff666666);
									msg.what = 101;

									System.out.println("province.getProvinceCode()="
											+ province.getProvinceCode());

									util.selectNumberByProvince(
											province.getProvinceCode(), 0);
								} else if (!toCitysStr.contains(province_name)) {
									tv_city.setBackgroundColor(0xfff77228);
									tv_city.setTextColor(Color.WHITE);
									msg.what = 101;

									System.out.println("province.getProvinceCode()="
											+ province.getProvinceCode());

									util.selectNumberByProvince(
											province.getProvinceCode(), 1);
								} else {
									msg.what = 102;
								}
							} else {
								if (toCitysStr.contains(province_name + "-"
										+ "全省")) {
									tv_city.setBackgroundColor(0xffeeeeee);
									tv_city.setTextColor(0xff666666);
									msg.what = 102;
								} else {
									if (hasCity(name)) {
										tv_city.setBackgroundColor(0xffeeeeee);
										tv_city.setTextColor(0xff666666);
										cityNumber--;
									} else {
										tv_city.setBackgroundColor(0xfff77258);
										tv_city.setTextColor(Color.WHITE);
										cityNumber++;
									}
									msg.what = 101;
								}
							}
						} else {
							msg.what = 102;
						}
						handler.sendMessage(msg);
					}
					tvs[last].setBackgroundColor(0xffdddddd);
					tvs[last].setTextColor(0xff666666);
					tvs[current].setBackgroundColor(Color.WHITE);
					tvs[current].setTextColor(0xfff77258);
					last = current;
				}
			});

			vh.tv_city3.setTag(position * 3 + 2);
			// Same logic as the second cell's listener, reading its region through this cell's
			// tag.
			vh.tv_city3.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					TextView tv = (TextView) v;
					String newCity;
					newCity = tv.getText().toString();
					System.out.println("newCity=" + newCity);

					if (current == PROVINCE) {
						province_name = newCity;

						if (!newCity.equals(city.getProvince())) {
							if (newCity.equals("全国")) {
								if (toCitysStr.contains(newCity)) {// 标记过全国，现在取消
									tv.setBackgroundColor(0xffeeeeee);
									tv.setTextColor(0xff666666);
									// 清空发货区域

									toCitys = new ArrayList<City>();
									toCitysStr = "";
									cityNumber = 0;
									city = new City();
									province_name = "";
									province = new City();

								} else if (!toCitysStr.contains(newCity)) {
									tv.setBackgroundColor(0xfff77258);
									tv.setTextColor(Color.WHITE);
									cityNumber = 357;
									// 清空发货区域

									toCitysStr = "全国";
									city = new City();
									city.setCity("全国");
									city.setProvince("全国");
									toCitys = new ArrayList<City>();
									toCitys.add(city);// 添加到发货区域

								}
							} else {

								// 如果标记过全国就不继续
								if (!toCitysStr.contains("全国")) {

									city.setProvince(newCity);
									tvs[PROVINCE].setText(newCity);
									city.setRegionId(regions.get(
											(Integer) v.getTag()).getId());
									city.setProvinceCode(regions.get(
											(Integer) v.getTag()).getId());
									city.setCityCode("");
									current = CITY;
									
									province.setProvinceCode(city
											.getProvinceCode());
									util.initCities(city.getProvinceCode());
								}
							}
						}
					} else if (current == CITY) {
						Message msg = new Message();
						if (!newCity.equals(city.getCity())) {
							city.setCity(newCity);
							city.setRegionId(regions
									.get((Integer) v.getTag()).getId());
							city.setCityCode(regions.get(
									(Integer) v.getTag()).getId());
							String name = province_name + "-" + city.getCity();

							TextView tv_city = (TextView) v;
							city_name = newCity;
							if (name.equals(province_name + "-" + "全省")) {// 选的是全省

								if (toCitysStr.contains(name)) {// 取消曾经选中过的
									tv_city.setBackgroundColor(0xffeeeeee);
									tv_city.setTextColor(0xff666666);
									msg.what = 101;
									System.out.println("province.getProvinceCode()="
											+ province.getProvinceCode());

									util.selectNumberByProvince(
											province.getProvinceCode(), 0);
								} else if (!toCitysStr.contains(province_name)) {
									tv_city.setBackgroundColor(0xfff77258);
									tv_city.setTextColor(Color.WHITE);
									msg.what = 101;
									System.out.println("province.getProvinceCode()="
											+ province.getProvinceCode());

									util.selectNumberByProvince(
											province.getProvinceCode(), 1);
								} else {
									msg.what = 102;
								}
							} else {
								if (toCitysStr.contains(province_name + "-"
										+ "全省")) {
									tv_city.setBackgroundColor(0xffeeeeee);
									tv_city.setTextColor(0xff666666);
									msg.what = 102;
								} else {
									if (hasCity(name)) {
										tv_city.setBackgroundColor(0xffeeeeee);
										tv_city.setTextColor(0xff666666);
										cityNumber--;
									} else {
										tv_city.setBackgroundColor(0xfff77258);
										tv_city.setTextColor(Color.WHITE);
										cityNumber++;
									}
									msg.what = 101;
								}
							}
						} else {
							msg.what = 102;
						}
						handler.sendMessage(msg);
					}
					tvs[last].setBackgroundColor(0xffdddddd);
					tvs[last].setTextColor(0xff666666);
					tvs[current].setBackgroundColor(Color.WHITE);
					tvs[current].setTextColor(0xfff77258);
					last = current;
				}
			});
			return convertView;
		}

		/**
		 * Holds the three cell views found when a row is inflated, so recycled rows reuse them for
		 * tags and listeners.
		 */
		public class ViewHolder {
			public View tv_city1, tv_city2, tv_city3;
		}
	}

}
