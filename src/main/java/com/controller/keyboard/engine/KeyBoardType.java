package com.controller.keyboard.engine;

/**
 * KeyboardView.update builds the English letter layout whatever value it gets.
 */
public enum KeyBoardType {
    EY_BOARD_LETTER_EN
}
