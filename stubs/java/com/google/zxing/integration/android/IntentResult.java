package com.google.zxing.integration.android;

/**
 * Stand-in for the ZXing integration client's scan result: the scanned text and the name of
 * its barcode format, both null when the scan was cancelled.
 */
public final class IntentResult {

    private final String contents;
    private final String formatName;

    IntentResult(String contents, String formatName) {
        this.contents = contents;
        this.formatName = formatName;
    }

    public String getContents() {
        return contents;
    }

    public String getFormatName() {
        return formatName;
    }

    @Override
    public String toString() {
        return "IntentResult{format=" + formatName + ", contents=" + contents + "}";
    }
}
