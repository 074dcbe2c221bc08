/*
 * Exercises Compound parsing through countOf, atoms, charge, count and getMass, with each element
 * looked up through Element.bySymbol. The cases cover hydrates, charges, leading coefficients,
 * group abbreviations and isotopes, brackets, text around the formula that must be ignored, and
 * the output of formatTerm.
 */
package chemistry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import balance.math.Fraction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.ParseException;

@RunWith(RobolectricTestRunner.class)
public class CompoundTest {
    /**
     * Counts are compared as exact Fractions, and an absent element must read as zero, which the
     * D2O case relies on.
     */
    private static void assertCount(Compound c, String symbol, long count) {
        assertEquals(new Fraction(count), c.countOf(Element.bySymbol(symbol)));
    }

    @Test
    public void compoundGivesCompositionMassAndCharge() throws ParseException {
        // 5H2O adds 10 H and 5 O to the 4 O of CuSO4, giving 9 O, while atoms holds only the four
        // distinct elements.
        Compound hydrate = new Compound("CuSO4·5H2O");
        assertCount(hydrate, "H", 10);
        assertCount(hydrate, "O", 9);
        assertCount(hydrate, "S", 1);
        assertCount(hydrate, "Cu", 1);
        assertEquals(4, hydrate.atoms.size());
        assertEquals(249.677, hydrate.getMass(), 0.0005);

        assertEquals(new Fraction(-2), new Compound("SO4^2-").charge);
        assertEquals(new Fraction(2), new Compound("2H2O").count);

        // Ph counts as C6H5, so together with OH the totals are 6 C and 6 H.
        Compound phenol = new Compound("PhOH");
        assertCount(phenol, "C", 6);
        assertCount(phenol, "H", 6);

        Compound heavyWater = new Compound("D2O");
        // D is counted as its own element and contributes nothing to H.
        assertCount(heavyWater, "D", 2);
        assertCount(heavyWater, "H", 0);

        try {
            new Compound("Ca(OH2");
            fail();
        } catch (ParseException e) {
            // Only the message prefix is checked, so the text after it may change.
            assertTrue(e.getMessage().startsWith("Bracket not paired"));
        }
    }

    @Test
    public void nestedBracketsMultiplyInnerCounts() throws ParseException {
        // The count after (CN) multiplies both inner atoms to 6, and the square brackets carry no
        // count, so Fe stays at 1.
        Compound c = new Compound("K4[Fe(CN)6]");
        assertCount(c, "K", 4);
        assertCount(c, "Fe", 1);
        assertCount(c, "C", 6);
        assertCount(c, "N", 6);
    }

    @Test
    public void symbolsAreCaseSensitiveAndEdgesTrimmed() throws ParseException {
        // Co must read as one element while CO is two, so letter case decides the split; the
        // trailing arrow and the '=' inside ethene are skipped.
        assertCount(new Compound("Co"), "Co", 1);
        Compound carbonMonoxide = new Compound("CO↑");
        assertCount(carbonMonoxide, "C", 1);
        assertCount(carbonMonoxide, "O", 1);
        Compound ethene = new Compound("CH2=CH2");
        assertCount(ethene, "C", 2);
        assertCount(ethene, "H", 4);
    }

    @Test
    public void chargeWithoutDigitsIsOneAndAngleTextAddsNothing() throws ParseException {
        assertEquals(new Fraction(1), new Compound("Na^+").charge);
        // Angle-bracket text adds no mass, and the zero tolerance demands exactly equal results.
        assertEquals(new Compound("H2O").getMass(), new Compound("H2O<l>").getMass(), 0);
        // Leading angle text is ignored; e^- yields charge -1 and no atoms.
        Compound electron = new Compound("<aq>e^-");
        assertEquals(new Fraction(-1), electron.charge);
        assertTrue(electron.atoms.isEmpty());
    }

    @Test
    public void formatTermWritesCoefficientSignAndBrackets() throws ParseException {
        Compound hydrate = new Compound("CuSO4·5H2O");
        // A signed coefficient of 2 brackets the whole hydrate, a coefficient of 1 is omitted, and
        // -1 leaves only the minus sign.
        assertEquals("+2(CuSO4·5H2O)", hydrate.formatTerm(new Fraction(2), true));
        assertEquals("CuSO4·5H2O", hydrate.formatTerm(new Fraction(1), false));
        assertEquals("-H2O", new Compound("H2O").formatTerm(new Fraction(-1), true));
    }
}
