/*
 * Splits an equation string into compound terms and solves for whole-number coefficients that
 * balance every element and the total charge. Terms are cut at '→', which also switches from
 * reactants to products, at '~', and at any position flagged in the first array; the second array
 * marks characters dropped from the start of a term. balance builds one matrix row per element
 * plus a charge row, hands it to MatrixSolver, and stores the result in each Term. toString then
 * prints the coefficients through Compound.formatTerm.
 */
package chemistry;

import balance.math.MatrixSolver;
import balance.math.Fraction;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Equation {
	private String text;
	private boolean[] skip;
	private boolean[] skipLeading;
	private boolean initialized = false;
	private List<Term> terms;
	/**
	 * Set by balance from the solver's solution count, and only after a successful solve.
	 */
	public boolean multipleSolutions = false;

	/**
	 * Both arrays are indexed by character position in str, so each needs at least str.length()
	 * entries.
	 */
	public Equation(String str, boolean[] extraText, boolean[] dontIncludeInTerm) throws ParseException {
		text = str;
		skip = extraText;
		skipLeading = dontIncludeInTerm;
		parseTerms();
	}

	private Term parseTerm(int begin, int end, boolean reactant) throws ParseException {
		int start=begin;
		for (int i = start; i < end; i++) {
			if(skipLeading[i])
				start++;
			else
				break;
		}
		// Terms with no mass and no charge, such as "e" or angle-bracket text, are dropped, while
		// "e^-" survives through its charge.
		Compound c = new Compound(text.substring(start, end));
		// Empty terms (no mass, no charge) are dropped
		return (c.mass != 0 || !c.charge.isZero()) ? new Term(c, reactant) : null;
	}

	private void parseTerms() throws ParseException {
		terms = new ArrayList<>();
		boolean reactant = true;
		int termStart = 0;
		for (int i = 0; i <= text.length(); i++) {
			char sep;
			if (i == text.length() || skip[i]) {
				sep = 0;
			} else {
				sep = text.charAt(i);
				if (sep != '→' && sep != '~')
					continue;
			}
			Term t = parseTerm(termStart, i, reactant);
			if (t != null) {
				terms.add(t);
			}
			if (sep == '→')
				reactant = false;
			termStart = i + 1;
		}
	}

	public boolean balance() {
		Set<Element> elements = new HashSet<>();
		boolean balanced = false;

		for (Term t : terms) {
			for (Element e : t.compound.atoms.keySet()) {
				elements.add(e);
			}
		}

		int rows = elements.size();
		boolean[] isPos = new boolean[terms.size()];
		for (int i = 0; i < terms.size(); i++) {
			// True only for terms with positive mass, so a charge-only term such as "e^-" is
			// flagged false for the solver.
			isPos[i] = terms.get(i).compound.mass > 0;
		}
		// One row per element plus a final row for charge; products are negated
		Fraction[][] factorizedMatrix = new Fraction[rows + 1][terms.size()];
		int row = 0;
		// For "H2~O2→H2O" the H row is [2, 0, -2], the O row is [0, 2, -1] and the charge row is
		// all zeros; row order follows the hash set's iteration.
		for (Element e : elements) {
			for (int col = 0; col < terms.size(); col++) {
				Term t = terms.get(col);
				Fraction factor = t.compound.countOf(e);
				factorizedMatrix[row][col] = t.reactant ? factor : Fraction.negate(factor);
			}
			row++;
		}
		for (int col = 0; col < terms.size(); col++) {
			Term t = terms.get(col);
			Fraction factor = t.compound.charge;
			factorizedMatrix[rows][col] = t.reactant ? factor : Fraction.negate(factor);
		}
		MatrixSolver solver = new MatrixSolver(factorizedMatrix);
		long[] rslt = solver.solve(isPos);
		// On failure every coefficient stays 0, so toString skips all terms and prints only "→".
		if (rslt != null) {
			balanced = true;
			multipleSolutions=solver.getSolutionCount()>1;
			for (int i = 0; i < terms.size(); i++) {
				terms.get(i).coefficient = rslt[i];
			}
		}
		return balanced;
	}

	public List<Term> getTerms() {
		return terms;
	}

	@Override
	public String toString() {
		String s;
		if (terms == null) {
			s = "→";
		} else {
			StringBuilder lhs = new StringBuilder();
			StringBuilder rhs = new StringBuilder();
			for (Term t : terms) {
				if (t.coefficient == 0)
					continue;
				if (t.reactant) {
					lhs.append(t.compound.formatTerm(new Fraction(t.coefficient), lhs.length() > 0));
				} else {
					rhs.append(t.compound.formatTerm(new Fraction(t.coefficient), rhs.length() > 0));
				}
			}
			s = lhs.append("→").append(rhs).toString();
		}
		return s;
	}

	public class Term {
		public Compound compound;
		public boolean reactant;
		public long coefficient;

		Term(Compound c, boolean rxt) {
			compound = c;
			reactant = rxt;
			coefficient = 0;
		}
	}
}
