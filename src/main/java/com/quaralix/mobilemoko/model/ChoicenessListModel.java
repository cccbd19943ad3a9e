/*
 * Serializable post record with public fields for id, publish time, author, cover, title and like
 * count, plus reply, like and item lists typed by nested classes of TimeLine and ShowItem.
 */
package com.quaralix.mobilemoko.model;

import com.quaralix.mobilemoko.bean.ShowItem;

import java.io.Serializable;
import java.util.List;

public class ChoicenessListModel implements Serializable{
    public int postid;
    public String pubtime;
    public List<TimeLine.Reply> reply;
    public String userid;
    public String nickname;
    public String cover;
    public String title;
    public int like_num;
    public List<ShowItem.Items> items;
    public List<TimeLine.Like> like;
}
