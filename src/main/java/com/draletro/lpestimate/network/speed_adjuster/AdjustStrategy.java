package com.draletro.lpestimate.network.speed_adjuster;

/**
 * Parameters of one download-limit strategy: step size, ratios applied to the base RTT, loss
 * thresholds and the initial and minimum limit in kbps. A zero step keeps the adjuster's defaults;
 * a non-zero mode turns adjusting off.
 */
public class AdjustStrategy {
    private String name;
    /**
     * Setters store every value as given, with no range check.
     */
    private int mode;
    private int stepKbps;
    /**
     * These four are multipliers of the base RTT; which one applies when is decided by the
     * adjuster.
     */
    private double decreaseRatio;
    private double middleRatio;
    private double highRatio;
    private double ultraRatio;
    private int minLoss;
    private int lossThreshold;
    private int ultraLossThreshold;
    /**
     * Both limits are in kbps.
     */
    private int initialLimit;
    private int minLimit;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getStepKbps() {
        return stepKbps;
    }

    public void setStepKbps(int stepKbps) {
        this.stepKbps = stepKbps;
    }

    public double getDecreaseRatio() {
        return decreaseRatio;
    }

    public void setDecreaseRatio(double decreaseRatio) {
        this.decreaseRatio = decreaseRatio;
    }

    public double getMiddleRatio() {
        return middleRatio;
    }

    public void setMiddleRatio(double middleRatio) {
        this.middleRatio = middleRatio;
    }

    public double getHighRatio() {
        return highRatio;
    }

    public void setHighRatio(double highRatio) {
        this.highRatio = highRatio;
    }

    public double getUltraRatio() {
        return ultraRatio;
    }

    public void setUltraRatio(double ultraRatio) {
        this.ultraRatio = ultraRatio;
    }

    public int getMinLoss() {
        return minLoss;
    }

    public void setMinLoss(int minLoss) {
        this.minLoss = minLoss;
    }

    public int getLossThreshold() {
        return lossThreshold;
    }

    public void setLossThreshold(int lossThreshold) {
        this.lossThreshold = lossThreshold;
    }

    public int getUltraLossThreshold() {
        return ultraLossThreshold;
    }

    public void setUltraLossThreshold(int ultraLossThreshold) {
        this.ultraLossThreshold = ultraLossThreshold;
    }

    public int getInitialLimit() {
        return initialLimit;
    }

    public void setInitialLimit(int initialLimit) {
        this.initialLimit = initialLimit;
    }

    public int getMinLimit() {
        return minLimit;
    }

    public void setMinLimit(int minLimit) {
        this.minLimit = minLimit;
    }

    /**
     * Lists every field, so it needs updating whenever a field is added.
     */
    @Override
    public String toString() {
        return "AdjustStrategy{" +
                "name=" + name +
                ", mode=" + mode +
                ", stepKbps=" + stepKbps +
                ", decreaseRatio=" + decreaseRatio +
                ", middleRatio=" + middleRatio +
                ", highRatio=" + highRatio +
                ", ultraRatio=" + ultraRatio +
                ", minLoss=" + minLoss +
                ", lossThreshold=" + lossThreshold +
                ", ultraLossThreshold=" + ultraLossThreshold +
                ", initialLimit=" + initialLimit +
                ", minLimit=" + minLimit +
                '}';
    }
}
