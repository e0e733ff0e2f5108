package com.draletro.core.datareport.appreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Looking up report codes leaves the shared constants as they are declared.
 */
public class ReportCodeTest {

    @Test
    public void exitLookupLeavesTheMatchedCodeAsDeclared() {
        int code = ReportCode.CODE_INIT_CONNECT_SUCC.reportCode();
        ReportCode exit = ReportCode.getEnumEx(code, 0, false, "");
        assertEquals(code, exit.reportCode());
        assertTrue(exit.bExitApp());
        assertEquals(1001, exit.errCode());

        ReportCode later = ReportCode.getEnum(code, 0, false, "");
        assertFalse(later.bExitApp());
        assertEquals(0, later.errCode());
    }
}
