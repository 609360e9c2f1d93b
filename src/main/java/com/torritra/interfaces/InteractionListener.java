/*
 * Marker interface with no methods; implementing it adds no behaviour.
 */
package com.torritra.interfaces;

public interface InteractionListener {
}
