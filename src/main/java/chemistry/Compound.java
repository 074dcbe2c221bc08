/*
 * Parses a chemical formula into per-element atom counts held as Fractions, plus a running mass
 * and an ionic charge. The constructor calls the recursive static parse, which peels one rule at a
 * time (outer whitespace, adduct dots, leading coefficient, trailing charge, splitting before the
 * next symbol, trailing subscript, brackets) and combines the pieces with add and scale. A
 * top-level leading coefficient is kept apart as count. The formula field keeps the display text
 * that formatTerm prints beside a balanced coefficient.
 */
package chemistry;

import android.util.Log;

import balance.math.Fraction;

import java.text.ParseException;
import java.util.Map;
import java.util.TreeMap;

public class Compound {
	/**
	 * Outcome of one parse step; count and bracketed differ from their defaults only in calls made
	 * with inParn false.
	 */
	private static class ParseResult {
		Compound compound;
		Fraction count;
		boolean bracketed;

		ParseResult(Compound c) {
			compound = c;
			count = new Fraction(1L);
			bracketed = false;
		}

		ParseResult(Compound c, Fraction cnt) {
			compound = c;
			count = cnt;
			bracketed = false;
		}

		ParseResult(Compound c, boolean brk) {
			compound = c;
			count = new Fraction(1L);
			bracketed = brk;
		}
	}

	String formula;
	Map<Element, Fraction> atoms;
	/**
	 * Sum of element mass times count, updated by addAtoms and scale alongside the counts.
	 */
	double mass;
	Fraction charge;
	/**
	 * Leading coefficient of the input, not multiplied into atoms; 1 when absent.
	 */
	Fraction count;
	boolean bracketed;

	private Compound() {
		formula = "";
		atoms = new TreeMap<>();
		mass = 0;
		charge = new Fraction(0L);
		count = new Fraction(1L);
		bracketed = false;
	}

	/**
	 * Example: "2H2O" yields H 2, O 1, count 2 and formula "H2O", because the top-level
	 * coefficient stays outside the atom counts.
	 */
	public Compound(String str) throws ParseException {
		formula = str;
		atoms = new TreeMap<>();
		mass = 0;
		charge = new Fraction(0L);
		ParseResult rslt = parse(str, false);
		add(rslt.compound);
		count = rslt.count;
		if (rslt.compound.formula.length() > 0)
			formula = rslt.compound.formula;
		bracketed = rslt.bracketed;
		Log.i("Compound", "Compound = " + formula + " Cnt = " + count + " Bracket:" + bracketed);
	}

	/**
	 * Every nested call passes inParn true, so only the outermost call can set a display formula,
	 * a separate coefficient or the bracketed flag. Whole-string matches come first, so "Po" stays
	 * one symbol while "PO" later splits into P and O.
	 */
	private static ParseResult parse(String str, boolean inParn) throws ParseException {
		Log.i("Compound", "Parse " + str);
		ParseResult r;
		if (str.length() == 0) {
			r = new ParseResult(new Compound());
		} else {
			Element e = Element.bySymbol(str);
			if (e != null) {
				r = new ParseResult(new Compound().addAtoms(e, new Fraction(1L)));
			} else {
				Compound g = lookupGroup(str);
				if (g != null) {
					// Copies the shared group because scale rewrites counts in place; "Me2" would
					// otherwise double the constant itself.
					r = new ParseResult(new Compound().add(g));
				} else if (str.charAt(0) == ' ' || str.charAt(0) == '\n' || str.charAt(0) == '\r' || str.charAt(0) == '=' || str.charAt(0) == '≡') {
					r = parse(str.substring(1), inParn);
				} else if (str.charAt(str.length() - 1) == ' ' || str.charAt(str.length() - 1) == '\n' || str.charAt(str.length() - 1) == '\r' || str.charAt(str.length() - 1) == '=' || str.charAt(str.length() - 1) == '≡' || str.charAt(str.length() - 1) == '↑' || str.charAt(str.length() - 1) == '↓') {
					r = parse(str.substring(0, str.length() - 1), inParn);
				} else {
					// Bracket nesting depth at each position; 0 means top level
					int[] parenthesisDepth = new int[str.length()];
					parenthesisDepth[0] = 0;
					// An opening bracket raises depth from the next character, and a closing one
					// lowers it at its own position, so both brackets sit at the outer depth: in
					// "(OH)2" only O and H are at depth 1.
					for (int i = 1; i < str.length(); i++) {
						parenthesisDepth[i] = parenthesisDepth[i - 1];
						if (str.charAt(i - 1) == '(' || str.charAt(i - 1) == '[' || str.charAt(i - 1) == '<') {
							parenthesisDepth[i]++;
						}
						if (str.charAt(i) == ')' || str.charAt(i) == ']' || str.charAt(i) == '>') {
							parenthesisDepth[i]--;
						}
					}
					// An unclosed bracket, as in "(OH", leaves the last character off depth zero.
					if (parenthesisDepth[str.length() - 1] != 0) {
						throw new ParseException("Bracket not paired <" + str + ">", 0);
					}
					// Adducts such as hydrates, e.g. CuSO4·5H2O
					for (int i = 0; i < str.length(); i++) {
						if (parenthesisDepth[i] != 0)
							continue;
						if (str.charAt(i) == '·') {
							// Both sides are parsed as nested, so the 5 in "5H2O" scales the water
							// atoms. At top level the result is marked bracketed, and the
							// constructor keeps the whole input as formula.
							Compound c1 = parse(str.substring(0, i), true).compound;
							Compound c2 = parse(str.substring(i + 1), true).compound;
							r = new ParseResult(c1.add(c2), inParn ? false : true);
							return r;
						}
					}
					// Leading coefficient
					if (isNumeric(str.charAt(0))) {
						// The digits and dots before the first top-level non-digit form the
						// coefficient. Nested pieces multiply it in, while the outermost call
						// returns it as count with the remainder as formula.
						for (int i = 1; i < str.length(); i++) {
							if (parenthesisDepth[i] != 0)
								continue;
							if (!isNumeric(str.charAt(i))) {
								Fraction multiplier = Fraction.parse(str.substring(0, i));
								String cStr = str.substring(i);
								Compound c = parse(cStr, true).compound;
								if (inParn) {
									r = new ParseResult(c.scale(multiplier));
								} else {
									r = new ParseResult(c.setFormula(cStr), multiplier);
								}
								return r;
							}
						}
					}
					// Trailing ion charge, e.g. SO4^2-
					for (int i = str.length() - 1; i >= 0; i--) {
						if (str.charAt(i) == '^') {
							int sign;
							if (str.charAt(str.length() - 1) == '+') {
								sign = 1;
							} else if (str.charAt(str.length() - 1) == '-') {
								sign = 0;
							} else {
								break;
							}
							Fraction ionCharge;
							if (i + 1 == str.length() - 1) {
								ionCharge = new Fraction(1L);
							} else {
								ionCharge = Fraction.parse(str.substring(i + 1, str.length() - 1));
							}
							Compound c = parse(str.substring(0, i), true).compound;
							r = new ParseResult(c.addCharge(sign == 0 ? Fraction.negate(ionCharge) : ionCharge));
							return r;
						}
						if (!isNumericOrSign(str.charAt(i)))
							break;
					}
					// Split before the next element symbol or bracket group
					for (int i = 1; i < str.length(); i++) {
						if (parenthesisDepth[i] != 0)
							continue;
						if ((Character.isUpperCase(str.charAt(i))) ||
								str.charAt(i) == '(' || str.charAt(i) == '[' || str.charAt(i) == '<' ||
								(Character.isLowerCase(str.charAt(i)) && (isNumeric(str.charAt(i - 1))||str.charAt(i - 1) == ']'||str.charAt(i - 1) == ')'||str.charAt(i - 1) == '>'))
						) {
							Compound c1 = parse(str.substring(0, i), true).compound;
							Compound c2 = parse(str.substring(i), true).compound;
							r = new ParseResult(c1.add(c2));
							return r;
						}
					}
					// Trailing subscript
					if (isNumeric(str.charAt(str.length() - 1))) {
						for (int i = str.length() - 2; i >= 0; i--) {
							if (parenthesisDepth[i] != 0)
								continue;
							if (!isNumeric(str.charAt(i))) {
								Fraction multiplier = Fraction.parse(str.substring(i + 1));
								Compound c = parse(str.substring(0, i + 1), true).compound;
								r = new ParseResult(c.scale(multiplier));
								return r;
							}
						}
					}
					// A fully wrapped "(...)" or "[...]" is parsed at the same level without its
					// brackets; at top level the inner text becomes the formula if none was set.
					if (str.charAt(0) == '[' && str.charAt(str.length() - 1) == ']' || str.charAt(0) == '(' && str.charAt(str.length() - 1) == ')') {
						String cStr = str.substring(1, str.length() - 1);
						r = parse(cStr, inParn);
						if (!inParn && r.compound.formula.length() == 0) {
							r.compound.setFormula(cStr);
						}
						return r;
					} else if (str.charAt(0) == '<' && str.charAt(str.length() - 1) == '>') {
						// Angle-bracketed text contributes nothing
						r = new ParseResult(new Compound());
						return r;
					} else {
						throw new ParseException("Unknown chemical formula <" + str + ">", 0);
					}
				}
			}
		}
		return r;
	}

	private Compound setFormula(String value) {
		formula = value;
		return this;
	}

	private static boolean isNumeric(char c) {
		return (c >= '0' && c <= '9') || c == '.';
	}

	/**
	 * "e" gives an empty compound, and unknown text gives null so parse falls through to its
	 * structural rules.
	 */
	private static Compound lookupGroup(String str) {
		Compound c = null;
		if (str.equals("e"))
			c = new Compound();
		else if (str.equals("Me"))
			c = METHYL;
		else if (str.equals("Et"))
			c = ETHYL;
		else if (str.equals("Bu"))
			c = BUTYL;
		else if (str.equals("Ph"))
			c = PHENYL;
		else if (str.equals("Bn"))
			c = BENZYL;
		return c;
	}

	private static boolean isNumericOrSign(char c) {
		return isNumeric(c) || c == '+' || c == '-';
	}

	/**
	 * Merges counts, mass (via addAtoms) and charge from other into this and returns this; formula
	 * and count stay as they were.
	 */
	public Compound add(Compound other) {
		for (Map.Entry<Element, Fraction> e : other.atoms.entrySet()) {
			addAtoms(e.getKey(), e.getValue());
		}
		charge = Fraction.add(charge, other.charge);
		return this;
	}

	public Compound addAtoms(Element e, Fraction a) {
		Fraction atomCnt = atoms.get(e);
		if (atomCnt == null)
			atomCnt = new Fraction(0L);
		atomCnt = Fraction.add(atomCnt, a);
		atoms.put(e, atomCnt);
		mass += e.mass * a.toDouble();
		return this;
	}

	public Compound addCharge(Fraction c) {
		Log.i("Compound", "Charge " + describe() + " with " + c);
		charge = Fraction.add(charge, c);
		return this;
	}

	public Fraction countOf(Element e) {
		Fraction atomCount = atoms.get(e);
		return (atomCount == null) ? new Fraction(0L) : atomCount;
	}

	/**
	 * Log text, e.g. "H2O<H2O^0.0+> Mass=18.015". Counts of 1 are omitted, whole counts print as
	 * integers, atoms follow Element order, and mass is rounded to three decimals.
	 */
	public String describe() {
		StringBuilder s = new StringBuilder();
		s.append(formula);
		s.append("<");
		for (Map.Entry<Element, Fraction> e : atoms.entrySet()) {
			s.append(Element.symbolOf(e.getKey()));
			if (!e.getValue().equals(new Fraction(1L))) {
				double n = e.getValue().toDouble();
				if (Math.round(n) == n) {
					s.append((int) Math.round(n));
				} else {
					s.append(n);
				}
			}
		}
		s.append("^").append(Math.abs(charge.toDouble())).append(charge.toDouble() >= 0 ? "+" : "-");
		s.append("> Mass=").append(Math.round(mass * 1000) / 1000.0);
		return s.toString();
	}

	/**
	 * A coefficient of magnitude one prints only as its sign, and "+" precedes non-negative terms
	 * when plus is set. A bracketed formula gains parentheses only when a number is printed.
	 */
	public String formatTerm(Fraction coefficient, boolean plus) {
		StringBuilder s = new StringBuilder();
		boolean one = Fraction.abs(coefficient).equals(new Fraction(1L));
		if (coefficient.isPositive() || coefficient.isZero()) {
			if (plus) {
				s.append("+");
			}
			if (!one) {
				s.append(coefficient.toString());
			}
		} else {
			if (one) {
				s.append("-");
			} else {
				s.append(coefficient.toString());
			}
		}
		if (bracketed && !one) {
			s.append("(").append(formula).append(")");
		} else {
			s.append(formula);
		}
		return s.toString();
	}

	public double getMass() {
		return mass;
	}

	/**
	 * Changes counts, mass and charge in place and returns this.
	 */
	public Compound scale(Fraction f) {
		for (Map.Entry<Element, Fraction> e : atoms.entrySet()) {
			e.setValue(Fraction.multiply(e.getValue(), f));
		}
		mass *= f.toDouble();
		charge = Fraction.multiply(charge, f);
		return this;
	}

	@Override
	public String toString() {
		return formula;
	}

	private static Compound WATER;
	private static Compound METHYL;
	private static Compound ETHYL;
	private static Compound PROPYL;
	private static Compound BUTYL;
	private static Compound PHENYL;
	private static Compound BENZYL;
	private static Compound ACETYL;

	static {
		try {
			WATER = parse("H2O", true).compound;
			METHYL = parse("CH3", true).compound;
			ETHYL = parse("C2H5", true).compound;
			PROPYL = parse("C3H7", true).compound;
			BUTYL = parse("C4H9", true).compound;
			PHENYL = parse("C6H5", true).compound;
			BENZYL = parse("C7H7", true).compound;
			ACETYL = parse("CH3CO", true).compound;
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
}
