package com.controller.input.virtualController.view;

public interface OnVirtualClickListener {
    /**
     * A key that the controller does not send itself (mouse button choice, input box, zoom).
     */
    void onClicked(int key, int action);
}
