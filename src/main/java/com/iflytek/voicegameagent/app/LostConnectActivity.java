/*
 * Lost-connection screen that returns to the find-game result page 3000 ms after each resume, or
 * at once on a tap anywhere or back. The delayed jump is posted in onResume and cancelled in
 * onPause, so it fires only while visible; the manual paths cancel it before running it so it does
 * not run twice.
 */
package com.iflytek.voicegameagent.app;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.iflytek.voicegameagent.R;

public class LostConnectActivity extends BaseActivity {

    private Handler handler = new Handler();

    private Runnable gotoHomePage = new Runnable() {

        @Override
        public void run() {
            finish();
            FindGameResultActivity.startActivity(LostConnectActivity.this, true);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lostconnect);

        findViewById(R.id.view_root).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handler.removeCallbacks(gotoHomePage);
                gotoHomePage.run();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reposted on each resume, so the delay restarts after the screen comes back.
        handler.postDelayed(gotoHomePage, 3000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(gotoHomePage);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        handler.removeCallbacks(gotoHomePage);
        gotoHomePage.run();
    }

}
