/*
 * Shows a phone login form with three actions: request a verification code, log in with phone and
 * code, or start a SecVerify one-tap check. The code request and the login each go through
 * YCYGameSDK with an anonymous callback. Its start hook opens a progress dialog and its finish
 * hook dismisses it, and both flows share mProgressDialog. A successful code request swaps the
 * request button for the code field, and the login path then reads that field. initCache fills in
 * only the phone number, and the remaining lifecycle overrides only call super.
 */
package com.seltavan.sdk.activities.fragments.Login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.mob.secverify.SecVerify;
import com.mob.secverify.VerifyCallback;
import com.mob.secverify.datatype.VerifyResult;
import com.mob.secverify.exception.VerifyException;
import com.seltavan.sdk.R;
import com.seltavan.sdk.YCYGameSDK;
import com.seltavan.sdk.callbacks.SDKGetMobileVercodeCallback;
import com.seltavan.sdk.callbacks.SDKLoginCallback;
import com.seltavan.sdk.enums.LoginType;
import com.seltavan.sdk.enums.MobileVercodeType;
import com.seltavan.sdk.utils.CommonUtil;

public class MobileLoginFragment extends Fragment implements View.OnClickListener{
    private static final String LOG_TAG = "MobileLoginFragment";
    private int _loginType = LoginType.MobileWithVercode;
    private EditText etMobile;
    private EditText etVcode;
    private Button btnGetVcode;
    private Button btnLogin;
    private Button btnQuickLogin;
    /**
     * Holds only the most recently shown dialog. Each finish hook dismisses whatever dialog this
     * field points to at that moment.
     */
    private ProgressDialog mProgressDialog;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ycysdk_login_mobile, null);

        btnGetVcode = view.findViewById(R.id.btn_getVcode);
        btnLogin = view.findViewById(R.id.btn_login);
        btnQuickLogin = view.findViewById(R.id.btn_quicklogin);
        etMobile = view.findViewById(R.id.et_mobile);
        etVcode = view.findViewById(R.id.et_vcode);
        btnGetVcode.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        btnQuickLogin.setOnClickListener(this);
        //如果输入过则自动填写曾经使用过的手机
        initCache();
        return view;
    }

    private void initCache(){
        // Reads the file "Login" plus the MobileWithVercode type number and takes only the account
        // key, which is empty when absent.
        SharedPreferences preference=getActivity().getSharedPreferences("Login"+_loginType, Context.MODE_PRIVATE);
        String account=preference.getString("account","");
        etMobile.setText(account);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.btn_getVcode){
            String mobile= String.valueOf(etMobile.getText());
            // CommonUtil.isMobileNO gates the request. When it rejects the number, no SDK call is
            // made and only a format toast appears.
            if(CommonUtil.isMobileNO(mobile)){
                SDKGetMobileVercodeCallback callback=new SDKGetMobileVercodeCallback() {
                    @Override
                    public void start() {
                        mProgressDialog = ProgressDialog.show(getActivity(), "", "正在获取验证码...");
                    }

                    @Override
                    public void finish(boolean isSuccess, String errMsg) {
                        if(mProgressDialog!=null) {
                            mProgressDialog.dismiss();
                        }
                        if(isSuccess){
                            // INVISIBLE rather than GONE keeps the button's space in the layout
                            // while the code field is shown, and the hidden button cannot send a
                            // second request.
                            btnGetVcode.setVisibility(View.INVISIBLE);
                            etVcode.setVisibility(View.VISIBLE);
                        }else{
                            // errMsg is appended as given, so a null message appears as the text
                            // "null" in the toast.
                            Toast.makeText(getActivity(),"获取验证码失败:"+errMsg,Toast.LENGTH_SHORT).show();
                        }
                    }
                };
                YCYGameSDK._getMobileVercode(MobileVercodeType.Login,mobile,callback);
            }else{
                Toast.makeText(getActivity(),"手机号码格式错误",Toast.LENGTH_SHORT).show();
            }
        }else if(v.getId()==R.id.btn_login){
            String mobile= String.valueOf(etMobile.getText());
            String vercode= String.valueOf(etVcode.getText());
            // Only emptiness is checked here, not the isMobileNO format that the code request
            // uses.
            if(!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(vercode)){
                SDKLoginCallback callback=new SDKLoginCallback() {
                    @Override
                    public void startLogin() {
                        mProgressDialog = ProgressDialog.show(getActivity(), "", "正在登陆");
                    }

                    @Override
                    public void finishLogin(Boolean isSuccess, String errMsg) {
                        if(mProgressDialog!=null){
                            mProgressDialog.dismiss();
                        }
                        if(isSuccess){
                        }
                    }
                };
                // The password slot is passed empty and the code goes in the fifth argument, which
                // the account fragment leaves empty.
                YCYGameSDK._login(_loginType,"",mobile,"",vercode,callback);
            }else{
                Toast.makeText(this.getActivity(),"请输入正确的手机及验证码",Toast.LENGTH_SHORT).show();
            }
        }else if(v.getId()==R.id.btn_quicklogin){
            // This path bypasses YCYGameSDK and mProgressDialog. The result is only written to the
            // debug log, and choosing cancel or another login does nothing.
            SecVerify.verify(new VerifyCallback() {
                @Override
                public void onOtherLogin() {

                }

                @Override
                public void onUserCanceled() {

                }

                @Override
                public void onComplete(VerifyResult verifyResult) {
                    // the result carries login tokens, so only the event is logged
                    Log.d("SecVerify omComplete","verify result received");
                }

                @Override
                public void onFailure(VerifyException exception) {
                    Log.d("SecVerify onFailure",exception.getMessage());
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
}
