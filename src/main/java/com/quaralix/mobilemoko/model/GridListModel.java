/*
 * Holds one picture string; unlike the sibling models it is not Serializable.
 */
package com.quaralix.mobilemoko.model;

public class GridListModel {
    public String pic;
}
