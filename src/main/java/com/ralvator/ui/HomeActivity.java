/*
 * Hosts five bottom tabs (index, mallList, userReceiveList, sendRed, userIndex) in a TabHost, plus
 * a side menu whose header shows the logged-in user. onCreate binds the views, builds the tabs in
 * initView, warns when no network is available, and starts a LoginThread; onResume starts another.
 * The thread sends the saved user id and token to the server. On an "ok" reply it stores the user
 * in AppContext and posts ACTIVITY_INIT to the handler, which fills the header on the main thread.
 * Bottom-tab clicks relaunch this activity with a "tabmark" extra that initView reads to pick the
 * starting tab.
 */
package com.ralvator.ui;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.ralvator.R;
import com.ralvator.activity.helpInfo;
import com.ralvator.activity.index;
import com.ralvator.activity.mallList;
import com.ralvator.activity.notice;
import com.ralvator.activity.sendRed;
import com.ralvator.activity.userIndex;
import com.ralvator.activity.userLogin;
import com.ralvator.activity.userReceiveList;
import com.ralvator.activity.userRegister;
import com.ralvator.activity.vip;
import com.ralvator.config.AppContext;
import com.ralvator.model.Token;
import com.ralvator.model.User;
import com.ralvator.tool.AppManager;
import com.ralvator.tool.CircleTransform;
import com.ralvator.tool.HttpUtils;
import com.ralvator.tool.StringUtil;
import com.ralvator.view.AgentApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

// 底部导航栏

@SuppressWarnings("deprecation")
public class HomeActivity extends TabActivity implements View.OnClickListener {

	public static final String TAG = HomeActivity.class.getSimpleName();

	/**
	 * Holds the most recently created HomeActivity; it is set in onCreate and never cleared here.
	 */
	public static HomeActivity instance = null;

	private TabSpec ts_index;
	private TabSpec ts_mall;
	private TabSpec ts_receive;
	private TabSpec ts_send;
	private TabSpec ts_userIndex;

	/**
	 * Each tag both registers a TabSpec and later selects it through setCurrentTabByTag; the same
	 * string is also used as the indicator text.
	 */
	public static final String TAB_MAIN = "MAIN_ACTIVITY";
	public static final String TAB_MALL = "MALL_ACTIVITY";
	public static final String TAB_GETRED = "GETRED_ACTIVITY";
	public static final String TAB_POSTRED = "POSTRED_ACTIVITY";
	public static final String TAB_PERSONAL = "PERSONAL_ACTIVITY";

	private TabHost mTabHost;

	private RadioButton tab_main, tab_mall, tab_getred, tab_postred, tab_personal;

	private RadioGroup mTabButtonGroup;

	public XCSlideMenu xcSlideMenu;
	private RelativeLayout lay_login_ok, lay_login_no,lay_vip;
	private Button bt_login, bt_register;

	private ImageView iv_userPic, vip_img;
	private TextView tv_nickName;

	private RelativeLayout lay_userIndex, lay_notice, lay_aboutus, lay_yhxz;

	private RelativeLayout  earnscore;
	private RelativeLayout lay_sign;

	private View overdelay;
	
	private AgentApplication ata;

	/**
	 * Read from the launching intent's "tabmark" extra, which onClick sets to one of tab_index,
	 * tab_mall, tab_getred, tab_postred or tab_personal.
	 */
	private String tabmark = "";
	private ConnectivityManager manager;

	/**
	 * This is the only message code the handler acts on; LoginThread sends it after an "ok" reply.
	 */
	public static final int ACTIVITY_INIT = 0;   // handler info
	
	private LoginThread loginThread;

	public boolean clickable = true;
	/**
	 * Created in a field initializer, so it is bound to the main thread's looper, and
	 * handleMessage may touch views even though LoginThread is the sender.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ACTIVITY_INIT:
				System.out.println("主线程修改UI");
				// With no logged-in user nothing changes, so the header keeps whatever
				// lay_login_ok and lay_login_no visibility the layout declares.
				if (AppContext.getLoginUser()!=null) {
					lay_login_ok.setVisibility(View.VISIBLE);
					tv_nickName.setText(AppContext.getLoginUser().getNickName());
					lay_login_no.setVisibility(View.INVISIBLE);
					
					// onCreate sets vip_img to GONE, and this is the only place that makes it
					// visible: when getGrade() equals 2.
					if (AppContext.getLoginUser().getGrade().equals(2)) {
						vip_img.setVisibility(View.VISIBLE);
					}
					
					System.out.println("IdUrl=" +AppContext.getLoginUser().getIdUrl() );
					
					// 头像地址为相对路径时拼接服务器地址
					if(StringUtil.isNotNull(AppContext.getLoginUser().getIdUrl()))
					{
						// An avatar path starting with "http" is loaded as is. Any other path,
						// such as "/upload/a.png", is appended to the R.string.url base. Both
						// paths go through CircleTransform into iv_userPic.
						if(AppContext.getLoginUser().getIdUrl().startsWith("http"))
						{
							Picasso.with(HomeActivity.this)
					    	.load(AppContext.getLoginUser().getIdUrl())
					    	.transform(new CircleTransform())
					    	.into(iv_userPic);
						}
						else
						{
							Picasso.with(HomeActivity.this)
					    	.load(getResources().getString(R.string.url)+AppContext.getLoginUser().getIdUrl())
					    	.transform(new CircleTransform())
					    	.into(iv_userPic);
						}
					}
					
				}
				
				
				break;

			default:
				break;
			}

			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		this.instance = this;
		AppManager.getInstance().addActivity(this);
		// requestWindowFeature has to come before setContentView, because Android rejects window
		// features requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_home);
		
		xcSlideMenu = (XCSlideMenu) findViewById(R.id.slideMenu);
		
		lay_login_ok = (RelativeLayout) findViewById(R.id.lay_login_ok);
	
		// The five tab RadioButtons must be bound before initView runs, because initView calls
		// setChecked on them.
		tab_main=(RadioButton)findViewById(R.id.tab_main);
		tab_main.setOnClickListener(this);
		tab_mall=(RadioButton)findViewById(R.id.tab_mall);
		tab_mall.setOnClickListener(this);
		tab_getred=(RadioButton)findViewById(R.id.tab_getred);
		tab_getred.setOnClickListener(this);
		
		
		overdelay=findViewById(R.id.overdelay);
		overdelay.setOnClickListener(this);
		
		tab_postred=(RadioButton)findViewById(R.id.tab_postred);
		tab_postred.setOnClickListener(this);
		tab_personal=(RadioButton)findViewById(R.id.tab_personal);
		tab_personal.setOnClickListener(this);
		iv_userPic = (ImageView) findViewById(R.id.iv_userPic);
		tv_nickName = (TextView) findViewById(R.id.tv_nickName);

		lay_login_no = (RelativeLayout) findViewById(R.id.lay_login_no);

		bt_login = (Button) findViewById(R.id.bt_login);
		bt_login.setOnClickListener(this);
		bt_register = (Button) findViewById(R.id.bt_register);
		bt_register.setOnClickListener(this);

		vip_img=(ImageView)findViewById(R.id.vip_img);
		vip_img.setVisibility(View.GONE);
		
		lay_userIndex = (RelativeLayout) findViewById(R.id.lay_userIndex);
		lay_userIndex.setOnClickListener(this);

		lay_vip=(RelativeLayout)findViewById(R.id.lay_vip);
		lay_vip.setOnClickListener(this);
		
		lay_aboutus = (RelativeLayout) findViewById(R.id.lay_aboutus);
		lay_aboutus.setOnClickListener(this);
		
		lay_yhxz = (RelativeLayout) findViewById(R.id.lay_yhxz);
		lay_yhxz.setOnClickListener(this);
		
		lay_notice = (RelativeLayout) findViewById(R.id.lay_notice);
		lay_notice.setOnClickListener(this);
		// The private findViewById() binds mTabButtonGroup, so it must run before initView
		// attaches the checked-change listener to it.
		findViewById();
		initView();
		checkNetworkState();
		
		
		System.out.println("开启用户登录线程 验证用户是否已经登录");
		// Starts the server login check; onResume, which follows onCreate, starts a second one.
		loginThread=new LoginThread();
		loginThread.start();
		
	}

	/**
	 * A missing active network counts as unavailable. A false result shows the settings prompt
	 * before the method returns it.
	 */
	private boolean checkNetworkState() {
		boolean flag = false;
		// 得到网络连接信息
		manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// 去进行判断网络是否连接
		if (manager.getActiveNetworkInfo() != null) {
			flag = manager.getActiveNetworkInfo().isAvailable();
		}
		if (!flag) {
			setNetwork();
		}
		return flag;
	}

	private void setNetwork() {
		Toast.makeText(this, "网络不可用", Toast.LENGTH_SHORT).show();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("网络提示");
		builder.setMessage("连接超时，如果继续，请先检查你的网络设置！");
		builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				Intent intent = null;
				// 判断手机系统的版本 即API大于10 就是3.0或以上版本
				if (Build.VERSION.SDK_INT > 10) {
					intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
				} else {
					intent = new Intent();
					ComponentName component = new ComponentName(
							"com.android.settings",
							"com.android.settings.WirelessSettings");
					intent.setComponent(component);
					intent.setAction("android.intent.action.VIEW");
				}
				startActivity(intent);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.create();
		builder.show();
	}

 
	
	@Override
	public void onClick(View v) {
		// The five bottom-tab clicks do not switch tabs in place. Each starts a new HomeActivity
		// carrying a "tabmark" extra, and that instance's initView selects the tab. Side-menu
		// entries open their screen and then retract the menu.
		switch (v.getId()) {
		case R.id.tab_main:
			Intent m=new Intent(HomeActivity.this,HomeActivity.class);
			m.putExtra("tabmark", "tab_index");
			startActivity(m);
			break;
		case R.id.tab_mall:		//商城 MALL
			Intent mm=new Intent(HomeActivity.this,HomeActivity.class);
			mm.putExtra("tabmark", "tab_mall");
			startActivity(mm);
			break;
		case R.id.tab_getred:	//红包列表
			
			Intent m_g=new Intent(HomeActivity.this,HomeActivity.class);
			m_g.putExtra("tabmark", "tab_getred");
			startActivity(m_g);
			break;
		case R.id.tab_postred:		//发红包
			
			Intent p_r=new Intent(HomeActivity.this,HomeActivity.class);
			p_r.putExtra("tabmark", "tab_postred");
			startActivity(p_r);
			break;
		case R.id.tab_personal:		//个人
			
			
			// The personal tab needs a logged-in user; without one, the userLogin screen opens
			// instead.
			if(AppContext.getLoginUser()==null)
			{
				Intent userLogin=new Intent(HomeActivity.this,userLogin.class);
				startActivity(userLogin);
			}
			else
			{
				Intent p_m=new Intent(HomeActivity.this,HomeActivity.class);
				p_m.putExtra("tabmark", "tab_personal");
				startActivity(p_m);
			}
			break;
		// Every side-menu entry, including this grey overlay, closes the menu the same way: it
		// sets isSlideOut to true on XCSlideMenu.xclinstance and then calls slideInMenu on this
		// activity's menu.
		case R.id.overdelay:  //灰掉背景
			//隐藏侧滑面板
			XCSlideMenu.xclinstance.isSlideOut = true;
			xcSlideMenu.slideInMenu();

			break;
		case R.id.lay_userIndex:	//个人信息
			// Checking tab_personal also fires the RadioGroup listener set in initView, which
			// selects the same TAB_PERSONAL tag; the next line repeats that selection.
			tab_personal.setChecked(true);
			mTabHost.setCurrentTabByTag(TAB_PERSONAL);
			//隐藏侧滑面板
			XCSlideMenu.xclinstance.isSlideOut = true;
			xcSlideMenu.slideInMenu();
			break;
		case R.id.bt_login://登录
			Intent userLogin=new Intent(HomeActivity.this,userLogin.class);
			overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
			startActivity(userLogin);
			
			//隐藏侧滑面板
			XCSlideMenu.xclinstance.isSlideOut = true;
			xcSlideMenu.slideInMenu();
			break;
		case R.id.bt_register://注册
			Intent userRegister=new Intent(HomeActivity.this,userRegister.class);
			overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
			startActivity(userRegister);
			
			//隐藏侧滑面板
			XCSlideMenu.xclinstance.isSlideOut = true;
			xcSlideMenu.slideInMenu();
			
			break;
		case R.id.lay_vip:
			// The VIP screen also requires login. The slide transition and the menu close run in
			// both branches.
			if(AppContext.getLoginUser()==null)
			{
				Intent userLogin0=new Intent(HomeActivity.this,userLogin.class);
				startActivity(userLogin0);
			}else
			{
				Intent vip=new Intent(HomeActivity.this,vip.class);
				startActivity(vip); 
			}
			overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
			//隐藏侧滑面板
			XCSlideMenu.xclinstance.isSlideOut = true;
			xcSlideMenu.slideInMenu();	
			
			break;
		case R.id.lay_notice://系统通知
			Intent notice=new Intent(HomeActivity.this,notice.class);
			overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
			startActivity(notice);
			//隐藏侧滑面板
			XCSlideMenu.xclinstance.isSlideOut = true;
			xcSlideMenu.slideInMenu();
			break;
		case R.id.lay_aboutus://关于我们
			Intent helpInfo0=new Intent(HomeActivity.this,helpInfo.class);
			// helpInfo receives a numeric id extra and the title to show; this entry and lay_yhxz
			// differ only in those two values.
			helpInfo0.putExtra("id", 25);
			helpInfo0.putExtra("title", "关于我们");
			overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
			startActivity(helpInfo0);
			//隐藏侧滑面板
			XCSlideMenu.xclinstance.isSlideOut = true;
			xcSlideMenu.slideInMenu();
			break;
		case R.id.lay_yhxz:		//用户帮助   项id为17
			Intent helpInfo=new Intent(HomeActivity.this,helpInfo.class);
			helpInfo.putExtra("id", 17);
			helpInfo.putExtra("title", "用户须知");
			overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
			startActivity(helpInfo);
			//隐藏侧滑面板
			XCSlideMenu.xclinstance.isSlideOut = true;
			xcSlideMenu.slideInMenu();
			
			break;
		default:
			break;
		}
	}
	
	
	@Override
	protected void onResume() {
		System.out.println("首页activityon开始执行：Resume()");
		// Each resume creates a new LoginThread, because a finished Thread cannot be started
		// again. This refills the header whenever the activity returns to the foreground, for
		// example after the login screen closes.
		loginThread=new LoginThread();
		loginThread.start();
		
		
		super.onResume();
	}
	
	
	
	
	

	// 查找控件id
	private void findViewById() {
		// 底部五个按钮
		mTabButtonGroup = (RadioGroup) findViewById(R.id.radio_button_group);
		
	}

	// 初始化用户界面
	private void initView() {
		// 得到tabhost对象
		this.mTabHost = this.getTabHost();
		// 为tabhost添加内容

		// ========五个标签页对应的intent============
		Intent i_main = new Intent(this, index.class);
		// Each tab's content is an intent for one activity, which the TabHost runs inside this
		// one.
		Intent i_search = new Intent(this, mallList.class);
		Intent i_getred = new Intent(this, userReceiveList.class);
		Intent i_sendred = new Intent(this, sendRed.class);
		Intent i_personal = new Intent(this, userIndex.class);

		ts_index = mTabHost.newTabSpec(TAB_MAIN).setIndicator(TAB_MAIN)
				.setContent(i_main);
		ts_mall = mTabHost.newTabSpec(TAB_MALL).setIndicator(TAB_MALL)
				.setContent(i_search);
		ts_receive = mTabHost.newTabSpec(TAB_GETRED).setIndicator(TAB_GETRED)
				.setContent(i_getred);
		ts_send = mTabHost.newTabSpec(TAB_POSTRED)
				.setIndicator(TAB_POSTRED).setContent(i_sendred);
		ts_userIndex = mTabHost.newTabSpec(TAB_PERSONAL)
				.setIndicator(TAB_PERSONAL).setContent(i_personal);
		// 着五个标志作为tabghost的索引。
		// 接着把TabSpec对xiang添加到tabhost
		mTabHost.addTab(ts_index);
		// Tabs are added in bottom-bar order. They must all be added before the tag-based
		// selection below.
		mTabHost.addTab(ts_mall);
		mTabHost.addTab(ts_receive);
		mTabHost.addTab(ts_send);
		mTabHost.addTab(ts_userIndex);
		
		 // Without a "tabmark" extra, or with a value outside the five cases, no tab is chosen
		 // here, and the TabHost stays on its first added tab, TAB_MAIN.
		 Intent intent = getIntent();
		if (intent != null) {
			tabmark = intent.getStringExtra("tabmark");
			// The switch runs only when StringUtil.isNotNull accepts tabmark, since switching on a
			// null String throws NullPointerException.
			if (StringUtil.isNotNull(tabmark)) {
				switch (tabmark) {
				case "tab_personal":
					// These setChecked calls happen before the group listener is attached, so each
					// case also selects its tab explicitly.
					tab_personal.setChecked(true);
					mTabHost.setCurrentTabByTag(TAB_PERSONAL);
					break;
				case "tab_mall":
					tab_mall.setChecked(true);
					mTabHost.setCurrentTabByTag(TAB_MALL);
					break;
				case "tab_getred":
					tab_getred.setChecked(true);
					mTabHost.setCurrentTabByTag(TAB_GETRED);
					break;
				case "tab_postred":
					tab_postred.setChecked(true);
					mTabHost.setCurrentTabByTag(TAB_POSTRED);
					break;
				case "tab_index":
					tab_main.setChecked(true);
					mTabHost.setCurrentTabByTag(TAB_MAIN);
					break;
				}
			}
			System.out.println("---------------- 返回首页 ------------"+tabmark);
		} else {
			mTabHost.setCurrentTabByTag(TAB_MAIN);
			
		}
		// 给每个RadioButton（共五个按钮） 添加点击事件
		mTabButtonGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					// Maps each checked RadioButton id to its tab tag. It runs for programmatic
					// setChecked calls as well as for touches.
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.tab_main:
							mTabHost.setCurrentTabByTag(TAB_MAIN);
							break;
						case R.id.tab_mall:
							mTabHost.setCurrentTabByTag(TAB_MALL);
							break;
						case R.id.tab_getred:
							mTabHost.setCurrentTabByTag(TAB_GETRED);
							break;
						case R.id.tab_postred:
							mTabHost.setCurrentTabByTag(TAB_POSTRED);
							break;
						case R.id.tab_personal:
							mTabHost.setCurrentTabByTag(TAB_PERSONAL);
							break;
						default:
							break;
						}

					}
				});

	}
	/**
	 * Builds and shows a two-button dialog in one call, passing the labels and listeners straight
	 * to AlertDialog.Builder.
	 */
	protected void showAlertDialog(String title, String message, String positive,
			DialogInterface.OnClickListener onPositiveClickListener, String negetive,
			DialogInterface.OnClickListener onNegativeClickListener) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton(positive, onPositiveClickListener)
				.setNegativeButton(negetive, onNegativeClickListener).show();
	}
	
	
	// 用保存的token向服务器验证登录状态，只执行一次
	private class LoginThread extends Thread{
		/**
		 * Set by close(); the loop tests it before each pass.
		 */
		private boolean stop=false;
		/**
		 * The loop body runs once, because close() at its end sets stop whatever the request
		 * returned or threw.
		 */
		public void run() {
			super.run();
			while(!stop){
				// With nothing saved, the id and token id default to 0 and the value to "", and
				// the request is still sent with those values.
				SharedPreferences userSp=getSharedPreferences("user", Context.MODE_PRIVATE);
				
				Integer sp_user_id=userSp.getInt("user_id", 0);
				Integer sp_user_token_id=userSp.getInt("user_token_id", 0);
				String  sp_user_token_value=userSp.getString("user_token_value", "");
				
				System.out.println("sp_user_id="+sp_user_id);
				System.out.println("sp_user_token_id="+sp_user_token_id);
				// The token value is masked in the log; an empty value prints as empty.
				System.out.println("sp_user_token_value="+(sp_user_token_value.isEmpty() ? "" : "***"));
				
				Token token=new Token(sp_user_token_id,sp_user_id,null,sp_user_token_value);
				Map<String,Object> params=new HashMap<String,Object>();
				if(token!=null)
				{
					params.put("user_id", token.getUserid());
					params.put("token_id", token.getId());
					params.put("token_value", token.getToken());
				}
				// A blocking HTTP GET with user_id, token_id and token_value. It runs on this
				// worker thread, not the main thread.
				String jsonData=HttpUtils.submitGet(getResources().getString(R.string.url_user_islogin), params);
				System.out.println("jsonData="+jsonData);
				
				
					
				try
				{
					// A null or non-JSON reply, or one without "result", throws here and is only
					// printed; in that case no message reaches the handler.
					JSONObject jsonObject=new JSONObject(jsonData);
					if(jsonObject.getString("result").equals("ok")){
						System.out.println("用户已经登录成功了");
						Gson gson=new Gson();
						String loginUser_Str=jsonObject.getString("loginUser");
						User loginUser=gson.fromJson(loginUser_Str, User.class);
						// AppContext keeps its previous user unless the parsed user has an id. The
						// handler is signalled either way and reads whatever AppContext then
						// holds.
						if(loginUser!=null&&StringUtil.isNotNull(loginUser.getId()))
						{
							AppContext.setLoginUser(loginUser);
						}
						Message msg=new Message();
						msg.what=ACTIVITY_INIT;
						handler.sendMessage(msg);

					}					
				}
				catch(Exception e)
				{
					
					e.printStackTrace();
				}
				
				
				
				
				close();
			}			
		}
		
		/**
		 * Only sets the stop flag; it does not interrupt a request that is in progress.
		 */
		public void close()
		{
			System.out.println("关闭线程 close()");
			stop=true;
		}
		
	}
}
