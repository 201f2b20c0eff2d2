/*
 * A tree node for content entries. Each node has a title, a catalog id, a VIP flag and a list of
 * child nodes that setChild can replace after construction.
 */
package com.zenvevik.homeworkgaozhong.model;

import java.util.List;

public class ContentInfo {
    public String mTitle;
    public String mCatalogId;
    public List<ContentInfo> mChild;
    public boolean mNeedVip;

    public ContentInfo(String title, String catalogId, boolean needVip, List<ContentInfo> child) {
        mTitle = title;
        mCatalogId = catalogId;
        mChild = child;
        mNeedVip = needVip;
    }

    public void setChild(List<ContentInfo> child) {
        mChild = child;
    }
}
