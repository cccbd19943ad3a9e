/*
 * Wraps a list of GalleryPhoto into one Serializable object; serializing it succeeds only if the
 * list and its elements are serializable too.
 */
package com.quaralix.mobilemoko.bean;

import com.quaralix.mobilemoko.model.GalleryPhoto;

import java.io.Serializable;
import java.util.List;

/**
 * 以photo为单位的图片
 */
public class CloudWorkPhotos implements Serializable {
    public List<GalleryPhoto> photos;

    public CloudWorkPhotos(List<GalleryPhoto> photos) {
        this.photos = photos;
    }
}
