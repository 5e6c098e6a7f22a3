/*
 * Presents a login screen with three tabs (mobile, account and quick register), each backed by a
 * fragment that is created on first use and placed in content_layout. On creation it restores the
 * last chosen tab from private preferences. It may then start an automatic login with credentials
 * cached under the CacheToken login type. Every tab switch runs through changeFragment, which
 * clears the old highlight, swaps the fragment, records and saves index, and highlights the new
 * tab. The static instance field points at the most recently created activity.
 */
package com.seltavan.sdk.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltavan.sdk.R;
import com.seltavan.sdk.YCYGameSDK;
import com.seltavan.sdk.activities.fragments.Login.AccountLoginFragment;
import com.seltavan.sdk.activities.fragments.Login.MobileLoginFragment;
import com.seltavan.sdk.activities.fragments.Login.QuickRegisterFragment;
import com.seltavan.sdk.callbacks.SDKLoginCallback;
import com.seltavan.sdk.enums.LoginType;
import com.seltavan.sdk.utils.CommonUtil;

public class LoginActivity extends FragmentActivity implements View.OnClickListener{

	private static final String LOG_TAG = LoginActivity.class.getSimpleName();

	public static LoginActivity instance = null;

	private FragmentManager fragmentManager;
	private LinearLayout tabMobileLogin, tabAccountLogin, tabQuickLogin;
	private TextView tvMobileLogin, tvAccountLogin, tvQuickLogin;
	private TextView tvMobileLoginSelect, tvAccountLoginSelect, tvQuickLoginSelect;

	private Fragment fragmentMobileLogin,fragmentAccountLogin,fragmentQuickRegister;

	private ProgressDialog mProgressDialog;

	/**
	 * Tab number read back from preferences: 1 is mobile, 2 is account and 3 is quick register. It
	 * is 1 when nothing has been saved yet.
	 */
	private int cacheTabIndex = 0;

	private static final String SP_KEY = "LastSelectId";

	private SharedPreferences preference;
	private SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ycysdk_login);
		instance = this;

		preference = getSharedPreferences("LoginActivity", Activity.MODE_PRIVATE);
		editor = preference.edit();
		tabAccountLogin = findViewById(R.id.tab_accountLogin);
		tabAccountLogin.setOnClickListener(this);
		initTabFragment();
	}



	private void initTabFragment() {

		// 获取fragment管理器
		fragmentManager = getSupportFragmentManager();

		// 实例化相应控件
		tabMobileLogin = findViewById(R.id.tab_mobileLogin);
		tabAccountLogin = findViewById(R.id.tab_accountLogin);
		tabQuickLogin = findViewById(R.id.tab_quickLogin);
		tvMobileLogin = findViewById(R.id.tv_mobileLogin);
		tvAccountLogin = findViewById(R.id.tv_accountLogin);
		tvQuickLogin = findViewById(R.id.tv_quickLogin);
		tvMobileLoginSelect = findViewById(R.id.tv_mobileLoginSelect);
		tvAccountLoginSelect = findViewById(R.id.tv_accountLoginSelect);
		tvQuickLoginSelect = findViewById(R.id.tv_quickLoginSelect);

		// 设置监听
		tabMobileLogin.setOnClickListener(this);
		tabAccountLogin.setOnClickListener(this);
		tabQuickLogin.setOnClickListener(this);

		cacheTabIndex = preference.getInt(SP_KEY,1);


		// Any saved value outside 1 to 3 falls to default, which leaves the content area empty and
		// no tab highlighted.
		switch (cacheTabIndex){
			case 1:
				changeFragment(R.id.tab_mobileLogin);
				break;
			case 2:
				changeFragment(R.id.tab_accountLogin);
				break;
			case 3:
				changeFragment(R.id.tab_quickLogin);
				break;
			default:
				break;
		}

		checkAutoLogin();
	}

	/*
	自动登陆
	*/
	public void checkAutoLogin() {
		boolean isAutoLogin = YCYGameSDK.getIsAutoLogin();
		if (!isAutoLogin) {
			return;
		}
		// Cached credentials live in the preference file named "Login" followed by the CacheToken
		// value. A login starts only when both account and password are non-empty.
		int loginType = LoginType.CacheToken;
		SharedPreferences preference = this.getSharedPreferences("Login" + loginType,
				Activity.MODE_PRIVATE);
		if (preference != null) {
			String account = preference.getString("account", "");
			String password = preference.getString("password", "");
			if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
				// The SDK flag is switched off before the request is sent. The early return at the
				// top of this method reads that same flag.
				YCYGameSDK.setIsAutoLogin(false);
				SDKLoginCallback callback = new SDKLoginCallback() {
					@Override
					public void startLogin() {
						mProgressDialog = ProgressDialog.show(LoginActivity.this,"","正在登陆");

					}

					@Override
					public void finishLogin(Boolean isSuccess, String endata) {
						// 隐藏ProgressDialog
						if (mProgressDialog != null){
							mProgressDialog.dismiss();
						}
						if (isSuccess) {
						}

					}
				};
				YCYGameSDK._login(loginType, "", account, password, "", callback);
			}
		}
	}

	/**
	 * A fragment that is not yet added replaces whatever content_layout holds. Because
	 * changeFragment reuses its fragments, tapping the tab already on screen finds that fragment
	 * added and takes the show branch.
	 */
	private void replaceFragment(Fragment newFragment){
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if (!newFragment.isAdded())
		{
			transaction.replace(R.id.content_layout, newFragment);
			transaction.commit();
		}else{
			transaction.show(newFragment);
		}
	}


	int COLOR_UNSELECTED = 0xFF606266;
	int COLOR_SELECTED = 0xFFE6A23C;
	/**
	 * Currently highlighted tab, from 1 to 3, or 0 before any tab has been chosen. settingStatus
	 * reads it to know which tab to repaint.
	 */
	private int index = 0;

	/**
	 * Repaints only the tab named by index. With isClear true it restores the unselected text
	 * color and a transparent underline; otherwise both get COLOR_SELECTED.
	 */
	private void settingStatus(boolean isClear){
		if (index == 1){
			tvMobileLogin.setTextColor(isClear ? COLOR_UNSELECTED : COLOR_SELECTED);
			tvMobileLoginSelect.setBackgroundColor(isClear ? Color.TRANSPARENT : COLOR_SELECTED);
		}else if (index == 2){
			tvAccountLogin.setTextColor(isClear ? COLOR_UNSELECTED : COLOR_SELECTED);
			tvAccountLoginSelect.setBackgroundColor(isClear ? Color.TRANSPARENT : COLOR_SELECTED);
		}else if (index == 3){
			tvQuickLogin.setTextColor(isClear ? COLOR_UNSELECTED : COLOR_SELECTED);
			tvQuickLoginSelect.setBackgroundColor(isClear ? Color.TRANSPARENT : COLOR_SELECTED);
		}
	}


	/**
	 * 改变Tab按钮状态
	 */
	@Override
	public void onClick(View v) {
		// All three tab layouts share this listener, and the clicked view's id picks the fragment.
		changeFragment(v.getId());
	}





	/**
	 * Clears the old tab before index changes and highlights the new one afterwards. For example,
	 * from index 1 a tap on the account tab clears mobile, sets index to 2 and paints account. An
	 * unknown id leaves index unchanged, so the same tab is cleared, repainted and saved again.
	 */
	private void changeFragment(int tabId) {
		settingStatus(true);

		if (tabId == R.id.tab_mobileLogin){
			if (fragmentMobileLogin == null) {
				fragmentMobileLogin = new MobileLoginFragment();
			}
			replaceFragment(fragmentMobileLogin);
			index = 1;
		}else if (tabId == R.id.tab_accountLogin){
			if (fragmentAccountLogin == null) {
				fragmentAccountLogin = new AccountLoginFragment();
			}
			replaceFragment(fragmentAccountLogin);
			index = 2;
		}else if (tabId == R.id.tab_quickLogin){
			if (fragmentQuickRegister == null) {
				fragmentQuickRegister = new QuickRegisterFragment();
			}
			replaceFragment(fragmentQuickRegister);
			index = 3;
		}

		// commit writes synchronously, so the saved tab is on disk before the new highlight is
		// applied.
		editor.putInt(SP_KEY, index);//记录上次选中的tab
		editor.commit();//提交sp
		settingStatus(false);
	}

	/**
	 * 启动Activity
	 *
	 */
	public static void startEntryActivity(Context context) {
		Intent intent = new Intent(context, LoginActivity.class);
		CommonUtil.startActivity(context,intent);
	}

	/**
	 * Does nothing for a null context, and uses no state of this instance.
	 */
	public void show(Context context)
	{
		if(context != null){
			startEntryActivity(context);
		}
	}

	/**
	 * Takes a View so that a layout can bind it as an onClick handler.
	 */
	public void close(View view)
	{
		finish();
	}


	/**
	 * Back presses are ignored and the superclass is not called, so the screen leaves only through
	 * finish.
	 */
	@Override
	public void onBackPressed() {

	}

}
