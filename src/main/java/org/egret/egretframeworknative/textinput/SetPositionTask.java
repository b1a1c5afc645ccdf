package org.egret.egretframeworknative.textinput;

/** Sets the x and y of the inline edit text. */
class SetPositionTask implements Runnable {

	private final TextInputOperator op;
	private final float x;
	private final float y;

	SetPositionTask(TextInputOperator op, float x, float y) {
		this.op = op;
		this.x = x;
		this.y = y;
	}

	@Override
	public void run() {
		op.editText.setX(x);
		op.editText.setY(y);
	}
}
