package com.belsanex.pancard.model;

/** A state of India, as offered for the PAN card's address. */
public class LocationState {

    public String name;
}
