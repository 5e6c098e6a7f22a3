/*
 * Shows an account management screen: the account name at the top and two tabs, setting and
 * service. Each tab is backed by a fragment created on first use and placed in content_layout.
 * onCreate selects the setting tab by calling onClick directly, then reads the theme's activity
 * close animations. The overridden finish applies those animations whenever the screen closes. The
 * static instance field points at the most recently created activity.
 */
package com.seltavan.sdk.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltavan.sdk.R;
import com.seltavan.sdk.YCYGameSDK;
import com.seltavan.sdk.activities.fragments.Managment.ManagmentServiceFragment;
import com.seltavan.sdk.activities.fragments.Managment.ManagmentSettingFragment;
import com.seltavan.sdk.utils.CommonUtil;

public class ManagmentActivity extends FragmentActivity implements View.OnClickListener{
    private static final String LOG_TAG = ManagmentActivity.class.getSimpleName();

    public static ManagmentActivity instance = null;

    private Button btnClose;
    private TextView tvAccount;

    /**
     * Resource ids of the theme's close animations, filled at the end of onCreate. They are 0
     * until then.
     */
    protected int activityCloseEnterAnimation;
    protected int activityCloseExitAnimation;

    private FragmentManager fragmentManager;
    private LinearLayout tabSetting, tabService;
    private ImageView ivSetting, ivService;
    private TextView tvSetting, tvService;

    private Fragment fragmentSetting,fragmentService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ycysdk_managment);
        instance = this;

        // The close button goes through the overridden finish, so it plays the close animations.
        btnClose = findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        tvAccount = findViewById(R.id.tv_account);
        // Requires getSDKUserData() to return a non-null object when this screen opens.
        tvAccount.setText(YCYGameSDK.getSDKUserData().getAccount());


        initTabFragment();

        // Looks up the theme's window animation style. getResourceId yields 0 when an attribute is
        // absent, and each TypedArray is recycled once it has been read.
        TypedArray activityStyle = getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowAnimationStyle });
        int windowAnimationStyleResId = activityStyle.getResourceId(0, 0);
        activityStyle.recycle();

        // now retrieve a list of all the animations that are defined in the window
        // animations style.  since that style is just a bundle of animations, we now have
        // a list of all the animation resource id's that make up the standard window animations.
        activityStyle = getTheme().obtainStyledAttributes(windowAnimationStyleResId,
                new int[] { android.R.attr.activityCloseEnterAnimation, android.R.attr.activityCloseExitAnimation });
        // Indexes 0 and 1 follow the order of the attribute array above: close-enter first, then
        // close-exit.
        activityCloseEnterAnimation = activityStyle.getResourceId(0, 0);
        activityCloseExitAnimation = activityStyle.getResourceId(1, 0);
        activityStyle.recycle();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(activityCloseEnterAnimation, activityCloseExitAnimation);
    }

    private void initTabFragment() {

        // 获取fragment管理器
        fragmentManager = getSupportFragmentManager();

        // 实例化相应控件
        tabSetting = findViewById(R.id.tab_setting);
        tabService = findViewById(R.id.tab_service);

        ivSetting = findViewById(R.id.iv_setting) ;
        ivService = findViewById(R.id.iv_service) ;

        tvSetting = findViewById(R.id.tv_setting);
        tvService = findViewById(R.id.tv_service);

        // 设置监听
        tabSetting.setOnClickListener(this);
        tabService.setOnClickListener(this);

        // Calling onClick with the setting tab view runs the same path as a user tap. The first
        // fragment and its highlight therefore come from one place.
        onClick(tabSetting);


    }

    /**
     * Fragments not yet added replace the contents of content_layout. Tapping the tab already
     * shown finds its fragment added and takes the show branch.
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


    int COLOR_UNSELECTED = 0xFF303133;
    int COLOR_SELECTED = 0xFFFFbF00;
    /**
     * Highlighted tab: 1 is setting and 2 is service. It is 0 before the first selection, when
     * settingStatus(true) changes nothing.
     */
    private int index = 0;

    /**
     * Tints the icon and label of the tab named by index. It uses the unselected color when
     * isClear is true and the selected color otherwise.
     */
    private void settingStatus(boolean isClear){
        if (index == 1){
            ivSetting.setColorFilter(isClear ? COLOR_UNSELECTED : COLOR_SELECTED);
            tvSetting.setTextColor(isClear ? COLOR_UNSELECTED : COLOR_SELECTED);
        }else if (index == 2){
            ivService.setColorFilter(isClear ? COLOR_UNSELECTED : COLOR_SELECTED);
            tvService.setTextColor(isClear ? COLOR_UNSELECTED : COLOR_SELECTED);
        }


    }


    /**
     * 改变Tab按钮状态
     */
    @Override
    public void onClick(View v) {
        // Clears the old highlight before index changes and sets the new one afterwards. For
        // example, from index 1 a service tap untints setting, sets index to 2 and tints service.
        // Any other id keeps the current tab.
        settingStatus(true);
        if (v.getId() == R.id.tab_setting){
            if (fragmentSetting == null) {
                fragmentSetting = new ManagmentSettingFragment();
            }
            replaceFragment(fragmentSetting);
            index = 1;
        }else if (v.getId() == R.id.tab_service){
            if (fragmentService == null) {
                fragmentService = new ManagmentServiceFragment();
            }
            replaceFragment(fragmentService);
            index = 2;
        }
        settingStatus(false);
    }


    /**
     * 启动Activity
     *
     */
    public static void startEntryActivity(Context context) {
        Intent intent = new Intent(context, ManagmentActivity.class);
        CommonUtil.startActivity(context,intent);
    }

    public void show(Context context)
    {
        if(context != null){
            startEntryActivity(context);
        }
    }

    /**
     * Takes the same path as the close button, including the close animations.
     */
    public void close(View view)
    {
        finish();
    }


    /**
     * Back presses are ignored and the superclass is not called.
     */
    @Override
    public void onBackPressed() {

    }
}
