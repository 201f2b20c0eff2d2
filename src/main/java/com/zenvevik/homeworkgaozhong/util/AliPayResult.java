/*
 * Keeps the resultStatus and result entries of a payment result map. A null map, or a missing key,
 * leaves the matching getter returning null.
 */
package com.zenvevik.homeworkgaozhong.util;

import java.util.Map;

/**
 * The result map of PayTask.payV2: resultStatus 9000 means paid.
 */
public class AliPayResult {
    private String mResultStatus;
    private String mResult;

    public AliPayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        mResultStatus = rawResult.get("resultStatus");
        mResult = rawResult.get("result");
    }

    public String getResultStatus() {
        return mResultStatus;
    }

    public String getResult() {
        return mResult;
    }
}
