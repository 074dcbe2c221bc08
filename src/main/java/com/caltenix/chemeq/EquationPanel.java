/*
 * A vertical panel of equation rows: a thin top line, a container of rows inflated from a layout,
 * and a "+" button that appends a row. Each new row is linked back to this panel and gets a close
 * button wired to removeRow. Its equation view is linked to the row, made to keep an arrow and
 * given focus. The panel starts with one row, and closing the last row resets it to a bare arrow
 * instead of removing it.
 */
package com.caltenix.chemeq;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class EquationPanel extends LinearLayout{

    public EquationPanel(Context context) {
        super(context);
        initViews(context);
    }

    public EquationPanel(Context context, AttributeSet attrs){
        super(context, attrs);
        initViews(context);
    }

    public EquationPanel(Context context, AttributeSet attrs,  int defStyle){
        super(context, attrs, defStyle);
        initViews(context);

    }
    LinearLayout rowContainer;
    Context context;

    /**
     * Set by setMAct; rows reach the activity through this field and skip the call while it is
     * null.
     */
    MainActivity activity;

    private void initViews(Context context){
        this.context = context;

        // A 1dp line inset by 6dp on the sides and top.
        LayoutParams lps = new LayoutParams(LayoutParams.MATCH_PARENT, MainActivity.dpToPx(1));
        int margin = MainActivity.dpToPx(6);
        lps.setMargins(margin, margin, margin, 0);

        View border = new View(context);
        border.setLayoutParams(lps);
        border.setBackgroundColor(MainActivity.themeColor);
        addView(border);

        rowContainer = new LinearLayout(context);
        rowContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        rowContainer.setOrientation(VERTICAL);
        addView(rowContainer);

        LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp2.gravity = Gravity.RIGHT | Gravity.END;

        Button addButton = new Button(context);
        addButton.setText("+");
        addButton.setTextSize(20);
        addButton.setTextColor(MainActivity.themeColor);
        addButton.setLayoutParams(lp2);
        // A transparent background leaves only the "+" text visible.
        addButton.setBackgroundColor(Color.TRANSPARENT);
        addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                addRow();
            }
        });
        addView(addButton);
        // Every constructor runs initViews, so a panel starts with one row.
        addRow();
    }

    void addRow(){
        final EquationLayout row = (EquationLayout)LayoutInflater.from(context).inflate(R.layout.equation_layout_layout, null);
        row.setFatherPanel(EquationPanel.this);
        rowContainer.addView(row);
        row.findViewById(R.id.close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                removeRow(row);
            }
        });
        EquationView equation = row.findViewById(R.id.equationView);
        // The row must be linked before focus is requested, since the view's focus listener calls
        // its row without a null check.
        equation.setFatherLayout(row);

        equation.setArrowShown(true);
        equation.requestFocus();
    }

    void removeRow(EquationLayout row){
        int rows = rowContainer.getChildCount();
        if(rows == 0){
            addRow();
        } else if (rows == 1){
            View r = rowContainer.getChildAt(0);
            EquationView ev = r.findViewById(R.id.equationView);
            // The String overload of setText skips the update when the text is already the bare
            // arrow.
            ev.setText("→");
        } else {
            int i =rowContainer.indexOfChild(row);
            boolean isFocused = row.focused;
            rowContainer.removeView(row);
            // A focused row that is removed passes focus to the row above it, and the first row
            // passes it to none; otherwise the last focused equation view takes focus again.
            if(isFocused){
                if(i > 0) rowContainer.getChildAt(i-1).findViewById(R.id.equationView).requestFocus();
            } else {
                EquationView.focusedView.requestFocus();
            }
        }
    }

    void setMAct(MainActivity act){
        this.activity = act;
    }
}
