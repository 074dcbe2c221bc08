/*
 * Exact rational arithmetic on long numerators and denominators. The static operations each build
 * a new Fraction. The two-argument and string constructors reduce by the greatest common divisor,
 * storing zero as 0/1 and a zero denominator as 1/0, the infinite value, while the three-argument
 * constructor keeps its parts as given. equals compares fields directly, so it matches only values
 * held in the same form. Decimal strings parse to reduced fractions, and an unparseable one gives
 * 1/0.
 */
package balance.math;

public class Fraction {
    long num, den;

    /**
     * Euclid's algorithm on absolute values: gcd(12, 18) first takes n = 18 % 12 = 6, then 12 % 6
     * = 0, and returns 6.
     */
    static long gcd(long m, long n){
        m = Math.abs(m); n = Math.abs(n);
        n %= m;
        while(n > 0){
            long k = m % n;
            m = n;
            n = k;
        }
        return m;
    }

    static long lcm(long m, long n){
        if(m == 0 || n == 0) return 0;
        // Dividing before multiplying keeps the intermediate smaller: lcm(4, 6) is 4 / 2 * 6 = 12.
        return m / gcd(m, n) * n;
    }

    public static boolean isGreater(Fraction a, Fraction b) {
        return subtract(a, b).isPositive();
    }

    public static Fraction reciprocal(Fraction f) {
        // Flipping both signs keeps the denominator positive: -2/3 becomes -3/2.
        if(f.num < 0) return new Fraction(-f.den, -f.num, 0);
        return new Fraction(f.den, f.num, 0);
    }

    public static Fraction negate(Fraction f) {
        return new Fraction(-f.num, f.den, 0);
    }

    public static Fraction add(Fraction a, Fraction b) {
        return new Fraction(a.num * b.den + a.den * b.num, a.den * b.den);
    }

    public static Fraction subtract(Fraction a, Fraction b) {
        return add(a, negate(b));
    }

    public static Fraction multiply(Fraction a, Fraction b) {
        return new Fraction(a.num * b.num, a.den * b.den);
    }

    public static Fraction divide(Fraction a, Fraction b) {
        return multiply(a, reciprocal(b));
    }

    public static Fraction abs(Fraction f) {
        return new Fraction(Math.abs(f.num), Math.abs(f.den), 0);
    }

    public static Fraction parse(String s) {
        try {
            return new Fraction(s);
        }catch(NumberFormatException nfe) {
            return new Fraction();
        }
    }

    // note : this function does not check bounds
    private Fraction(String s) {
        den = 1;
        if(s == null || s.length() == 0){
            num = 0;
            return;
        }

        int i = s.indexOf('.');
        if(i == -1){
            num = Long.parseLong(s);
        } else {
            // Drops the point and multiplies the denominator by ten once per digit after it:
            // "2.50" reads 250/100 and reduces to 5/2.
            num = Long.parseLong(s.substring(0, i) + s.substring(i+1));
            for(i++; i < s.length(); i++){
                den *= 10;
            }
        }
        reduce();
    }

    public Fraction(){
        num = 1;
        den = 0;
    }

    public Fraction(long n){
        num = n;
        den = 1;
    }

    /**
     * Stores the parts unreduced, and the third argument is not used.
     */
    public Fraction(long n, long d, long s){
        num = n;
        den = d;
    }

    public Fraction(long n, long d){
        num = n;
        den = d;
        reduce();
    }

    public double toDouble() {
        return (double) num / den;
    }

    public void reduce(){
        if(den == 0) num = 1;
        else if (num == 0) den = 1;
        else {
            long x = gcd(num, den);
            num /= x; den /= x;
        }
    }

    public boolean isInfinite() {
        return den == 0;
    }

    public boolean isZero() {
        return ! isInfinite() && num == 0;
    }

    /**
     * Reads only the numerator's sign, so it assumes a positive denominator.
     */
    public boolean isPositive() {
        return ! isInfinite() && (num > 0);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof Fraction && ((Fraction)o).num == num && ((Fraction)o).den == den);
    }

    @Override
    public String toString(){
        if(den == 1) return num+"";
        return num + "/" + den;
    }

}
