/*
 * Stand-in for TedPicker's Config (com.gun0912.tedpicker), which no registry serves: how many
 * images ImagePickerActivity must return.
 */
package com.gun0912.tedpicker;

public class Config {

    private int selectionMin = 1;
    private int selectionLimit = Integer.MAX_VALUE;

    public void setSelectionMin(int selectionMin) {
        this.selectionMin = selectionMin;
    }

    public void setSelectionLimit(int selectionLimit) {
        this.selectionLimit = selectionLimit;
    }

    public int getSelectionMin() {
        return selectionMin;
    }

    public int getSelectionLimit() {
        return selectionLimit;
    }
}
