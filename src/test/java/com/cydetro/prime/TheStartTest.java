package com.cydetro.prime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.cydetro.prime.ui.PreloadActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start of the app (README's start command): the server stand-in and the setting, then
 * LaunchActivity and the screens it opens, one after another, until one waits for the user; a PNG
 * of each screen, as the user sees it when the next one comes, goes to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TheStartTest extends FromTheStart {
	private Activity shown;
	private int shots = 0;

	@Test
	public void launchReachesPreloadActivityWaitingForTheSignIn() throws Exception {
		PreloadActivity preload = start();
		shoot(preload);

		assertEquals(1, standIn.received("/AppAjaxs/GetDataInfoURL.ashx").size());
		assertEquals("1.0.0", text(preload, R.id.preload_tv_versionName));
		assertTrue(sdkDialog().isShowing());
	}

	/** Each screen the start opens; the one before it is shot then. */
	@Override
	protected <T extends Activity> T start(Class<T> screen, Intent intent) {
		T activity = super.start(screen, intent);
		if (shown != null) {
			shoot(shown);
		}
		shown = activity;
		return activity;
	}

	/** Draws the screen with the dialogs over it into target/screens/NN-name.png. */
	private void shoot(Activity activity) {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && ownerOf(dialog) == activity) {
				View top = dialog.getWindow().getDecorView();
				canvas.save();
				canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
				top.draw(canvas);
				canvas.restore();
			}
		}
		String name = activity.getClass().getSimpleName().replace("Activity", "").toLowerCase();
		File file = new File("target/screens", String.format("%02d-%s.png", ++shots, name));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			throw new AssertionError(file.toString(), e);
		}
		System.out.println("The start: " + file);
	}

	private static Activity ownerOf(Dialog dialog) {
		Context context = dialog.getContext();
		while (!(context instanceof Activity) && context instanceof ContextWrapper) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		return context instanceof Activity ? (Activity) context : null;
	}
}
