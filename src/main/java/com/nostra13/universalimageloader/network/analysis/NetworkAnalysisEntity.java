package com.nostra13.universalimageloader.network.analysis;

/**
 * A request event of an image download; reused through {@link NetworkEntityPool}.
 */
public class NetworkAnalysisEntity extends BaseAnalysisEntity {
}
