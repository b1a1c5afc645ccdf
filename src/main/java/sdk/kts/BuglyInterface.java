/*
 * Lazily created singleton over the Bugly CrashReport API: Init starts reporting for an Activity
 * with mAppId, and PostError wraps a plain message in a RuntimeException so it is reported as a
 * caught exception.
 */
package sdk.kts;

import android.app.Activity;

import com.tencent.bugly.crashreport.CrashReport;

public class BuglyInterface {
	

	private static BuglyInterface mInterface = null;

	private String mAppId = "YOUR_BUGLY_APP_ID";

	public static BuglyInterface GetInstance() {
		if (mInterface == null) {
			mInterface = new BuglyInterface();
		}
		return mInterface;
	}

	public void Init(Activity activity) {
		CrashReport.initCrashReport(activity, mAppId, false);
	}
	
	public void SetUserId(String data) {
		CrashReport.setUserId(data);
	}
	
	public void PostException(Throwable t) {
		CrashReport.postCatchedException(t);
	}
	
	public void PostError(String error) {
		CrashReport.postCatchedException(new RuntimeException(error));
	}
	
}
