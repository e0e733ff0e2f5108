package com.draletro.core.gameFlow.status.subGameStatus;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.draletro.core.controlstreamer.ControlStreamerManager;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datareport.appreport.AppReportDispatcher;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.eventsystem.EventBusManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The control stream's notices while the controller runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GsmControllerTest {

    private final GsmController gsm = new GsmController();

    @After
    public void tearDown() {
        gsm.stop();
        ControlStreamerManager.getInstance().reset();
        AppReportDispatcher.getInstance().clearReports();
        EventBusManager.releaseInstance();
        DataCenter.release();
    }

    @Test
    public void endOfStreamIsReportedOnce() {
        AppReportDispatcher.getInstance().clearReports();
        gsm.start();
        // the control packet GsmEndStream: head type 2049, no payload, packet type 34
        ControlStreamerManager.getInstance().getHub().onPacket(new byte[]{1, 8, 0, 0, 34, 0, 0, 0}, 0);

        ReportCode noRender = ReportCode.CODE_GSM_NOTIFY_END_STREAM_NO_RENDER;
        assertTrue(AppReportDispatcher.getInstance().containsReport(noRender));
        AppReportDispatcher.getInstance().removeReport(noRender);
        assertFalse("posted a second time", AppReportDispatcher.getInstance().containsReport(noRender));
    }
}
