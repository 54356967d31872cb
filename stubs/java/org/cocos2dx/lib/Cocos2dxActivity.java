// Stand-in for the Cocos2d-x engine activity (org.cocos2dx.lib.Cocos2dxActivity as customised for
// this app, with its hooks e/h/i/k/a and calls b/c): the engine itself is not rebuilt. This plain
// engine activity shows an empty engine frame and runs the subclass's hooks in the activity's
// lifecycle; once the frame is up it starts the engine (nativeInit, in the game module that
// GameLoader loaded), and the game module talks to the game screen through its natives.
package org.cocos2dx.lib;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

public abstract class Cocos2dxActivity extends FragmentActivity {
    /** e() has run: the hooks that use what it set up may run. */
    private boolean started = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!a()) {
            finish();
            return;
        }
        FrameLayout engineFrame = new FrameLayout(this);
        engineFrame.setBackgroundColor(Color.BLACK);
        setContentView(engineFrame);
        e();
        started = true;
        engineFrame.post(new Runnable() {
            @Override
            public void run() {
                nativeInit();
            }
        });
    }

    /** Starts the engine and its game; implemented by the loaded game module. */
    private static native void nativeInit();

    @Override
    protected void onResume() {
        super.onResume();
        if (started) {
            h();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (started) {
            i();
        }
    }

    @Override
    protected void onDestroy() {
        if (started) {
            k();
        }
        super.onDestroy();
    }

    /** May the engine start? A false answer finishes the activity before anything is set up. */
    protected boolean a() {
        return true;
    }

    /** The body of onCreate, once the engine frame is shown. */
    protected void e() {
    }

    /** The body of onResume. */
    protected void h() {
    }

    /** The body of onPause. */
    protected void i() {
    }

    /** The body of onDestroy. */
    protected void k() {
    }

    /** Ends the engine before the activity finishes; this plain engine holds nothing to end. */
    protected void b() {
    }

    /** Pauses the engine under another screen; this plain engine has no loop to pause. */
    protected void c() {
    }
}
