package com.privilin.hmcp.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The retry plan: one try per planned timeout, then the error goes through.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HmRetryPolicyTest {

    @Test
    public void eachRetryUsesTheNextTimeoutUntilThePlanEnds() throws VolleyError {
        // The plan lists seconds separated by commas: "1,2,4" gives timeouts of 1000, 2000 and
        // 4000 ms.
        HmRetryPolicy policy = new HmRetryPolicy("1,2,4", false);
        assertEquals(1000, policy.getCurrentTimeout());
        policy.retry(new TimeoutError());
        assertEquals(2000, policy.getCurrentTimeout());
        policy.retry(new TimeoutError());
        assertEquals(4000, policy.getCurrentTimeout());
        try {
            // Retrying past the plan rethrows the error, and the retry count stays at 3.
            policy.retry(new TimeoutError());
            fail("plan of three tries retried a third time");
        } catch (TimeoutError expected) {
            assertEquals(3, policy.getCurrentRetryCount());
        }
    }

    @Test
    public void emptyOrBrokenPlanMeansOneDefaultTry() {
        // An empty plan falls back to DEFAULT_TIMEOUT_MS.
        assertEquals(HmRetryPolicy.DEFAULT_TIMEOUT_MS, new HmRetryPolicy("", false).getCurrentTimeout());
        // One non-numeric entry rejects the whole plan, leaving the default timeout and no
        // retries.
        HmRetryPolicy broken = new HmRetryPolicy("1,x", true);
        assertEquals(HmRetryPolicy.DEFAULT_TIMEOUT_MS, broken.getCurrentTimeout());
        try {
            broken.retry(new TimeoutError());
            fail("broken plan retried");
        } catch (VolleyError expected) {
            // one try only
        }
    }
}
