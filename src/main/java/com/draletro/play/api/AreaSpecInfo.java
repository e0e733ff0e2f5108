/*
 * A mutable pair of ints, spec_id and area_type. The fields have package access, so classes in
 * this package can also read and write them directly.
 */
package com.draletro.play.api;

public class AreaSpecInfo {

    int spec_id;

    int area_type;

    public AreaSpecInfo(int spec_id,int area_type){
        this.spec_id = spec_id;
        this.area_type = area_type;
    }

    public int getArea_type() {
        return area_type;
    }

    public int getSpec_id() {
        return spec_id;
    }

    public void setArea_type(int area_type) {
        this.area_type = area_type;
    }

    public void setSpec_id(int spec_id) {
        this.spec_id = spec_id;
    }
}
