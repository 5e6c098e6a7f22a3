/*
 * Quick registration screen. It reads the account and password, rejects an empty value in either
 * with a toast, and otherwise registers through YCYGameSDK._login with LoginType.QuickRegister and
 * empty login data and verification code. A progress dialog opens in startLogin and closes in
 * finishLogin. A successful result is handled by the SDK, which closes LoginActivity.
 */
package com.seltavan.sdk.activities.fragments.Login;

import android.app.ProgressDialog;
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

/**
 * Quick registration: a new account and its password, registered and logged in through _login.
 */
public class QuickRegisterFragment extends Fragment implements View.OnClickListener{
    private Button btnLogin;
    private EditText etAccount;
    private EditText etPassword;
    private ProgressDialog mProgressDialog;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated without a parent, so layout parameters from the container are not
        // applied.
        View view = inflater.inflate(R.layout.fragment_ycysdk_login_register, null);

        btnLogin = view.findViewById(R.id.btn_login);
        // In this layout the account goes into the field with id et_mobile and the password into
        // et_vcode.
        etAccount = view.findViewById(R.id.et_mobile);
        etPassword = view.findViewById(R.id.et_vcode);
        btnLogin.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.btn_login){
            String account= String.valueOf(etAccount.getText());
            String password = String.valueOf(etPassword.getText());
            // Only emptiness is checked: any non-empty account or password is sent as typed.
            if(TextUtils.isEmpty(account)){
                Toast.makeText(getActivity(),"账号格式错误",Toast.LENGTH_SHORT).show();
            }else if(TextUtils.isEmpty(password)){
                Toast.makeText(getActivity(),"密码格式错误",Toast.LENGTH_SHORT).show();
            }else{
                // A new callback is made for each click; it writes the shared mProgressDialog
                // field that finishLogin later dismisses.
                SDKLoginCallback callback=new SDKLoginCallback() {
                    @Override
                    public void startLogin() {
                        mProgressDialog = ProgressDialog.show(getActivity(), "", "正在登陆");
                    }

                    @Override
                    public void finishLogin(Boolean isSuccess, String errMsg) {
                        // The null check covers a finishLogin that arrives without startLogin
                        // having set a dialog. No message is shown here for either result.
                        if(mProgressDialog!=null){
                            mProgressDialog.dismiss();
                        }
                    }
                };
                YCYGameSDK._login(LoginType.QuickRegister,"",account,password,"",callback);
            }
        }
    }
}
