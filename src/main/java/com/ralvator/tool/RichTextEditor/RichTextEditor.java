/*
 * Keeps an ordered column of EditText and ImageView children inside a ScrollView, always in the
 * order text, image, text, so every image sits between two edit boxes. lastFocusEdit is updated by
 * each box's focus listener and decides where insertImageByURL splits the text. Pressing delete at
 * the start of a box undoes that split by merging it with the box two places back. Each image's
 * URL travels in its ImageView tag and is read back by getRichEditString.
 */
package com.ralvator.tool.RichTextEditor;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.squareup.picasso.Picasso;

/**
 * 图文编辑框：ScrollView 里一个竖排 LinearLayout，输入框与图片交替排列（文字、图片、文字……），
 * 首尾总是输入框。getRichEditString 把内容按顺序拼成 HTML。
 */
public class RichTextEditor extends ScrollView {

	/** 点击编辑区（空白处或输入框获得焦点）时回调 */
	public interface LayoutClickListener {
		void layoutClick();
	}

	private LinearLayout allLayout;// 所有输入框和图片的容器
	private EditText lastFocusEdit;// 最后获得焦点的输入框，图片插在它的光标处
	private LayoutClickListener layoutClickListener;

	public RichTextEditor(Context context) {
		this(context, null);
	}

	public RichTextEditor(Context context, AttributeSet attrs) {
		super(context, attrs);
		// setFillViewport stretches allLayout to full height, so taps below the last box still
		// reach its click listener.
		setFillViewport(true);
		allLayout = new LinearLayout(context);
		allLayout.setOrientation(LinearLayout.VERTICAL);
		addView(allLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// 点击空白处：最后一个输入框获得焦点
		allLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cast holds because the last child is always an EditText: an insert adds a
				// box after each image, and a merge removes an image together with the box after
				// it.
				EditText last = (EditText) allLayout.getChildAt(allLayout.getChildCount() - 1);
				last.requestFocus();
				last.setSelection(last.length());
				if (layoutClickListener != null) {
					layoutClickListener.layoutClick();
				}
			}
		});
		// The first box also serves as lastFocusEdit, so an image can be inserted before any box
		// has been focused.
		lastFocusEdit = createEditText();
		lastFocusEdit.setHint("请输入内容");
		allLayout.addView(lastFocusEdit);
	}

	public void setLayoutClickListener(LayoutClickListener layoutClickListener) {
		this.layoutClickListener = layoutClickListener;
	}

	/**
	 * 在当前输入框的光标处插入图片：光标前的文字留在原输入框，光标后的文字移到图片后面的新输入框
	 */
	public void insertImageByURL(String url) {
		int index = allLayout.indexOfChild(lastFocusEdit);
		String text = lastFocusEdit.getText().toString();
		// getSelectionStart is -1 when the box has no selection; the image then goes after all of
		// its text.
		int cursor = lastFocusEdit.getSelectionStart();
		if (cursor < 0) {
			cursor = text.length();
		}
		// E.g. text "abcd" with the cursor at 2 leaves "ab" above the image and moves "cd" into
		// the new box below it.
		lastFocusEdit.setText(text.substring(0, cursor));

		ImageView image = new ImageView(getContext());
		image.setAdjustViewBounds(true);
		// The tag is the only record of the URL; getRichEditString reads it back from here.
		image.setTag(url);
		Picasso.with(getContext()).load(url).into(image);
		// Adding at index+1 and then index+2 keeps the alternating order: old box, new image, new
		// box, then whatever followed the old box.
		allLayout.addView(image, index + 1, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		EditText after = createEditText();
		after.setText(text.substring(cursor));
		allLayout.addView(after, index + 2);
		after.requestFocus();
		after.setSelection(0);
		// Set directly as well, so the next insert goes after this image even if the focus request
		// did not move focus.
		lastFocusEdit = after;
	}

	/**
	 * 按顺序拼出内容：每段非空文字为 &lt;p&gt;（换行为 &lt;br/&gt;），每张图片为 &lt;img src="地址"/&gt;；全空时为 ""
	 */
	public String getRichEditString() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < allLayout.getChildCount(); i++) {
			View child = allLayout.getChildAt(i);
			if (child instanceof EditText) {
				String text = ((EditText) child).getText().toString();
				// Boxes holding only blanks are dropped, so empty boxes between images produce no
				// empty paragraphs.
				if (text.trim().length() > 0) {
					// htmlEncode runs before newlines become <br/>, so typed angle brackets stay
					// as text while line breaks survive as markup.
					sb.append("<p>").append(TextUtils.htmlEncode(text).replace("\n", "<br/>")).append("</p>");
				}
			} else {
				// The URL is escaped as well, so a quote inside it cannot end the src attribute.
				sb.append("<img src=\"").append(TextUtils.htmlEncode((String) child.getTag())).append("\"/>");
			}
		}
		return sb.toString();
	}

	private EditText createEditText() {
		EditText edit = new EditText(getContext());
		// Removing the background lets the boxes and images read as one continuous page.
		edit.setBackground(null);
		edit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					lastFocusEdit = (EditText) v;
					if (layoutClickListener != null) {
						layoutClickListener.layoutClick();
					}
				}
			}
		});
		// 光标在开头时按删除键：删掉前面的图片，并把本框文字接到图片前的输入框
		edit.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				EditText edit = (EditText) v;
				int index = allLayout.indexOfChild(edit);
				// Only a DEL key press with an empty selection at position 0 merges. index < 2
				// means this is the first box, which has no image above it.
				if (keyCode != KeyEvent.KEYCODE_DEL || event.getAction() != KeyEvent.ACTION_DOWN
						|| edit.getSelectionStart() != 0 || edit.getSelectionEnd() != 0 || index < 2) {
					return false;
				}
				// By the alternating order, the child two places back is the box above the image.
				EditText before = (EditText) allLayout.getChildAt(index - 2);
				// length is taken before appending so the cursor can return to the join; e.g. "ab"
				// merged with "cd" puts the cursor after b.
				int length = before.length();
				before.append(edit.getText());
				// The box is removed before the image because removing index-1 first would shift
				// this box down to index-1.
				allLayout.removeViewAt(index);
				allLayout.removeViewAt(index - 1);
				before.requestFocus();
				before.setSelection(length);
				lastFocusEdit = before;
				// Returning true consumes the key, so the box does not also delete a character.
				return true;
			}
		});
		return edit;
	}
}
