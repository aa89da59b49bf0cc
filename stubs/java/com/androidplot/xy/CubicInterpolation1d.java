// Stand-in for the CubicInterpolation1d that the app expects in androidplot (no release has it): cubic interpolation.
package com.androidplot.xy;

public class CubicInterpolation1d {

    /**
     * Resamples the values to values.length * factor points spread evenly from the first value to the last, on the
     * cubic Hermite curve through all values (tangents from the neighbours, one-sided at both ends).
     */
    public double[] interpolate(double[] values, int factor) {
        int n = values.length;
        double[] out = new double[n * factor];
        for (int j = 0; j < out.length; j++) {
            if (n < 2) {
                out[j] = values[0];
                continue;
            }
            double t = out.length == 1 ? 0 : (double) j * (n - 1) / (out.length - 1);
            int k = Math.min((int) t, n - 2);
            double u = t - k;
            double u2 = u * u;
            double u3 = u2 * u;
            out[j] = (2 * u3 - 3 * u2 + 1) * values[k] + (u3 - 2 * u2 + u) * tangent(values, k)
                    + (3 * u2 - 2 * u3) * values[k + 1] + (u3 - u2) * tangent(values, k + 1);
        }
        return out;
    }

    private static double tangent(double[] values, int i) {
        int before = Math.max(i - 1, 0);
        int after = Math.min(i + 1, values.length - 1);
        return (values[after] - values[before]) / (after - before);
    }
}
