package de.nornelin.gen;

/**
 * The client side's listener of a Network.
 */
public interface NetClientListener extends NetDataListener {
}
