/*
 * Runs the real-name verification screen: the user enters a real name and an ID number, adds front
 * and back ID images, and submits them. onCreate starts InitThread, which loads the logged-in user
 * from the server with the id and token stored in the "user" SharedPreferences and saves it in
 * AppContext. It then posts message 51 (or 50 on a bad user) to the handler, which fills the
 * fields and locks or unlocks the form by examineStatus. Each image comes back from
 * ImgCutBigActivity through onActivityResult as a path, and the path is kept in a text field. A
 * valid submit runs SubmitThread, which posts every field and opens userRealResult on success.
 */
package com.ralvator.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.ralvator.R;
import com.ralvator.config.AppContext;
import com.ralvator.model.Token;
import com.ralvator.model.User;
import com.ralvator.tool.HttpUtils;
import com.ralvator.tool.ImgCutBigActivity;
import com.ralvator.tool.StringUtil;
import com.ralvator.tool.SwipeBackActivity;
import com.ralvator.tool.UploadUtil;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives clicks from the back button, the submit button and the two add-image views; background
 * threads hand UI work back through the handler or runOnUiThread.
 */
public class userReal extends SwipeBackActivity  implements View.OnClickListener {

    private static final String TAG = "uploadImage";



    /**
     * Full URL of the most recently chosen image, built from the R.string.url resource plus the
     * returned path; the front and back slots both use this one field.
     */
    private String img_url1 ;

    private static final int ACTIVITY_INIT = 0;

    private String picPath = null;

    private TextView tv_examineStatus;
    private TextView tv_code1;
    private TextView tv_code2;

    private EditText et_relName;
    private EditText et_code;
    /**
     * The two image fields hold the relative image paths, filled by the cropper result or by the
     * server's user record; submit reads these paths, not the ImageViews.
     */
    private EditText et_codeImg1;
    private EditText et_codeImg2;

    private ImageView iv_codeImg1;
    private ImageView iv_codeImg2;
    private ImageView iv_add_codeImg1;
    private ImageView iv_add_codeImg2;
    private Button bt_submit;

    /**
     * Created and started in onCreate and stopped in onPause; it fetches the user record once per
     * screen creation.
     */
    private InitThread initThread;
    private ProgressDialog progressDialog;
    private Button bakbtn;
    private LinearLayout lay_submit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_real);

        tv_examineStatus = (TextView) findViewById(R.id.tv_examineStatus);
        tv_code1 = (TextView) findViewById(R.id.tv_code1);
        tv_code2 = (TextView) findViewById(R.id.tv_code2);

        et_relName = (EditText) findViewById(R.id.et_relName);
        et_code = (EditText) findViewById(R.id.et_code);
        et_codeImg1 = (EditText) findViewById(R.id.et_codeImg1);
        et_codeImg2 = (EditText) findViewById(R.id.et_codeImg2);
        iv_codeImg1 = (ImageView) findViewById(R.id.iv_codeImg1);
        iv_codeImg2 = (ImageView) findViewById(R.id.iv_codeImg2);
        iv_add_codeImg1 = (ImageView) findViewById(R.id.iv_add_codeImg1);
        iv_add_codeImg1.setOnClickListener(this);
        iv_add_codeImg2 = (ImageView) findViewById(R.id.iv_add_codeImg2);
        iv_add_codeImg2.setOnClickListener(this);
        bt_submit=(Button)findViewById(R.id.bt_submit);
        bt_submit.setOnClickListener(this);
        bakbtn=(Button)findViewById(R.id.bak_btn);
        bakbtn.setOnClickListener(this);

        lay_submit = (LinearLayout) findViewById(R.id.lay_submit);

        // Created here but never shown or dismissed in this class.
        progressDialog = new ProgressDialog(this);

        System.out.println("userInfoActivity 初始化完毕");
        // 启动界面初始化线程
        initThread = new InitThread();
        initThread.start();
    }

    @Override
    @SuppressLint("NewApi")
    public void onClick(View v) {
        // A fresh bundle per click; only the two image cases fill it, each with its own slot
        // number and crop size.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.bak_btn:
                finish();
                // Replaces the default exit transition with a slide to the right after finishing.
                overridePendingTransition(0, R.anim.base_slide_right_out);
                break;
            case R.id.bt_submit:
                SharedPreferences userSP = getSharedPreferences("user",
                        Context.MODE_PRIVATE);
                // Defaults to 0 when no user id is stored, and 0 is treated as not logged in by
                // the check below.
                Integer sp_user_id = userSP.getInt("user_id", 0);
                String relName = et_relName.getText().toString();
                String code = et_code.getText().toString();
                String codeImg1 = et_codeImg1.getText().toString();
                String codeImg2 = et_codeImg2.getText().toString();

                System.out.println("relName="+relName);
                System.out.println("code="+code);
                System.out.println("codeImg1="+codeImg1);
                System.out.println("codeImg2="+codeImg2);

                // Checks run in order: name present, ID number present, ID number format by
                // StringUtil.isCode, front image path, back image path; the first failure shows
                // its toast and returns, so nothing is sent.
                if (StringUtil.isNotNull(sp_user_id) && !sp_user_id.equals(0)) {
                    if (!(StringUtil.isNotNull(relName))) {
                        Toast.makeText(this, "请输入您的真实姓名", Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                    if (StringUtil.isNull(code)) {
                        Toast.makeText(this, "请输入您的身份证号", Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }

                    if (!StringUtil.isCode(code)) {
                        Toast.makeText(this, "请输入正确的身份证号", Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                    if (StringUtil.isNull(codeImg1)) {
                        Toast.makeText(this, "请上传身份证正面", Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                    if (StringUtil.isNull(codeImg2)) {
                        Toast.makeText(this, "请上传身份证背面", Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                    // A second tap while a submit is still running is ignored, so only one request
                    // is in flight at a time.
                    if (submitThread != null && submitThread.isAlive()) {
                        return;
                    }
                    submitThread = new SubmitThread();
                    submitThread.start();
                } else {
                    Toast.makeText(this, "error!", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.iv_add_codeImg1:
                System.out.println("codeImg1进入选择图片......");
                // Both image slots use request code 3; the "number" extra ("1" or "2") tells them
                // apart and is read back from the result intent, and cutX/cutY ask for a 320 by
                // 200 crop.
                Intent intent=new Intent(this,ImgCutBigActivity.class);
                bundle.putString("number", "1");
                bundle.putInt("cutX", 320);
                bundle.putInt("cutY", 200);
                intent.putExtras(bundle);
                startActivityForResult(intent, 3);
                break;

            case R.id.iv_add_codeImg2:
                System.out.println("codeImg2进入选择图片......");
                Intent intent2=new Intent(this,ImgCutBigActivity.class);
                bundle.putString("number", "2");
                bundle.putInt("cutX", 320);
                bundle.putInt("cutY", 200);
                intent2.putExtras(bundle);
                startActivityForResult(intent2, 3);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results with request code 3 and RESULT_OK are handled; any other result just goes
        // to the superclass.
        if (resultCode == RESULT_OK && requestCode == 3) {
            String result = data.getStringExtra("result");
            Log.i(TAG, "选择图片返回结果=" + result);
            if (StringUtil.isNotNull(result)){
                String number = data.getStringExtra("number");
                //更改图片
                img_url1 = getResources().getString(R.string.url)+result;
                Log.i(TAG, "最终选择的图片="+img_url1);
                // A result whose "number" is missing or is neither "1" nor "2" is dropped, and
                // neither slot changes.
                if (StringUtil.isNotNull(number) && number.equals("1")){
                    et_codeImg1.setText(result);
                    Picasso.with(this).load(img_url1).into(iv_codeImg1);
                } else if (StringUtil.isNotNull(number) && number.equals("2")){
                    et_codeImg2.setText(result);
                    Picasso.with(this).load(img_url1).into(iv_codeImg2);
                }
            } else {
                // onActivityResult already runs on the UI thread, so runOnUiThread runs this toast
                // at once.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(userReal.this, "选择图片失败，请重新选择!", Toast.LENGTH_SHORT).show();
                    }
                });

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();
        System.out.println("userInfoActivity 结束 关闭线程");
        // close only sets the stop flag. The thread checks it at the top of its loop, so a request
        // already under way still finishes and may still post to the handler.
        initThread.close();
    }


    // 页面刷新Handler
    Handler handler = new Handler() {
        @Override
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            String url ;
            switch (msg.what) {
                case 4:
                    System.out.println("进来没有？UPLOAD_INIT_PROCESS");
                    break;
                case 5:
                    System.out.println("进来没有？UPLOAD_IN_PROCESS");
                    break;
                // Writes a summary of the upload response code, message and time into the
                // front-image field, replacing any stored path.
                case 2:
                    String result = "响应码：" + msg.arg1 + "\n响应信息："
                            + msg.obj + "\n耗时：" + UploadUtil.getRequestTime()
                            + "秒"+"";
                    et_codeImg1.setText(result);
                    break;
                case 51:
                    System.out.println("主线程修改UI");
                    // InitThread stores the login user in AppContext before it posts 51; if none
                    // is stored, the form is locked the same way as in case 50.
                    if (AppContext.getLoginUser() != null) {
                        Integer examineStatus = AppContext.getLoginUser().getExamineStatus();
                        String relName = AppContext.getLoginUser().getRelName();
                        String code = AppContext.getLoginUser().getCode();
                        String codeImg1 = AppContext.getLoginUser().getCodeImg1();
                        String codeImg2 = AppContext.getLoginUser().getCodeImg2();

                        et_relName.setText(relName);
                        et_code.setText(code);
                        et_codeImg1.setText(codeImg1);
                        et_codeImg2.setText(codeImg2);

                        // Status 0 (not verified) and 2 (failed) leave the form editable for a new
                        // submit. Status 1 (in review) and 3 (passed) disable the inputs and hide
                        // the add-image views, the submit row and the code labels. Any other value
                        // only fills the fields.
                        if(StringUtil.isNotNull(examineStatus)){
                            if (examineStatus.equals(0)) {
                                tv_examineStatus.setText("未认证");
                            }else  if (examineStatus.equals(1)) {
                                tv_examineStatus.setText("认证中");
                                et_relName.setEnabled(false);
                                et_code.setEnabled(false);
                                iv_add_codeImg1.setVisibility(View.GONE);
                                iv_add_codeImg2.setVisibility(View.GONE);
                                lay_submit.setVisibility(View.GONE);
                                tv_code1.setVisibility(View.GONE);
                                tv_code2.setVisibility(View.GONE);

                                // setBackground needs API 16; the NewApi suppression on
                                // handleMessage covers these calls.
                                et_relName.setBackground(getResources().getDrawable(R.drawable.inputbg_gray));
                                et_code.setBackground(getResources().getDrawable(R.drawable.inputbg_gray));
                            } else if (examineStatus.equals(2)) {
                                tv_examineStatus.setText("认证失败");
                            } else if (examineStatus.equals(3)) {
                                tv_examineStatus.setText("认证通过");
                                et_relName.setEnabled(false);
                                et_relName.setBackground(getResources().getDrawable(R.drawable.inputbg_gray));

                                // Shows the first two characters and the characters at index 16
                                // and 17, so only a code of at least 18 characters is masked; e.g.
                                // an 18-character code becomes 2 + 14 stars + 2.
                                if (code != null && code.length() >= 18) {
                                    et_code.setText(code.substring(0, 2) + "**************" + code.substring(16, 18));
                                }
                                // The field is disabled after the masked text is set, so the user
                                // sees but cannot edit the masked number.
                                et_code.setEnabled(false);
                                et_code.setBackground(getResources().getDrawable(R.drawable.inputbg_gray));


                                iv_add_codeImg1.setVisibility(View.GONE);
                                iv_add_codeImg2.setVisibility(View.GONE);
                                lay_submit.setVisibility(View.GONE);
                                tv_code1.setVisibility(View.GONE);
                                tv_code2.setVisibility(View.GONE);
                            }
                        }

                        // Both previews load for every status, from the base URL plus the stored
                        // path.
                        Picasso.with(userReal.this).load(getResources().getString(R.string.url)+codeImg1).into(iv_codeImg1);
                        Picasso.with(userReal.this).load(getResources().getString(R.string.url)+codeImg2).into(iv_codeImg2);
                    } else {
                        tv_examineStatus.setText("服务异常，请重试");
                        et_relName.setEnabled(false);
                        et_code.setEnabled(false);
                        iv_add_codeImg1.setVisibility(View.GONE);
                        iv_add_codeImg2.setVisibility(View.GONE);
                        lay_submit.setVisibility(View.GONE);
                        tv_code1.setVisibility(View.GONE);
                        tv_code2.setVisibility(View.GONE);
                    }
                    break;

                // Opens the URL from the message bundle and decodes it directly inside
                // handleMessage, always into the front-image view; any failure is printed and the
                // view is left as it was.
                case 6:
                    url = bundle.getString("url");
                    try {
                        InputStream in = new URL(url).openStream();
                        Bitmap bm = BitmapFactory.decodeStream(in);
                        iv_codeImg1.setImageBitmap(bm);
                        System.out.println("图片设置成功");
                    } catch (Exception e) {
                        System.out.println("错误信息="+e.getMessage());
                        e.printStackTrace();
                    }

                    break;
                // Same lockdown as a missing login user in case 51: the status text shows a
                // service error and every input and action is disabled or hidden.
                case 50:
                    tv_examineStatus.setText("服务异常，请重试");
                    et_relName.setEnabled(false);
                    et_code.setEnabled(false);
                    iv_add_codeImg1.setVisibility(View.GONE);
                    iv_add_codeImg2.setVisibility(View.GONE);
                    lay_submit.setVisibility(View.GONE);
                    tv_code1.setVisibility(View.GONE);
                    tv_code2.setVisibility(View.GONE);
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };



    /**
     * 初始化线程
     */
    private class InitThread extends Thread {

        /** 线程停止标志 */
        private boolean stop = false;

        @Override
        public void run() {
            super.run();

            // Each loop pass ends with close(), so the body runs once; onPause also sets the flag,
            // so a pause before the first check skips the fetch.
            while (!stop) {
                SharedPreferences userSP = getSharedPreferences("user",
                        Context.MODE_PRIVATE);
                Integer sp_user_id = userSP.getInt("user_id", 0);
                Integer sp_user_token_id = userSP.getInt("user_token_id", 0);
                String sp_user_token_value = userSP.getString(
                        "user_token_value", "");

                System.out.println("sp_user_id=" + sp_user_id);
                System.out.println("sp_user_token_id=" + sp_user_token_id);

                // 登陆用户token
                Token token = new Token(sp_user_token_id, sp_user_id, null,
                        sp_user_token_value);
                // 登陆参数
                Map<String, Object> params = new HashMap<String, Object>();
                if (token != null) {
                    params.put("user_id", token.getUserid());
                    params.put("token_id", token.getId());
                    params.put("token_value", token.getToken());
                }

                // Sends a GET to the R.string.url_bind_emailSelect address with the user id and
                // token. The reply must be JSON with "result" and, when that is "ok", a
                // "loginUser" object serialized as a string.
                String jsonData = HttpUtils.submitGet(getResources().getString(
                        R.string.url_bind_emailSelect), params);

                System.out.println("jsonData=" + jsonData);

                try {
                    JSONObject jsonObject = new JSONObject(jsonData);
                    // A result other than "ok" posts no message, so the screen stays as laid out;
                    // a missing or malformed reply throws inside the try and is only printed.
                    if (jsonObject.getString("result").equals("ok")) {
                        Message msg = new Message();
                        Gson gson = new Gson();
                        String loginUser_Str = jsonObject.getString("loginUser");
                        User loginUser = gson.fromJson(loginUser_Str, User.class);

                        // The user is accepted only when the decoded user has an id. Otherwise a
                        // toast is shown, message 50 locks the form, and AppContext keeps its
                        // previous user.
                        if (loginUser != null && StringUtil.isNotNull(loginUser.getId())) {
                            AppContext.setLoginUser(loginUser);
                            msg.what = 51;
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(userReal.this, "服务异常，请重试", Toast.LENGTH_SHORT).show();
                                }
                            });
                            msg.what = 50;
                        }
                        handler.sendMessage(msg);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                close();
            }
        }

        /** 关闭当前线程 */
        public void close() {
            System.out.println("关闭线程 close()");

            this.stop = true;
        }
    }

    /**
     * Null until the first valid submit; onClick checks it to refuse overlapping submits.
     */
    private SubmitThread submitThread;

    /**
     * 提交线程
     */
    private class SubmitThread extends Thread {

        /** 线程停止标志 */
        private boolean stop = false;

        @Override
        public void run() {
            // Runs a single pass, like InitThread, because close() sets the flag at the end of the
            // body.
            while (!stop) {
                System.out.println("请求提交");
                SharedPreferences userSP = getSharedPreferences("user",
                        Context.MODE_PRIVATE);
                Integer sp_user_id = userSP.getInt("user_id", 0);
                Integer sp_user_token_id = userSP.getInt("user_token_id", 0);
                String sp_user_token_value = userSP.getString("user_token_value",
                        "");

                // 提交参数
                Map<String, String> params = new HashMap<String, String>();
                // The map holds only strings, so the ids are turned into text; the user id is sent
                // both as "user_id" and as "id".
                params.put("user_id", sp_user_id + "");
                params.put("token_id", sp_user_token_id + "");
                params.put("token_value", sp_user_token_value);

                // The fields are read again when the thread runs, not taken from the values
                // checked in onClick; an edit made in between is sent unchecked.
                String relName = et_relName.getText().toString();
                String code = et_code.getText().toString();
                String codeImg1 = et_codeImg1.getText().toString();
                String codeImg2 = et_codeImg2.getText().toString();

                System.out.println("relName=" + relName);
                System.out.println("code=" + code);
                System.out.println("codeImg1=" + codeImg1);
                System.out.println("codeImg2=" + codeImg2);

                params.put("id", sp_user_id + "");
                params.put("relName", relName);
                params.put("code", code);
                params.put("codeImg1", codeImg1);
                params.put("codeImg2", codeImg2);
                // Posts the form with UTF-8 encoding to the R.string.url_user_real address; the
                // JSON reply must carry "result", and also "msg" when the result is not "ok".
                String jsonData = HttpUtils.submitPost(getResources().getString(
                        R.string.url_user_real), params, "utf-8");
                System.out.println("jsonData=" + jsonData);
                try {
                    JSONObject jsonObject = new JSONObject(jsonData);
                    final String result = jsonObject.getString("result");
                    // On "ok" the result screen opens on top; this activity is not finished and
                    // stays in the back stack.
                    if (result.equals("ok")) {
                        Intent intent = new Intent(userReal.this,
                                userRealResult.class);
                        startActivity(intent);

                    } else {
                        // A non-"ok" reply without "msg" throws JSONException, which is only
                        // printed, so the user sees no message.
                        final String msg = jsonObject.getString("msg");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(userReal.this, msg,
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                close();
            }
        }

        /** 关闭当前线程 */
        public void close() {

            System.out.println("关闭线程close()");
            this.stop = true;
        }
    }


}
