/*
 * Wraps an inflated row of an icon and a text field, so callers can read and write the field text
 * and set its hint, colors and icon in one call. Both constructors inflate custom_input_1 into
 * this view and bind the two public children before any other method can use them.
 */
package org.cyririo.eshterakyar.CustomView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import org.cyririo.eshterakyar.Master;
import org.cyririo.eshterakyar.R;

public class CustomInput1 extends LinearLayout {
    public EditText EdtInput;
    public ImageView ImgIcon;

    public CustomInput1(Context context) {
        super(context);

        initialize();
    }

    public CustomInput1(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initialize();
    }

    private void initialize() {
        Master.LAYOUT_INFLATER.inflate(R.layout.custom_input_1, this, true);
        EdtInput = this.findViewById(R.id.edt_custom_input_1_input);
        ImgIcon = this.findViewById(R.id.img_custom_input_1_icon);
    }

    public String getText() {
        return this.EdtInput.getText().toString();
    }

    public void setText(String value) {
        this.EdtInput.setText(value);
    }

    /**
     * The same color is applied to the typed text and to the hint, so the two look alike and
     * differ only in what they show.
     */
    public void initProperties(String hint, int color, Drawable icon) {
        this.EdtInput.setHint(hint);
        this.EdtInput.setTextColor(color);
        this.EdtInput.setHintTextColor(color);
        this.ImgIcon.setImageDrawable(icon);
    }
}
