/*
 * Notifies a listener when a support-library fragment creates its view.
 */
package com.iflytek.voicegameagent.app.Fragment;

import android.support.v4.app.Fragment;

public interface OnFragmentLifecycleListener {
    void onCreateView(Fragment fragment);
}
