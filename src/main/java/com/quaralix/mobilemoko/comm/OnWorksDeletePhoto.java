package com.quaralix.mobilemoko.comm;

/**
 * Told when the user removes the picture at index from a works gallery; answers whether it was
 * removed.
 */
public interface OnWorksDeletePhoto {
	boolean onDeleteIndex(int index);
}
