package com.draletro.ui.download;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.draletro.ui.resource.ResourceHelper;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * With the camera allowed, the pickers offer a capture whose output file the camera app can be handed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CameraCaptureTest {
    @ClassRule
    public static final TemporaryFolder STORAGE = new TemporaryFolder();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps, per JVM, the roots it resolved first, under an earlier test's storage
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        ShadowEnvironment.setExternalStorageDirectory(STORAGE.getRoot().toPath());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ResourceHelper.init(activity, activity);
    }

    private Uri captureOutput() {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent capture = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        return capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    }

    @Test
    public void imageCaptureOutputIsAContentUri() {
        UploadImageTask task = new UploadImageTask(activity);
        UploadImageTask.openImagePicker(task);
        assertEquals("content", captureOutput().getScheme());
    }

    @Test
    public void videoCaptureOutputIsAContentUri() {
        VideoUploadTask task = new VideoUploadTask(activity);
        VideoUploadTask.startPicker(task);
        assertEquals("content", captureOutput().getScheme());
    }
}
