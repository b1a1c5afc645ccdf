/*
 * Waits one second after creation, then reads this app's own activities from PackageManager and
 * launches the first one whose meta-data holds a "type" key. No content view is set here. If no
 * activity matches, startGame throws and the handler only prints the stack trace, so the splash
 * stays open.
 */
package com.prinotor.cardclub;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class SplashActivity extends Activity {

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread, so startGame runs on the UI thread; any message triggers it, whatever its
     * what value.
     */
    private Handler mMainHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            try {
                startGame();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMainHandler.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the splash screen is shown.
    }

    // Launches the first declared activity that carries a "type" meta-data entry.
    private void startGame() throws PackageManager.NameNotFoundException {
        PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
        ActivityInfo[] list = pInfo.activities;

        // The empty string means "not found"; a null activities array or no matching meta-data
        // leaves it empty.
        String activityName = "";
        for (int i = 0; list != null && i < list.length; i++) {
            ActivityInfo info = list[i];
            if (info.metaData != null && info.metaData.containsKey("type")) {
                activityName = info.name;
                break;
            }
        }

        if(activityName.isEmpty()){
            throw new  PackageManager.NameNotFoundException();
        }

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName(this.getPackageName(), activityName);
        // CLEAR_TASK together with NEW_TASK removes this splash from the task, so pressing back in
        // the launched activity does not return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
