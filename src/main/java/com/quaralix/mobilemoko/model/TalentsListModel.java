/*
 * Holds a user id string and a picture string; serializable, no behavior.
 */
package com.quaralix.mobilemoko.model;

import java.io.Serializable;

public class TalentsListModel implements Serializable{
    public String userid;
    public String pic;
}
