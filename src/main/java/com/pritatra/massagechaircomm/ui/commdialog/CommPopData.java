/*
 * Mutable row model holding a label, a selected flag and an image resource id. select stays false
 * and imageId stays 0 until they are set.
 */
package com.pritatra.massagechaircomm.ui.commdialog;

/** A row of CommPopupWindow / CommMenuDialog. */
public class CommPopData {
    private String name;
    private boolean select;
    private int imageId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }
}
