/*
 * Lets a signed-in user order a banner advert: pick a placement, target cities, a date range and
 * an uploaded image, see the price, then submit and go on to payment. On create, InitThread
 * fetches the price configuration in the background and hands off to handler, which fills the
 * placement spinner. Each spinner selection writes that placement's unit price into tv_danjia.
 * Choosing cities, dates and the image opens other activities, and their results arrive in
 * onActivityResult and fill the text fields. onClick checks those fields and either shows the
 * total or starts SubmitThread, which posts the order and opens consume with the returned id.
 */
package com.ralvator.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.ralvator.R;
import com.ralvator.model.CashConfig;
import com.ralvator.model.Token;
import com.ralvator.tool.Arith;
import com.ralvator.tool.City;
import com.ralvator.tool.CitySelect2Activity;
import com.ralvator.tool.DatePickActivity1;
import com.ralvator.tool.HttpUtils;
import com.ralvator.tool.ImgCutBigActivity;
import com.ralvator.tool.StringUtil;
import com.ralvator.tool.SwipeBackActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All clicks come through onClick, where the view id picks the branch; both worker threads read
 * and write this activity's fields.
 */
public class advertAdd extends SwipeBackActivity implements View.OnClickListener {

    /**
     * Started once from onCreate; it loads the price configuration and stops after a single
     * request.
     */
    private InitThread initThread;
    /**
     * Kept so that a second submit tap can check isAlive and not post the same order twice.
     */
    private SubmitThread submitThread;
    /**
     * Filled by InitThread from the server reply and left null when the reply is not "ok"; the
     * spinner listener is attached only after it has been set.
     */
    private CashConfig cashConfig = null;
    //按钮
    private Button bakbtn; //返回按钮
    /**
     * Shows the cost summary in jscont without submitting anything.
     */
    private Button bt_calculatem;
    private Button bt_submit;
    //
    private Spinner sp_name = null;//广告类别
    private ArrayAdapter<String> name_adapter;
    private List<String> name_list;
    /**
     * Holds the full comma-joined "province-city" list that is submitted as the city parameter,
     * while et_citys shows the shorter display form.
     */
    private TextView et_address0;//城市枚举字段
    private EditText et_citys;//发布城市
    /**
     * Set from the cityNumber extra returned by the city picker, not from the list size; the total
     * is multiplied by this value.
     */
    private TextView tv_citynum;//城市数量
    /**
     * Empty until a spinner selection writes a price, and an empty value blocks both calculation
     * and submission.
     */
    private TextView tv_danjia;//单价
    private EditText et_starttime;//开始时间
    private EditText et_endtime;//结束时间
    /**
     * Inclusive day count of the chosen range, written only when both dates are set and in order.
     */
    private TextView tv_days;//天数
    private TextView tv_sum_danjia;//合计_单价
    private TextView tv_sum_days;//合计_天数
    private TextView tv_sum_citys;//合计_城数
    private TextView tv_sum_money;//合计_金额
    private ImageView iv_img1;//图片
    private ImageView iv_add_img1;//添加 图片
    /**
     * Holds the relative image path returned by the cropper; this text, not img_url1, is what gets
     * submitted.
     */
    private EditText et_img1;
    /**
     * R.string.url plus the returned path, used only to load the preview.
     */
    private String img_url1;

    /**
     * Sent back to CitySelect2Activity together with toCitys so the picker receives the previous
     * choice.
     */
    private Integer cityNumber;//发布城市数量
    private ArrayList<City> toCitys;
    private City city;
    /**
     * Cost summary panel, made visible by the calculate button.
     */
    private View jscont;
    /**
     * Points at whichever date field opened the picker. Both fields use request code 1, so this is
     * the only way the result can land in the right one.
     */
    private EditText dtall;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are looked up and listeners attached before InitThread starts, because handler
        // fills sp_name and tv_danjia once the reply arrives.
        setContentView(R.layout.user_advert_add);

        //控件实例化
        et_address0 = (TextView) this.findViewById(R.id.et_address0);
        //
        bakbtn = (Button) this.findViewById(R.id.back_btn);
        bakbtn.setOnClickListener(this);
        //
        bt_calculatem = (Button) this.findViewById(R.id.bt_calculatem);
        bt_calculatem.setOnClickListener(this);
        //
        bt_submit = (Button) this.findViewById(R.id.bt_submit);
        bt_submit.setOnClickListener(this);
        //
        tv_danjia = (TextView) this.findViewById(R.id.tv_danjia);
        tv_citynum = (TextView) this.findViewById(R.id.tv_citynum);
        tv_days = (TextView) this.findViewById(R.id.tv_days);

        //广告位置选择
        sp_name = (Spinner) this.findViewById(R.id.sp_name);
        //发布城市
        et_citys = (EditText) this.findViewById(R.id.et_citys);
        // The city field acts like a button: a tap opens the picker instead of allowing the text
        // to be edited by hand.
        et_citys.setClickable(true);
        et_citys.setOnClickListener(this);

        et_starttime = (EditText) this.findViewById(R.id.et_starttime);
        et_endtime = (EditText) this.findViewById(R.id.et_endtime);
        et_starttime.setOnClickListener(this);
        et_endtime.setOnClickListener(this);

        tv_sum_money = (TextView) this.findViewById(R.id.tv_sum_money);
        tv_sum_danjia = (TextView) this.findViewById(R.id.tv_sum_danjia);
        tv_sum_days = (TextView) this.findViewById(R.id.tv_sum_days);
        tv_sum_citys = (TextView) this.findViewById(R.id.tv_sum_citys);

        //广告图片
        et_img1 = (EditText) this.findViewById(R.id.et_img1);
        //
        iv_img1 = (ImageView) this.findViewById(R.id.iv_img1);
        iv_add_img1 = (ImageView) this.findViewById(R.id.iv_add_img1);
        iv_add_img1.setOnClickListener(this);

        jscont = this.findViewById(R.id.jscont);
        //
        initThread = new InitThread();
        // Network work runs off the main thread, and UI updates come back through handler.
        initThread.start();
    }
    /**
     * Receives InitThread's message on the main thread, where views may be touched; only what 0 is
     * handled.
     */
    Handler handler=new Handler(){ //主线程修改UI
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    System.out.println("初始化：主线程修改UI");
                    // The twelve placement labels are fixed here. Their order is the index scheme
                    // the listener below uses to pick a price getter.
                    name_list = new ArrayList<String>();
                    name_list.add("电脑版-首页【宽*高：1920*350】");
                    name_list.add("电脑版-品牌红包【宽*高：1920*350】");
                    name_list.add("电脑版-产品红包【宽*高：1920*350】");
                    name_list.add("电脑版-积分红包【宽*高：1920*350】");
                    name_list.add("电脑版-问卷红包【宽*高：1920*350】");
                    name_list.add("电脑版-信息红包【宽*高：1920*350】");
                    name_list.add("手机版-首页【宽*高：800*400】");
                    name_list.add("手机版-品牌红包【宽*高：800*400】");
                    name_list.add("手机版-产品红包【宽*高：800*400】");
                    name_list.add("手机版-积分红包【宽*高：800*400】");
                    name_list.add("手机版-问卷红包【宽*高：800*400】");
                    name_list.add("手机版-信息红包【宽*高：800*400】");

                    //适配器
                    if(name_list!=null && name_list.size()>0){
                        Integer index = 0;
                        name_adapter =new ArrayAdapter<String>(advertAdd.this, R.layout.myspinner, name_list);
                        name_adapter.setDropDownViewResource(R.layout.myspinnerdrop);
                        sp_name.setAdapter(name_adapter);
                        // Index 0 is preselected, so the first placement's price appears once the
                        // spinner reports its selection.
                        sp_name.setSelection(index);

                        // Indices 0 to 5 map to getAdvert1 to getAdvert6, and 6 to 11 map to
                        // getWap_advert1 to getWap_advert6; for example, index 7 shows
                        // getWap_advert2. cashConfig is non-null here because InitThread assigns
                        // it before sending the message.
                        sp_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                                //按所选广告位显示单价
                                if(arg2==0){
                                    tv_danjia.setText(""+cashConfig.getAdvert1());
                                }else if(arg2==1){
                                    tv_danjia.setText(""+cashConfig.getAdvert2());
                                }else if(arg2==2){
                                    tv_danjia.setText(""+cashConfig.getAdvert3());
                                }else if(arg2==3){
                                    tv_danjia.setText(""+cashConfig.getAdvert4());
                                }else if(arg2==4){
                                    tv_danjia.setText(""+cashConfig.getAdvert5());
                                }else if(arg2==5){
                                    tv_danjia.setText(""+cashConfig.getAdvert6());
                                }else if(arg2==6){
                                    tv_danjia.setText(""+cashConfig.getWap_advert1());
                                }else if(arg2==7){
                                    tv_danjia.setText(""+cashConfig.getWap_advert2());
                                }else if(arg2==8){
                                    tv_danjia.setText(""+cashConfig.getWap_advert3());
                                }else if(arg2==9){
                                    tv_danjia.setText(""+cashConfig.getWap_advert4());
                                }else if(arg2==10){
                                    tv_danjia.setText(""+cashConfig.getWap_advert5());
                                }else if(arg2==11){
                                    tv_danjia.setText(""+cashConfig.getWap_advert6());
                                }
                            }
                            public void onNothingSelected(AdapterView<?> arg0) {
                                Toast.makeText(advertAdd.this, "Nothing", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onClick(View vs) {

        // These three displayed values are read once up front and are shared by the calculate and
        // submit branches.
        String danjia = tv_danjia.getText().toString();
        String citynum = tv_citynum.getText().toString();
        String days = tv_days.getText().toString();
        switch (vs.getId()){
            case R.id.back_btn:
                this.finish();
                overridePendingTransition(0, R.anim.base_slide_right_out);
                break;
            case R.id.bt_submit:
                //提交订单
                //校验数据合法性
                String img1 = et_img1.getText().toString();
                // The submitted city value comes from et_address0, not from the display field
                // et_citys.
                String city = et_address0.getText().toString();
                String starttime = et_starttime.getText().toString();
                String endtime = et_endtime.getText().toString();

                // Checks run in this order and only the first empty field shows its toast; break
                // leaves the switch, so nothing is sent.
                if(StringUtil.isNull(citynum)){
                    Toast.makeText(this, "请选择发布城市",Toast.LENGTH_SHORT).show();
                    break;
                }
                if(StringUtil.isNull(days)){
                    Toast.makeText(this, "请选择发布时间段",Toast.LENGTH_SHORT).show();
                    break;
                }
                if(StringUtil.isNull(city)){
                    Toast.makeText(this, "请选择发布区域",Toast.LENGTH_SHORT).show();
                    break;
                }
                if(StringUtil.isNull(starttime)){
                    Toast.makeText(this, "请选择开始时间",Toast.LENGTH_SHORT).show();
                    break;
                }
                if(StringUtil.isNull(endtime)){
                    Toast.makeText(this, "请选择结束时间",Toast.LENGTH_SHORT).show();
                    break;
                }
                if(StringUtil.isNull(img1)){
                    Toast.makeText(advertAdd.this, "请上传广告图片", Toast.LENGTH_SHORT).show();
                    break;
                }

                if(StringUtil.isNull(danjia)){
                    Toast.makeText(this, "单价获取失败，请稍后重试",Toast.LENGTH_SHORT).show();
                    break;
                }
                // A tap while a submission is still running is ignored.
                if(submitThread != null && submitThread.isAlive()){
                    break;
                }
                submitThread = new SubmitThread();
                submitThread.start();


                break;
            case R.id.bt_calculatem:
                // Needs only the count, the days and the price; dates and image are not checked
                // for the preview.
                if(StringUtil.isNull(citynum)){
                    Toast.makeText(this, "请选择发布城市",Toast.LENGTH_SHORT).show();
                    break;
                }
                if(StringUtil.isNull(days)){
                    Toast.makeText(this, "请选择发布时间段",Toast.LENGTH_SHORT).show();
                    break;
                }
                if(StringUtil.isNull(danjia)){
                    Toast.makeText(this, "单价获取失败，请稍后重试",Toast.LENGTH_SHORT).show();
                    break;
                }
                jscont.setVisibility(View.VISIBLE);
                tv_sum_danjia.setText(danjia);
                tv_sum_days.setText(days);
                tv_sum_citys.setText(citynum);
                //tv_sum_money
                Double danjia1 = Arith.round(Double.parseDouble(danjia), 2);
                Double citynum1 = Arith.round(Double.parseDouble(citynum), 2);
                Double days1 = Arith.round(Double.parseDouble(days), 2);

                // Each factor and the product pass through Arith.round with 2. For example, a unit
                // price of 10 with 3 cities and 5 days shows 150.0元.
                Double sumMoney = Arith.round(danjia1 * citynum1 * days1, 2);
                tv_sum_money.setText(sumMoney+"元");
                break;
            case R.id.et_citys://选择城市
                // Uses request code 2. The previous selection and count go along, and the answer
                // comes back with result code 8 or 9.
                Intent intent = new Intent(advertAdd.this,CitySelect2Activity.class);
                intent.putExtra("toCitys", toCitys);
                intent.putExtra("cityNumber", cityNumber);
                startActivityForResult(intent, 2);
                break;
            case R.id.et_starttime:
                //
                dtall = et_starttime;
                System.out.println("选择时间开始=============");

                intent = new Intent(this, DatePickActivity1.class);
                // The current text goes along as the picker's starting date, and it is empty on
                // first use.
                intent.putExtra("date", et_starttime.getText().toString());

                startActivityForResult(intent, 1);
                break;
            case R.id.et_endtime:
                // The end date can be picked only after a start date exists, so the range check in
                // onActivityResult has a start to compare against.
                String std = et_starttime.getText().toString();
                if(std==null||std.length()==0){
                    Toast.makeText(this, "请先选择开始日期",Toast.LENGTH_SHORT).show();
                    break;
                }
                System.out.println("选择时间开始=============");
                // Remembers the end field as the target for the returned date.
                dtall = et_endtime;
                intent = new Intent(this, DatePickActivity1.class);
                intent.putExtra("date", et_endtime.getText().toString());
                startActivityForResult(intent, 1);
                break;
            case R.id.iv_add_img1:
                System.out.println("img1进入选择图片......");
                intent = new Intent(this, ImgCutBigActivity.class);
                Bundle bundle = new Bundle();
                // "number" comes back with the result and tags which image slot to fill; cutX and
                // cutY are the crop size handed to the cropper.
                bundle.putString("number", "1");
                bundle.putInt("cutX", 320);//裁剪的宽
                bundle.putInt("cutY", 180);//裁剪的高
                intent.putExtras(bundle);
                startActivityForResult(intent, 3);
                break;
        }
    }
    //计算时间差
    public static int daysBetween(String smdate,String bdate) throws ParseException
    {
        // Both dates are parsed as yyyy-MM-dd, so a string in another form throws ParseException,
        // which the caller catches and logs.
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        cal.setTime(sdf.parse(smdate));
        long time1 = cal.getTimeInMillis();
        cal.setTime(sdf.parse(bdate));
        long time2 = cal.getTimeInMillis();
        // Rounds to whole days, so a daylight-saving hour shift does not change the count.
        long between_days=Math.round((time2-time1)/(1000*3600*24.0));
        // The difference is divided by a day's milliseconds and rounded, so equal dates give 0 and
        // consecutive days give 1. The long is then turned into an int through its string form.
        return Integer.parseInt(String.valueOf(between_days));
    }
    //比较时间大小
    private boolean compare(String smdate,String bdate) throws ParseException
    {
        // Returns true when the first date is on or before the second, so equal dates pass.
        boolean flag = true;
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        cal.setTime(sdf.parse(smdate));
        long time1 = cal.getTimeInMillis();
        cal.setTime(sdf.parse(bdate));
        long time2 = cal.getTimeInMillis();
        if(time1>time2){
            flag = false;
        }else{
            System.out.println("相等");
            flag = true;
        }
        return flag;
    }

    /**
     * Dispatches on request and result code: 3 is the image cropper, 1 is the date picker, and 2
     * is the city picker, which answers with result code 8 for a list or 9 for a single province
     * entry.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        //处理照片
        if (resultCode == RESULT_OK && requestCode == 3) {
            // The cropper returns a relative path; an empty one shows a retry toast.
            String result = data.getStringExtra("result");
            System.out.println("选择图片返回结果="+result);
            if (StringUtil.isNotNull(result)) {
                String number = data.getStringExtra("number");
                img_url1 = getResources().getString(R.string.url)+result;
                // Only slot "1" exists, which matches the number sent from onClick.
                if (StringUtil.isNotNull(number) && number.equals("1")) {
                    et_img1.setText(result);
                    Picasso.with(this).load(img_url1).into(iv_img1);
                }
            } else {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(advertAdd.this, "选择图片失败，请重新选择!",Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        // Picking the date that is already shown changes nothing.
        if(resultCode == RESULT_OK && requestCode == 1){
            String date =  data.getStringExtra("date");
            System.out.println("时间========"+date);
            //判断是否改变了时间
            if(dtall.getText().toString().equals(date)){
                System.out.println("选择未变");
            }else{
                //判断开始日期 要小于结束日期
                if(dtall==et_endtime){
                    // When the end date is being edited, it must not be before the start date. A
                    // rejected date returns early, which leaves the field and tv_days unchanged.
                    String std = et_starttime.getText().toString();
                    //比较结束日期
                    try {
                        boolean b = compare(std, date);
                        if(!b){
                            Toast.makeText(this, "结束日期必须大于等于开始日期",Toast.LENGTH_SHORT).show();
                            return;
                        }else{
                            // One is added so that both ends count: start and end on the same day
                            // give daysBetween 0 and show 1, and dates three days apart show 4.
                            tv_days.setText(""+(daysBetween(std, date)+1));
                            System.out.println("天数=========="+daysBetween(std, date));
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }else if(et_endtime.getText().toString().length()>0){
                    // When the start date is being edited and an end date exists, the same check
                    // runs with the arguments swapped. With no end date yet, the start is simply
                    // written and tv_days keeps its value.
                    String etd = et_endtime.getText().toString();
                    //比较开始日期
                    try {
                        if(!compare(date, etd)){
                            Toast.makeText(this, "开始日期必须小于等于结束日期",Toast.LENGTH_SHORT).show();
                            return;
                        }else{
                            tv_days.setText(""+(daysBetween(date, etd)+1));
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                // Reached only when the date passed the check or when there was nothing to compare
                // it with.
                dtall.setText(data.getStringExtra("date"));
            }
        }
        // Result code 8 with request code 1 fills et_citys from a single "city" parcel.
        if(resultCode == 8){
            if(requestCode == 1){
                city = data.getParcelableExtra("city");

                et_citys.setText(city.getProvince()+"-"+city.getCity()+"-"+city.getDistrict());

            }else if(requestCode == 2){ //确定城市选择
                // Builds two comma-joined strings. et_address0 always gets "province-city", while
                // et_citys gets only the city name unless that name is "全省", in which case the
                // province is kept too; for example, entries P1-全省 and P2-C2 give "P1-全省,P2-C2"
                // and "P1-全省,C2".
                toCitys = data.getParcelableArrayListExtra("toCitys");
                StringBuffer cityAddressBuffer = new StringBuffer();
                StringBuffer cityNameBuffer = new StringBuffer();
                // The last entry is appended without a comma, so neither string ends with one.
                for(int i=0;i<toCitys.size();i++){
                    if(i==toCitys.size()-1){
                        //最后一个
                        if(toCitys.get(i).getCity().equals("全省")){
                            cityAddressBuffer.append(toCitys.get(i).getProvince()+"-"
                                    +toCitys.get(i).getCity());
                            cityNameBuffer.append(toCitys.get(i).getProvince()+"-"
                                    +toCitys.get(i).getCity());
                        }else{
                            cityAddressBuffer.append(toCitys.get(i).getProvince()+"-"
                                    +toCitys.get(i).getCity());
                            cityNameBuffer.append(toCitys.get(i).getCity());
                        }

                    }else{
                        if(toCitys.get(i).getCity().equals("全省")){
                            cityAddressBuffer.append(toCitys.get(i).getProvince()+"-"
                                    +toCitys.get(i).getCity()+",");
                            cityNameBuffer.append(toCitys.get(i).getProvince()+"-"
                                    +toCitys.get(i).getCity()+",");
                        }else{
                            cityAddressBuffer.append(toCitys.get(i).getProvince()+"-"
                                    +toCitys.get(i).getCity()+",");
                            cityNameBuffer.append(toCitys.get(i).getCity()+",");
                        }
                    }
                }
                System.out.println("toCitys.size()==========="+toCitys.size());
                // The count comes from the picker's extra with a default of 0, and it can differ
                // from toCitys.size().
                cityNumber =  data.getIntExtra("cityNumber",0);
                tv_citynum.setText(""+cityNumber);
                et_citys.setText(cityNameBuffer.toString());
                et_address0.setText(cityAddressBuffer.toString());
            }
        }else if(resultCode == 9){
            if(requestCode == 2){ //确定城市选择
                toCitys = data.getParcelableArrayListExtra("toCitys");
                cityNumber =  data.getIntExtra("cityNumber",0);
                tv_citynum.setText(""+cityNumber);
                // With result code 9, only the first entry's province is shown, in both fields.
                et_citys.setText(toCitys.get(0).getProvince());
                et_address0.setText(toCitys.get(0).getProvince());
            }
        }
        // The early returns in the date branch skip this call.
        super.onActivityResult(requestCode, resultCode, data);
    }
    //获取后台数据
    private class InitThread extends Thread {
        /**
         * Set by close() at the end of the first pass, so the loop body runs once.
         */
        private boolean stop = false; //true线程停止，false线程开始
        public void run() {
            super.run();
            while(!stop){

                //获取 user_id user_token_id user_token_value
                SharedPreferences userSP = getSharedPreferences("user", 0);
                // Missing preferences fall back to 0 and "", and those values are still sent.
                Integer sp_user_id = userSP.getInt("user_id", 0);
                Integer sp_user_token_id = userSP.getInt("user_token_id", 0);
                String sp_user_token_value = userSP.getString("user_token_value", "");
                System.out.println("sp_user_id="+sp_user_id);
                System.out.println("sp_user_token_id="+sp_user_token_id);
                //
                Token token = new Token(sp_user_token_id, sp_user_id, null, sp_user_token_value);
                //
                Map<String, Object> params = new HashMap<String, Object>();
                if(token!=null){
                    params.put("user_id", token.getUserid());
                    params.put("token_id", token.getId());
                    params.put("token_value", token.getToken());
                }

                // A blocking GET with the user's token; the reply must be JSON with result "ok"
                // and a cashConfig entry.
                String jsonData = HttpUtils.submitGet(getResources().getString(R.string.url_advertAddSelect), params);
                System.out.println("jsonData="+jsonData);
                try {
                    JSONObject jsonObject = new JSONObject(jsonData);
                    // On any other result or a parse error, nothing is sent to handler. The
                    // spinner then stays empty and tv_danjia stays blank, which blocks calculate
                    // and submit with the price toast.
                    if(jsonObject.getString("result").equals("ok")){
                        //json对象，json未解析
                        String cashConfig_str = jsonObject.getString("cashConfig");
                        // The cashConfig string is mapped onto CashConfig by Gson and stored
                        // before the message is sent, so the spinner listener can read it.
                        Gson gson = new Gson();
                        //赋值页面对象
                        advertAdd.this.cashConfig = gson.fromJson(cashConfig_str,CashConfig.class);
                        //主线程更新UI
                        Message msg = new Message();
                        msg.what = 0;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Runs after success or failure alike, so the request is never retried.
                this.close();//执行一次线程停止
            }
        }
        public void close() {
            System.out.println("关闭线程 close()");
            this.stop = true;
        }
    }

    private class SubmitThread extends Thread{
        private boolean stop = false;
        public void run(){
            // Like InitThread, this makes a single pass: close() at the end stops the loop.
            while(!stop){
                System.out.println("请求提交");

                //获取sharepreference 中的 user_id  user_token_id  user_token_value
                SharedPreferences userSP = getSharedPreferences("user", 0);
                Integer sp_user_id = userSP.getInt("user_id", 0);
                Integer sp_user_token_id = userSP.getInt("user_token_id", 0);
                String sp_user_token_value = userSP.getString("user_token_value", "");

                // Every value is sent as a string, including the numeric ids.
                Map<String,String> params=new HashMap<String,String>();
                params.put("user_id", sp_user_id+"");
                params.put("token_id", sp_user_token_id+"");
                params.put("token_value", sp_user_token_value);

                //提交数据

                String danjia = tv_danjia.getText().toString();
                // Reads the same views that onClick checked and recomputes the total itself, so a
                // submit works even if calculate was never pressed.
                String citynum = tv_citynum.getText().toString();
                String days = tv_days.getText().toString();

                String name = sp_name.getSelectedItem().toString();
                String city = et_address0.getText().toString();
                //
                Double danjia1 = Arith.round(Double.parseDouble(danjia), 2);
                Double citynum1 = Arith.round(Double.parseDouble(citynum), 2);
                Double days1 = Arith.round(Double.parseDouble(days), 2);
                // Same formula as the calculate button, so the amount sent matches the one shown
                // for the same inputs.
                Double money = Arith.round(danjia1 * citynum1 * days1, 2);
                String starttime = et_starttime.getText().toString();
                String endtime = et_endtime.getText().toString();
                String img1 = et_img1.getText().toString();

                // Sends only the part of the label before "【", which drops the size hint.
                params.put("name", name.split("【")[0]);
                params.put("city", city);
                params.put("number", citynum);
                params.put("money", money+"");
                params.put("starttime", starttime);
                params.put("endtime", endtime);
                params.put("img1", img1);

                System.out.println("name="+name);
                System.out.println("city="+city);
                System.out.println("citynum="+citynum);
                System.out.println("money="+money);
                System.out.println("starttime="+starttime);
                System.out.println("endtime="+endtime);
                System.out.println("img1="+img1);
                // A blocking POST in UTF-8; a reply with result "ok" must also carry an integer
                // objectid.
                String jsonData = HttpUtils.submitPost(getResources().getString(R.string.url_advertAdd), params, "utf-8");
                System.out.println("jsonData="+jsonData);
                //解析json
                try {
                    JSONObject jsonObject = new JSONObject(jsonData);
                    final String result = jsonObject.getString("result");
                    if(result.equals("ok")){
                        Integer objectid = jsonObject.getInt("objectid");
                        //跳转到支付页面
                        Intent intent = new Intent(advertAdd.this,consume.class);
                        // The new order's id and the computed money go to consume, tagged with the
                        // table name sy_red_advert.
                        intent.putExtra("tableName","sy_red_advert");
                        intent.putExtra("remark","支付图片广告");
                        intent.putExtra("money",money+"");
                        intent.putExtra("object_id",objectid);
                        startActivity(intent);
                    }else{
                        // On rejection, the server's msg text is shown; the toast goes through
                        // runOnUiThread because this code runs on a background thread.
                        String msg = jsonObject.getString("msg");
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(advertAdd.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Stops after one attempt whether or not the post succeeded, so a later tap starts
                // a fresh thread.
                this.close();
            }
        }
        public void close() {
            System.out.println("关闭线程close()");
            this.stop = true;
        }
    }
}
