package com.draletro.play.binding.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.KeyEvent;

import com.draletro.adapter.contract.StreamConnection;
import com.draletro.adapter.contract.StreamFactory;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datacenter.entity.GamePadAllEntity;
import com.draletro.play.binding.video.LPEventHandler;
import com.draletro.player.PlayerControl;
import com.draletro.player.network.LsConnectionManager;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A server key map turns a gamepad key into keyboard packets on the stream connection.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KeyBindingPacketTest {
    private final List<String> packets = new ArrayList<>();

    private static void setField(Class<?> owner, Object target, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    @Before
    public void setUp() throws Exception {
        // A proxy stands in for StreamConnection and records each sendKeyboardInput as "a/b/c".
        // Other calls get false where a boolean is returned, null otherwise.
        StreamConnection connection = (StreamConnection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{StreamConnection.class}, (proxy, method, args) -> {
                    if (method.getName().equals("sendKeyboardInput")) {
                        packets.add(args[0] + "/" + args[1] + "/" + args[2]);
                    }
                    return method.getReturnType() == boolean.class ? false : null;
                });
        // The static field is set on a null target, so StreamFactory hands out the proxy.
        setField(StreamFactory.class, null, "connection", connection);
        LsConnectionManager lsConnection = new LsConnectionManager();
        Field state = LsConnectionManager.class.getDeclaredField("connectState");
        state.setAccessible(true);
        // The enum constant is looked up by name from the field's own type, marking the connection
        // CONNECTED without connecting.
        state.set(lsConnection, Enum.valueOf((Class<Enum>) state.getType(), "CONNECTED"));
        setField(PlayerControl.class, PlayerControl.getInstance(), "lsConnection", lsConnection);
        // BUTTON_A maps to two outputs, 32 then 87, and they are sent in that order.
        String json = "{\"key_map\":[{\"input_type\":0,\"map_list\":[{\"key_type\":0,\"input_cmd\":["
                + KeyEvent.KEYCODE_BUTTON_A + "],\"output_cmd\":[{\"cmd\":[32]},{\"cmd\":[87]}]}]}]}";
        DataCenter.getInstance().getLsSession().setGamePadAll(new Gson().fromJson(json, GamePadAllEntity.class));
    }

    @Test
    public void mappedKeySendsEachOutputDownThenUp() {
        assertTrue(InputBindingManager.getInstance().applyKeyBinding(KeyEvent.KEYCODE_BUTTON_A, true));
        assertTrue(InputBindingManager.getInstance().applyKeyBinding(KeyEvent.KEYCODE_BUTTON_A, false));
        // The second field is 3 on press and 4 on release; both follow the map's order.
        assertEquals(Arrays.asList("32/3/0", "87/3/0", "32/4/0", "87/4/0"), packets);
    }

    @Test
    public void unmappedKeyIsLeftToDefaultHandling() {
        assertFalse(InputBindingManager.getInstance().applyKeyBinding(KeyEvent.KEYCODE_BUTTON_B, true));
        // Without a key map even the mapped key is left to default handling and sends nothing.
        DataCenter.getInstance().getLsSession().setGamePadAll(null);
        assertFalse(InputBindingManager.getInstance().applyKeyBinding(KeyEvent.KEYCODE_BUTTON_A, true));
        assertTrue(packets.isEmpty());
    }

    /** A key typed as the shifted form of another, from an input method (no device): Shift first, then the key with Shift held. */
    @Test
    public void shiftedSymbolIsPressedWithShift() {
        // This constructor gives no device, as for a key from an input method.
        new LPEventHandler(RuntimeEnvironment.getApplication()).handleKeyDown(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_AT));
        // The third field is 1 only on the key sent while Shift is held.
        assertEquals(Arrays.asList("-32752/3/0", "-32718/3/1"), packets);
    }

    @After
    public void tearDown() throws Exception {
        // Static state would otherwise carry into the next test.
        setField(StreamFactory.class, null, "connection", null);
        DataCenter.getInstance().getLsSession().setGamePadAll(null);
    }
}
