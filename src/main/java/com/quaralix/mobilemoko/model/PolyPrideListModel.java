/*
 * Holds one list entry's focus id, intro, content, title, picture and role.
 */
package com.quaralix.mobilemoko.model;

import java.io.Serializable;

public class PolyPrideListModel implements Serializable{
    public int focusid;
    public String intro;
    public String content;
    public String title;
    public String pic;
    public String role;
}
