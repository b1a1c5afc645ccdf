/*
 * Checks how TextInputOperator turns an engine request into one of three inputs: an inline edit
 * text, an edit view placed in a container, or an edit-box dialog. Each case checks how the text
 * moves between that input and EGTJniShell's content. Every request is a single-quoted JSON string
 * built by req. setUp clears the engine text and sets it to "ab", so a test can tell the engine's
 * text apart from the request's own 'zz'. Effects of openKeyboard are only checked after idle runs
 * the main looper.
 */
package org.egret.egretframeworknative.textinput;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import org.egret.egretframeworknative.EGTJniShell;
import org.egret.egretframeworknative.GL2JNIView;
import org.egret.egretframeworknative.k;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TextInputOperatorTest {

	private Activity activity;
	private TextInputOperator op;

	/**
	 * The engine content outlives each test, so it is emptied and reset before each one. The edit
	 * text is added to the activity so that it can take focus and bring up the soft keyboard.
	 */
	@Before
	public void setUp() {
		while (!EGTJniShell.getContentText().isEmpty()) EGTJniShell.deleteBackward();
		EGTJniShell.insertText("ab");
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		op = new TextInputOperator(activity);
		activity.addContentView(op.editText, op.editText.getLayoutParams());
	}

	/**
	 * The extra part goes before the closing brace, so it must start with a comma; req(1,
	 * ",'x':30") ends in "'maxLength':10,'x':30}".
	 */
	private static String req(int type, String extra) {
		return "{'inputType':" + type + ",'text':'zz','title':'T','inputMode':0,'inputFlag':0,'returnType':0,'maxLength':10" + extra + "}";
	}

	/**
	 * Runs the tasks queued on the main looper; the tests call this after openKeyboard and the
	 * setters, and only then check focus, keyboard or views.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Reads the soft-keyboard state from Robolectric's shadow of the input method manager.
	 */
	private boolean keyboardShown() {
		return shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible();
	}

	/** Inline input: focus, keyboard, the engine's text shown, typing reaches the engine, close hides. */
	@Test
	public void inlineKeyboardTypesIntoEngineAndCloses() {
		k.a("ui_handler", new GL2JNIView(activity));
		op.openKeyboard(req(0, ""));
		idle();
		assertTrue(op.editText.hasFocus());
		assertTrue(keyboardShown());
		assertEquals("ab", op.editText.getText().toString());
		// Engine content becomes "abc" right after the append, with no idle in between.
		op.editText.append("c");
		assertEquals("abc", EGTJniShell.getContentText());
		op.closeKeyboard();
		idle();
		assertFalse(keyboardShown());
	}

	/** With x: custom view placed in the container; finishing it hands its text over and removes it. */
	@Test
	public void customViewAtPositionHandsTextOverOnFinish() {
		// The container is attached to the activity so that the placed view is in a window and the
		// keyboard can show for it.
		FrameLayout container = new FrameLayout(activity);
		activity.addContentView(container, new FrameLayout.LayoutParams(-1, -1));
		op.setContainLayout(container);
		// inputType 1 with x and y places the view at margins 30 and 40, and the prompt becomes
		// its hint.
		op.openKeyboard(req(1, ",'x':30,'y':40,'prompt':'name'"));
		idle();
		EditText view = op.customEditView;
		assertSame(container, view.getParent());
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
		assertEquals(30, lp.leftMargin);
		assertEquals(40, lp.topMargin);
		assertEquals("ab", view.getText().toString());
		assertEquals("name", view.getHint().toString());
		assertTrue(keyboardShown());
		view.setText("xyz");
		// Finishing with DONE hands "xyz" to the engine and takes the view out of the container.
		view.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("xyz", EGTJniShell.getContentText());
		assertNull(view.getParent());
	}

	/** Without x: the edit-box dialog opens with the engine's text; OK hands the edited text over. */
	@Test
	public void dialogWithoutPositionHandsTextOverOnOk() {
		// inputType 1 with no x opens the dialog rather than a placed view.
		op.openKeyboard(req(1, ""));
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("T", shadowOf(dialog).getTitle().toString());
		EditText input = (EditText) shadowOf(dialog).getView();
		assertEquals("ab", input.getText().toString());
		input.setText("hello");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("hello", EGTJniShell.getContentText());
	}

	/** The engine's setters change the inline edit text; its own text is not echoed back as an edit. */
	@Test
	public void settersChangeInlineEditText() {
		op.openKeyboard(req(0, ""));
		idle();
		op.setText("hi");
		op.setPosition(3, 4);
		op.setSize(50, 60);
		op.setFontSize(20, Color.RED);
		op.setPrompt("p");
		idle();
		assertEquals("hi", op.editText.getText().toString());
		// The engine still holds "ab" after setText("hi"), so text set by the engine is not sent
		// back to it.
		assertEquals("ab", EGTJniShell.getContentText());
		assertEquals(3f, op.editText.getX(), 0);
		assertEquals(4f, op.editText.getY(), 0);
		assertEquals(50, op.editText.getLayoutParams().width);
		assertEquals(60, op.editText.getLayoutParams().height);
		assertEquals(20f, op.editText.getTextSize(), 0);
		assertEquals(Color.RED, op.editText.getCurrentTextColor());
		assertEquals("p", op.editText.getHint().toString());
	}

	/** Unparseable JSON or a missing required key opens no input of any kind. */
	@Test
	public void badRequestOpensNothing() {
		// The container stays detached; the test only counts its children.
		FrameLayout container = new FrameLayout(activity);
		op.setContainLayout(container);
		// The four requests are: truncated JSON; inline without title; placed view without
		// maxLength; and dialog without inputMode.
		for (String bad : new String[] {"{", req(0, "").replace(",'title':'T'", ""),
				req(1, ",'x':1").replace(",'maxLength':10", ""), req(1, "").replace(",'inputMode':0", "")}) {
			op.openKeyboard(bad);
		}
		idle();
		assertFalse(op.editText.hasFocus());
		assertFalse(keyboardShown());
		assertEquals(0, container.getChildCount());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
