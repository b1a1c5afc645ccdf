package com.tencent.android.tpush;

/**
 * Stand-in for the XG push SDK's XGIOperateCallback (not served here): how a push operation such as
 * registration reports its outcome.
 */
public interface XGIOperateCallback {

	void onSuccess(Object data, int flag);

	void onFail(Object data, int errCode, String msg);
}
