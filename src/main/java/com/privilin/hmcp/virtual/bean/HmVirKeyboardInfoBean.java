/*
 * Describes one keyboard cell that sends a single key code: its grid row and column, its row and
 * column span (1 by 1 by default), its label and its code, exposed only through getters.
 */
package com.privilin.hmcp.virtual.bean;

public class HmVirKeyboardInfoBean {
    int row, column;
    int rowNum, columnNum;
    String key;
    int code;

    public HmVirKeyboardInfoBean(int row, int column, String key, int code) {
        this(row, column, 1, 1, key, code);
    }


    public HmVirKeyboardInfoBean(int row, int column, int rowNum, int columnNum, String key, int code) {
        this.row = row;
        this.column = column;
        this.rowNum = rowNum;
        this.columnNum = columnNum;
        this.key = key;
        this.code = code;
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

    public String getKey() {
        return key;
    }

    public int getCode() {
        return code;
    }
}
