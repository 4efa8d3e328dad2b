package com.eltanix.bootoftheday;

import android.view.View;
import androidx.compose.ui.test.TestContext;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Lets Compose's own {@code captureToImage()} run under Robolectric with ui-test 1.7.
 *
 * <p>captureToImage() first calls forceRedraw(), which posts an invalidate and then sleeps until a
 * frame is drawn; on Robolectric's paused main looper that frame never comes, so it times out
 * after 2 s. Compose ui-test 1.12 skips forceRedraw() on Robolectric itself; this shadow does the
 * same for older versions. The pixels then come from PixelCopy, which Robolectric serves by
 * drawing the window (NATIVE graphics). Use with
 * {@code @Config(shadows = ShadowComposeWindowCapture.class,
 * instrumentedPackages = "androidx.compose.ui.test.android")}.
 */
@Implements(className = "androidx.compose.ui.test.android.WindowCapture_androidKt", isInAndroidSdk = false)
public class ShadowComposeWindowCapture {
  @Implementation
  protected static void forceRedraw(View view, TestContext testContext) {}
}
