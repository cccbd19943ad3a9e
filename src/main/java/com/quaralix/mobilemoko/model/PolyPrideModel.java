/*
 * Same six public fields as PolyPrideListModel, serializable, with no methods.
 */
package com.quaralix.mobilemoko.model;

import java.io.Serializable;

public class PolyPrideModel implements Serializable {
    public int focusid;
    public String intro;
    public String content;
    public String title;
    public String pic;
    public String role;
}
