/*
 * Final game-flow state: it reads a REPORT_CODE parameter, falls back to ReportCode.NONE when the
 * parameter is absent, and on start passes it to SDKManager.finalDestroy.
 */
package com.draletro.core.gameFlow.status;

import com.draletro.core.SDKManager;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.gameFlow.AbstractGameStatus;

public class ReportCodeStatus extends AbstractGameStatus {
    ReportCode reportCode = null;

    @Override
    public void onCreate() {
        this.reportCode = (ReportCode) getParam("REPORT_CODE");
        if (this.reportCode == null) {
            VIULogger.water(VIULogger.ERROR, getLogTag(), "params is null!!!!!");
            if (this.reportCode == null) {
                this.reportCode = ReportCode.NONE;
            }
        }
    }

    @Override
    public void onStart() {
        // The boolean is false only for error codes 2009 and 2071 and true for every other code.
        SDKManager.getInstance().finalDestroy((this.reportCode.errCode() == 2009 || this.reportCode.errCode() == 2071) ? false : true, this.reportCode);
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onTick(long loop) {
    }
}
