package com.selsatec.florus;

/**
 * Callback for the task steps. The tasks report step 1 (Install), step 2 (ClearApps) and step 3
 * (SystemLocale).
 */
interface StepListener {
    void onStep(int step, String lang, boolean success);
}
