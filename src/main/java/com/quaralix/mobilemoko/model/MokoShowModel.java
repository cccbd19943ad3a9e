package com.quaralix.mobilemoko.model;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable, so every field type, including the photo list and its elements, must be
 * Serializable too.
 */
public class MokoShowModel implements Serializable {
    public int galleryid;// 自拍墙ID	,
    public int id;
    public int userid;// 用户信息nodeid,
    public String title;// 发布的标题,
    public int type;// type 2 = 图集, type 1 = 单张图片,
    public String shareto;// 分享 多个分享用都好隔开,

    public int page;
    public int per_page;
    public String photo;
    public String happendate;
    public int mytype;//注 mytype 1表示图集，2表示单张，3表示预览图片
    public String source;//链接
    public String cover;
    public List<TimeLine.Photos> photos;

}
