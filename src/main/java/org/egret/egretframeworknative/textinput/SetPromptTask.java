package org.egret.egretframeworknative.textinput;

/** Sets the prompt (hint) of the inline edit text. */
class SetPromptTask implements Runnable {

	private final TextInputOperator op;
	private final String text;

	SetPromptTask(TextInputOperator op, String text) {
		this.op = op;
		this.text = text;
	}

	@Override
	public void run() {
		op.editText.setHint(text);
	}
}
