/*
 * Rich text editor that drives a script page inside a WebView. Every toolbar call becomes a
 * JavaScript statement through exec, which queues statements until the page has loaded and then
 * replays them in order. The page reports back through Bridge: content changes update contents and
 * go to textChangeListener, and style reports are parsed into Type values for
 * decorationStateListener. getHtml never queries the page; it returns the last value held on the
 * Java side.
 */
package com.solriza.android.tuwen.iviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * 富文本编辑器：WebView 加载 assets/editor/rich_editor.html，工具栏的操作交给页面脚本（RE.*）执行；
 * 脚本通过 JS 接口 "RichEditor" 把内容（HTML）和光标处的样式报回来。
 * Java 端保存最近一次设置或报回的 HTML（getHtml）。
 */
@SuppressLint("SetJavaScriptEnabled")
public class RichEditor extends WebView {

	/** 脚本报回的样式；BIG/SMALL 表示字号大于/小于默认的3号 */
	public enum Type {
		BOLD, ITALIC, UNDERLINE, JUSTIFYLEFT, JUSTIFYCENTER, JUSTIFYRIGHT, BIG, SMALL
	}

	public interface OnTextChangeListener {
		void onTextChange(String text);
	}

	public interface OnDecorationStateListener {
		void onStateChangeListener(String text, List<Type> types);
	}

	private String contents = "";
	/**
	 * False until onPageFinished; while false, exec adds statements to pending instead of running
	 * them.
	 */
	private boolean ready;
	private List<String> pending = new ArrayList<String>();
	private OnTextChangeListener textChangeListener;
	private OnDecorationStateListener decorationStateListener;

	public RichEditor(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
		addJavascriptInterface(new Bridge(), "RichEditor");
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				ready = true;
				// Statements run in the order they were issued, and the list is emptied afterwards
				// so nothing runs twice.
				for (String js : pending) {
					evaluateJavascript(js, null);
				}
				pending.clear();
			}
		});
		loadUrl("file:///android_asset/editor/rich_editor.html");
	}

	/** 页面脚本调用（在 JavaBridge 线程上），转到主线程回调 */
	class Bridge {
		@JavascriptInterface
		public void onChange(final String html) {
			post(new Runnable() {
				@Override
				public void run() {
					contents = html;
					if (textChangeListener != null) {
						textChangeListener.onTextChange(html);
					}
				}
			});
		}

		@JavascriptInterface
		public void onState(final String text, final String states) {
			post(new Runnable() {
				@Override
				public void run() {
					List<Type> types = new ArrayList<Type>();
					// states is a comma-separated list of Type names. Unknown names are dropped,
					// and an empty string yields an empty list because its single empty token
					// matches no Type.
					for (String s : states.split(",")) {
						for (Type t : Type.values()) {
							if (t.name().equals(s)) {
								types.add(t);
							}
						}
					}
					if (decorationStateListener != null) {
						decorationStateListener.onStateChangeListener(text, types);
					}
				}
			});
		}
	}

	private void exec(String function, Object... args) {
		StringBuilder js = new StringBuilder("RE.").append(function).append('(');
		for (int i = 0; i < args.length; i++) {
			// Each argument is serialized as JSON, which quotes and escapes strings, so text with
			// quotes or line breaks stays one argument. Example: setPadding(8, 0, 8, 0) produces
			// RE.setPadding("8px","0px","8px","0px");
			js.append(i > 0 ? "," : "").append(JSON.toJSONString(args[i]));
		}
		js.append(");");
		if (ready) {
			evaluateJavascript(js.toString(), null);
		} else {
			pending.add(js.toString());
		}
	}

	private static String color(int color) {
		// Drops the alpha byte and prints six hex digits: 0x80FF8000 gives #FF8000.
		return String.format("#%06X", 0xFFFFFF & color);
	}

	public void setOnTextChangeListener(OnTextChangeListener l) {
		textChangeListener = l;
	}

	public void setOnDecorationChangeListener(OnDecorationStateListener l) {
		decorationStateListener = l;
	}

	public void setHtml(String html) {
		// A null argument is stored and sent as an empty string, so getHtml returns an empty
		// string after setHtml(null).
		contents = html == null ? "" : html;
		exec("setHtml", contents);
	}

	public String getHtml() {
		return contents;
	}

	public void focusEditor() {
		requestFocus();
		exec("focus");
	}

	public void setEditorHeight(int px) {
		exec("setHeight", px + "px");
	}

	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		super.setPadding(left, top, right, bottom);
		// The same values are also sent to the page as px strings.
		exec("setPadding", left + "px", top + "px", right + "px", bottom + "px");
	}

	public void setFontSize(int size) {
		exec("setFontSize", size);
	}

	public void setBold() {
		exec("command", "bold");
	}

	public void setItalic() {
		exec("command", "italic");
	}

	public void setSubscript() {
		exec("command", "subscript");
	}

	public void setSuperscript() {
		exec("command", "superscript");
	}

	public void setStrikeThrough() {
		exec("command", "strikeThrough");
	}

	public void setUnderline() {
		exec("command", "underline");
	}

	public void setTextColor(int color) {
		exec("command", "foreColor", color(color));
	}

	public void setTextBackgroundColor(int color) {
		exec("command", "hiliteColor", color(color));
	}

	public void setIndent() {
		exec("command", "indent");
	}

	public void setOutdent() {
		exec("command", "outdent");
	}

	public void setAlignLeft() {
		exec("command", "justifyLeft");
	}

	public void setAlignCenter() {
		exec("command", "justifyCenter");
	}

	public void setAlignRight() {
		exec("command", "justifyRight");
	}

	public void setBlockquote() {
		exec("command", "formatBlock", "<blockquote>");
	}

	public void insertImage(String url, String alt) {
		exec("insertImage", url, alt);
	}

	public void insertTodo() {
		exec("insertTodo");
	}

	public void insertLink(String href, String title) {
		exec("insertLink", href, title);
	}
}
