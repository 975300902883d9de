/*
 * Shows a paged list of red packets with an advert carousel and the user's city, loading data on
 * worker threads and drawing it on the main thread. onCreate either starts the AMap location
 * client, whose callback posts message 666, or, when a location is already stored in AppContext,
 * starts InitThread at once. InitThread fetches the first page and posts message 0; the handler
 * then builds the carousel and the adapter and wires two scroll triggers that start PagingThread.
 * PagingThread posts 21 with new rows or 20 when none come back. pageNo, pageSum, totals,
 * advertList and objectList are written by the worker threads and read by the handler after each
 * message.
 */
package com.ralvator.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.squareup.picasso.Picasso;
import com.ralvator.R;
import com.ralvator.config.AppContext;
import com.ralvator.model.ADInfo;
import com.ralvator.model.RedModelAnd;
import com.ralvator.tool.BottomScrollView;
import com.ralvator.tool.CircleTransform;
import com.ralvator.tool.HttpUtils;
import com.ralvator.tool.StringUtil;
import com.ralvator.tool.ViewFactory;
import com.ralvator.ui.BaseActivity;
import com.ralvator.view.CycleViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 红包首页
 */
public class index extends BaseActivity implements View.OnClickListener {

	/**
	 * Shows the part after the "-" of the stored "province-city" location, or "定位失败".
	 */
	private TextView tv_location_city;// 城市名

	private CycleViewPager cycleViewPager;// 轮播图组件

	/**
	 * A new InitThread is created for each start; its loop body runs once and then closes itself.
	 */
	private InitThread initThread;// 初始化线程
	/**
	 * Both scroll triggers start a new PagingThread only when this is null or no longer alive, so
	 * page requests from them do not overlap.
	 */
	private PagingThread pagingThread;// 拖动首页到底部时的分页线程

	/**
	 * Created in handler case 0 and extended in case 21.
	 */
	private Lv_ListAdapter lv_ListAdapter = null;// 红包列表适配器

	/**
	 * Added in onCreate before any adapter is set. It is removed when there is only one page, on
	 * message 20, when the row count reaches totals, or when the ListView item count reaches
	 * totals+1.
	 */
	private View footerView;// ListView底部视图
	
	public ListView lv_list;// 红包列表 ListView类型

	/**
	 * Set in onScroll to firstVisibleItem+visibleItemCount-1. With 10 rows loaded the footer sits
	 * at position 10, so the footer coming into view makes this 10, equal to the adapter count.
	 */
	private int lastVisibleIndex;// 当底部可视见索引

	/**
	 * Total rows reported by the server in "page.totals"; compared with the adapter count and the
	 * ListView item count.
	 */
	private Integer totals = 0;// 红包总数
	
	/**
	 * Read from the first-page response only; PagingThread does not update it.
	 */
	private Integer pageSum = 0;// 总页数

	/**
	 * PagingThread asks for pageNo+1 and then stores the pageNo the server returns.
	 */
	private Integer pageNo = 0;// 当前页
	
	/**
	 * Its scroll-to-bottom listener is the second trigger for loading the next page.
	 */
	private BottomScrollView sv_index;// 首页最外层视图

	/**
	 * Sent as the "type" request parameter. When it is null, the double-back exit in onKeyDown
	 * applies.
	 */
	protected String type;// 红包类型：类型列表页面只列出这一种，首页为空
	
	/**
	 * 声明AMapLocationClient类对象
	 */
	private AMapLocationClient locationClient = null;
	/**
	 * 声明 AMapLocationClientOption对象
	 */
	private AMapLocationClientOption locationOption = null;

	/* 记录按下返回键的时间 */
	private long mExitTime;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		// Only the first back event of a press (repeat count 0) on a screen with a null type goes
		// to exit(); every other key event goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0 && type == null) {
			exit();// 执行退出操作
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/* 连续点击两次返回键退出应用程序 */
	public void exit() {
		// mExitTime starts at 0, so the first press shows the hint. A second press within 1000 ms
		// finishes and ends the process. Example: presses at t=0 and t=800 exit; presses at t=0
		// and t=1500 show the hint again and reset the time to 1500.
		if ((System.currentTimeMillis() - mExitTime) > 1000) {
			Toast.makeText(this, "再返回一次将退出溦溦红包", Toast.LENGTH_SHORT).show();
			mExitTime = System.currentTimeMillis();
		} else {
			this.finish();// 正常销毁
			// 终止进程
			System.exit(0);
		}
	}

	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		this.setContentView(R.layout.index);
		// 控件初始化
		tv_location_city = (TextView) this.findViewById(R.id.tv_location_city);// 城市名
		sv_index = (BottomScrollView)this.findViewById(R.id.sv_index);//首页最外层视图
		lv_list = (ListView) this.findViewById(R.id.lv_list);// 红包列表显示区域
		// The footer is inflated without a parent and added to the list before the handler sets an
		// adapter.
		footerView = LayoutInflater.from(this).inflate(R.layout.tool_paging_loading, null);// 底部“加载更多”
		lv_list.addFooterView(footerView);
		// Sets up the global ImageLoader before any row or banner is built.
		configImageLoader();// 初始化ImageLoader
		
		System.out.println("AppContext.getLocation()="+AppContext.getLocation());
		// A fresh fix is requested when nothing is stored or the last attempt stored "定位失败".
		// initLocation must run first because it creates locationClient. Otherwise the stored
		// location is reused and data loading starts straight away.
		if(!StringUtil.isNotNull(AppContext.getLocation()) || AppContext.getLocation().equals("定位失败")){
			initLocation();
			//启动定位
			locationClient.startLocation();
		}else{
			//如果位置已经获取到，那么就当初始化界面
			initThread = new InitThread();// 初始化数据线程
			initThread.start();// 执行数据线程
		}
     
	} 

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {		
		
		
		}
	}

	/**
	 * 跳转到登录页面
	 * @param v 控件
	 */
	public void loginSelect(View v) {

		Intent intent = new Intent(this, userLogin.class);
		startActivity(intent);
		
	}
	
	// 轮播图部分片段
	private List<ImageView> views = new ArrayList<ImageView>();
	private List<ADInfo> infos = new ArrayList<ADInfo>();
	/**
	 * Fallback banner, used when the server returned no advert paths.
	 */
	private String advert0 = "http://www.redpacket.example/wap/images/banner.jpg";
	/**
	 * Filled by InitThread from the "adverts" array. Each entry is a path that is appended to
	 * R.string.url.
	 */
	private List<String> advertList = new ArrayList<String>();// 轮播图列表

	@SuppressLint("NewApi")
	private void initAdvert() {

		cycleViewPager = (CycleViewPager) getFragmentManager().findFragmentById(
				R.id.fragment_cycle_viewpager_content);
		// With no server paths a single info for advert0 is added, so infos is never empty here;
		// the get(0) and get(size-1) calls below rely on that.
		if (advertList != null && advertList.size() > 0) {
			for (int i = 0; i < advertList.size(); i++) {
				System.out.println("advertList.get(i)="+advertList.get(i));
				ADInfo info = new ADInfo();
				info.setUrl(getResources().getString(R.string.url) + advertList.get(i));
				info.setContent("图片-->" + i);
				infos.add(info);
			}
		} else {
			ADInfo info = new ADInfo();
			info.setUrl(advert0);
			infos.add(info);
		}
		System.out.println("infos="+infos.size());
		// 将最后一个ImageView添加进来
		views.add(ViewFactory.getImageView(this, infos.get(infos.size() - 1).getUrl()));
		for (int i = 0; i < infos.size(); i++) {
			views.add(ViewFactory.getImageView(this, infos.get(i).getUrl()));
		}
		// 将第一个ImageView添加进来
		views.add(ViewFactory.getImageView(this, infos.get(0).getUrl()));

		// 设置循环，在调用setData方法前调用
		cycleViewPager.setCycle(true);

		// 在加载数据前设置是否循环
		cycleViewPager.setData(views, infos, mAdCycleViewListener);
		// 设置轮播
		cycleViewPager.setWheel(true);

		// 设置轮播时间
		cycleViewPager.setTime(1000);
		// 设置圆点指示图标组居中显示
		cycleViewPager.setIndicatorCenter();
		
		// getDeviceId needs the READ_PHONE_STATE permission, else the Android id stands in; the id is
		// stored only when it is not empty.
		TelephonyManager TelephonyMgr = (TelephonyManager)getSystemService(TELEPHONY_SERVICE); 
		String phoneid;
		try {
			phoneid = TelephonyMgr.getDeviceId();
		} catch (SecurityException e) {
			phoneid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		if(StringUtil.isNotNull(phoneid)){
			AppContext.setPhoneid(phoneid);
		}
	}

	private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {

		@Override
		public void onImageClick(ADInfo info, int position, View imageView) {
			// Because views starts with a copy of the last image, a cycling pager reports infos
			// index 0 as position 1; subtracting one lines the two up.
			if (cycleViewPager.isCycle()) {
				position = position - 1;
				
			}
		}

	};

	/**
	 * 
	 * 初始化ImageLoader
	 * 
	 */
	private void configImageLoader() {
		// 初始化ImageLoader
		@SuppressWarnings("deprecation")
		DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.icon_stub) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.icon_empty) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.icon_error) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.build(); // 创建配置过得DisplayImageOption对象

		// Loader tasks run two steps below normal priority. Only one size of each image is kept in
		// memory, and disc cache file names are MD5 hashes. LIFO order loads the newest request
		// first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.defaultDisplayImageOptions(options).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);
	}

	// 初始化首页数据（轮播图和红包列表）
	private class InitThread extends Thread {

		// 停止标识
		private boolean stop = false;

		/**
		 * Fetches the first page on this worker thread and signals the handler with message 0.
		 */
		@Override
		public void run() {
			super.run();
			// close() at the end of the body sets stop, so the loop runs once. Exceptions are
			// caught inside the loop, so close() is still reached after a failure.
			while (!stop) {

				// 用来装参数
				Map<String, Object> params = new HashMap<String, Object>();
				// The location keeps the "province-city" shape even when unknown, as "无-无".
				params.put("type", type);
				if(StringUtil.isNotNull(AppContext.getLocation())){
					params.put("location", AppContext.getLocation());
				}else{
					params.put("location", "无-无");
				}
				
				// 访问服务器
				String jsonData = HttpUtils.submitGet(getResources().getString(R.string.url_index), params);
				System.out.println("jsonData=" + jsonData);

				try {
					JSONObject jsonObject = new JSONObject(jsonData);

					// Only result "ok" leads to message 0. Another result, unparsable text, or a
					// missing key (getString throws JSONException) leaves the screen empty, with
					// no message sent.
					if (jsonObject.getString("result").equals("ok")) {
						Message msg = new Message();
						Bundle data = new Bundle();
						
						Gson gson = new Gson();

						// The adverts value is a JSON array string of paths, parsed by Gson into
						// String[]. Its entries are appended to advertList.
						String advertsStr = jsonObject.getString("adverts");
						if (StringUtil.isNotNull(advertsStr)) {
							String[] advertsList = gson.fromJson(advertsStr, String[].class);
							for (int i = 0; i < advertsList.length; i++) {
								advertList.add(advertsList[i]);
							}
						}
						//请求成功
						String page_str = jsonObject.getString("page");
						JSONObject page_jsonObject = new JSONObject(page_str);
						
						// Each screen (the home tab and every type list) keeps its own page numbers.
						pageNo = page_jsonObject.getInt("pageNo");
						pageSum = page_jsonObject.getInt("pageSum");
						totals = page_jsonObject.getInt("totals");
						
						String list_str = page_jsonObject.getString("list");
						
						// objectList is replaced with this page's rows before sendMessage, so the
						// handler sees the new list when it runs.
						objectList = gson.fromJson(list_str, new TypeToken<List<RedModelAnd>>() {}.getType());
						System.out.println("objectList=" + objectList.size());

                        // The bundle is empty; message 0 carries nothing, and the handler reads
                        // the shared fields instead.
                        msg.what = 0;
                        msg.setData(data);
                        handler.sendMessage(msg);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				this.close();
			}
		}

		// 关闭线程
		public void close() {
			System.out.println("关闭线程 close()");
			stop = true;
		}
	}

	/**
	 * Created on the main thread during construction, so every message from the worker threads and
	 * the location callback is handled on the main thread. Codes: 0 first page loaded, 666
	 * location result, 20 no more rows, 21 new rows in msg.obj.
	 */
	Handler handler = new Handler() {
		// 当有消息发送出来的时候就执行Handler的这个方法
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			switch (msg.what) {
			case 0:
				// 定位
				if(StringUtil.isNotNull(AppContext.getLocation())){
					// Splitting on "-" gives the city. For example, "P-C" shows "C".
					tv_location_city.setText(AppContext.getLocation().split("-")[1]);
				}else{
					tv_location_city.setText("定位失败");
				}
				
				// initAdvert handles an empty advertList itself by falling back to advert0.
				if (advertList != null && advertList.size() > 0) {
					initAdvert();// 轮播图初始化
				}else{
					initAdvert();
				}

				// 填充数据 数据加载出来
				if (objectList != null && objectList.size() > 0) {

					// With more than one page, the adapter is set and two triggers for the next
					// page are wired: the list reaching its footer and the whole page reaching its
					// bottom.
					if(pageSum>1){//有多页
						lv_ListAdapter = new Lv_ListAdapter(index.this, objectList);
						lv_list.setAdapter(lv_ListAdapter);
						// 监听到达底部加载下一页
						lv_list.setOnScrollListener(new AbsListView.OnScrollListener() {

							@Override
							public void onScrollStateChanged(AbsListView view, int scrollState) {
								// The adapter count excludes the footer, so it equals the footer's
								// position in the ListView.
								int itemLastIndex = lv_ListAdapter.getCount();//数据集最后一项的索引
								
								// A page is loaded when scrolling has stopped, the footer is the
								// last visible item, not all totals rows are shown, and no paging
								// thread is running. Example: with 10 rows loaded and totals 25,
								// the footer at index 10 comes into view, lastVisibleIndex is 10,
								// which equals the count and is not 25, so a load starts.
								if (lastVisibleIndex != totals && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE&& itemLastIndex == lastVisibleIndex
										&& (pagingThread == null || !pagingThread.isAlive())) {
										pagingThread = new PagingThread();
										pagingThread.start();
								}
							}

							@Override
							public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {						
								lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
								
								//当底部到了默认移除
								if (totalItemCount == (totals+1) ) {
									lv_list.removeFooterView(footerView);
								}
								
							}
						});
						// 整个首页拖到底部时同样加载下一页：未到最后一页，且没有正在加载的
						sv_index.setOnScrollToBottomListener(new BottomScrollView.OnScrollToBottomListener() {
							@Override
							public void onScrollBottom() {
								// The outer trigger compares page numbers instead. On page 2 of 3
								// it loads page 3; on page 3 of 3 it does nothing.
								if (pageNo < pageSum && (pagingThread == null || !pagingThread.isAlive())) {
									pagingThread = new PagingThread();
									pagingThread.start();
								}
							}
						});
					}else{//只有一页
						// With only one page no scroll triggers are wired, and the footer is
						// removed at once.
						lv_ListAdapter = new Lv_ListAdapter(index.this, objectList);
						lv_list.setAdapter(lv_ListAdapter);						
						lv_list.removeFooterView(footerView);
					}
					
				} 

				break;

			// This is the only path to the first data load when no location was stored at create.
			// On failure the city label shows "定位失败" and no data is fetched.
			case 666:// 定位
				//获取定位结果
				String result = bundle.getString("result");
				if(StringUtil.isNotNull(result) && result.equals("ok")){//定位成功
					if(StringUtil.isNotNull(AppContext.getLocation())){
						tv_location_city.setText(AppContext.getLocation().split("-")[1]);
					}
					//定位成功继续执行
					initThread = new InitThread();// 初始化数据线程
					initThread.start();// 执行数据线程
				}else{//定位失败
					tv_location_city.setText("定位失败");
				}
				break;
			// pageNo stays unchanged, so nothing else is fetched unless a trigger fires again.
			case 20:// 没有更多了
				Toast.makeText(index.this, "没有更多记录了！", Toast.LENGTH_SHORT).show();
				lv_list.removeFooterView(footerView);
				break;
			// PagingThread hands over the new rows; they are appended and redrawn here on the main
			// thread.
			case 21:// 有更多了
				// msg.obj is the List<RedModelAnd> built in PagingThread.
				lv_ListAdapter.addList((List<RedModelAnd>) msg.obj);
				// 最后一页已到：在列表布局之外移除底部，免得布局中移除留下旧的子项
				if (lv_ListAdapter.getCount() >= totals) {
					lv_list.removeFooterView(footerView);
				}
				// The height is recomputed for the new row count before redrawing, so the added
				// rows are not clipped.
				lv_ListAdapter.setHeight();
				lv_ListAdapter.notifyDataSetChanged();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * First-page rows. The adapter keeps this same list object, so pages appended through addList
	 * also grow this list.
	 */
	private List<RedModelAnd> objectList = new ArrayList<RedModelAnd>();//红包列表集合

	private class Lv_ListAdapter extends BaseAdapter {

		/**
		 * This is the list passed in by the handler, so it is the same object as objectList.
		 */
		List<RedModelAnd> list = new ArrayList<RedModelAnd>();
		
		int totalHeight = 0;
		
		Context context;
		LayoutInflater inflater;

		/**
		 * Computes the list height as soon as rows are attached.
		 */
		public Lv_ListAdapter(Context context, List<RedModelAnd> list) {
			this.context = context;
			this.list = list;
			inflater = LayoutInflater.from(context);
			setHeight();
		}

		// 按现有行数设置列表高度：创建时和每加一页后
		void setHeight() {
			// An empty or null list leaves the height unchanged. Otherwise one cash-row layout is
			// measured unconstrained and its height is multiplied by the row count, then
			// (divider+30) is added for each gap. Example: 100px rows, divider 2, 4 rows give 400
			// + 32*3 = 496. The same measured height is used for every row type.
			if (list != null && list.size()>0) {

				View itemView = inflater.inflate(R.layout.pc_red_cash_list_item,
						null);

				itemView.measure(0, 0);

				// 计算高度
				int height = itemView.getMeasuredHeight();
				
				System.out.println("item高度===========" + height);

				// 设置子item的高度
				totalHeight = list.size() * height;

				ViewGroup.LayoutParams params = lv_list.getLayoutParams();
				params.height = totalHeight
						+ (lv_list.getDividerHeight() + 30) * (list.size() - 1);

				// Fixing the ListView's height to fit every row keeps all rows laid out.
				lv_list.setLayoutParams(params);
			}

		}

		/**
		 * Appends to the shared list; the caller must then call setHeight and
		 * notifyDataSetChanged.
		 */
		public void addList(List<RedModelAnd> list) {
			this.list.addAll(list);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		/**
		 * Returns the position, not the row object.
		 */
		@Override
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(int arg0, View itemView, ViewGroup arg2) {

			RedModelAnd object =  list.get(arg0);
			
			if(object.getType().equals("sy_red_cash")){//现金红包
				
				itemView = inflater.inflate(R.layout.pc_red_cash_list_item,null);

				// 红包金额
				TextView tv_cash = (TextView) itemView.findViewById(R.id.tv_cash);
				tv_cash.setText(object.getCash()+"￥");

				TextView tv_status = (TextView) itemView.findViewById(R.id.tv_status);
				View mnbg = itemView.findViewById(R.id.mnumbg);
				ImageView hbico = (ImageView) itemView.findViewById(R.id.imageView2);
				ImageView qico = (ImageView) itemView.findViewById(R.id.imageView3);
				if (StringUtil.isNotNull(object.getResult())) {
					if (object.getResult().equals(2)) {
						tv_status.setText("正在抢");
					} else if (object.getResult().equals(1)) {
						tv_status.setText("准备中");
						tv_status.setBackgroundResource(R.drawable.cornorleftgr);
						hbico.setImageResource(R.drawable.hb11);
						qico.setImageResource(R.drawable.qicoh);
						// 设置灰色背景
						mnbg.setBackgroundColor(-10066330);

					}
				}

				// 关键字
				TextView tv_keywords = (TextView) itemView.findViewById(R.id.tv_keywords);

				// 赞助商
				TextView tv_brds = (TextView) itemView.findViewById(R.id.tv_brds);
				tv_brds.setText(object.getBrand());

				tv_keywords.setText(object.getKeywords());

				// 开始时间
				TextView tv_startTime = (TextView) itemView.findViewById(R.id.tv_startTime);
				// Keeps the first 19 characters of the start time. A shorter string throws
				// StringIndexOutOfBoundsException.
				tv_startTime.setText(object.getStartTime().substring(0, 19));

				ImageView iv_img2 = (ImageView) itemView.findViewById(R.id.iv_img2);
				if (StringUtil.isNotNull(object.getImg2())) {
					// img2 is a path relative to R.string.url. Picasso loads it in the background
					// and fills the view when it arrives.
					Picasso.with(index.this).load(getResources().getString(R.string.url) + object.getImg2()).into(iv_img2);
				}

				ImageView iv_img3 = (ImageView) itemView.findViewById(R.id.iv_img3);
				if (StringUtil.isNotNull(object.getImg3())) {
					Picasso.with(index.this).load(getResources().getString(R.string.url) + object.getImg3()).into(iv_img3);
				}

				// 监听领红包连接
				LinearLayout lay_open = (LinearLayout) itemView.findViewById(R.id.lay_open);

				// The row position is stored as a tag so that the click handler can read the
				// current row back from list.
				lay_open.setTag(arg0);
				lay_open.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {

						// An active cash packet opens login when no user is logged in, and
						// otherwise opens pcRedCashOpen with the packet id.
						RedModelAnd object = list.get((Integer) arg0.getTag());
						if (object.getResult().equals(2)) {

							if (AppContext.getLoginUser() == null) {// 没登录
								Intent intent = new Intent(index.this, userLogin.class);//转到登录页面
								startActivity(intent);
							} else {
								Intent intent = new Intent(index.this, pcRedCashOpen.class);//转到拆红包页面
								intent.putExtra("id", object.getId());
								startActivity(intent);
							}

						} else {
							Toast.makeText(index.this, "该红包还不能抢，请等待...", Toast.LENGTH_SHORT).show();
						}

					}
				});

				
			}else if(object.getType().equals("sy_red_entity")){//实体红包
				itemView = inflater.inflate(R.layout.pc_red_entity_list_item, null);

				// 红包份数
				TextView tv_number = (TextView) itemView.findViewById(R.id.tv_number);
				tv_number.setText(object.getNumber()+"件");

				TextView tv_status = (TextView) itemView.findViewById(R.id.tv_status);
				View mnbg = itemView.findViewById(R.id.mnumbg);
				ImageView hbico = (ImageView) itemView.findViewById(R.id.imageView2);
				ImageView qico = (ImageView) itemView.findViewById(R.id.imageView3);
				if (StringUtil.isNotNull(object.getResult())) {
					// For entity packets 3 means active and 2 means preparing.
					if (object.getResult().equals(3)) {
						tv_status.setText("正在抢");
					} else if (object.getResult().equals(2)) {
						tv_status.setText("准备中");
						tv_status.setBackgroundResource(R.drawable.cornorleftgr);
						hbico.setImageResource(R.drawable.hb22);
						qico.setImageResource(R.drawable.qicoh);
						// 设置灰色背景
						mnbg.setBackgroundColor(-10066330);

					}
				}

				// 关键字
				TextView tv_keywords = (TextView) itemView.findViewById(R.id.tv_keywords);

				// 赞助商
				TextView tv_brds = (TextView) itemView.findViewById(R.id.tv_brds);
				tv_brds.setText(object.getBrand());

				// The keyword line is built as model + name + "红包".
				tv_keywords.setText(object.getModel()+object.getName()+"红包");

				// 开始时间
				TextView tv_startTime = (TextView) itemView.findViewById(R.id.tv_startTime);
				tv_startTime.setText(object.getStartTime().substring(0, 19));

				ImageView iv_img2 = (ImageView) itemView.findViewById(R.id.iv_img2);
				if (StringUtil.isNotNull(object.getImg2())) {
					Picasso.with(index.this).load(getResources().getString(R.string.url) + object.getImg2()).into(iv_img2);
				}

				ImageView iv_img3 = (ImageView) itemView.findViewById(R.id.iv_img3);
				if (StringUtil.isNotNull(object.getImg3())) {
					Picasso.with(index.this).load(getResources().getString(R.string.url) + object.getImg3()).into(iv_img3);
				}

				// 监听领红包连接
				LinearLayout lay_open = (LinearLayout) itemView.findViewById(R.id.lay_open);
				lay_open.setTag(arg0);
				lay_open.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {

						RedModelAnd object = list.get((Integer) arg0.getTag());
						if (object.getResult().equals(3)) {

							if (AppContext.getLoginUser() == null) {// 没登录
								Intent intent = new Intent(index.this, userLogin.class);									
								startActivity(intent);
							} else {
								Intent intent = new Intent(index.this, pcRedEntityOpen.class);
								intent.putExtra("id", object.getId());
								startActivity(intent);
							}

						} else {
							// On click, a result other than 3 or 2 does nothing.
							if (object.getResult().equals(2)) {
								Toast.makeText(index.this, "该红包还不能抢，请等待...", Toast.LENGTH_SHORT).show();
							}
						}

					}
				});

				
			}else if(object.getType().equals("sy_red_score")){//积分红包
				itemView = inflater.inflate(R.layout.pc_red_score_list_item, null);

				// 积分金额
				TextView tv_sum = (TextView) itemView.findViewById(R.id.tv_sum);
				tv_sum.setText(object.getSum()+"积分");

				TextView tv_status = (TextView) itemView.findViewById(R.id.tv_status);
				View mnbg = itemView.findViewById(R.id.mnumbg);
				ImageView hbico = (ImageView) itemView.findViewById(R.id.imageView2);
				ImageView qico = (ImageView) itemView.findViewById(R.id.imageView3);
				if (StringUtil.isNotNull(object.getResult())) {
					if (object.getResult().equals(2)) {
						tv_status.setText("正在抢");
					} else if (object.getResult().equals(1)) {
						tv_status.setText("准备中");
						tv_status.setBackgroundResource(R.drawable.cornorleftgr);
						hbico.setImageResource(R.drawable.hb11);
						qico.setImageResource(R.drawable.qicoh);
						// 设置灰色背景
						mnbg.setBackgroundColor(-10066330);

					}
				}

				// 关键字
				TextView tv_score = (TextView) itemView.findViewById(R.id.tv_score);			
				TextView tv_brds = (TextView) itemView.findViewById(R.id.tv_brds);			
				
				tv_score.setText(object.getKeywords());
				// The brand slot shows the points sum instead of a brand name.
				tv_brds.setText(""+object.getSum());

				TextView tv_keywords = (TextView) itemView.findViewById(R.id.tv_keywords);
				tv_keywords.setText(object.getKeywords());
				// 开始时间
				TextView tv_startTime = (TextView) itemView.findViewById(R.id.tv_startTime);
				tv_startTime.setText(object.getStartTime().substring(0, 19));

				// 监听领红包连接
				LinearLayout lay_open = (LinearLayout) itemView.findViewById(R.id.lay_open);
				lay_open.setTag(arg0);
				lay_open.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {

						RedModelAnd object = list.get((Integer) arg0.getTag());
						if (object.getResult().equals(2)) {

							if (AppContext.getLoginUser() == null) {// 没登录
								Intent intent = new Intent(index.this, userLogin.class);									
								startActivity(intent);
							} else {
								Intent intent = new Intent(index.this, pcRedScoreOpen.class);
								intent.putExtra("id", object.getId());
								startActivity(intent);
							}

						} else {
							// On click, only result 1 shows the wait toast; other non-active
							// results do nothing.
							if (object.getResult().equals(1)) {
								Toast.makeText(index.this, "该红包还不能抢，请等待...", Toast.LENGTH_SHORT).show();
							} 
						}

					}
				});

				
			}else if(object.getType().equals("sy_red_question")){//问答红包
				itemView = inflater.inflate(R.layout.pc_red_question_list_item, null);

				TextView tv_status = (TextView) itemView.findViewById(R.id.tv_status);
				View mnbg = itemView.findViewById(R.id.mnumbg);
				ImageView hbico = (ImageView) itemView.findViewById(R.id.imageView2);
				ImageView qico = (ImageView) itemView.findViewById(R.id.imageView3);
				if (StringUtil.isNotNull(object.getResult())) {
					if (object.getResult().equals(3)) {
						tv_status.setText("正在抢");
					} else if (object.getResult().equals(2)) {
						tv_status.setText("准备中");
						tv_status.setBackgroundResource(R.drawable.cornorleftgr);
						hbico.setImageResource(R.drawable.hb44);
						qico.setImageResource(R.drawable.qicoh);
						// 设置灰色背景
						mnbg.setBackgroundColor(-10066330);

					}
				}

				// 金额
				TextView tv_money = (TextView) itemView.findViewById(R.id.tv_money);			
				tv_money.setText(object.getMoney()+"￥");

				// 问答
				TextView tv_name = (TextView) itemView.findViewById(R.id.tv_name);
				// A question longer than 10 characters is cut to its first 10 plus "..."; for
				// example, a 12-character question shows 10 characters and the ellipsis. tv_name2
				// always gets the full text.
				if(StringUtil.isNotNull(object.getName())){
					if (object.getName().length() > 10) {
						tv_name.setText(object.getName().substring(0, 10) + "...");
					} else {
						tv_name.setText(object.getName());
					}
				}
				
				// 完整问题
				TextView tv_name2 = (TextView) itemView.findViewById(R.id.tv_name2);
				tv_name2.setText(object.getName());

				// 开始时间
				TextView tv_startTime = (TextView) itemView.findViewById(R.id.tv_startTime);
				tv_startTime.setText(object.getStartTime().substring(0, 19));

				// 监听领红包连接
				LinearLayout lay_open = (LinearLayout) itemView.findViewById(R.id.lay_open);
				lay_open.setTag(arg0);
				lay_open.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {

						RedModelAnd object = list.get((Integer) arg0.getTag());
						// Any result other than 3 shows the wait toast.
						if (object.getResult().equals(3)) {

							if (AppContext.getLoginUser() == null) {// 没登录
								
								Intent intent = new Intent(index.this, userLogin.class);									
								startActivity(intent);
							} else {
								Intent intent = new Intent(index.this, pcRedQuestionOpen.class);
								intent.putExtra("id", object.getId());
								startActivity(intent);
							}

						} else {
                                Toast.makeText(index.this, "该红包还不能抢，请等待...", Toast.LENGTH_SHORT).show();							
						}

					}
				});

				
			}else if(object.getType().equals("sy_red_msg")){//留言红包
				
				itemView = inflater.inflate(R.layout.pc_red_msg_list_item, null);

				
				TextView tv_status = (TextView) itemView.findViewById(R.id.tv_status);
				// 红包金额
				TextView tv_money = (TextView) itemView.findViewById(R.id.tv_money);
				if (StringUtil.isNotNull(object.getResult())) {
					if (object.getResult().equals(2)) {
						tv_status.setText("正在抢");
					} else if (object.getResult().equals(1)) {
						tv_status.setText("准备中");
						tv_status.setBackgroundResource(R.drawable.cornorleftgr);
						// The money text is recoloured for a preparing packet.
						tv_money.setTextColor(-10066330);

					}
				}

				// 头像
				ImageView iv_img = (ImageView) itemView.findViewById(R.id.iv_img);
				// An avatar starting with "http" is loaded as given; any other value is treated as
				// a path under R.string.url. Both are drawn through CircleTransform.
				if(object.getImg().startsWith("http")){
					Picasso.with(index.this).load(object.getImg()).transform(new CircleTransform()).into(iv_img);
				}else{
					Picasso.with(index.this).load(getResources().getString(R.string.url) + object.getImg()).transform(new CircleTransform()).into(iv_img);
				}
				
				// 金额
				tv_money.setText("￥"+object.getMoney());
				// 关键字
				TextView tv_keywords = (TextView) itemView.findViewById(R.id.tv_keywords);
				tv_keywords.setText(object.getKeywords());
                // 昵称
				TextView tv_nickName = (TextView) itemView.findViewById(R.id.tv_nickName);
				tv_nickName.setText(object.getNickName());
				
				// 开始时间
				TextView tv_startTime = (TextView) itemView.findViewById(R.id.tv_startTime);
				tv_startTime.setText(object.getStartTime().substring(0, 19));

				// 监听领红包连接
				LinearLayout lay_open = (LinearLayout) itemView.findViewById(R.id.lay_open);

				lay_open.setTag(arg0);
				lay_open.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {

						RedModelAnd object = list.get((Integer) arg0.getTag());
						if (object.getResult().equals(2)) {

							if (AppContext.getLoginUser() == null) {// 没登录
								Intent intent = new Intent(index.this, userLogin.class);//转到登录页面
								startActivity(intent);
							} else {
								Intent intent = new Intent(index.this, pcRedMsg.class);//转到留言或拆红包页面
								intent.putExtra("id", object.getId());
								startActivity(intent);
							}

						} else {
							Toast.makeText(index.this, "该红包还不能抢，请等待...", Toast.LENGTH_SHORT).show();
						}

					}
				});

				
			}
			
			

			return itemView;
		}
	}

	
	@Override
	protected void findViewById() {
		
	}

	@Override
	protected void initView() {
		
	}
	
	/**
	 * 初始化定位
	 */
	private void initLocation() {
		// 初始化client
		locationClient = new AMapLocationClient(this.getApplicationContext());
		// 设置定位参数
		locationOption = new AMapLocationClientOption();

		// High-accuracy mode with a single fix, a 30000 ms HTTP timeout and address lookup on. The
		// address lookup supplies the province and city that the callback stores.
		locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		locationOption.setGpsFirst(false);
		locationOption.setHttpTimeOut(30000);
		locationOption.setInterval(2000);
		// 设置是否返回地址信息
		locationOption.setNeedAddress(true);
		locationOption.setOnceLocation(true);
		locationOption.setOnceLocationLatest(false);

		AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
		locationOption.setSensorEnable(false);
		locationOption.setWifiScan(true);
		locationOption.setLocationCacheEnable(true);
		// 设置定位参数
		locationClient.setLocationOption(locationOption);

		// 设置定位回调监听
		locationClient.setLocationListener(locationListener);
	}
	/**
	 * 定位监听
	 */
	AMapLocationListener locationListener = new AMapLocationListener() {
		@Override
		public void onLocationChanged(AMapLocation loc) {
			// Always ends by posting message 666. Its result is "ok" only when the error code is
			// 0; a null location leaves the result "no" and AppContext unchanged.
			Message msg = new Message();
			Bundle data = new Bundle();
			String result = "no";
			
			msg.what=666;
			
			if (null != loc) {
				// 解析定位结果
				StringBuffer sb = new StringBuffer();
				// errCode等于0代表定位成功，其他的为定位失败
				if (loc.getErrorCode() == 0) {
					sb.append("定位成功" + "\n");
					sb.append("定位类型: " + loc.getLocationType() + "\n");
					sb.append("经    度    : " + loc.getLongitude() + "\n");
					sb.append("纬    度    : " + loc.getLatitude() + "\n");					
					sb.append("精    度    : " + loc.getAccuracy() + "米" + "\n");
					sb.append("提供者    : " + loc.getProvider() + "\n");
					sb.append("速    度    : " + loc.getSpeed() + "米/秒" + "\n");
					sb.append("角    度    : " + loc.getBearing() + "\n");

					sb.append("星    数    : " + loc.getSatellites() + "\n");
					sb.append("国    家    : " + loc.getCountry() + "\n");
					sb.append("省            : " + loc.getProvince() + "\n");
					sb.append("市            : " + loc.getCity() + "\n");
					sb.append("城市编码 : " + loc.getCityCode() + "\n");
					sb.append("区            : " + loc.getDistrict() + "\n");
					sb.append("区域 码   : " + loc.getAdCode() + "\n");
					sb.append("地    址    : " + loc.getAddress() + "\n");
					sb.append("兴趣点    : " + loc.getPoiName() + "\n");
					//定位成功
					result = "ok";
					
					// Stored as "province-city", the shape the handler splits on "-".
					AppContext.setLocation(loc.getProvince()+"-"+loc.getCity());
					
				} else {
					// Storing "定位失败" makes the next onCreate request a fresh fix.
					AppContext.setLocation("定位失败");
					// 定位失败
					sb.append("定位失败" + "\n");
					sb.append("错误码:" + loc.getErrorCode() + "\n");
					sb.append("错误信息:" + loc.getErrorInfo() + "\n");
					sb.append("错误描述:" + loc.getLocationDetail() + "\n");
				}
				
				
				//定位完之后的回调函数
				String result1 = sb.toString();
				System.out.println(result1);
			} else {
				System.out.println("定位失败，loc is null");
			}
			
			data.putString("result", result);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	};
	
	// 分页加载线程
		private class PagingThread extends Thread {
			// 停止标识
			private boolean stop = false;

			/**
			 * Loads the next page and signals the handler with message 21 or 20.
			 */
			@Override
			public void run() {
				try {
					super.run();
					while (!stop) {

						// Waits 500 ms before the request. The outer catch swallows an interrupt
						// during this wait or any other exception.
						Thread.sleep(500);
						
						System.out.println("开始加载分页数据......");
						// 用来装参数
						Map<String, Object> params = new HashMap<String, Object>();
						// Asks for the page after the last one stored.
						params.put("pageNo", pageNo + 1);
						params.put("type", type);
						if(StringUtil.isNotNull(AppContext.getLocation())){
							params.put("location", AppContext.getLocation());
						}else{
							params.put("location", "无-无");
						}
						// 访问服务器
						String jsonData = HttpUtils.submitGet(getResources().getString(R.string.url_index), params);
						System.out.println("jsonData=" + jsonData);

						try {
							JSONObject jsonObject = new JSONObject(jsonData);

							// When the result is not "ok", no message is sent and the footer
							// stays; because this thread then ends, a later trigger can retry.
							if (jsonObject.getString("result").equals("ok")) {
								Message msg = new Message();

								String page_str = jsonObject.getString("page");
								JSONObject page_jsonObject = new JSONObject(page_str);								
								// pageNo is taken from the response before the rows are handed
								// over, so the next request asks for the page after it.
								pageNo = page_jsonObject.getInt("pageNo");
								
								String list_str = page_jsonObject.getString("list");
								// An empty list string or an empty parsed list both lead to
								// message 20.
								if(StringUtil.isNotNull(list_str)){
								Gson gson = new Gson();
								List<RedModelAnd> list = gson.fromJson(list_str,new TypeToken<List<RedModelAnd>>() {}.getType());

								if (list != null && list.size() > 0) {
									// Rows are handed over with message 21; the adapter appends and
									// redraws them on the main thread.
									msg.obj = list;
									msg.what = 21;
								} else {
									msg.what = 20;
								}
								}else{
									msg.what = 20;
								}

								handler.sendMessage(msg);
								
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

						// Sets stop, so the body runs once per thread.
						this.close();
					}
				} catch (Exception e) {
				}
			}

			// 关闭线程
			public void close() {
				System.out.println("关闭线程 close()");
				stop = true;
			}
		}
	
}
