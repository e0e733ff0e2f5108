/*
 * Describes one cell of a full keyboard layout: its grid row and column, how many rows and columns
 * it spans, its label, the keys it sends and whether its text color should change. Constructors
 * that take a single code wrap it, together with the name, in a one-element KeysDTO list.
 * Constructors that take a list store it as given. Constructors without a span use 1 by 1, and
 * needChangeTxtColor is false unless it is passed in.
 */
package com.privilin.hmcp.virtual.bean;

import java.util.ArrayList;
import java.util.List;

public class HmVirFullKeyBoardInfoBean {
    int row, column;
    int rowNum, columnNum;
    List<HmVirtualViewBean.KeysDTO> keys;
    String name;

    public String getName() {
        return name;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    public int getRowNum() {
        return rowNum;
    }

    public int getColumnNum() {
        return columnNum;
    }

    public boolean isNeedChangeTxtColor() {
        return needChangeTxtColor;
    }

    public void setNeedChangeTxtColor(boolean needChangeTxtColor) {
        this.needChangeTxtColor = needChangeTxtColor;
    }

    /**
     * Read and written through isNeedChangeTxtColor and setNeedChangeTxtColor; it is the only
     * field that can change after construction through the public API.
     */
    boolean needChangeTxtColor;

    public HmVirFullKeyBoardInfoBean(int row, int column, String name, int code) {
        this(row, column, 1, 1, name, code);
    }

    public HmVirFullKeyBoardInfoBean(int row, int column, String name, int code, boolean needChangeTxtColor) {
        this(row, column, 1, 1, name, code);
        this.needChangeTxtColor = needChangeTxtColor;
    }


    public HmVirFullKeyBoardInfoBean(int row, int column, int rowNum, int columnNum, String name, int code) {
        this.row = row;
        this.column = column;
        this.rowNum = rowNum;
        this.name = name;
        this.columnNum = columnNum;
        this.keys = new ArrayList<>();
        this.keys.add(new HmVirtualViewBean.KeysDTO(name, code));
    }

    public HmVirFullKeyBoardInfoBean(int row, int column, int rowNum, int columnNum, String name, int code, boolean needChangeTxtColor) {
        this(row, column, rowNum, columnNum, name, code);
        this.needChangeTxtColor = needChangeTxtColor;
    }

    /**
     * Stores the caller's list reference, so later changes to that list show through getKeys.
     */
    public HmVirFullKeyBoardInfoBean(int row, int column, int rowNum, int columnNum, String name, List<HmVirtualViewBean.KeysDTO> keys) {
        this.row = row;
        this.column = column;
        this.rowNum = rowNum;
        this.name = name;
        this.columnNum = columnNum;
        this.keys = keys;
    }

    public HmVirFullKeyBoardInfoBean(int row, int column, int rowNum, int columnNum, String name, List<HmVirtualViewBean.KeysDTO> keys, boolean needChangeTxtColor) {
        this(row, column, rowNum, columnNum, name, keys);
        this.needChangeTxtColor = needChangeTxtColor;
    }

    public List<HmVirtualViewBean.KeysDTO> getKeys() {
        return keys;
    }
}
