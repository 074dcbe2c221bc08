/*
 * Runs the equation editor screen: onCreate inflates the layout, passes this activity to the
 * EquationPanel, and points the balance button at whichever EquationView currently holds the
 * static focus. balance parses that view's text together with its per-character sign and group
 * flags into an Equation. On success it writes the balanced text back and marks the view balanced.
 * Parse errors and equations with no solution are reported with a short toast, and the text is
 * left as typed. updateBalanceState keeps the button disabled while the shown row is balanced.
 */
package com.caltenix.chemeq;

import chemistry.Equation;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.text.ParseException;

public class MainActivity extends Activity {
    // Read by the views' field initialisers and constructors, so they are set before any inflation.
    static int themeColor = Color.rgb(0x3F, 0x51, 0xB5);
    static int accentColor = Color.rgb(0xE9, 0x1E, 0x63);

    private Button balanceButton;

    /**
     * Scales by the system display density and rounds to the nearest pixel, so 8 dp at density
     * 2.75 gives 22 px.
     */
    static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        balanceButton = findViewById(R.id.balance);
        ((EquationPanel) findViewById(R.id.panel)).setMAct(this);
        balanceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // focusedView is read at click time, so the row balanced is the one focused last,
                // not one fixed when the listener was set.
                balance(EquationView.focusedView);
            }
        });
    }

    private void balance(EquationView view) {
        try {
            // Text alone is ambiguous, because a '+' may end a charge or separate species, so the
            // view's flag arrays are passed with it.
            Equation equation = new Equation(view.getText().toString(), view.getSignFlags(), view.getGroupFlags());
            if (equation.balance()) {
                view.balancer = equation;
                // setText clears the balanced state through the text watcher, so it comes first.
                view.setText(equation.toString());
                view.setBalanced(true);
            } else {
                // Reached when no solution exists; the view's text and state are left untouched.
                Toast.makeText(this, "无法配平", Toast.LENGTH_SHORT).show();
            }
        } catch (ParseException e) {
            // The parser's message is shown as is, for example "Unknown chemical formula <Xx>".
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    void updateBalanceState(boolean balanced) {
        // Once a row is balanced it cannot be resubmitted until an edit clears the balanced state.
        balanceButton.setEnabled(!balanced);
    }
}
