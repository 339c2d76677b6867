/*
 * A counter widget with minus and plus buttons around an editable number. It inflates one of three
 * layouts, chosen by the skin attribute, into itself and routes clicks on the minus and plus
 * containers to onClick. When an OnCounterListener is set, onClick hands it the current value.
 * Otherwise onClick steps num by gap through doAdd or doMinus, and setNumText then clamps the
 * value to minNum..maxNum, enables or disables the button images and writes the text. The
 * attribute bounds default to 0, so with no attributes and no setter calls the value stays pinned
 * at 0.
 */
package com.ixlebex.fixed_assets.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlebex.fixed_assets.R;

import java.text.DecimalFormat;

/**
 * 加减数字按钮
 *
 */

public class TemplateNumView extends LinearLayout implements View.OnClickListener {

	private Dialog dialog;
	private LinearLayout llMinus;
	private EditText tvNum;
	private LinearLayout llAdd;
	private ImageView tvMinus;
	private ImageView tvAdd;
	private OnCounterListener onCounterListener;

	private float num = 0;
	private float minNum;
	private float maxNum;
	/**
	 * Step added or removed per click; initView overwrites it from attributes, defaulting to 1.
	 */
	private float gap = 0;
	private boolean isIntFormat = false; //是否以整数显示

	/**
	 * Pattern with no fraction digits, so in integer mode 2.6 is shown as 3.
	 */
	private DecimalFormat df = new DecimalFormat("###");

	public TemplateNumView(Context context) {
		this(context, null);
	}

	public TemplateNumView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TemplateNumView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		TypedArray typedArray =
			context.obtainStyledAttributes(attrs, R.styleable.NumView, defStyleAttr, 0);
		initView(typedArray);
		typedArray.recycle();
	}

	private void initView(TypedArray typedArray) {
		// Skin 1 picks the transparent layout and 2 the yellow one; the default 3, or any other
		// value, falls through to the background layout.
		int skin = typedArray.getInt(R.styleable.NumView_skin, 3);
		int layoutId = R.layout.num_view_background;
		switch (skin) {
			case 1:
				layoutId = R.layout.num_view_transparent;
				break;
			case 2:
				layoutId = R.layout.num_view_yellow;
				break;
			default:
				layoutId = R.layout.num_view_background;
		}

		// Passing this as the root attaches the inflated layout as children, so v is this view and
		// the lookups below search its subtree.
		View v = LayoutInflater.from(getContext()).inflate(layoutId, this);
		//减号
		llMinus = v.findViewById(R.id.ll_minus);
		//显示数字
		tvNum = v.findViewById(R.id.tv_num);
		//加号
		llAdd = v.findViewById(R.id.ll_add);
		tvMinus =
			v.findViewById(R.id.tvMinus);
		//加号图片
		tvAdd = v.findViewById(R.id.tvAdd);
		//添加点击事件
		llMinus.setOnClickListener(this);
		llAdd.setOnClickListener(this);
		boolean canInputNum = typedArray.getBoolean(R.styleable.NumView_canInputNum, false);
		// Without canInputNum the EditText cannot take focus, so the number changes only through
		// the buttons or code.
		tvNum.setFocusable(canInputNum);
		if (canInputNum) {
			tvNum.setOnClickListener(
				v1 -> {
					String string = tvNum.getText().toString();
					if (string.isEmpty()) {
						return;
					}
					// Selecting the whole text lets typing replace the number; an empty field is
					// left alone.
					tvNum.setSelection(0, tvNum.getText().length());
				}
			);
		}
		isIntFormat = typedArray.getBoolean(R.styleable.NumView_isIntFormat, false);
		float maxNum = typedArray.getFloat(R.styleable.NumView_maxNum, 0);
		float minNum = typedArray.getFloat(R.styleable.NumView_minNum, 0);
		gap = typedArray.getFloat(R.styleable.NumView_gap, 1);
		// These setters only store the bounds; nothing is displayed until setNum, doAdd or doMinus
		// runs setNumText.
		setMaxNum(maxNum);
		setMinNum(minNum);
	}

	/**
	 * 设置数字是否可修改
	 */
	public void canChangeNum(boolean isCanChange) {
		// Disabling hides both buttons; the number is forced visible because setMinusVisible may
		// have hidden it.
		tvNum.setEnabled(isCanChange);
		if (isCanChange) {
			llMinus.setVisibility(VISIBLE);
			llAdd.setVisibility(VISIBLE);
		} else {
			tvNum.setVisibility(VISIBLE);
			llMinus.setVisibility(GONE);
			llAdd.setVisibility(GONE);
		}
	}

	public void doAdd() {
		// At or above max, num snaps to maxNum without refreshing the text or buttons. Example:
		// max 5, num 4.5, gap 1 gives 5.5, and setNumText clamps it to 5.
		if (!isCanAdd()) {
			num = maxNum;
			return;
		}
		num += gap;
		setNumText();
	}

	public void doMinus() {
		// Mirrors doAdd: at or below min, num snaps to minNum without redrawing.
		if (!isCanMinus()) {
			num = minNum;
			return;
		}
		num -= gap;
		setNumText();
	}

	public float getMaxNum() {
		return maxNum;
	}

	public float getMinNum() {
		return minNum;
	}

	public float getNum() {
		return num;
	}

	public TextView getTvNum() {
		return tvNum;
	}

	public boolean isCanAdd() {
		return num < maxNum;
	}

	public boolean isCanMinus() {
		return num > minNum;
	}

	public boolean isChanged(String trim) {
		// True when the displayed text differs in any character from the given string.
		return !tvNum.getText().toString().equals(trim);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_add:
				// A set listener takes over completely: it receives the value before any change,
				// and num is not stepped here.
				if (onCounterListener != null) {
					onCounterListener.onAdd(num);
					return;
				}
				doAdd();
				break;
			case R.id.ll_minus:
				if (onCounterListener != null) {
					onCounterListener.onMinus(num);
					return;
				}
				doMinus();
				break;
		}
	}

	public void setMaxNum(float maxNum) {
		this.maxNum = maxNum;
	}

	public void setMinNum(float minNum) {
		this.minNum = minNum;
	}

	public void setMinusVisible(int visible) {
		tvNum.setVisibility(visible);
		llMinus.setVisibility(visible);
	}

	public void setNum(float num) {
		this.num = num;
		setNumText();
	}

	public void setNumText() {
		// Max is clamped first and min second, so if minNum exceeds maxNum the result is minNum;
		// for example, min 1, max 0 and num 0.5 end at 1.
		if (num >= maxNum) {
			num = maxNum;
			tvAdd.setEnabled(false);
		} else {
			tvAdd.setEnabled(true);
		}
		if (num <= minNum) {
			num = minNum;
			tvMinus.setEnabled(false);
		} else {
			tvMinus.setEnabled(true);
		}
		if (isIntFormat) {
			tvNum.setText(df.format(num));
		} else {
			tvNum.setText(String.valueOf(num));
		}
		// Keeps the caret after the last character once the text is replaced.
		tvNum.setSelection(tvNum.getText().length());
	}

	public void setNumWithoutDisplay(float i) {
		// The text field is not updated, so getNum and the display can differ until setNumText
		// runs.
		num = i;
		// only the button states are clamped, the stored value is kept as given
		if (i >= maxNum) {
			i = maxNum;
			tvAdd.setEnabled(false);
		} else {
			tvAdd.setEnabled(true);
		}
		if (i <= minNum) {
			tvMinus.setEnabled(false);
		} else {
			tvMinus.setEnabled(true);
		}
	}

	public void setOnCounterListener(OnCounterListener onCounterListener) {
		this.onCounterListener = onCounterListener;
	}

	public interface OnCounterListener {
		void onAdd(float num);

		void onMinus(float num);
	}
}
