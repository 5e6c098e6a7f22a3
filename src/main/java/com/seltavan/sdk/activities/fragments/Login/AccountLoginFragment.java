/*
 * Shows an account-and-password login form, fills it from the private preferences file for its
 * login type, and on a tap passes nonempty values to YCYGameSDK._login. The click handler builds
 * an SDKLoginCallback. Its startLogin opens a progress dialog and stores it in mProgressDialog,
 * and its finishLogin dismisses it, so the two hooks share that field. The remaining lifecycle
 * overrides only call super.
 */
package com.seltavan.sdk.activities.fragments.Login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.seltavan.sdk.R;
import com.seltavan.sdk.YCYGameSDK;
import com.seltavan.sdk.callbacks.SDKLoginCallback;
import com.seltavan.sdk.enums.LoginType;

public class AccountLoginFragment extends Fragment implements View.OnClickListener{
    private static final String LOG_TAG = "AccountLoginFragment";
    /**
     * Chooses both the preferences file that initCache reads and the mode passed as the first
     * argument to _login.
     */
    private int _loginType = LoginType.AccountOrMobileWithPassword;
    private Button btnLogin;
    private EditText etAccount;
    private EditText etPassword;
private ProgressDialog mProgressDialog;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ycysdk_login_account, null);

        btnLogin = view.findViewById(R.id.btn_login);
        etAccount = view.findViewById(R.id.et_mobile);
        // The layout must provide ids et_mobile and et_vcode, which back the account and password
        // fields here despite their names.
        etPassword = view.findViewById(R.id.et_vcode);
        btnLogin.setOnClickListener(this);
        //如果输入过则自动填写曾经使用过的账号和密码
        initCache();
        return view;
    }

    private void initCache(){
        // The file name is "Login" followed by the type number. Missing keys default to empty
        // strings, so when nothing is stored both fields start blank.
        SharedPreferences preference=getActivity().getSharedPreferences("Login"+_loginType, Context.MODE_PRIVATE);
        String account=preference.getString("account","");
        String password=preference.getString("password","");
        etAccount.setText(account);
        etPassword.setText(password);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.btn_login){
            String account= String.valueOf(etAccount.getText());
            String password = String.valueOf(etPassword.getText());
            // TextUtils.isEmpty rejects only null or zero-length text, so a value made of spaces
            // passes. The account is checked before the password, so one tap shows at most one
            // toast.
            if(TextUtils.isEmpty(account)){
                Toast.makeText(getActivity(),"账号格式错误",Toast.LENGTH_SHORT).show();
            }else if(TextUtils.isEmpty(password)){
                Toast.makeText(getActivity(),"密码格式错误",Toast.LENGTH_SHORT).show();
            }else{
                SDKLoginCallback callback=new SDKLoginCallback() {
                    @Override
                    public void startLogin() {
                        mProgressDialog = ProgressDialog.show(getActivity(), "", "正在登陆");
                    }

                    @Override
                    public void finishLogin(Boolean isSuccess, String errMsg) {
                        // The null check covers a finish that arrives before startLogin has run.
                        if(mProgressDialog!=null){
                            mProgressDialog.dismiss();
                        }
                        if(isSuccess){
                        }
                    }
                };
                // The account and password go in the third and fourth arguments. The fifth
                // argument, which the mobile fragment uses for its code, stays empty here.
                YCYGameSDK._login(_loginType,"",account,password,"",callback);
            }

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
