package com.galmenia.MVPX.store.index;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galmenia.MVPX.model.UserBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginInfoTest {

    /**
     * Only the two fields that isVip and canPlay read are set.
     */
    private static UserBean user(int vipStatus, int remainMinutes) {
        UserBean user = new UserBean();
        user.zennoRioVipStatus = vipStatus;
        user.zennoRioRemainTime = remainMinutes;
        return user;
    }

    @Test
    public void playNeedsVipOrRemainingMinutes() {
        LoginInfo info = new LoginInfo();
        // Without a userBean, both checks return false instead of throwing.
        assertFalse(info.isVip());
        assertFalse(info.canPlay());

        info.userBean = user(0, 0);
        assertFalse(info.isVip());
        assertFalse(info.canPlay());

        // Remaining minutes alone allow play, without VIP.
        info.userBean = user(0, 15);
        assertFalse(info.isVip());
        assertTrue(info.canPlay());

        // VIP allows play even with zero minutes left.
        info.userBean = user(1, 0);
        assertTrue(info.isVip());
        assertTrue(info.canPlay());
    }
}
