// Stand-in for FolioReader (epub reader library, not served): the reader settings the app sets
// before opening a book; the stand-in reader only keeps them.
package com.folioreader;

public class Config {

    public enum AllowedDirection {
        VERTICAL_AND_HORIZONTAL
    }

    private AllowedDirection allowedDirection = AllowedDirection.VERTICAL_AND_HORIZONTAL;
    private int themeColorRes;
    private boolean showTts;

    public Config() {
    }

    public Config setAllowedDirection(AllowedDirection allowedDirection) {
        this.allowedDirection = allowedDirection;
        return this;
    }

    public Config setThemeColorRes(int themeColorRes) {
        this.themeColorRes = themeColorRes;
        return this;
    }

    public Config setShowTts(boolean showTts) {
        this.showTts = showTts;
        return this;
    }
}
