package org.egret.egretframeworknative.engine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.widget.EditText;

import org.egret.egretframeworknative.EGTJniShell;

/**
 * Stand-in for the Egret runtime's native UI helper (the engine is not rebuilt here): running on
 * the UI thread, and a plain edit-box dialog.
 */
public class EgretNativeUI {

	public static void runOnUIThread(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	/**
	 * Shows, on the UI thread, a dialog with the title and an edit box holding the text. OK hands
	 * the text to the engine and finishes the input. The mode, flag, return type, place, size and
	 * font are not used by this plain dialog.
	 */
	public static void showEditBoxDialog(final Context context, final String title, final String text,
			int inputMode, int inputFlag, int returnType, final int maxLength,
			int posX, int posY, int width, int height, int fontSize) {
		runOnUIThread(new Runnable() {
			@Override
			public void run() {
				final EditText input = new EditText(context);
				if (maxLength > 0) {
					input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
				}
				input.setText(text);
				new AlertDialog.Builder(context)
						.setTitle(title)
						.setView(input)
						.setCancelable(false)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								while (EGTJniShell.getContentText().length() > 0) {
									EGTJniShell.deleteBackward();
								}
								EGTJniShell.insertText(input.getText().toString());
								EGTJniShell.handleKeyboardFinish();
							}
						})
						.show();
			}
		});
	}
}
