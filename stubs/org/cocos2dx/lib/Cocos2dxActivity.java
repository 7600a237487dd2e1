/*
 * Stand-in for the cocos2d-x engine's Cocos2dxActivity: a plain Activity with no GL view. It keeps
 * the context for getContext(), sets up the Cocos2dxHelper stand-in, and runs GL-thread tasks at
 * once, there being no GL thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    private static Context sContext = null;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        Cocos2dxHelper.init(this);
    }

    /**
     * Runs inline; cocos2d-x queues it to GL.
     */
    public void runOnGLThread(Runnable runnable) {
        runnable.run();
    }
}
