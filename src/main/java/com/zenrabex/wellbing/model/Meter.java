package com.zenrabex.wellbing.model;

/**
 * A meter reading's raw value beside the text chosen for display.
 */
public class Meter {
    /**
     * for example : if value is 125.3, then visibleValue will be
     * "125" for 100th place background and "." and ".3" for 10th place
     * backgound
     */
    private String visibleValue;
    private String value;
    private boolean bigUnit;
    // layout to be used to draw meter
    private int layoutId;

    public String getVisibleValue() {
        return visibleValue;
    }

    public void setVisibleValue(String visibleValue) {
        this.visibleValue = visibleValue;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isBigUnit() {
        return bigUnit;
    }

    public void setBigUnit(boolean bigUnit) {
        this.bigUnit = bigUnit;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

}
