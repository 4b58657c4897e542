package com.callarix.widget.watermark;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of watermarks under one title. Template 1 is free; the others are unlocked by sharing.
 */
public class WMTemplate {

    private final int id;
    private final String title;
    private final List<WaterMark> wms = new ArrayList<WaterMark>();

    public WMTemplate(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<WaterMark> getWms() {
        return wms;
    }
}
