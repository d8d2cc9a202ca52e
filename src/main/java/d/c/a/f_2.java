package d.c.a;

import xyz.AlgoDriven.DriveExpert.R;

/**
 * The image picker's string ids.
 */
public final class f_2 {
    public static final int ef_error_no_camera = R.string.ef_error_no_camera;
}
