package org.egret.egretframeworknative.textinput;

/**
 * Sets the text of the inline edit text. The watcher is given the text first, so the engine's own
 * text is not reported back to it as an edit.
 */
class SetTextTask implements Runnable {

	private final TextInputOperator op;
	private final String text;

	SetTextTask(TextInputOperator op, String text) {
		this.op = op;
		this.text = text;
	}

	@Override
	public void run() {
		op.textWatcher.a(text);
		op.editText.setText(text);
	}
}
