/*
 * Searches for positive integer weights, each from 1 to 10, on the columns of a coefficient matrix
 * so that every row marked strict gets a positive weighted sum. search tries total weights from
 * the column count up to ten times it, so the first hit has the smallest total. findResult returns
 * the row sums of that hit, or null.
 */
package balance.math;

import android.util.Log;

public class SolutionFinder {
    private int rowCount;
    private int colCount;
    private long[] solution;
    private long[] values;
    private long[][] coefficients;
    private boolean[] strict;
    static void printVector(long[] vec) {
        StringBuilder sb = new StringBuilder("{");
        for(long i : vec) {
            sb.append('\t').append(i);
        }
        sb.append("\t}");
        Log.i("HILP", sb.toString());
    }
    private boolean assign(long s, int i) {
        if(i == colCount - 1) {
            solution[i] = s;
            return isValid();
        }
        // These bounds leave every later column room for a weight from 1 to 10: with three columns
        // and s = 5 at i = 0, j runs from 1 to 3.
        long upper = Math.min(s - (colCount - i - 1), 10);
        long lower = Math.max(s - (colCount - i - 1) * 10, 1);
        for(long j = lower; j <= upper; j++) {
            solution[i] = j;
            if(assign(s-j, i+1)) return true;
        }
        return false;
    }
    private void search() {
        solution = new long[colCount];
        values = new long[rowCount];
        for(int i = colCount; i <= 10 * colCount; i++) {
            if(assign(i, 0)) return;
        }
        solution = null;
    }
    private boolean isValid() {
        for(int i = 0; i < rowCount; i++) {
            values[i] = 0;
            for(int j = 0; j < colCount; j++) {
                values[i] += coefficients[i][j] * solution[j];
            }
            if(strict[i] && values[i] <= 0) return false;
        }
        return true;
    }
    public void setStrict(boolean[] val) {
        if(val != null) strict = val;
    }
    public long[] solve() {
        this.search();
        return solution;
    }
    public long[] findResult(){
        // values still holds the sums isValid computed for the accepted weights, because assign
        // stops right after it passes.
        if(this.solve() != null){
            Log.i("HILP", "Find result");
            printVector(values);
            return values;
        }
        return null;
    }

    public SolutionFinder(long[][] A) {
        coefficients = A;
        rowCount = coefficients.length;
        colCount = rowCount > 0 ? coefficients[0].length : 0;
        strict = new boolean[rowCount];
        for(int i = 0; i < rowCount; i++) strict[i] = true;
    }

}
