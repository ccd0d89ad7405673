/*
 * Tracks the average time between calls to update and how much that time varies, using exponential
 * weighting so older intervals fade with a time constant. Call start once first, then update at
 * each event; the getters read the running mean and variance, converted to seconds.
 */
package robo.util;

public class EventTimingStatistics {
    private long lastT;
    /**
     * Stored in milliseconds, because intervals are measured in milliseconds.
     */
    private double timeConstant;
    private double mean;
    private double variance;

    public EventTimingStatistics(double timeConstantSeconds) {
        setTimeConstant(timeConstantSeconds);
    }

    public double getTimeConstant() {
        return timeConstant;
    }

    public void setTimeConstant(double timeConstantSeconds) {
        this.timeConstant = 1000 * timeConstantSeconds; // To ms
    }

    public void start() {
        // Setting lastT one millisecond back keeps the first interval from being 0 when update
        // follows in the same millisecond, and mean = -1 marks that no sample has been taken yet.
        lastT = System.currentTimeMillis() - 1;
        mean = -1;
    }

    public void update() {
        final long currT = System.currentTimeMillis();
        double dt = currT - lastT;

        if (mean < 0) {
            mean = dt;
            variance = 0;
        } else {
            // A longer gap gives a smaller decay, so it counts for more. For example, with a 1 s
            // constant and dt = 100 ms, decay = exp(-0.1) ≈ 0.905, so the new mean is 0.095·100 +
            // 0.905·old mean.
            double decay = Math.exp(-dt / timeConstant);

            // Exponentially weighted mean of the interval; the decay factor weights the history
            mean = (1 - decay) * dt + decay * mean;

            // Exponentially weighted squared deviation of the interval from the mean
            dt -= mean;
            dt *= dt;
            variance = (1 - decay) * dt + decay * variance;
        }

        lastT = currT;
    }

    public double getAveregeDt() {
        return mean / 1000;
    }

    public double getAverageFrequency() {
        return 1 / getAveregeDt();
    }

    public double getVarianceDt() {
        // The variance is in ms squared.
        return variance / (1000 * 1000);
    }

    public double getVarianceFrequency() {
        return 1 / getVarianceDt();
    }

    @Override
    public String toString() {
        return "EventTimingStatistics{" +
                "timeConstant=" + timeConstant +
                ", mean=" + mean +
                ", variance=" + variance +
                '}';
    }
}
