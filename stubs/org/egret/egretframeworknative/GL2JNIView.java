package org.egret.egretframeworknative;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the Egret runtime's game view. The engine draws nothing here: it is the plain view
 * that the activity shows while the game runs.
 */
public class GL2JNIView extends FrameLayout {

	public GL2JNIView(Context context) {
		super(context);
	}
}
