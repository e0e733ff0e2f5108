package com.controller.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Application;
import android.view.KeyEvent;

import com.controller.utils.PacketCreatorUtils;
import com.draletro.adapter.contract.StreamConnection;
import com.draletro.adapter.contract.StreamFactory;
import com.draletro.core.controlstreamer.PacketCreator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InputTextCustomDialogTest {
    private final List<String> sent = new ArrayList<>();

    private static void setConnection(StreamConnection connection) throws Exception {
        Field field = StreamFactory.class.getDeclaredField("connection");
        field.setAccessible(true);
        field.set(null, connection);
    }

    @Before
    public void setUp() throws Exception {
        setConnection((StreamConnection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{StreamConnection.class}, (proxy, method, args) -> {
                    if (method.getName().equals("sendData")) {
                        sent.add(Arrays.toString((byte[]) args[0]));
                    }
                    return method.getReturnType() == boolean.class ? false : null;
                }));
    }

    @After
    public void tearDown() throws Exception {
        setConnection(null);
    }

    /** The back key sends what was typed as the soft keyboard's insert command, then closes the dialog. */
    @Test
    public void backKeySendsTheTypedText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InputTextCustomDialog dialog = new InputTextCustomDialog(activity, true, "");
        dialog.show();
        dialog.setText("abc");
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Collections.singletonList(Arrays.toString(PacketCreatorUtils.createByteData("abc".getBytes()))), sent);
        assertEquals(Collections.singletonList(Arrays.toString(PacketCreator.createInsertPacket("abc".getBytes()))), sent);
        assertFalse(dialog.isShowing());
    }
}
