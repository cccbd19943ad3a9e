/*
 * Holds a post id, a user id and a picture string, serializable, no logic.
 */
package com.quaralix.mobilemoko.model;

import java.io.Serializable;

public class ChoicenessMode implements Serializable {
    public int postid;//精选内容ID
    public String userid;//头像节点ID
    public String pic;//头像
}
