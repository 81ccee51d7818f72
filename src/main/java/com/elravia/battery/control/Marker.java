/*
 * Empty interface with no methods that only tags the types that implement it.
 */
package com.elravia.battery.control;

public interface Marker {

}
