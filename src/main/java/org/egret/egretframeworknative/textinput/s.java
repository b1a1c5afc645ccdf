package org.egret.egretframeworknative.textinput;

/** Sets the y of the inline edit text. */
class s implements Runnable {

	private final TextInputOperator op;
	private final float y;

	s(TextInputOperator op, float y) {
		this.op = op;
		this.y = y;
	}

	@Override
	public void run() {
		op.editText.setY(y);
	}
}
