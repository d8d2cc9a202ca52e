/*
 * Declares an empty interface with no methods for implementers to provide.
 */
package com.esafirm.imagepicker.features.t;

public interface c_2 {
}
