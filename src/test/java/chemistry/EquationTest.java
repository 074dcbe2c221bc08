/*
 * Balances equations built from plain strings and checks the coefficients, the multipleSolutions
 * flag and the output of toString. The equation helper works out the operator flags from the text
 * itself, in place of the flags an EquationView would supply, and leaves every group flag false.
 */
package chemistry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.ParseException;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EquationTest {
    /** A '+' before a capital letter separates species; the others end a charge. */
    private static Equation equation(String text) throws ParseException {
        boolean[] operators = new boolean[text.length()];
        for (int i = 0; i + 1 < text.length(); i++) {
            // In "Fe^2++H^+" only the second '+' is marked, since the first is followed by '+'
            // rather than a capital letter.
            operators[i] = text.charAt(i) == '+' && Character.isUpperCase(text.charAt(i + 1));
        }
        return new Equation(text, operators, new boolean[text.length()]);
    }

    private static long[] coefficients(Equation equation) {
        List<Equation.Term> terms = equation.getTerms();
        long[] result = new long[terms.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = terms.get(i).coefficient;
        }
        return result;
    }

    @Test
    public void ionicEquationBalancesAtomsAndCharge() throws ParseException {
        Equation equation = equation("MnO4^-+Fe^2++H^+→Mn^2++Fe^3++H2O");
        assertTrue(equation.balance());
        // Charge check: left -1 + 5·2 + 8·1 = 17, right 2 + 5·3 = 17.
        assertArrayEquals(new long[]{1, 5, 8, 1, 5, 4}, coefficients(equation));
        assertFalse(equation.multipleSolutions);
        assertEquals("MnO4^-+5Fe^2++8H^+→Mn^2++5Fe^3++4H2O", equation.toString());
    }

    @Test
    public void electronTermBalancesByChargeAlone() throws ParseException {
        // '~' separates the electron term; charges +3 and -1 match +2 without any atoms needing
        // balance.
        Equation equation = equation("Fe^3+~e^-→Fe^2+");
        assertTrue(equation.balance());
        assertArrayEquals(new long[]{1, 1, 1}, coefficients(equation));
    }

    @Test
    public void solutionNeedingANegativeCoefficientIsRefused() throws ParseException {
        Equation equation = equation("H2O+H2→O2");
        // H gives 2a + 2b = 0, so H2 would need a negative coefficient; balance returns false and
        // toString leaves only the arrow.
        assertFalse(equation.balance());
        assertEquals("→", equation.toString());
    }
}
