/*
 * Finds integer vectors in the null space of a rational matrix and passes them to SolutionFinder,
 * which picks one positive combination. solve runs reduce, which builds row echelon form by
 * partial pivoting and records each row's pivot column and the free columns. It then runs
 * backSubstitute, which turns every pivot into 1 and clears the entries above it. Each free column
 * then yields one basis vector scaled to whole numbers, and those vectors become the columns
 * handed to the finder. The matrix passed in is changed in place.
 */
package balance.math;

import android.util.Log;

import java.util.ArrayList;

public class MatrixSolver {

    private Fraction[][] E;
    private int m, n;
    /**
     * pivotColumns[r] is the pivot column of row r, or -1. freeColumns[c] stays true while column c
     * has no pivot.
     */
    private int[] pivotColumns;
    private boolean[] freeColumns;
    private int solutionCount = 0;

    public MatrixSolver(Fraction[][] e) {
        // Crucial: data of e will overwritten
        E = e;
        m = E.length;
        // n is taken from the first row, so the matrix needs at least one row.
        n = E[0].length;
    }

    private void swapRows(int r1, int r2) {
        Log.i("Equation", "Swap " + r1 + " , " + r2);
        if (r1 == r2) {
            return;
        }
        for (int i = 0; i < n; i++) {
            Fraction t = E[r1][i];
            E[r1][i] = E[r2][i];
            E[r2][i] = t;
        }
    }

    private void addScaledRow(int r1, int r2, Fraction k) {
        Log.i("Equation", "Add " + r1 + "," + r2 + " & " + k);
        for (int i = 0; i < n; i++) {
            E[r1][i] = Fraction.add(E[r1][i], Fraction.multiply(E[r2][i], k));
        }
    }

    private void scaleRow(int r, Fraction k) {
        Log.i("Equation", "Mult " + r + " & " + k);
        for (int i = 0; i < n; i++) {
            E[r][i] = Fraction.multiply(E[r][i], k);
        }
    }

    public void reduce() {
        pivotColumns = new int[m];
        freeColumns = new boolean[n];
        for (int i = 0; i < m; i++) pivotColumns[i] = -1;
        for (int i = 0; i < n; i++) freeColumns[i] = true;
        int row = 0;
        // row advances only when a column gets a pivot, so a column that is zero from the current
        // row down is skipped and stays free.
        for (int col = 0; row < m && col < n; col++) {
            int pivotRow = -1;
            Fraction max = new Fraction(0);
            for (int j = row; j < m; j++) {
                Fraction g = Fraction.abs(E[j][col]);
                // The comparison is strict, so on ties the topmost candidate wins, and an all-zero
                // column leaves pivotRow at -1.
                if (Fraction.isGreater(g, max)) {
                    Log.i("Equation", "MaxF (" + row + "," + col + ")=" + j);
                    pivotRow = j; max = g;
                }
            }
            if (pivotRow < 0) {
                Log.i("Equation", "All Zero, next column\n" + toString());
                continue;
            }
            pivotColumns[row] = col; freeColumns[col] = false;
            swapRows(row, pivotRow);
            if (!E[row][col].isPositive()) scaleRow(row, new Fraction(-1));
            for(int j = row+1; j < m; j++) {
                if(!E[j][col].isZero()) {
                    // Adding minus E[j][col]/pivot times the pivot row zeroes row j in this
                    // column: with pivot 2 and E[j][col] = 6, row j gets minus three times the
                    // pivot row.
                    addScaledRow(j, row, Fraction.negate(Fraction.divide(E[j][col], E[row][col])));
                }
            }
            Log.i("Equation", "Next row\n" + toString());
            row++;
        }
    }

    public long[] solve(boolean[] strict) {
        // A null mask makes every variable strict, so each one must come out positive.
        if(strict == null){
            strict = new boolean[n];
            for(int i = 0; i < n; i++) {
                strict[i] = true;
            }
        }
        // backSubstitute does nothing until reduce has filled pivotColumns, so this order is
        // required.
        reduce();
        backSubstitute();
        ArrayList<long[]> z = new ArrayList<>();
        for(int i = n - 1; i >= 0; i--) {
            if(! freeColumns[i]) continue;
            long[] zi = new long[n];
            long mul = 1;
            // Rows with index i or more have their pivot right of column i, or no pivot, so their
            // entries here are zero. The least common multiple of the other rows' denominators
            // makes every entry of this vector whole: denominators 2 and 3 give mul 6.
            for(int j = Math.min(m-1, i-1); j >= 0; j--){
                mul = Fraction.lcm(mul, E[j][i].den);
            }
            // The free variable takes mul and every other free variable stays zero.
            zi[i] = mul;
            for(int j = 0; j < m; j++) {
                if(pivotColumns[j] < 0) continue;
                Fraction val = E[j][i];
                // After back substitution each pivot row reads x[pivotColumns[j]] + E[j][i]·x[i] = 0.
                // mul is a multiple of val.den, so dividing first is exact: E[j][i] = -3/2 with mul
                // 2 gives 3.
                zi[pivotColumns[j]] = -mul / val.den * val.num;
            }
            z.add(zi);
        }
        solutionCount = z.size();
        StringBuilder sb = new StringBuilder("Basic Solutions:\n");
        for(int i = 0; i < z.size(); i++){
            sb.append("{");
            long[] zi = z.get(i);
            for(int j = 0; j < n; j++) {
                sb.append('\t').append(zi[j]);
            }
            sb.append("}\n");
        }
        Log.i("Equation", sb.toString());
        // Each basis vector becomes a column, so the finder searches positive weights for their
        // combination.
        long[][] basis = new long[n][z.size()];
        for(int i = 0; i < z.size(); i++){
            long[] zi = z.get(i);
            for(int j = 0; j < n; j++) {
                basis[j][i] = zi[j];
            }
        }
        // With no free column the basis rows are empty, the finder gets zero columns, and solve
        // returns null.
        SolutionFinder solver = new SolutionFinder(basis);
        solver.setStrict(strict);
        return solver.findResult();
    }

    public void backSubstitute(){
        if(pivotColumns == null) return;
        // Bottom-up, each pivot is already 1 when the rows above are cleared, so each multiplier
        // is just the entry above, negated.
        for(int i = m-1; i >= 0; i--){
            if(pivotColumns[i] < 0) continue;
            scaleRow(i, Fraction.reciprocal(E[i][pivotColumns[i]]));
            int pivotCol = pivotColumns[i];
            for(int j = i - 1; j >= 0; j--){
                if(E[j][pivotCol].isZero()) continue;
                addScaledRow(j, i, Fraction.negate(Fraction.divide(E[j][pivotCol], E[i][pivotCol])));
            }
        }
    }

    public int getSolutionCount(){
        return solutionCount;
    }

    @Override
    public String toString(){
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < m; i++){
            sb.append("{");
            for(int j = 0; j < n; j++){
                if(j > 0) sb.append(", ");
                sb.append(E[i][j]);
            }
            sb.append("}");
            sb.append("\n");
        }
        return sb.toString();
    }

}
