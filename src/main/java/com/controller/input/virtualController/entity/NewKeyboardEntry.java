package com.controller.input.virtualController.entity;

import java.util.List;

/**
 * The key-picker keyboard: rows of keys.
 */
public class NewKeyboardEntry {
    /**
     * The outer list holds the rows; each inner list holds the keys of one row.
     */
    public List<List<LineNumberBean>> keys;
}
