package sdk.kts;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

/**
 * Base of the SDK interfaces. Init keeps the activity; the other hooks do nothing here and are
 * overridden by the interfaces that take part in them.
 */
public class BaseInterface
{
	private Activity	mActivity = null;

	public void Init(Activity activity, String cbRes)
	{
		mActivity = activity;
	}

	public Activity GetActivity()
	{
		return mActivity;
	}

	public String GetAppPackageName()
	{
		return mActivity.getPackageName();
	}

	public String GetSDCardPath()
	{
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public void Login(String cbRes)
	{
	}

	public void Logout(String cbRes)
	{
	}

	public void ShareUrl(String cbRes)
	{
	}

	public void ShareImg(String cbRes)
	{
	}

	public void Payment(String cbRes)
	{
	}

	public void CheckOrder(String cbRes)
	{
	}

	public void FinishOrder(String cbRes)
	{
	}

	public void ShowAd(String cbRes)
	{
	}

	public void Resume()
	{
	}

	public void Pause()
	{
	}

	public void Destroy()
	{
	}

	public void ActivityResult(int requestCode, int resultCode, Intent data)
	{
	}
}
