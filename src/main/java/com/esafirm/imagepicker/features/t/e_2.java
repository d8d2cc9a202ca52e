/*
 * Declares one method that receives a list of d.c.a.i.b values.
 */
package com.esafirm.imagepicker.features.t;

import java.util.List;

public interface e_2 {
    void a(List<d.c.a.i.b> imageFiles);
}
