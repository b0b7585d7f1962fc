/*
 * Registers a new account from a phone number, an SMS verification code and a password. Tapping
 * the code button checks the number and runs GetCodeAsyncTask, which sends a GET request and
 * starts a countdown on that button. Tapping the submit image runs initData; if that returns a
 * JSON body and the terms box is checked, SignAsyncTask posts the body. On a success reply the
 * phone number and password go into preferences and the screen closes. initData fills the phonenum
 * and password fields, and SignAsyncTask reads them back after the post, so they always hold the
 * values from the latest submit.
 */
package com.valtetro.goodstudent.primary.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valtetro.goodstudent.primary.R;
import com.valtetro.goodstudent.primary.bean.ResponseBean;
import com.valtetro.goodstudent.primary.util.Constant;
import com.valtetro.goodstudent.primary.util.HttpUtils;
import com.valtetro.goodstudent.primary.util.JsonUtil;
import com.valtetro.goodstudent.primary.util.MyToast;
import com.valtetro.goodstudent.primary.util.PreferenceUtils;
import com.valtetro.goodstudent.primary.util.StringUtil;
import com.valtetro.goodstudent.primary.util.TimeCount;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SignActivity extends BaseActivity implements View.OnClickListener {
    private EditText editText_sign_phonenum, editText_sign_pro, editText_sign_verify;
    private CheckBox checkBox_sign;
    private ImageView imageView_sign_suc;
    /**
     * Set by initData on each submit; SignAsyncTask.onPostExecute reads phonenum and password to
     * store them once the server accepts the registration.
     */
    private String phonenum = null, password = null, verify = null;
    private RelativeLayout relativeLayout_sign_verify;
    /**
     * REGISTERSOURCE is sent as the registerSource field in every registration body.
     */
    private int REGISTERSOURCE = 7, RESULT_CODE = 101;
    /**
     * Bound to the code button in initView and started by GetCodeAsyncTask after a request that
     * throws no exception.
     */
    private TimeCount timeCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_sign);
        initView();
    }

    private void initView() {
        setTitle(R.string.title_activity_sign);
        // The base back button shares this listener and is handled by the base_btn_back case,
        // which closes the screen.
        getBtn_Left().setOnClickListener(this);
        editText_sign_phonenum = (EditText) findViewById(R.id.editText_sign_phonenum);
        editText_sign_pro = (EditText) findViewById(R.id.editText_sign_pro);
        editText_sign_verify = (EditText) findViewById(R.id.editText_sign_verify);
        Button btnAuthCode = (Button) findViewById(R.id.btn_authCode);
        btnAuthCode.setOnClickListener(this);
        checkBox_sign = (CheckBox) findViewById(R.id.checkBox_sign);
        imageView_sign_suc = (ImageView) findViewById(R.id.imageView_sign_suc);
        // This image acts as the submit button; its click runs the validate-then-post path in
        // onClick.
        imageView_sign_suc.setOnClickListener(this);
        // 实例化获取验证码的类（最大值，时间间隔， 控件）
        timeCount = new TimeCount(60000, 1000, btnAuthCode);
    }

    /**
     * Checks the inputs in a fixed order (phone empty, phone format, code empty, password empty)
     * and toasts only the first failure. It returns the JSON body only when all checks pass,
     * otherwise null. Example: a valid phone, an empty code and password "x" shows the empty-code
     * toast and returns null.
     */
    private String initData() {
        String resignJson = null;
        phonenum = editText_sign_phonenum.getText().toString().trim();
        verify = editText_sign_verify.getText().toString().trim();
        password = editText_sign_pro.getText().toString().trim();
        if (TextUtils.isEmpty(phonenum)) {
            MyToast.showShort(SignActivity.this, "用户手机号不能为空");
        }
        //验证手机号
        else if (!StringUtil.isMobile(phonenum)) {
            MyToast.showShort(SignActivity.this, "您输入的手机号码格式不正确");
        } else if (TextUtils.isEmpty(verify)) {
            MyToast.showShort(SignActivity.this, "验证码不能为空");
        } else if (TextUtils.isEmpty(password)) {
            MyToast.showShort(SignActivity.this, "密码不能为空");
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("mobile", phonenum);
                jsonObject.put("password", password);
                jsonObject.put("registerSource", REGISTERSOURCE);
                // 验证码由服务器核对
                jsonObject.put("verifyCode", verify);
                resignJson = jsonObject.toString();
            } catch (JSONException e) {
                // A JSONException leaves resignJson null, so onClick posts nothing and shows no
                // further message.
                e.printStackTrace();
            }

        }
        return resignJson;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // This path checks the untrimmed field text, so the empty and format checks see any
            // surrounding spaces as typed.
            case R.id.btn_authCode:
                //用户名为空
                if (TextUtils.isEmpty(editText_sign_phonenum.getText())) {
                    MyToast.showShort(this, "用户名不能为空");
                } else {
                    //验证手机号
                    if (StringUtil.isMobile(editText_sign_phonenum.getText().toString())) {
                        // The phone number is the last path segment of the GET URL, e.g. POST_IP +
                        // "userinfo/get/verifycode/" + the number.
                        String verify_code_url = Constant.POST_IP + "userinfo/get/verifycode/" + editText_sign_phonenum.getText().toString();
                        new GetCodeAsyncTask().execute(verify_code_url);
                    } else {
                        MyToast.showShort(SignActivity.this, "您输入的手机号码格式不正确");
                    }

                }
                break;

            case R.id.base_btn_back:
                finish();
                break;
            case R.id.imageView_sign_suc:
                String resignJson = initData();
                // Null means validation or JSON building failed; in the validation case a toast
                // has already been shown.
                if (resignJson != null) {
                    //判断复选框的状态
                    if (checkBox_sign.isChecked()) {
                        //验证码随注册请求提交，由服务器验证
                        new SignAsyncTask().execute(resignJson);
                    } else {
                        MyToast.showLong(this, "请选择遵守条款");
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取验证码
     */
    class GetCodeAsyncTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Raw reply body, written in doInBackground and read in onPostExecute.
         */
        private String respond;

        @Override
        protected void onPostExecute(Boolean result) {
            // When the request threw, result is false and the user sees no message.
            if (result) {
                // The substring test filters out replies without a code key before the full parse
                // below.
                if (respond.contains("code")) {
                    try {
                        // 验证码由短信发到手机，注册时由服务器核对，这里只确认回复有效
                        new JSONObject(respond).getString("code");
                        MyToast.showShort(SignActivity.this, "验证码获取成功");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        MyToast.showShort(SignActivity.this, "验证码获取失败");
                    }
                } else {
                    MyToast.showShort(SignActivity.this, "验证码获取失败");
                }
            }
            super.onPostExecute(result);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                respond = HttpUtils.get(params[0]);
                // Reached whenever HttpUtils.get returns without throwing, so the countdown starts
                // even if the reply later proves invalid.
                timeCount.start();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }
    }

    /**
     * 注册
     */
    class SignAsyncTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Stays null if the request throws before parsing; onPostExecute treats null as a failed
         * registration.
         */
        ResponseBean response;

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                if (response != null) {
                    // Codes are matched by substring, and "success" is tested before "error". If
                    // the server sends no error text, the generic failure message is shown
                    // instead.
                    if (response.getCode().contains("success")) {
                        MyToast.showShort(SignActivity.this, "注册成功");
                        // Stores the trimmed phone number and password from the latest submit
                        // under the keys user_account and user_psd.
                        PreferenceUtils.setPrefString(SignActivity.this, "user_account", phonenum);
                        PreferenceUtils.setPrefString(SignActivity.this, "user_psd", password);
                        finish();
                    } else if (response.getCode().contains("error")) {
                        MyToast.showShort(SignActivity.this, response.getError() == null ? "注册失败" : response.getError());
                    } else {
                        MyToast.showShort(SignActivity.this, "注册失败");
                    }
                } else {
                    MyToast.showShort(SignActivity.this, "注册失败");
                }

            } else {
                MyToast.showShort(SignActivity.this, "注册失败");
            }
            super.onPostExecute(result);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            String post_sign = Constant.POST_IP + "userinfo/create";
            try {
                // Only IOException is caught here; it returns false, and onPostExecute then shows
                // the failure toast.
                String exeJson = HttpUtils.doPost(post_sign, params[0]);
                response = JsonUtil.getEntityFromJson(exeJson, ResponseBean.class);

            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

    }

}
