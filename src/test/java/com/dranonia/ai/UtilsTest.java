package com.dranonia.ai;

import static androidx.tracing.Trace$$ExternalSyntheticApiModelOutline0.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;

import com.dranonia.ai.utils.FileUtils;
import com.dranonia.ai.utils.SPUtils;
import com.dranonia.ai.utils.SystemUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void preferencesKeepEachTypeAndRemove() {
        Context c = RuntimeEnvironment.getApplication();
        SPUtils.put(c, "s", "v");
        SPUtils.put(c, "i", 3);
        SPUtils.put(c, "b", true);
        SPUtils.put(c, "l", 4L);
        SPUtils.put(c, "o", new StringBuilder("x"));
        assertEquals("v", SPUtils.get(c, "s", ""));
        assertEquals(3, SPUtils.get(c, "i", 0));
        assertEquals(true, SPUtils.get(c, "b", false));
        assertEquals(4L, SPUtils.get(c, "l", 0L));
        assertEquals("x", SPUtils.get(c, "o", ""));
        assertNull(SPUtils.get(c, "s", null));
        SPUtils.remove(c, "s");
        assertFalse(SPUtils.contains(c, "s"));
        SPUtils.clear(c);
        assertTrue(SPUtils.getAll(c).isEmpty());
    }

    @Test
    public void filesAreWrittenReadAndDeletedWithTheirFolders() {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "d/e");
        dir.mkdirs();
        FileUtils.writefile(dir + "/f.txt", "a\n", false);
        FileUtils.writefile(dir + "/f.txt", "b", true);
        assertEquals("ab", FileUtils.readfile(dir + "/f.txt"));
        assertEquals("", FileUtils.readfile(dir + "/missing.txt"));
        FileUtils.delFile(dir.getParentFile());
        assertFalse(dir.getParentFile().exists());
        assertTrue(SystemUtil.getRandomStr().matches("[0-9a-f]{32}"));
    }

    @Test
    public void apiHelpersCallTheirPlatformApis() {
        assertEquals("d", newBinder("d").getInterfaceDescriptor());
        assertEquals("p", newRemoteUserInfo("p", 1, 2).getPackageName());
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        setLayoutInDisplayCutoutMode(params, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER, params.layoutInDisplayCutoutMode);
        EditorInfo info = new EditorInfo();
        setContentMimeTypes(info, new String[]{"image/png"});
        assertEquals("image/png", info.contentMimeTypes[0]);
        assertNull(getRootWindowInsets(new android.widget.FrameLayout(RuntimeEnvironment.getApplication())));
    }
}
