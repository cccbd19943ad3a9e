/*
 * Serializable holder for a list of photo strings, exposed as a public field.
 */
package com.quaralix.mobilemoko.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ChoicenessImage implements Serializable{
    public ArrayList<String> photos;
}
