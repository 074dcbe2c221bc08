/*
 * An editable equation field that restyles its own text after every real edit. A text watcher
 * keeps an arrow present when arrowShown is set, normalises '^' and '`' markers, and marks raised
 * charge runs and lowered counts. It also colours operators and '<' groups and records which '+'
 * and '-' are operators and which characters lie in a group, read through the flag getters. Any
 * change clears the balanced state, which is passed to the parent row. A static field tracks the
 * last view to gain focus across all instances.
 */
package com.caltenix.chemeq;

import chemistry.Equation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

public class EquationView extends EditText {
    private String tag = "EQ View";
    private int highlightColor = MainActivity.accentColor;
    private int textColor = MainActivity.themeColor;
    private int baseColor = Color.BLACK;
    private boolean[] signFlags;   // '+' or '-' used as an operator, not as a charge
    /**
     * True for each character in a '<' group, from the '<' through the closing '>', the end of the
     * text, or the character before an arrow.
     */
    private boolean[] groupFlags;
    /**
     * The superscript and subscript flags get one slot past the text that stays false, so a run
     * reaching the end still closes.
     */
    private boolean[] superscriptFlags;
    private boolean[] subscriptFlags;
    private EquationLayout fatherLayout;
    private boolean arrowShown = false;
    private boolean balanced;

    static EquationView focusedView;
    /**
     * Its multipleSolutions flag picks the row's label in setBalanced.
     */
    Equation balancer;

    public EquationView(Context context) {
        super(context);
        init(context);
    }
    public EquationView(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context);
    }
    public EquationView(Context context, AttributeSet attrs,  int defStyle){
        super(context, attrs, defStyle);
        init(context);
    }
    private void init(Context context){
        setTypeface(Typeface.createFromAsset(context.getAssets(), "font/Minion-Equation.otf"));

        signFlags = new boolean[0];
        groupFlags = new boolean[0];
        superscriptFlags = new boolean[0];
        subscriptFlags = new boolean[0];
        balanced = false;

        addTextChangedListener(new TextWatcher() {
            String ss;
            int start, count;
            boolean changed;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                ss = charSequence.toString();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Restyling calls setText with the same characters, so on that pass changed is
                // false and the watcher returns early instead of looping.
                changed = !charSequence.toString().equals(ss);
                if(changed) {setBalanced(false); }
                start = i;  count = i3;
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A fresh builder from the plain string drops earlier spans, so each pass styles
                // from scratch.
                SpannableStringBuilder bd = new SpannableStringBuilder(editable.toString());
                int ss = getSelectionStart();
                int se = getSelectionEnd();
                int pos = se;
                // The arrow goes in at the cursor and the cursor returns to pos, just before it;
                // setText re-enters the watcher, which styles the new text.
                if(arrowShown && bd.toString().indexOf('→') < 0){
                    bd.insert(se, "→");
                    EquationView.this.setText(bd);
                    setSelection(pos);
                    return;
                }
                if(!changed || bd.length() == 0) return;
                signFlags = new boolean[bd.length()];
                groupFlags = new boolean[bd.length()];
                superscriptFlags = new boolean[bd.length()+1];
                subscriptFlags = new boolean[bd.length() + 1];

                for(int i = 0; i < bd.length(); i++) {
                    char ch = bd.charAt(i);
                    // A '^' followed by a digit, '.', '+' or '-' stays, any other '^' becomes '`',
                    // and a '`' so followed becomes '^': "Fe`3+" reads "Fe^3+" and "^O" reads
                    // "`O". Each swap replaces one character with one, so indexes and pos stay
                    // valid.
                    if(ch == '^' || ch == '`') {
                        boolean af = false;
                        if (i < bd.length() - 1) {
                            char next = bd.charAt(i + 1);
                            if ((next >= '0' && next <= '9') || next == '.' || next == '+' || next =='-') af = true;
                        }
                        if(ch == '`' && af) {
                            bd.replace(i, i + 1, "^");
                        }
                        if(ch == '^' && ! af){
                            bd.replace(i, i + 1, "`");
                        }
                    }
                }


                superscriptFlags[0] = false;
                superscriptFlags[bd.length()] = false;
                boolean hit = bd.charAt(0) == '^', af;
                // After '^', digits, '.' and a sign are raised, and the sign or any other character
                // ends the run: "Fe^3+" raises "3+". Index 0 is never raised.
                for(int i = 1; i < bd.length(); i++){
                    char c = bd.charAt(i);
                    superscriptFlags[i] = false;
                    af = hit && (c >= '0' && c <= '9' || c == '.' || c == '+' || c == '-');
                    if(af) {
                        superscriptFlags[i] = true;
                        if(c == '+' || c == '-') hit = false;
                    } else {
                        hit = false;
                    }
                    if(c == '^') hit = true;
                }

                subscriptFlags[0] = false;
                subscriptFlags[bd.length()] = false;
                af = false;
                // A digit or '.' right after a letter, ')' or ']' starts a lowered run, and later
                // digits or dots continue it: in "C12H22" both digit pairs are lowered, while a
                // leading coefficient or a digit after '^' is not.
                for(int i = 1; i < bd.length(); i++){
                    char c = bd.charAt(i), c1 = bd.charAt(i - 1);
                    subscriptFlags[i] = false;
                    if((c >= '0' && c <= '9' || c == '.')){
                        if(af) subscriptFlags[i] = true;
                        if(Character.isLetter(c1) || c1 == ')' || c1 == ']') {
                            subscriptFlags[i] = true; af = true;
                        }
                    } else {
                        af = false;
                    }
                }


                for(int i = 0; i < bd.length(); i++) {
                    char ch = bd.charAt(i);
                    if(ch == '→' || ch == '↑' || ch == '↓' || ch == '`' || ch == ',' || ch == '~'){
                        bd.setSpan(new ForegroundColorSpan(textColor), i, i+1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                    // A '+' or '-' outside a raised run is an operator: in "Fe^3+ + e" only the
                    // second '+' is flagged.
                    if((ch == '+' || ch == '-') && ! superscriptFlags[i]){
                        signFlags[i] = true;
                        bd.setSpan(new ForegroundColorSpan(textColor), i, i+1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                }

                int l = -1;
                // The first '<' opens a group, marks its characters as group members rather than
                // operators, and highlights through '>' or the end of the text; an arrow closes
                // the group early and is not marked itself.
                for(int i = 0; i < bd.length(); i++){
                    char ch = bd.charAt(i);
                    if(ch == '<' && l < 0) l = i;
                    if(ch == '→'){
                        if(l >= 0)
                            bd.setSpan(new ForegroundColorSpan(highlightColor), l, i, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        l = -1;
                    }
                    if(l >= 0){
                        groupFlags[i] = true;
                        signFlags[i] = false;
                        if(ch == '>' || i == bd.length() - 1){
                            bd.setSpan(new ForegroundColorSpan(highlightColor), l, i+1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            l = -1;
                        }
                    }
                }
                int u = -1;
                // Index 0 is always false, so a span starts where a flag turns on and ends where
                // it turns off, at the latest at the extra slot past the text.
                for(int i = 1; i <= bd.length(); i++) {
                    if(subscriptFlags[i] && ! subscriptFlags[i-1]) u = i;
                    if(!subscriptFlags[i] && subscriptFlags[i-1]) {
                        bd.setSpan(new SubscriptSpan(), u, i, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        bd.setSpan(new RelativeSizeSpan(0.75f), u, i, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                }

                u = -1;
                for(int i = 1; i <= bd.length(); i++) {
                    if(superscriptFlags[i] && ! superscriptFlags[i-1]) u = i;
                    if(!superscriptFlags[i] && superscriptFlags[i-1]) {
                        bd.setSpan(new SuperscriptSpan(), u, i, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        bd.setSpan(new RelativeSizeSpan(0.75f), u, i, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                }
                // setText resets the cursor, so pos restores it.
                EquationView.this.setText(bd);
                EquationView.this.setSelection(pos);
            }
        });
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // fatherLayout is used without a null check, so it must be set before the view can
                // gain or lose focus.
                if(b) focusedView = EquationView.this;
                fatherLayout.setIsFocused(b);
            }
        });
        setText("→");
    }

    public boolean isBalanced() {
        return balanced;
    }


    /**
     * These return the arrays themselves, which are replaced on each real edit and sized to the
     * text at that edit.
     */
    public boolean[] getSignFlags(){
        return signFlags;
    }
    public boolean[] getGroupFlags(){
        return groupFlags;
    }

    public void setArrowShown(boolean h){
        arrowShown = h;
    }

    public void setBalanced(boolean val){
        balanced = val;
        if(fatherLayout != null){
            fatherLayout.setBalanced(val);
            // Without a balancer the label text is left as it was.
            if(balancer != null) fatherLayout.setBalancedSign(balancer.multipleSolutions);
        }
    }

    public void setColorScheme(int val){
        // Both schemes use the same accent and theme colours and differ only in the base text
        // colour; other values keep the current colours. Spans pick up the new colours only when
        // the next real edit restyles the text.
        if(val == 0){
            highlightColor = MainActivity.accentColor;
            textColor = MainActivity.themeColor;
            baseColor = Color.BLACK;
        } else if(val == 1){
            highlightColor = MainActivity.accentColor;
            textColor = MainActivity.themeColor;
            baseColor = Color.WHITE;
        }
        setTextColor(baseColor);
    }

    public void setFatherLayout(EquationLayout val){
        fatherLayout = val;
    }

    /**
     * Only String arguments reach this check; the watcher passes a styled builder, which goes to
     * the inherited setText and always fires the watcher.
     */
    public void setText(String str) {
        if(!str.equals(getText().toString()))
            super.setText(str);
    }
}
