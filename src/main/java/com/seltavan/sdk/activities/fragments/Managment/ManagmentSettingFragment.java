/*
 * Password-change tab. It sends the old and new passwords through YCYGameSDK._setPassword and
 * reports the outcome in a toast. A progress dialog is shown from startSetPassword and dismissed
 * in finishSetPassword. Only the new password is checked here; an empty old password is sent as it
 * is.
 */
package com.seltavan.sdk.activities.fragments.Managment;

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
import com.seltavan.sdk.callbacks.SDKSetPasswordCallback;

/**
 * Password setting: the old password (empty while the account keeps its default one) and the new one.
 */
public class ManagmentSettingFragment extends Fragment implements View.OnClickListener{
    private Button btnSetPassword;
    private EditText etOldPassword;
    private EditText etNewPassword;
    private ProgressDialog mProgressDialog;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated without a parent, so layout parameters from the container are not
        // applied.
        View view = inflater.inflate(R.layout.fragment_ycysdk_managment_setting, null);

        btnSetPassword = view.findViewById(R.id.btn_setPassword);
        etOldPassword = view.findViewById(R.id.et_oldPassword);
        etNewPassword = view.findViewById(R.id.et_newPassword);
        btnSetPassword.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.btn_setPassword){
            String oldPassword = String.valueOf(etOldPassword.getText());
            String newPassword = String.valueOf(etNewPassword.getText());
            // An empty new password stops the request with a toast; any other value is sent as
            // typed.
            if(TextUtils.isEmpty(newPassword)){
                Toast.makeText(getActivity(),"新密码格式错误",Toast.LENGTH_SHORT).show();
            }else{
                // A new callback is made for each click; it writes the shared mProgressDialog
                // field that finishSetPassword later dismisses.
                SDKSetPasswordCallback callback=new SDKSetPasswordCallback() {
                    @Override
                    public void startSetPassword() {
                        mProgressDialog = ProgressDialog.show(getActivity(), "", "正在修改密码");
                    }

                    @Override
                    public void finishSetPassword(Boolean isSuccess, String errMsg) {
                        if(mProgressDialog!=null){
                            mProgressDialog.dismiss();
                        }
                        // The failure text is the prefix followed by the handler's message, for
                        // example "修改密码失败:网络错误" when no response arrived.
                        Toast.makeText(getActivity(),isSuccess ? "修改密码成功" : "修改密码失败:"+errMsg,Toast.LENGTH_SHORT).show();
                    }
                };
                YCYGameSDK._setPassword(oldPassword,newPassword,callback);
            }
        }
    }
}
