/*
 * Turns a JSON keyboard request from the engine into one of three text-entry paths and relays
 * later edits and layout changes. openKeyboard parses the request into an InputConfig and swaps in
 * the engine's current text. It then chooses the inline EditText, the CustomEditView overlay or
 * the native edit dialog. Both views are built once in the constructor against a weakly held
 * Context. Position, size, font, text and prompt setters post task objects to the UI thread, while
 * insertText, deleteBackward and notifyKeyboardFinish call EGTJniShell directly.
 */
package org.egret.egretframeworknative.textinput;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;

import org.egret.egretframeworknative.EGTJniShell;
import org.egret.egretframeworknative.GL2JNIView;
import org.egret.egretframeworknative.egretjni.e;
import org.egret.egretframeworknative.egretjni.h;
import org.egret.egretframeworknative.engine.EgretNativeUI;
import org.egret.egretframeworknative.k;
import org.json.JSONException;
import org.json.JSONObject;

public class TextInputOperator {
	
	public e editText;
	/**
	 * Listens for editor actions from creation, but is added as a text-change listener only in
	 * showInlineKeyboard.
	 */
	public h textWatcher;
	
	/**
	 * One decoded keyboard request; absent optional fields hold sentinels (Integer.MIN_VALUE for
	 * position and font size, -1 for width and height) so callers can tell them from real values.
	 */
	static class InputConfig{
		public int inputType;
		public String text;
		public String title;
		public int inputMode;
		public int inputFlag;
		public int returnType;
		public int maxLength;
		public int posX;
		public int posY;
		public int width;
		public int height;
		public int fontColor;
		public int fontSize;
		public int gravity;
		public String prompt;
		
		public static String keyX = "x";
		public static String keyY = "y";
		public static String keyWidth = "width";
		public static String keyHeight = "height";
		public static String keyFontSize = "font_size";
		public static String keyFontColor = "font_color";
		public static String keyTextAlign = "textAlign";
		public static String keyVerticalAlign = "verticalAlign";
		public static String keyPrompt = "prompt";
		
		public InputConfig()
		{
			posX = Integer.MIN_VALUE;
			posY = Integer.MIN_VALUE;
			width = -1;
			height = -1;
			fontColor = -1;
			fontSize = Integer.MIN_VALUE;
			gravity = Gravity.NO_GRAVITY;
		}
		
		public static InputConfig parse(String info)
		{
			InputConfig config = new InputConfig();
			if (config.fillFromJson(info))
				return config;
			return null;
		}
		
		boolean fillFromJson(String jsonStr)
		{
        	try {
        		// fill data
        		String utfString = new String(jsonStr.getBytes("utf-8"));
				JSONObject jo = new JSONObject(utfString);
				// inputType through maxLength are required: getInt and getString throw
				// JSONException for a missing or mistyped key, which fails the whole parse and
				// makes parse return null.
				inputType = jo.getInt("inputType");

            	text = jo.getString("text");
				
				title = jo.getString("title");
				
				inputMode = jo.getInt("inputMode");
				
				inputFlag = jo.getInt("inputFlag");
				
				returnType = jo.getInt("returnType");
								
				maxLength = jo.getInt("maxLength");
				
				// posX left at Integer.MIN_VALUE is what later sends openKeyboard to the native
				// dialog instead of the overlay.
				posX = jo.has(keyX) ? jo.getInt(keyX) : Integer.MIN_VALUE;
				posY = jo.has(keyY) ? jo.getInt(keyY) : Integer.MIN_VALUE;
				
				width = jo.has(keyWidth) ? jo.getInt(keyWidth) : -1;
				height = jo.has(keyHeight) ? jo.getInt(keyHeight) : -1;
				
				fontSize = jo.has(keyFontSize) ? jo.getInt(keyFontSize) : Integer.MIN_VALUE;
				// 0xFF << 24 is 0xFF000000: alpha 0xFF with zero red, green and blue, unlike the
				// constructor's -1.
				fontColor = jo.has(keyFontColor) ? jo.getInt(keyFontColor) : 0xFF << 24;
				
				// These defaults match none of the tested words, so they fall to the else
				// branches: a missing textAlign gives LEFT and a missing verticalAlign gives TOP.
				String textAlign = jo.has(keyTextAlign) ? jo.getString(keyTextAlign) : "left1";
				String verticalAlign = jo.has(keyVerticalAlign) ? jo.getString(keyVerticalAlign) : "top1";
				int gravity1 = Gravity.NO_GRAVITY;
				
				if (textAlign.equals("center")) {
					gravity1 = Gravity.CENTER_HORIZONTAL;
				} else if (textAlign.equals("right")) {
					gravity1 = Gravity.RIGHT;
				} else {
					gravity1 = Gravity.LEFT;
				}

				// The vertical bit is OR-ed onto the horizontal one; for example "right" with
				// "middle" yields Gravity.RIGHT | Gravity.CENTER_VERTICAL.
				if (verticalAlign.equals("middle")) {
					gravity1 = gravity1 | Gravity.CENTER_VERTICAL;
				} else if (verticalAlign.equals("bottom")) {
					gravity1 = gravity1 | Gravity.BOTTOM;
				} else {
					gravity1 = gravity1 | Gravity.TOP;
				}
				
				gravity = gravity1;
				prompt = jo.has(keyPrompt) ? jo.getString(keyPrompt) : "";
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return false;
			}
        	return true;
		}; 
		
	}
	
	/**
	 * Inline path for inputType 0: the request's text goes into the EditText, and a
	 * ShowSoftInputTask built with this operator and the Context is handed off.
	 */
	private void showInlineKeyboard(InputConfig config)
	{
		Context context = contextRef.get();
		if (context == null) {
			k.e("TextInpuOperator",
					"openIMEKeyboard(String):context is lost");
			return;
		}
		
		// createEditText leaves the EditText unfocusable; it is made focusable here so that
		// requestFocus can succeed. Nothing is shown when it was never created or does not take focus.
		if (editText != null) {
			editText.setFocusable(true);
			editText.setFocusableInTouchMode(true);
		}

		if (editText != null && editText.requestFocus()) {
			// The watcher is detached while the old text is cleared and the new one appended, so
			// those changes are not delivered to it, and reattached only after config.text has
			// been passed to it.
			editText.removeTextChangedListener(textWatcher);
			editText.setText("");
			editText.append(config.text);
			textWatcher.a(config.text);
			editText.addTextChangedListener(textWatcher);
			
			k.a(new ShowSoftInputTask(this, context));
			k.b("GL2JNIView", "showSoftInput");
		}
	}

	/**
	 * Overlay path: logs and does nothing until setContainLayout has supplied a live layout, and
	 * posts ShowCustomEditViewTask to the layout's queue only while the CustomEditView has no
	 * parent, so a repeat request while it is attached is dropped.
	 */
	private void openCustomDialog(TextInputOperator.InputConfig config) {
		if (_containLayout == null
				|| _containLayout.get() == null) {
			k.e("TextInpuOperator",
					"openCustomizedEditDialog : _containLayout is null. ");
		} else {
			final FrameLayout layout = (FrameLayout) _containLayout.get();
			if(customEditView.getParent() == null){
				layout.post(new ShowCustomEditViewTask(this, config, layout));
			}
		}
	}
	
	CustomEditView customEditView;
	/**
	 * Native dialog path; passes every config field except inputType, fontColor, gravity and
	 * prompt.
	 */
	private void openEditDialog(InputConfig config) {
        if (contextRef.get() != null) {
        	EgretNativeUI.showEditBoxDialog(contextRef.get(),
        									config.title,
        									config.text,
        									config.inputMode,
        									config.inputFlag,
        									config.returnType,
        									config.maxLength,
        									config.posX,
        									config.posY,
        									config.width,
        									config.height,
        									config.fontSize
									);

            // The calling thread waits 200 ms after requesting the dialog before telling the
            // engine the keyboard is shown; an interrupted sleep is printed and the notification
            // still follows.
            try {
                Thread.sleep(200);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            EGTJniShell.handleKeyboardDidShow();
        } else {
            k.e("TextInpuOperator",
                    "openEditDialog : context is lost");
        }
    }
    
	private int maxLength = -1;
	/**
	 * Input type of the latest openKeyboard request, 0 until then; isFullscreen reads it.
	 */
	private int inputType = 0;
	public WeakReference<Context> contextRef;

    public TextInputOperator(Context context) {

        contextRef = new WeakReference<Context>(context);
        createEditText();
        createInputView();
    }

    private WeakReference _containLayout;
    private void createEditText() {
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        Context context = contextRef.get();
        if (context == null) {
            k.e("TextInpuOperator",
                    "createEditText:context is lost");
            return;
        }
        editText = new e(context);
        editText.setLayoutParams(lp);
        textWatcher = new h();
        editText.setOnEditorActionListener(textWatcher);
        
        editText.setFocusable(false);
    }
    
	private void createInputView() {
		Context context = contextRef.get();
		if (context == null) {
			k.e("TextInpuOperator",
					"createEditText:context is lost");
			return;
		}
		customEditView = new CustomEditView(context);
	}

    public e getEditText() {
        return editText;
    }
    
    /**
     * This and the other posting setters return before the view changes; the work runs later on
     * the UI thread.
     */
    public void setPosX(final float x)
    {
    	EgretNativeUI.runOnUIThread(new SetPosXTask(this, x));
    }
    
    public void setPosition(final float x, final float y)
    {
    	EgretNativeUI.runOnUIThread(new SetPositionTask(this, x, y));
    }

    /**
     * Applied at once on the calling thread, with no UI-thread post, and remembered in maxLength.
     */
    public void setMaxLength(int maxLength)
    {
    	this.maxLength = maxLength;
    	editText.setTextMaxLength(maxLength);
    }
    
    public void setFontSize(final int fontSize, final int fontColor)
    {
    	EgretNativeUI.runOnUIThread(new SetFontSizeTask(this, fontSize, fontColor));
    }

    /**
     * The overlay view is handed the layout on every call, but _containLayout is replaced only
     * when the layout differs by identity from the one still referenced.
     */
    public void setContainLayout(FrameLayout containLayout){
    	if(customEditView != null){
    		customEditView.setContainLayout(containLayout);
    	}
    	if(_containLayout != null){
    		FrameLayout currentLayout = (FrameLayout)_containLayout.get();
    		if(currentLayout != null && currentLayout == containLayout){
    			return;
			}
		}
		_containLayout = new WeakReference(containLayout);
    }
    
	public void openKeyboard(String jsonStr) {
		k.b("TextInpuOperator", "openIMEKeyboard()");
		
		// simple parse json
		final InputConfig config = InputConfig.parse(jsonStr);
		if (config == null)
			return;

		config.text = EGTJniShell.getContentText();
		inputType = config.inputType;
		
		// inputType 0 goes inline whatever the position; otherwise posX decides. Example:
		// inputType 1 with no "x" key leaves posX at Integer.MIN_VALUE and opens the native
		// dialog.
		if(config.inputType == 0){
			showInlineKeyboard(config);
		}else if (config.posX != Integer.MIN_VALUE) {
			openCustomDialog(config);
		} else {
			openEditDialog(config);
		}
    }

	/**
	 * The hide task is posted only when k.a("ui_handler") yields a non-null view, yet the
	 * HideSoftInput line is logged either way.
	 */
	public void closeKeyboard() {
		k.b("TextInpuOperator", "closeIMEKeyboard");

		if (editText != null) {
			final GL2JNIView gameView = (GL2JNIView) k.a("ui_handler");
			if (gameView != null) {
				EgretNativeUI.runOnUIThread(new HideSoftInputTask(this));
			}
			k.b("TextInpuOperator", "HideSoftInput");
		}
	}
    
    public void setPosY(final float y)
    {
    	EgretNativeUI.runOnUIThread(new SetPosYTask(this, y));
    }
    
    public void setSize(final float width, final float height)
    {
    	EgretNativeUI.runOnUIThread(new SetSizeTask(this, width, height));
    }
    
    public void insertText(String text)
    {
    	EGTJniShell.insertText(text);
    }
    
    public void deleteBackward()
    {
    	EGTJniShell.deleteBackward();
    }
    
    public void setText(final String text)
    {
    	EgretNativeUI.runOnUIThread(new SetTextTask(this, text));
    }
    
    public void setPrompt(final String text)
    {
    	EgretNativeUI.runOnUIThread(new SetPromptTask(this, text));
    }
    
    /**
     * inputType 1 always counts as fullscreen; otherwise the input method's fullscreen mode
     * decides, and with no EditText the answer is false.
     */
    public boolean isFullscreen()
    {
    	if (inputType == 1)
    		return true;
    	if (editText != null) {
			InputMethodManager imm = (InputMethodManager) editText.getContext().
					getSystemService(Context.INPUT_METHOD_SERVICE);
			return imm.isFullscreenMode();
    	}
    	return false;
	}
    
    public void notifyKeyboardFinish()
    {
    	EGTJniShell.handleKeyboardFinish();
    }
}
