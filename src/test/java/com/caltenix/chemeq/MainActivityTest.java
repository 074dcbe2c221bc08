/*
 * Drives MainActivity under Robolectric with its real layout: each test starts from a fresh
 * activity, finds the EquationPanel and the balance button, and reaches rows through the panel's
 * rowContainer. Text is written into whichever EquationView holds the static focus, so tests
 * depend on clicks and requestFocus moving focus as expected. The span helpers accept a style only
 * when it covers exactly the given range. The tests cover styling, the sign and group flags,
 * balancing with its labels and toasts, adding and closing rows, and border and text colours.
 */
package com.caltenix.chemeq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private EquationPanel panel;
    private Button balanceButton;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        panel = activity.findViewById(R.id.panel);
        balanceButton = activity.findViewById(R.id.balance);
    }

    private EquationLayout row(int i) {
        // Rows are EquationLayout children of rowContainer in display order.
        return (EquationLayout) panel.rowContainer.getChildAt(i);
    }

    private EquationView equationView(int i) {
        return row(i).findViewById(R.id.equationView);
    }

    private EquationView type(String text) {
        // Writes through focusedView rather than a fixed row, so it follows every focus change.
        EquationView view = EquationView.focusedView;
        view.setText(text);
        return view;
    }

    private void clickAdd() {
        // The add control is taken to be the panel's last child.
        panel.getChildAt(panel.getChildCount() - 1).performClick();
    }

    private int borderColor(int i) {
        // Works only while the border background is a ColorDrawable.
        return ((ColorDrawable) row(i).findViewById(R.id.border).getBackground()).getColor();
    }

    private static boolean hasSpan(Spanned text, Class<?> type, int start, int end) {
        // getSpans returns every overlapping span, so spans whose bounds differ are filtered out
        // here.
        for (Object span : text.getSpans(start, end, type)) {
            if (text.getSpanStart(span) == start && text.getSpanEnd(span) == end) return true;
        }
        return false;
    }

    private static boolean hasColor(Spanned text, int color, int start, int end) {
        for (ForegroundColorSpan span : text.getSpans(start, end, ForegroundColorSpan.class)) {
            if (span.getForegroundColor() == color && text.getSpanStart(span) == start && text.getSpanEnd(span) == end) return true;
        }
        return false;
    }

    @Test
    public void startShowsOneFocusedRowWithTheFont() {
        assertEquals(1, panel.rowContainer.getChildCount());
        EquationView view = equationView(0);
        assertEquals("→", view.getText().toString());
        assertTrue(view.isFocused());
        assertSame(view, EquationView.focusedView);
        assertNotNull(view.getTypeface());
        // A custom typeface must be set, not just any non-null one.
        assertNotSame(Typeface.DEFAULT, view.getTypeface());
    }

    @Test
    public void typingStylesTheEquation() {
        Spanned text = type("H2O+Fe^3+<aq>→").getText();
        // In "H2O+Fe^3+<aq>→" the '2' at 1 is subscript, "3+" at 7–9 is superscript, the separator
        // '+' at 3 and the arrow at 13 take the theme colour, and "<aq>" at 9–13 takes the accent
        // colour.
        assertTrue(hasSpan(text, SubscriptSpan.class, 1, 2));
        assertTrue(hasSpan(text, SuperscriptSpan.class, 7, 9));
        assertTrue(hasColor(text, MainActivity.themeColor, 3, 4));
        assertTrue(hasColor(text, MainActivity.themeColor, 13, 14));
        assertTrue(hasColor(text, MainActivity.accentColor, 9, 13));

        EquationView view = type("Fe^→O");
        // A caret with no charge after it is shown as a backtick.
        assertEquals("Fe`→O", view.getText().toString());
        // Index 3 is the arrow; after it is deleted the text must still contain one.
        view.getText().delete(3, 4);
        assertTrue(view.getText().toString().contains("→"));
    }

    @Test
    public void styleRulesMarkSubscriptsChargesAndOperators() {
        EquationView view = type("2(OH)12+Fe`3+~e^-→<x+y>");
        Spanned text = view.getText();
        // The backtick followed by a charge is turned back into a caret.
        assertEquals("2(OH)12+Fe^3+~e^-→<x+y>", text.toString());
        // A leading coefficient is not subscript, but "12" after ')' at 5–7 is; "3+" at 11–13 and
        // "-" at 16 are superscript.
        assertFalse(hasSpan(text, SubscriptSpan.class, 0, 1));
        assertTrue(hasSpan(text, SubscriptSpan.class, 5, 7));
        assertTrue(hasSpan(text, SuperscriptSpan.class, 11, 13));
        assertTrue(hasSpan(text, SuperscriptSpan.class, 16, 17));
        boolean[] operators = view.getSignFlags();
        boolean[] group = view.getGroupFlags();
        // Only the '+' at 7 separates species: the one at 12 ends a charge, 16 is the electron's
        // '-', and 20 sits inside angle text.
        assertTrue(operators[7]);
        assertFalse(operators[12]);
        assertFalse(operators[16]);
        assertFalse(operators[20]);
        // Group flags cover the angle-bracket text from '<' at 18 to '>' at 22, but not the arrow
        // at 17.
        assertTrue(group[18] && group[20] && group[22]);
        assertFalse(group[17]);
    }

    @Test
    public void balanceButtonBalancesTheFocusedRow() {
        EquationView view = type("H2+O2→H2O");
        balanceButton.performClick();
        assertEquals("2H2+O2→2H2O", view.getText().toString());
        TextView sign = row(0).findViewById(R.id.balanced_sign);
        assertEquals(View.VISIBLE, sign.getVisibility());
        assertEquals("已配平", sign.getText().toString());

        // Any edit hides the label; adding H2O2 leaves more than one solution, so the label
        // switches to its multiple-solution text.
        view.getText().append("+H2O2");
        assertEquals(View.INVISIBLE, sign.getVisibility());
        balanceButton.performClick();
        assertEquals(View.VISIBLE, sign.getVisibility());
        assertEquals("多解", sign.getText().toString());
    }

    @Test
    public void balanceReportsWhatItCannotBalance() {
        EquationView view = type("Xx2+O2→H2O");
        balanceButton.performClick();
        // A parse failure toasts the parser's message and keeps the typed text.
        assertEquals("Unknown chemical formula <Xx>", ShadowToast.getTextOfLatestToast());
        assertEquals("Xx2+O2→H2O", view.getText().toString());

        type("H2→O2");
        balanceButton.performClick();
        assertEquals("无法配平", ShadowToast.getTextOfLatestToast());
        assertEquals("H2→O2", view.getText().toString());

        // Clears the earlier toast so a stale message cannot satisfy the next assertion.
        ShadowToast.reset();
        type("→");
        balanceButton.performClick();
        assertEquals("无法配平", ShadowToast.getTextOfLatestToast());
        assertFalse(view.isBalanced());
    }

    @Test
    public void balanceStateFollowsTheFocusedRow() {
        type("H2+O2→H2O");
        balanceButton.performClick();
        // The button follows the focused row: disabled on the balanced row, enabled on the new
        // empty one, disabled again when focus returns.
        assertFalse(balanceButton.isEnabled());
        clickAdd();
        assertTrue(balanceButton.isEnabled());
        equationView(0).requestFocus();
        assertFalse(balanceButton.isEnabled());
    }

    @Test
    public void plusButtonAddsAFocusedRow() {
        clickAdd();
        assertEquals(2, panel.rowContainer.getChildCount());
        assertEquals("→", equationView(1).getText().toString());
        assertTrue(equationView(1).isFocused());
    }

    @Test
    public void closeRemovesARowOrClearsTheLastOne() {
        clickAdd();
        clickAdd();
        equationView(1).requestFocus();
        // Closing an unfocused row keeps focus where it is, closing the focused row moves it to
        // the previous one, and closing the only row resets it to the bare arrow instead of
        // removing it.
        row(2).findViewById(R.id.close).performClick();
        assertEquals(2, panel.rowContainer.getChildCount());
        assertTrue(equationView(1).isFocused());

        row(1).findViewById(R.id.close).performClick();
        assertEquals(1, panel.rowContainer.getChildCount());
        assertTrue(equationView(0).isFocused());

        type("H2→O2");
        row(0).findViewById(R.id.close).performClick();
        assertEquals(1, panel.rowContainer.getChildCount());
        assertEquals("→", equationView(0).getText().toString());
    }

    @Test
    public void focusedRowBorderTakesTheAccentColor() {
        clickAdd();
        // The newly added, focused row gets the accent border and the other row keeps the theme
        // colour.
        assertEquals(MainActivity.accentColor, borderColor(1));
        assertEquals(MainActivity.themeColor, borderColor(0));
    }

    @Test
    public void colorSchemeSetsTheTextColor() {
        EquationView view = equationView(0);
        // Schemes 1 and 2 both set white text and scheme 0 sets black.
        view.setColorScheme(1);
        assertEquals(Color.WHITE, view.getCurrentTextColor());
        view.setColorScheme(2);
        assertEquals(Color.WHITE, view.getCurrentTextColor());
        view.setColorScheme(0);
        assertEquals(Color.BLACK, view.getCurrentTextColor());
    }
}
