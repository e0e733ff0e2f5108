package com.controller.input.virtualController.view;

public interface OnEditClickListener {
    void onClick();
}
