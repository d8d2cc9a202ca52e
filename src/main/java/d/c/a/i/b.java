package d.c.a.i;

/**
 * An image file picked in the image picker.
 */
public class b {
}
