package com.controller.input.virtualController.view;

public interface OnMoveDistanceListener {
    void onMove(int dx, int dy);

    void onMoveUp(int dx, int dy);
}
