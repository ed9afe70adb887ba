/*
 * Shared base for detectors; adds nothing to the Detector contract.
 */
package com.datastax.data.exploration.biz.report.detector;

public abstract class AbstractDetector implements Detector {
}
