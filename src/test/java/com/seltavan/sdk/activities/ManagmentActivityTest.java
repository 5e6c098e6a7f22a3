/*
 * Checks ManagmentActivity's tab switching and its password form validation under Robolectric,
 * building one started screen per test. The shown fragment is whichever sits in content_layout,
 * and tab label colours are compared as ARGB ints.
 */
package com.seltavan.sdk.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.seltavan.sdk.R;
import com.seltavan.sdk.activities.fragments.Managment.ManagmentServiceFragment;
import com.seltavan.sdk.activities.fragments.Managment.ManagmentSettingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ManagmentActivityTest {

    private final ManagmentActivity a = Robolectric.buildActivity(ManagmentActivity.class).setup().get();

    private Fragment shown() {
        return a.getSupportFragmentManager().findFragmentById(R.id.content_layout);
    }

    @Test
    public void opensOnSettingTabSwitchesToServiceAndCloses() {
        assertTrue(shown() instanceof ManagmentSettingFragment);
        // The setting tab's label has the highlight colour while selected and reverts after the
        // switch.
        assertEquals(0xFFFFBF00, ((TextView) a.findViewById(R.id.tv_setting)).getCurrentTextColor());
        a.findViewById(R.id.tab_service).performClick();
        // Idling lets the fragment replacement happen before the fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown() instanceof ManagmentServiceFragment);
        // The service fragment's root view is itself a TextView holding the ycysdk_service_text
        // string.
        assertEquals(a.getString(R.string.ycysdk_service_text), ((TextView) shown().getView()).getText().toString());
        assertEquals(0xFF303133, ((TextView) a.findViewById(R.id.tv_setting)).getCurrentTextColor());
        a.findViewById(R.id.btn_close).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void emptyNewPasswordIsRefusedAndNothingIsSent() {
        ((EditText) a.findViewById(R.id.et_oldPassword)).setText("old");
        // With only the old password filled in, the new-password check fails and shows a toast,
        // and no dialog is opened.
        a.findViewById(R.id.btn_setPassword).performClick();
        assertEquals("新密码格式错误", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
