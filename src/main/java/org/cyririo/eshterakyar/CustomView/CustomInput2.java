/*
 * Works like CustomInput1 but inflates custom_input_2 and limits the field to one line right after
 * binding. getText, setText and initProperties act only on the two public children bound in
 * initialize.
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

public class CustomInput2 extends LinearLayout {
    public EditText EdtInput;
    public ImageView ImgIcon;

    public CustomInput2(Context context) {
        super(context);

        initialize();
    }

    public CustomInput2(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initialize();
    }

    private void initialize() {
        Master.LAYOUT_INFLATER.inflate(R.layout.custom_input_2, this, true);
        EdtInput = this.findViewById(R.id.edt_custom_input_2_input);
        ImgIcon = this.findViewById(R.id.img_custom_input_2_icon);

        // This is set in code after inflation, so it takes precedence over whatever the layout
        // file declares for the field's line count.
        EdtInput.setMaxLines(1);
    }

    public String getText() {
        return this.EdtInput.getText().toString();
    }

    public void setText(String value) {
        this.EdtInput.setText(value);
    }

    public void initProperties(String hint, int color, Drawable icon) {
        this.EdtInput.setHint(hint);
        this.EdtInput.setTextColor(color);
        this.EdtInput.setHintTextColor(color);
        this.ImgIcon.setImageDrawable(icon);
    }
}
