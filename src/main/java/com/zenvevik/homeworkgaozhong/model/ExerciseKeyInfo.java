/*
 * Pairs an exercise with its key, plus a mutable flag for whether the key is expanded.
 */
package com.zenvevik.homeworkgaozhong.model;

public class ExerciseKeyInfo {
    public String mExercise;
    public String mKey;
    public boolean mKeyExpanded;

    public ExerciseKeyInfo(String exercise, String key) {
        mExercise = exercise;
        mKey = key;
        // Each entry starts with its key collapsed.
        mKeyExpanded = false;
    }
}
