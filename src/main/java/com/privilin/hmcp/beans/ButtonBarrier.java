/*
 * Holds one key-mapping entry: an input keyCode, the ROM code sent in its place and a consumed
 * flag, with natural ordering by keyCode.
 */
package com.privilin.hmcp.beans;

/**
 * 按键映射中单项按键信息
 */
public class ButtonBarrier implements Comparable<ButtonBarrier> {
    /**
     * Three consecutive codes, 0x200 to 0x202, for the left, middle and right mouse buttons.
     */
    public static final int OP_MOUSE_BUTTON_LEFT = 0x200;
    public static final int OP_MOUSE_BUTTON_MID = 0x201;
    public static final int OP_MOUSE_BUTTON_RIGHT = 0x202;

    //当前按键的keyCode
    public int keyCode;
    //发送的对应按键ROM码
    public int sendRomCode;

    /**
     * 是否已消费 true: 表示已消费, 默认为false
     */
    public boolean isConsumed = false;

    public ButtonBarrier(int keyCode, int sendRomCode) {
        this.keyCode = keyCode;
        this.sendRomCode = sendRomCode;
    }

    /**
     * Leaves sendRomCode at 0 until setSendRomCode is called.
     */
    public ButtonBarrier(int keyCode) {
        this.keyCode = keyCode;
    }

    public ButtonBarrier() {
    }

    public void setSendRomCode(int rom){
        this.sendRomCode = rom;
    }

    public int getSendRomCode(){
        return sendRomCode;
    }


    @Override
    public String toString() {
        return "ButtonBarrier{" + "keyCode=" + keyCode +
                ", sendRomCode=" + sendRomCode +
                ", isConsumed=" + isConsumed + '}';
    }

    //按keyCode排序
    @Override
    public int compareTo(ButtonBarrier o) {
        // Integer.compare avoids the overflow a plain subtraction could hit with extreme codes;
        // entries with the same keyCode sort as equal whatever their ROM codes.
        return Integer.compare(this.keyCode, o.keyCode);
    }
}
