package com.draletro.lpestimate;

import com.draletro.lpestimate.suggest.SuggestEstimatorImpl;

/**
 * Holds the one suggest estimator that the codec and network estimators feed.
 */
public class EstimatorManager {
    /**
     * Created once with the class, so every caller shares this same estimator.
     */
    private static final SuggestEstimatorImpl suggestEstimator = new SuggestEstimatorImpl();

    public static SuggestEstimatorImpl getSuggestEstimator() {
        return suggestEstimator;
    }
}
