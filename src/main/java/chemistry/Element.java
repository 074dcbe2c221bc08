/*
 * Holds a fixed table of elements keyed by symbol, each with an atomic number and a mass, and a
 * reverse map from element back to symbol. The static block fills the forward map and then inverts
 * it, so both maps hold the same instances. Ordering, equality and hashing all use atomic number
 * plus mass, which lets Compound keep atoms in sorted maps and Equation gather them in a hash set.
 */
package chemistry;

import java.util.Map;
import java.util.TreeMap;

public class Element implements Comparable {
	/**
	 * Case-sensitive symbol lookup; entries are kept in string order, not by atomic number.
	 */
	private static final Map<String, Element> SYMBOLS = new TreeMap<>();
	/**
	 * Keyed through compareTo, so two entries collide only if atomic number and mass both match.
	 * H, D and T share atomic number 1 but keep separate keys because their masses differ.
	 */
	private static final Map<Element, String> SYMBOLS_BY_ELEMENT = new TreeMap<>();

	static {
		// Each symbol gets its own instance, and the constructor is private, so every Element in
		// use is created here.
		SYMBOLS.put("H", new Element(1, 1.008));
		SYMBOLS.put("D", new Element(1, 2.0141018));
		SYMBOLS.put("T", new Element(1, 3.0160492));
		SYMBOLS.put("He", new Element(2, 4.002602));
		SYMBOLS.put("Li", new Element(3, 6.94));
		SYMBOLS.put("Be", new Element(4, 9.0121831));
		SYMBOLS.put("B", new Element(5, 10.81));
		SYMBOLS.put("C", new Element(6, 12.011));
		SYMBOLS.put("N", new Element(7, 14.007));
		SYMBOLS.put("O", new Element(8, 15.999));
		SYMBOLS.put("F", new Element(9, 18.998403163));
		SYMBOLS.put("Ne", new Element(10, 20.1797));
		SYMBOLS.put("Na", new Element(11, 22.98976928));
		SYMBOLS.put("Mg", new Element(12, 24.305));
		SYMBOLS.put("Al", new Element(13, 26.9815385));
		SYMBOLS.put("Si", new Element(14, 28.085));
		SYMBOLS.put("P", new Element(15, 30.973761998));
		SYMBOLS.put("S", new Element(16, 32.06));
		SYMBOLS.put("Cl", new Element(17, 35.45));
		SYMBOLS.put("Ar", new Element(18, 39.948));
		SYMBOLS.put("K", new Element(19, 39.0983));
		SYMBOLS.put("Ca", new Element(20, 40.078));
		SYMBOLS.put("Sc", new Element(21, 44.955908));
		SYMBOLS.put("Ti", new Element(22, 47.867));
		SYMBOLS.put("V", new Element(23, 50.9415));
		SYMBOLS.put("Cr", new Element(24, 51.9961));
		SYMBOLS.put("Mn", new Element(25, 54.938044));
		SYMBOLS.put("Fe", new Element(26, 55.845));
		SYMBOLS.put("Co", new Element(27, 58.933194));
		SYMBOLS.put("Ni", new Element(28, 58.6934));
		SYMBOLS.put("Cu", new Element(29, 63.546));
		SYMBOLS.put("Zn", new Element(30, 65.38));
		SYMBOLS.put("Ga", new Element(31, 69.723));
		SYMBOLS.put("Ge", new Element(32, 72.63));
		SYMBOLS.put("As", new Element(33, 74.921595));
		SYMBOLS.put("Se", new Element(34, 78.971));
		SYMBOLS.put("Br", new Element(35, 79.904));
		SYMBOLS.put("Kr", new Element(36, 83.798));
		SYMBOLS.put("Rb", new Element(37, 85.4678));
		SYMBOLS.put("Sr", new Element(38, 87.62));
		SYMBOLS.put("Y", new Element(39, 88.90584));
		SYMBOLS.put("Zr", new Element(40, 91.224));
		SYMBOLS.put("Nb", new Element(41, 92.90637));
		SYMBOLS.put("Mo", new Element(42, 95.95));
		SYMBOLS.put("Tc", new Element(43, 98.0));
		SYMBOLS.put("Ru", new Element(44, 101.07));
		SYMBOLS.put("Rh", new Element(45, 102.9055));
		SYMBOLS.put("Pd", new Element(46, 106.42));
		SYMBOLS.put("Ag", new Element(47, 107.8682));
		SYMBOLS.put("Cd", new Element(48, 112.414));
		SYMBOLS.put("In", new Element(49, 114.818));
		SYMBOLS.put("Sn", new Element(50, 118.71));
		SYMBOLS.put("Sb", new Element(51, 121.760));
		SYMBOLS.put("Te", new Element(52, 127.60));
		SYMBOLS.put("I", new Element(53, 126.90447));
		SYMBOLS.put("Xe", new Element(54, 131.293));
		SYMBOLS.put("Cs", new Element(55, 132.90545196));
		SYMBOLS.put("Ba", new Element(56, 137.327));
		SYMBOLS.put("La", new Element(57, 138.90547));
		SYMBOLS.put("Ce", new Element(58, 140.116));
		SYMBOLS.put("Pr", new Element(59, 140.90766));
		SYMBOLS.put("Nd", new Element(60, 144.242));
		SYMBOLS.put("Pm", new Element(61, 145.0));
		SYMBOLS.put("Sm", new Element(62, 150.36));
		SYMBOLS.put("Eu", new Element(63, 151.964));
		SYMBOLS.put("Gd", new Element(64, 157.25));
		SYMBOLS.put("Tb", new Element(65, 158.92535));
		SYMBOLS.put("Dy", new Element(66, 162.500));
		SYMBOLS.put("Ho", new Element(67, 164.93033));
		SYMBOLS.put("Er", new Element(68, 167.259));
		SYMBOLS.put("Tm", new Element(69, 168.93422));
		SYMBOLS.put("Yb", new Element(70, 173.045));
		SYMBOLS.put("Lu", new Element(71, 174.9668));
		SYMBOLS.put("Hf", new Element(72, 178.49));
		SYMBOLS.put("Ta", new Element(73, 180.94788));
		SYMBOLS.put("W", new Element(74, 183.84));
		SYMBOLS.put("Re", new Element(75, 186.207));
		SYMBOLS.put("Os", new Element(76, 190.23));
		SYMBOLS.put("Ir", new Element(77, 192.217));
		SYMBOLS.put("Pt", new Element(78, 195.084));
		SYMBOLS.put("Au", new Element(79, 196.966569));
		SYMBOLS.put("Hg", new Element(80, 200.592));
		SYMBOLS.put("Tl", new Element(81, 204.38));
		SYMBOLS.put("Pb", new Element(82, 207.2));
		SYMBOLS.put("Bi", new Element(83, 208.98040));
		SYMBOLS.put("Po", new Element(84, 209.0));
		SYMBOLS.put("At", new Element(85, 210.0));
		SYMBOLS.put("Rn", new Element(86, 222.0));
		SYMBOLS.put("Fr", new Element(87, 223.0));
		SYMBOLS.put("Ra", new Element(88, 226.0));
		SYMBOLS.put("Ac", new Element(89, 227.0));
		SYMBOLS.put("Th", new Element(90, 232.0377));
		SYMBOLS.put("Pa", new Element(91, 231.03588));
		SYMBOLS.put("U", new Element(92, 238.02891));
		SYMBOLS.put("Np", new Element(93, 237.0));
		SYMBOLS.put("Pu", new Element(94, 244.0));
		SYMBOLS.put("Am", new Element(95, 243.0));
		SYMBOLS.put("Cm", new Element(96, 247.0));
		SYMBOLS.put("Bk", new Element(97, 247.0));
		SYMBOLS.put("Cf", new Element(98, 251.0));
		SYMBOLS.put("Es", new Element(99, 252.0));
		SYMBOLS.put("Fm", new Element(100, 257.0));
		SYMBOLS.put("Md", new Element(101, 258.0));
		SYMBOLS.put("No", new Element(102, 259.0));
		SYMBOLS.put("Lr", new Element(103, 266.0));
		SYMBOLS.put("Rf", new Element(104, 267.0));
		SYMBOLS.put("Db", new Element(105, 268.0));
		SYMBOLS.put("Sg", new Element(106, 269.0));
		SYMBOLS.put("Bh", new Element(107, 270.0));
		SYMBOLS.put("Hs", new Element(108, 277.0));
		SYMBOLS.put("Mt", new Element(109, 278.0));
		SYMBOLS.put("Ds", new Element(110, 281.0));
		SYMBOLS.put("Rg", new Element(111, 282.0));
		SYMBOLS.put("Cn", new Element(112, 285.0));
		SYMBOLS.put("Nh", new Element(113, 286.0));
		SYMBOLS.put("Fl", new Element(114, 289.0));
		SYMBOLS.put("Mc", new Element(115, 290.0));
		SYMBOLS.put("Lv", new Element(116, 293.0));
		SYMBOLS.put("Ts", new Element(117, 294.0));
		SYMBOLS.put("Og", new Element(118, 294.0));
		// Inverts the forward map once it is complete; an element put after this loop would have
		// no reverse entry and symbolOf would use its fallback text.
		for (Map.Entry<String, Element> e : SYMBOLS.entrySet()) {
			SYMBOLS_BY_ELEMENT.put(e.getValue(), e.getKey());
		}
	}

	/**
	 * Both fields must stay fixed once an element is stored, because the sorted maps here and in
	 * Compound, and the hash set in Equation, locate entries by them.
	 */
	public int atomicNumber;
	public double mass;

	private Element(int atomicNumber, double mass) {
		this.atomicNumber = atomicNumber;
		this.mass = mass;
	}

	/**
	 * Returns null for unknown text, which Compound.parse relies on to try groups and its other
	 * rules next.
	 */
	public static Element bySymbol(String symbol) {
		return SYMBOLS.get(symbol);
	}

	/**
	 * Falls back to the toString form plus the mass in braces when the element has no entry in the
	 * reverse map.
	 */
	public static String symbolOf(Element e) {
		String r = SYMBOLS_BY_ELEMENT.get(e);
		return (r == null) ? (e.toString() + "{" + e.mass + "}") : r;
	}

	/**
	 * Orders by atomic number, then by mass to separate entries with the same number, giving -1, 0
	 * or 1 through signum. For H against D the numbers tie, and D sorts after H by mass.
	 */
	public int compareAtomic(Element other) {
		int s = (int) Math.signum(atomicNumber - other.atomicNumber);
		return (s == 0) ? (int) Math.signum(mass - other.mass) : s;
	}

	@Override
	public int compareTo(Object o) {
		// The cast is unchecked, so comparing with a non-Element throws ClassCastException.
		return compareAtomic((Element) o);
	}

	@Override
	public boolean equals(Object o) {
		// Agrees with compareTo: two elements are equal exactly when atomic number and mass match,
		// with mass compared as an exact double.
		return this == o || (o instanceof Element && atomicNumber == ((Element) o).atomicNumber && mass == ((Element) o).mass);
	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals, so equal elements hash alike; H gives (int)(1 +
		// 100.8) = 101.
		return (int) (atomicNumber + mass * 100);
	}

	@Override
	public String toString() {
		// Shows only the atomic number, so H, D and T all print "[1]".
		return "[" + atomicNumber + "]";
	}
}
