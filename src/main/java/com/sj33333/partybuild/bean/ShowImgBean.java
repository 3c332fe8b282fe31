package com.sj33333.partybuild.bean;

import java.util.List;

/**
 * Images a page asks to show: the list and the one to start at.
 */
public class ShowImgBean {

    private int position;
    private List<PhotosBean> photos;

    public int getPosition() {
        return position;
    }

    public List<PhotosBean> getPhotos() {
        return photos;
    }

    public static class PhotosBean {

        private String image;

        public String getImage() {
            return image;
        }
    }
}
