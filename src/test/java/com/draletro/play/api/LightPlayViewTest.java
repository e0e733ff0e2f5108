package com.draletro.play.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LightPlayViewTest {

    @Test
    public void inflateBuildsOneContainerHoldingTheStreamViewInfoAndFloatLayer() {
        // setup() drives the activity to the resumed state, so the view is attached to a window.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LightPlayView view = new LightPlayView(activity);
        activity.setContentView(view);

        // Called twice to show a second call adds no second container.
        view.inflate();
        view.inflate();

        assertEquals(1, view.getChildCount());
        ViewGroup container = (ViewGroup) view.getContainerView();
        assertNotNull(container);
        assertSame(container, view.getChildAt(0));
        View stream = view.getStreamView();
        assertNotNull(stream);
        assertSame(container, stream.getParent());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, container.getLayoutParams().width);
        // The info text and the float layer are found by tag, not by id.
        assertNotNull(container.findViewWithTag("streamInfoText"));
        assertNotNull(container.findViewWithTag("float"));
    }
}
