/*
 * Checks that Fraction parses decimal text into reduced form, reads non-numeric text as infinite,
 * and reduces sums and quotients, moving a negative denominator's sign onto the numerator.
 */
package balance.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FractionTest {
    @Test
    public void parseAndArithmeticReduce() {
        assertEquals(new Fraction(5, 4, 0), Fraction.parse("1.25"));
        assertEquals(new Fraction(0), Fraction.parse("0.00"));
        assertTrue(Fraction.parse("x").isInfinite());
        assertEquals(new Fraction(1, 2, 0), Fraction.add(new Fraction(1, 6), new Fraction(1, 3)));
        assertEquals(new Fraction(-3, 2, 0), Fraction.divide(new Fraction(3), new Fraction(-2)));
    }
}
