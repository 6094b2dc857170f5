/*
 * Stand-in for the EasyPhotos library's photo entry (not served by any registry).
 */
package com.huantansheng.easyphotos.models.album.entity;

public class Photo {
    public String path;

    public Photo(String path) {
        this.path = path;
    }
}
