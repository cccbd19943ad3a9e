/*
 * Holds a list of inner Url objects, each carrying one url string.
 */
package com.quaralix.mobilemoko.model;

import java.io.Serializable;
import java.util.List;

public class PhontosModel implements Serializable {

    public List<Url> photos;

    public class Url implements Serializable {
        public String url;
    }
}
