package org.egret.egretframeworknative.textinput;

/** Sets the x of the inline edit text. */
class SetPosXTask implements Runnable {

	private final TextInputOperator op;
	private final float x;

	SetPosXTask(TextInputOperator op, float x) {
		this.op = op;
		this.x = x;
	}

	@Override
	public void run() {
		op.editText.setX(x);
	}
}
