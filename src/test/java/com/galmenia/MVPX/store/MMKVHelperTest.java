package com.galmenia.MVPX.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galmenia.MVPX.model.LoginBean;
import com.galmenia.MVPX.model.UserBean;
import com.galmenia.MVPX.store.index.AppPrefer;
import com.galmenia.MVPX.store.index.LoginInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MMKVHelperTest {

    @Before
    public void setUp() {
        // Each Robolectric test gets a fresh application, so the store starts empty, as the first
        // asserts check.
        MMKVHelper.initByApplication(RuntimeEnvironment.getApplication());
    }

    @Test
    public void loginInfoAndPreferSurviveAReload() {
        // An object comes back even when nothing was stored; only its fields are null.
        assertNull(MMKVHelper.getLoginInfo().loginBean);
        assertTrue(MMKVHelper.getAppPrefer().isFirst);

        LoginInfo info = new LoginInfo();
        info.loginBean = new LoginBean();
        info.loginBean.token = "tok";
        info.loginBean.memberId = 10001;
        info.loginBean.isFirst = true;
        info.loginBean.bonusMinutes = 30;
        info.userBean = new UserBean();
        info.userBean.memberId = 10001L;
        info.userBean.zennoRioVipStatus = 1;
        info.userBean.zennoRioVipExpireTime = "2027-01-01 00:00:00";
        info.userBean.zennoRioRemainTime = 12;
        info.getTokenTime = 1234L;
        // Login info and app prefer are written under separate types, so writing one must leave
        // the other intact.
        MMKVHelper.setKeyAndObject(MMKVHelper.MMKVTYPE.TYPE_LOGIN_INFO, info);
        AppPrefer prefer = new AppPrefer();
        prefer.isFirst = false;
        MMKVHelper.setKeyAndObject(MMKVHelper.MMKVTYPE.TYPE_APP_PREFER, prefer);

        // a fresh start reads the same store back
        MMKVHelper.initByApplication(RuntimeEnvironment.getApplication());
        LoginInfo read = MMKVHelper.getLoginInfo();
        assertEquals("tok", read.getToken());
        assertEquals(10001, read.loginBean.memberId);
        assertTrue(read.loginBean.isFirst);
        assertEquals(30, read.loginBean.bonusMinutes);
        assertEquals(10001L, read.userBean.memberId);
        // isVip is derived from zennoRioVipStatus = 1, so the reload must keep that field.
        assertTrue(read.isVip());
        assertEquals("2027-01-01 00:00:00", read.userBean.zennoRioVipExpireTime);
        assertEquals(12, read.userBean.zennoRioRemainTime);
        assertEquals(1234L, read.getTokenTime);
        assertEquals(false, MMKVHelper.getAppPrefer().isFirst);

        // logout: cleared fields are stored as cleared
        read.loginBean = null;
        read.userBean = null;
        // Saving the same object with null beans must overwrite the earlier saved beans rather
        // than merge with them.
        MMKVHelper.setKeyAndObject(MMKVHelper.MMKVTYPE.TYPE_LOGIN_INFO, read);
        // With loginBean cleared, isLogin is false.
        assertTrue(!MMKVHelper.getLoginInfo().isLogin());
        assertNull(MMKVHelper.getLoginInfo().userBean);
    }
}
