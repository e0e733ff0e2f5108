package com.draletro.opensdk.business;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.draletro.core.helper.APPListenerHelper;
import com.draletro.play.api.ActionType;
import com.zennorio.lpmessage.LPMessageSDK;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The game's JSON messages handled by the business bridge.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BusinessManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final BusinessManager manager = new BusinessManager(context, LPMessageSDK.getInstance(context, "key"));

    @Test
    public void messageWithoutOperationDataIsIgnored() {
        manager.handleReceiveGameData("{\"operationType\":\"inputfocus\"}");
    }

    @Test
    public void failedUploadIsReportedAsFailed() {
        final List<Boolean> uploads = new ArrayList<>();
        manager.setOperationListener(new OperationListener() {
            @Override
            public boolean onMessage(String type, String message) {
                return false;
            }

            @Override
            public boolean onDownload(boolean isComplete) {
                return true;
            }

            @Override
            public boolean onUpload(boolean isComplete) {
                uploads.add(isComplete);
                return true;
            }
        });
        manager.handleReceiveGameData("{\"operationType\":\"fileexplorer\"}");

        APPListenerHelper.getInstance().dispatchFileTransferAction(ActionType.FILE_UPLOAD_FAIL, null);

        assertEquals(Arrays.asList(false), uploads);
    }

    @Test
    public void sensorValuesKeepADotAndNoGroupingOnACommaLocale() {
        final List<String> gyroscope = new ArrayList<>();
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            BusinessManager german = new BusinessManager(context, LPMessageSDK.getInstance(context, "key")) {
                @Override
                public void sendToGameSensor(List<String> gyroscopeList, List<String> accelerometerList) {
                    gyroscope.addAll(gyroscopeList);
                }
            };
            german.startSensorListener();
            german.sendToGameSensor(4, 1234.5f, -0.25f, 0f);
            german.sendToGameSensor(10, 0f, 0f, 9.81f);
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals(Arrays.asList("1234.5", "-0.25", "0"), gyroscope);
    }
}
