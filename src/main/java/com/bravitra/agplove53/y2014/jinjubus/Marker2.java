/*
 * Declares an empty interface with no methods or constants.
 */
package com.bravitra.agplove53.y2014.jinjubus;

public interface Marker2 {
}
