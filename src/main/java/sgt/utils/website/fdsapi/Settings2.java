package sgt.utils.website.fdsapi;

/**
 * Static and mutable, so these values are shared across the whole process.
 */
public class Settings2 {
	public static int defaultValue = 997;

	public static int counter = 0;
}
