package com.draletro.play.api;

public enum EDataScene {
    /**
     * Exchange getCode(), not ordinal(); the codes are fixed per constant.
     */
    DATA_SCENE_NONE(0), DATA_SCENE_BEFORE_DECODE(1), DATA_SCENE_AFTER_DECODE_WITH_RENDER(2);

    private final int code;

    EDataScene(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
