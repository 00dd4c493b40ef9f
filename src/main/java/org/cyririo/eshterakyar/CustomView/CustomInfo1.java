/*
 * Shows a number on a card that flips about its horizontal axis whenever the value is set or
 * cleared. setNumber and clearNumber each build the same two 175 ms RotationX animations on the
 * inflated main layout and play them one after the other. The cover drawable and the text are
 * swapped when the first half ends, while the card is edge-on at 270 degrees, so the change
 * happens out of sight mid-flip. getValue reads back whatever text the view shows at the moment it
 * is called.
 */
package org.cyririo.eshterakyar.CustomView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import org.cyririo.eshterakyar.Lib;
import org.cyririo.eshterakyar.Master;
import org.cyririo.eshterakyar.R;

public class CustomInfo1 extends RelativeLayout {
    private RelativeLayout mainLayout;
    private TextView txtNumber;
    private ImageView imgCover;

    public CustomInfo1(Context context) {
        super(context);

        initialize();
    }

    public CustomInfo1(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initialize();
    }

    /**
     * Both constructors call this. The layout is inflated into this view itself (attachToRoot
     * true), which is why findViewById on this finds the three children.
     */
    private void initialize() {
        Master.LAYOUT_INFLATER.inflate(R.layout.custom_info_1, this, true);

        mainLayout = this.findViewById(R.id.layout_custom_info_1_main);
        txtNumber = this.findViewById(R.id.txt_custom_info_1_number);
        imgCover = this.findViewById(R.id.img_custom_info_1_cover);
    }

    public void setNumber(String value) {
        // The card turns from 180 to 270 degrees, then from 270 to 360, for 350 ms in all. It ends
        // at 360, which faces the same way as 0.
        final ObjectAnimator _1stHalf = ObjectAnimator.ofFloat(mainLayout, "RotationX", 180f, 270f).setDuration(175);
        final ObjectAnimator _2ndHalf = ObjectAnimator.ofFloat(mainLayout, "RotationX", 270f, 360f).setDuration(175);

        _1stHalf.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                imgCover.setImageDrawable(getResources().getDrawable(R.drawable.custom_background_5));
                txtNumber.setText(Lib.persianNumber(value));
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(_1stHalf, _2ndHalf);
        animatorSet.start();
    }

    public void clearNumber() {
        final ObjectAnimator _1stHalf = ObjectAnimator.ofFloat(mainLayout, "RotationX", 180f, 270f).setDuration(175);
        final ObjectAnimator _2ndHalf = ObjectAnimator.ofFloat(mainLayout, "RotationX", 270f, 360f).setDuration(175);

        _1stHalf.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                imgCover.setImageDrawable(getResources().getDrawable(R.drawable.custom_background_4));
                txtNumber.setText("");
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(_1stHalf, _2ndHalf);
        animatorSet.start();
    }

    public String getValue() {
        // Returns the text produced by Lib.persianNumber, not the raw value passed to setNumber.
        // Until the first half of a flip has ended, it still returns the previous text.
        return txtNumber.getText().toString();
    }
}
