package com.ixnobex.feature.ad.mediator.publish.adapter;

/**
 * An adapter whose platform holds at most one ad: a new fill replaces the pooled one in place.
 */
public interface UniqueAdAdapter extends AdAdapter {
}
