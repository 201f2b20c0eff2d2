/*
 * Holds one catalog entry, linked to its parent by id, with a name and a VIP-only flag. All fields
 * are public and mutable.
 */
package com.zenvevik.homeworkgaozhong.model;

public class CatalogDataInfo {
    public String mCatalogId;
    public String mParentId;
    public String mName;
    public boolean mNeedVip;

    public CatalogDataInfo(String catalogId, String parentId, String name, boolean needVip) {
        mCatalogId = catalogId;
        mParentId = parentId;
        mName = name;
        mNeedVip = needVip;
    }
}
