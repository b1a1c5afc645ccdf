package org.egret.egretframeworknative;

/**
 * Stand-in for the Egret runtime's native shell (the engine is not rebuilt here). It keeps what the
 * native side would keep: the function table and the text of the input box.
 */
public class EGTJniShell {

	private static final StringBuilder content = new StringBuilder();

	public static void setFuncInfo(String info) {
		k.b("EGTJniShell", "setFuncInfo " + info);
	}

	public static String getContentText() {
		return content.toString();
	}

	public static void insertText(String text) {
		content.append(text);
	}

	public static void deleteBackward() {
		if (content.length() > 0) {
			content.deleteCharAt(content.length() - 1);
		}
	}

	public static void handleKeyboardDidShow() {
		k.b("EGTJniShell", "handleKeyboardDidShow");
	}

	public static void handleKeyboardFinish() {
		k.b("EGTJniShell", "handleKeyboardFinish " + content);
	}
}
