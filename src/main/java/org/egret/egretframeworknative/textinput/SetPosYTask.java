package org.egret.egretframeworknative.textinput;

/** Sets the y of the inline edit text. */
class SetPosYTask implements Runnable {

	private final TextInputOperator op;
	private final float y;

	SetPosYTask(TextInputOperator op, float y) {
		this.op = op;
		this.y = y;
	}

	@Override
	public void run() {
		op.editText.setY(y);
	}
}
