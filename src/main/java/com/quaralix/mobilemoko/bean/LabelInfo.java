package com.quaralix.mobilemoko.bean;

/**
 * A search label; the search screen only declares a field of this type.
 */
public class LabelInfo {
}
