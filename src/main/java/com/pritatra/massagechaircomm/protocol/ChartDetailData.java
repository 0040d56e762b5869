/*
 * One chart point, with its x and y values as strings, the chart it belongs to in type, and its
 * date. Being Serializable, a point can be written out with Java serialization.
 */
package com.pritatra.massagechaircomm.protocol;

import java.io.Serializable;

/** A chart point; type "1".."4" names the chart. */
public class ChartDetailData implements Serializable {

    /**
     * Fixed at 1, so serialized points stay readable as long as the fields change only in
     * compatible ways.
     */
    private static final long serialVersionUID = 1L;

    private String point_x;
    private String point_y;
    private String type;
    private String date;

    public String getPoint_x() {
        return point_x;
    }

    public void setPoint_x(String point_x) {
        this.point_x = point_x;
    }

    public String getPoint_y() {
        return point_y;
    }

    public void setPoint_y(String point_y) {
        this.point_y = point_y;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
