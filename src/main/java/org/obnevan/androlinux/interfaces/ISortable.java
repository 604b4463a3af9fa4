package org.obnevan.androlinux.interfaces;

/**
 * An interface to define sorting for whatever is implementing it
 *
 */
public interface ISortable {
    /**
     * Sort based upon a sorting method
     * @param sortType The sorting method to be used
     */
    public void sortBy(int sortType);
}
