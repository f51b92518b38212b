package com.belsanex.base.widget.guideview;

/**
 * Thrown when a guide is built from a GuideBuilder that was already used.
 */
public class BuildException extends RuntimeException {

    public BuildException(String message) {
        super(message);
    }
}
