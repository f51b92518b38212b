package com.belsanex.base.service;

import android.app.Activity;

/**
 * Service (looked up through ISPService) that shows the PAN-card review dialog over an activity.
 */
public interface PanCardReviewDialog {

    void show(Activity activity);
}
