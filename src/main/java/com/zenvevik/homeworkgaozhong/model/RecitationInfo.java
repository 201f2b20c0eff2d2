/*
 * Wraps a single recitation text in one public mutable field.
 */
package com.zenvevik.homeworkgaozhong.model;

public class RecitationInfo {
    public String mRecitationContent;

    public RecitationInfo(String recitationContent) {
        mRecitationContent = recitationContent;
    }
}
