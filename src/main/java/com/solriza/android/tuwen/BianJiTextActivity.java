/*
 * Lets the user edit either a title or a body of rich text in a RichEditor, chosen by the "bianji"
 * extra, and hands the edited HTML back on save. The editor's text-change callback keeps the text
 * field current. The save button returns it as an activity result in title mode, or as an ADDTEXT
 * or UPDATE broadcast for BianJiActivity in body mode. Toolbar buttons call RichEditor formatting
 * methods. A decoration-state callback repaints the style and alignment buttons from the editor's
 * reported styles and keeps the change_* flags in step, and the click handlers read those flags to
 * toggle their highlights.
 */
package com.solriza.android.tuwen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.solriza.android.R;
import com.solriza.android.colorselect.ColorPickerDialog;
import com.solriza.android.colorselect.OnColorChangedListener;
import com.solriza.android.tuwen.iviews.RichEditor;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class BianJiTextActivity extends Activity implements View.OnClickListener {

	/**
	 * cancel closes without saving, baocun saves, and title shows which mode is being edited.
	 */
	private TextView cancel, baocun, title;
	/**
	 * Latest HTML from the editor: it starts as the "text" extra, is replaced on every editor
	 * change, and is exactly what save sends back.
	 */
	private String text = "";
	private RichEditor editText;
	/**
	 * This instance's toolbar buttons, set by initview.
	 */
	public ImageButton action_bold, action_insert_link, action_italic,
			action_big, action_normal, action_small, action_align_left,
			action_align_right, action_align_center, action_underline;
	/**
	 * When false, the second editor is used for a title and the toolbar is hidden; when true (the
	 * default), body text is edited with the toolbar.
	 */
	private boolean istitle = true;
	private Intent intent;
	/**
	 * Picks the broadcast action on save: ADDTEXT when true, UPDATE otherwise.
	 */
	private boolean isadd = false;
	/**
	 * Echoed back unchanged in the saved broadcast's bundle.
	 */
	private int index = 0;
	private String h5str = "";
	private HorizontalScrollView bianji_horizontal;// 工具栏

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because the window feature cannot be requested once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bianji_text);
		// init runs before addlistenrt because the listeners are attached to the views that init
		// finds.
		init();
		addlistenrt();
	}

	public void init() {
		cancel = (TextView) findViewById(R.id.bianji_text_back);
		baocun = (TextView) findViewById(R.id.bianji_text_baocun);
		bianji_horizontal = (HorizontalScrollView) findViewById(R.id.bianji_horizontal);
		// The toolbar buttons must be found here, before richeditutils at the end of init attaches
		// listeners to them.
		initview();
		title = (TextView) findViewById(R.id.bianji_text);
		// The caller must pass extras that include "text"; a null value would fail at the equals
		// checks below in either mode.
		text = getIntent().getExtras().getString("text");
		isadd = getIntent().getExtras().getBoolean("isadd", false);
		istitle = getIntent().getExtras().getBoolean("bianji", true);
		index = getIntent().getExtras().getInt("index", 0);
		if (!istitle) {
			// 标题
			editText = (RichEditor) findViewById(R.id.bianji_edit2);
			editText.setVisibility(View.VISIBLE);
			bianji_horizontal.setVisibility(View.GONE);
			title.setText("编辑标题");
			// The title placeholder is not loaded, so the editor starts empty rather than showing
			// it as real content.
			if (!text.equals("请输入标题"))
				editText.setHtml(text);
			editText.focusEditor();
		} else {
			// 文字
			editText = (RichEditor) findViewById(R.id.bianji_edit);
			editText.setVisibility(View.VISIBLE);
			bianji_horizontal.setVisibility(View.VISIBLE);
			title.setText("编辑文字");
			// Existing content is loaded as HTML; a placeholder or empty text instead gives a
			// blank editor at font size 3 that takes focus.
			if (!text.equals("点击添加内容") && !TextUtils.isEmpty(text))
				editText.setHtml(text);
			else {
				// Size 3 is also the size the small and big toggles fall back to when switched
				// off.
				editText.setFontSize(3);
				editText.focusEditor();
			}

		}
		// Height and padding are applied to whichever editor the mode selected.
		editText.setEditorHeight(200);
		editText.setPadding(10, 10, 10, 10);
		richeditutils();
	}

	public void initview() {
		action_bold = (ImageButton) findViewById(R.id.action_bold);
		action_italic = (ImageButton) findViewById(R.id.action_italic);
		action_underline = (ImageButton) findViewById(R.id.action_underline);
		// The heading6 button is used as the "big" toggle, which sets size 5; the heading2 button
		// is the "small" toggle, which sets size 2.
		action_big = (ImageButton) findViewById(R.id.action_heading6);
		action_normal = (ImageButton) findViewById(R.id.action_heading4);
		// Hidden, although richeditutils still gives it a size-4 listener.
		action_normal.setVisibility(View.GONE);
		action_small = (ImageButton) findViewById(R.id.action_heading2);
		action_align_left = (ImageButton) findViewById(R.id.action_align_left);
		action_align_center = (ImageButton) findViewById(R.id.action_align_center);
		action_align_right = (ImageButton) findViewById(R.id.action_align_right);
		action_insert_link = (ImageButton) findViewById(R.id.action_insert_link);
	}

	public void addlistenrt() {
		cancel.setOnClickListener(this);
		baocun.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bianji_text_back:
			finish();
			break;
		case R.id.bianji_text_baocun:
			// The check uses the field kept by the change callback, or the initial extra if
			// nothing was typed.
			if (TextUtils.isEmpty(text)) {
				Toast.makeText(BianJiTextActivity.this, "不能为空奥", Toast.LENGTH_SHORT).show();
				break;
			}

			// Title mode returns result code 10001, with the same string under both "text" and
			// "h5str".
			if (!istitle) {
				intent = new Intent();
				intent.putExtra("text", text);
				intent.putExtra("h5str", text);
				setResult(10001, intent);
			} else {
				// Body mode broadcasts instead of setting a result: index and text travel in the
				// bundle, and h5str as a plain extra.
				if (isadd)
					intent = new Intent(BianJiActivity.ADDTEXT);
				else
					intent = new Intent(BianJiActivity.UPDATE);
				Bundle bundle = new Bundle();
				bundle.putInt("index", index);
				bundle.putString("text", text);
				intent.putExtra("h5str", text);
				intent.putExtras(bundle);
				sendBroadcast(intent);
			}

			// Both save paths close the screen once the result or broadcast has been sent.
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Each flag mirrors whether its button is highlighted. Both the decoration callback and the
	 * button clicks write these flags.
	 */
	private boolean change_bold = false;
	private boolean change_italic = false;
	private boolean change_underline = false;
	private boolean change_small = false;
	private boolean change_normal = false;
	private boolean change_big = false;

	/**
	 * Left alignment starts as active; after any alignment click, exactly one of these three flags
	 * is true.
	 */
	private boolean change_justifyLeft = true;
	private boolean change_justifycenter = false;
	private boolean change_justifyright = false;

	public void richeditutils() {
		/** 设置编辑的文字回调 **/
		editText.setOnTextChangeListener(new RichEditor.OnTextChangeListener() {
			@Override
			public void onTextChange(String text) {
				h5str = text;
				BianJiTextActivity.this.text = text;
			}
		});

		editText.setOnDecorationChangeListener(new RichEditor.OnDecorationStateListener() {
			@Override
			public void onStateChangeListener(String text,
					List<RichEditor.Type> types) {
				// The reported types are joined into one string and tested by substring, e.g.
				// [BOLD, JUSTIFYCENTER] becomes "BOLD,JUSTIFYCENTER,", which lights bold and
				// centre and clears the rest.
				String typeNames = "";
				for (RichEditor.Type type : types) {
					typeNames += type.name() + ",";
				}
				if (typeNames.contains("BOLD")) {
					action_bold.setBackgroundResource(R.color.textblue);
					change_bold = true;
				} else {
					action_bold.setBackgroundResource(R.color.transparent);
					change_bold = false;
				}
				if (typeNames.contains("ITALIC")) {
					action_italic.setBackgroundResource(R.color.textblue);
					change_italic = true;
				} else {
					action_italic.setBackgroundResource(R.color.transparent);
					change_italic = false;
				}
				if (typeNames.contains("UNDERLINE")) {
					action_underline.setBackgroundResource(R.color.textblue);
					change_underline = true;
				} else {
					action_underline.setBackgroundResource(R.color.transparent);
					change_underline = false;
				}
				if (typeNames.contains("JUSTIFYLEFT")) {
					action_align_left.setBackgroundResource(R.color.textblue);
					change_justifyLeft = true;
				} else {
					action_align_left.setBackgroundResource(R.color.transparent);
					change_justifyLeft = false;
				}
				if (typeNames.contains("JUSTIFYCENTER")) {
					action_align_center
							.setBackgroundResource(R.color.textblue);
					change_justifycenter = true;
				} else {
					action_align_center
							.setBackgroundResource(R.color.transparent);
					change_justifycenter = false;
				}
				if (typeNames.contains("JUSTIFYRIGHT")) {
					action_align_right.setBackgroundResource(R.color.textblue);
					change_justifyright = true;
				} else {
					action_align_right
							.setBackgroundResource(R.color.transparent);
					change_justifyright = false;
				}
				if (typeNames.contains("BIG")) {
					action_big.setBackgroundResource(R.color.textblue);
					change_big = true;
				} else {
					action_big.setBackgroundResource(R.color.transparent);
					change_big = false;
				}
				if (typeNames.contains("SMALL")) {
					action_small.setBackgroundResource(R.color.textblue);
					change_small = true;
				} else {
					action_small.setBackgroundResource(R.color.transparent);
					change_small = false;
				}

			}
		});

		action_bold.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Highlight and flag flip before setBold, which toggles bold in the editor; the
				// next decoration callback then re-syncs both from the real state.
				if (change_bold) {
					action_bold.setBackgroundResource(R.color.transparent);
				} else
					action_bold.setBackgroundResource(R.color.textblue);

				change_bold = !change_bold;
				editText.setBold();
			}
		});

		action_italic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (change_italic)
					action_italic.setBackgroundResource(R.color.transparent);
				else
					action_italic.setBackgroundResource(R.color.textblue);

				change_italic = !change_italic;
				editText.setItalic();
			}
		});

		findViewById(R.id.action_subscript).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						editText.setSubscript();
					}
				});

		findViewById(R.id.action_superscript).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						editText.setSuperscript();
					}
				});

		findViewById(R.id.action_strikethrough).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						editText.setStrikeThrough();
					}
				});

		action_underline.setOnClickListener(new View.OnClickListener() {
			boolean ischange;

			@Override
			public void onClick(View v) {

				if (change_underline)
					action_underline.setBackgroundResource(R.color.transparent);
				else
					action_underline.setBackgroundResource(R.color.textblue);
				change_underline = !change_underline;
				editText.setUnderline();
			}
		});
		// Sets size 1 directly, without touching any toggle highlight or flag.
		findViewById(R.id.action_heading1).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						editText.setFontSize(1);
					}
				});

		action_small.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Small and big act as a pair: turning small on sets size 2 and clears big, and
				// turning it off returns to size 3. For example, with small on, clicking big
				// clears small and sets size 5.
				if (!change_small) {
					action_small.setBackgroundResource(R.color.textblue);
					change_small = true;

					action_big.setBackgroundResource(R.color.transparent);
					change_big = false;

					editText.setFontSize(2);
				} else {
					action_small.setBackgroundResource(R.color.transparent);
					change_small = false;

					action_big.setBackgroundResource(R.color.transparent);
					change_big = false;

					editText.setFontSize(3);
				}

			}
		});

		// Resets to size 3 without clearing the small or big highlights.
		findViewById(R.id.action_heading3).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						editText.setFontSize(3);
					}
				});

		action_normal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				editText.setFontSize(4);
			}
		});
		findViewById(R.id.action_heading5).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						editText.setFontSize(5);
					}
				});
		action_big.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (!change_big) {
					action_small.setBackgroundResource(R.color.transparent);
					change_small = false;
					action_big.setBackgroundResource(R.color.textblue);
					change_big = true;
					editText.setFontSize(5);
				} else {
					action_small.setBackgroundResource(R.color.transparent);
					change_small = false;
					action_big.setBackgroundResource(R.color.transparent);
					change_big = false;
					editText.setFontSize(3);
				}
			}
		});

		// The dialog stays open after a pick, so each swatch tapped is applied to the text colour
		// straight away.
		findViewById(R.id.action_txt_color).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int colorArray[] = new int[] { Color.BLACK, // --------黑色
								0xFF7F7F7F,// -------灰色
								0xFFED1C24,// ---------红色
								0xFFFF7F27, // --------桔色
								0xFFFFFE00, // --------黄色
								0xFF22B14C, // --------绿色
								0xFF00A2E8, // --------蓝色
								0xFF3F48CC, // --------靛蓝色
								0xFFA349A4, // --------紫色
								0xFFC3C3C3, // --------浅灰色
								0xFFFFAEC9, // --------粉色
								0xFFFFC90E, // --------橙色
								0xFFB97A57, // --------灰黄色
								Color.WHITE, // --------白色
								0xFF7092BE, // --------灰蓝色
								0xFFB5E61D, // --------草绿色
								0xFF99D9EA, // --------天蓝色
								0xFFEFE4B0 // --------浅灰黄色
						};
						new ColorPickerDialog(BianJiTextActivity.this,
								colorArray).setDismissAfterClick(false)
								.setTitle("").setCheckedColor(Color.BLACK)
								.setOnColorChangedListener(
										new OnColorChangedListener() {
											@Override
											public void onColorChanged(
													int newColor) {
												editText.setTextColor(newColor);
											}
										}).build(6).show();
					}
				});

		// Same picker as the text colour, but the first swatch differs and picks set the text
		// background colour.
		findViewById(R.id.action_bg_color).setOnClickListener(
				new View.OnClickListener() {
					boolean isChanged;

					@Override
					public void onClick(View v) {
						int colorArray[] = new int[] { Color.WHITE, // --------白色
								0xFF7F7F7F,// -------灰色
								0xFFED1C24,// ---------红色
								0xFFFF7F27, // --------桔色
								0xFFFFFE00, // --------黄色
								0xFF22B14C, // --------绿色
								0xFF00A2E8, // --------蓝色
								0xFF3F48CC, // --------靛蓝色
								0xFFA349A4, // --------紫色
								0xFFC3C3C3, // --------浅灰色
								0xFFFFAEC9, // --------粉色
								0xFFFFC90E, // --------橙色
								0xFFB97A57, // --------灰黄色
								0xFFC8BFE7, // --------淡紫色
								0xFF7092BE, // --------灰蓝色
								0xFFB5E61D, // --------草绿色
								0xFF99D9EA, // --------天蓝色
								0xFFEFE4B0 // --------浅灰黄色
						};
						new ColorPickerDialog(BianJiTextActivity.this,
								colorArray).setDismissAfterClick(false)
								.setTitle("").setCheckedColor(Color.BLACK)
								.setOnColorChangedListener(
										new OnColorChangedListener() {
											@Override
											public void onColorChanged(
													int newColor) {
												editText.setTextBackgroundColor(newColor);
											}
										}).build(6).show();
					}
				});

		findViewById(R.id.action_indent).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						editText.setIndent();
					}
				});

		findViewById(R.id.action_outdent).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						editText.setOutdent();
					}
				});

		// Highlights left and clears centre and right. Clicking left while it is already active
		// keeps it highlighted and reapplies left alignment.
		action_align_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (!change_justifyLeft) {
					action_align_left.setBackgroundResource(R.color.textblue);
					change_justifyLeft = true;
				}

				action_align_center.setBackgroundResource(R.color.transparent);
				action_align_right.setBackgroundResource(R.color.transparent);
				change_justifycenter = false;
				change_justifyright = false;

				editText.setAlignLeft();
			}
		});

		// Mirrors the left handler, with centre as the active choice.
		action_align_center.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (!change_justifycenter) {
					action_align_center
							.setBackgroundResource(R.color.textblue);
					change_justifycenter = true;
				}
				action_align_left.setBackgroundResource(R.color.transparent);
				action_align_right.setBackgroundResource(R.color.transparent);
				change_justifyLeft = false;
				change_justifyright = false;
				editText.setAlignCenter();
			}
		});

		// Mirrors the left handler, with right as the active choice.
		action_align_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (!change_justifyright) {
					action_align_right.setBackgroundResource(R.color.textblue);
					change_justifyright = true;
				}
				action_align_left.setBackgroundResource(R.color.transparent);
				action_align_center.setBackgroundResource(R.color.transparent);
				change_justifyLeft = false;
				change_justifycenter = false;

				editText.setAlignRight();
			}
		});

		action_insert_link.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showInsertDialog();
			}
		});

		findViewById(R.id.action_blockquote).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						editText.setBlockquote();
					}
				});

		findViewById(R.id.action_insert_image).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Inserts a fixed remote image with a fixed alt text; no picker is shown.
						String imagehtml = "http://i02.pic.sogou.com/8f09a556f7d5b940";
						editText.insertImage(imagehtml, "dachshund");
					}
				});

		findViewById(R.id.action_insert_checkbox).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						editText.insertTodo();
					}
				});

	}

	public void showInsertDialog() {
		View textEntryView = LayoutInflater.from(BianJiTextActivity.this)
				.inflate(R.layout.activity_insert_link, null);
		/* 输入链接文字的输入框 */
		final EditText editTextName = (EditText) textEntryView
				.findViewById(R.id.activity_insert_content);
		/* 输入URL的输入框 */
		final EditText editTextNumEditText = (EditText) textEntryView
				.findViewById(R.id.activity_insert_url);
		// 默认是http协议的链接
		editTextNumEditText.setText("http://");
		AlertDialog.Builder ad1 = new AlertDialog.Builder(
				BianJiTextActivity.this);
		ad1.setTitle("添加超链接:");
		ad1.setIcon(android.R.drawable.ic_dialog_info);
		ad1.setView(textEntryView);
		ad1.setPositiveButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int i) {
				String content = editTextName.getText().toString();
				String insert_url = editTextNumEditText.getText().toString();
				// Field values are passed as typed, so empty label or URL fields reach insertLink
				// unchanged.
				editText.insertLink(insert_url, content);
			}
		});
		// The empty handler just lets the dialog dismiss without inserting anything.
		ad1.setNegativeButton("否", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int i) {
			}
		});
		ad1.show();// 显示对话框
	}

}
