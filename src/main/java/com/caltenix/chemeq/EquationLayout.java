/*
 * A row view for one equation that shows a balanced mark and a focus border, and reports its
 * balanced flag to the panel's activity.
 */
package com.caltenix.chemeq;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class EquationLayout extends LinearLayout {
    private TextView balancedSign;
    private View border;
    private EquationPanel fatherPanel;
    private boolean balanced = false;
    boolean focused = false;
    public EquationLayout(Context context) {
        super(context);
    }
    public EquationLayout(Context context, AttributeSet attrs){
        super(context, attrs);
    }
    public EquationLayout(Context context, AttributeSet attrs,  int defStyle){
        super(context, attrs, defStyle);
    }

    public void setBalanced(boolean val){
        balanced = val;
        // Child views are looked up on first use and then kept.
        if(balancedSign == null){
            balancedSign = findViewById(R.id.balanced_sign);
        }
        if(balancedSign != null){
            balancedSign.setVisibility(val ? VISIBLE : INVISIBLE);
        }
        if(fatherPanel != null && fatherPanel.activity != null){
            fatherPanel.activity.updateBalanceState(balanced);
        }
    }

    public void setBalancedSign(boolean multipleSolutions){
        // This only updates a mark already found by setBalanced, so it has no effect before that
        // has run; the flag picks the multiple-solutions label over the plain balanced one.
        if(balancedSign != null) {
            balancedSign.setText(multipleSolutions ? "多解" : "已配平");
        }
    }

    void setFatherPanel(EquationPanel val){
        fatherPanel = val;
    }

    void setIsFocused(boolean val){
        focused = val;
        if(border == null) border = findViewById(R.id.border);
        if(border != null){
            border.setBackgroundColor(focused ? MainActivity.accentColor : MainActivity.themeColor);
        }
        // Focus changes report this row's balanced flag to the activity as well.
        if(fatherPanel != null && fatherPanel.activity != null) {
            fatherPanel.activity.updateBalanceState(balanced);
        }
    }

}
