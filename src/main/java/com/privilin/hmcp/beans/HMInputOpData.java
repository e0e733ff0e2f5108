package com.privilin.hmcp.beans;

import android.graphics.Point;

import java.util.ArrayList;

/**
 * Input ops a caller sends as they are (sendCustomKeycode). The op and state numbers are those of
 * the instance protocol (proto GSSDK.OneInputOPData), so ProtoBufUtil maps them by value.
 */
public class HMInputOpData {
    /**
     * The list starts empty and is never null. Ops keep the order they were added in.
     */
    public ArrayList<HMOneInputOPData> opListArray = new ArrayList<>();

    /**
     * How value is read depends on inputOp. mousePosition and cursorPosition stay null unless set.
     */
    public static class HMOneInputOPData {
        public HMOneInputOPData_InputOP inputOp;
        public int value;
        public HMOneInputOPData_InputState inputState;
        public Point mousePosition;
        public Point cursorPosition;
    }

    /**
     * The numbers are fixed by the instance protocol and mapped by value, so entries may be
     * reordered but their numbers must not change. Gaps such as the missing 3, 7 and 10 to 12 mean
     * ordinal() can never stand in for value.
     */
    public enum HMOneInputOPData_InputOP {
            HMOneInputOPData_InputOP_OpNone(0),
            HMOneInputOPData_InputOP_OpMouseButtonLeft(1),
            HMOneInputOPData_InputOP_OpMouseButtonRight(2),
            /**
             * The middle button is 4, skipping 3, as the protocol numbers it.
             */
            HMOneInputOPData_InputOP_OpMouseButtonMiddle(4),
            HMOneInputOPData_InputOP_OpMouseButton4(5),
            HMOneInputOPData_InputOP_OpMouseButton5(6),
            /**
             * The key ops from 8 to 222 follow Windows virtual-key codes. For example, A is 65,
             * which is also its ASCII code, F1 is 112, and the left Windows key is 91.
             */
            HMOneInputOPData_InputOP_OpKeyVkBack(8),
            HMOneInputOPData_InputOP_OpKeyVkTab(9),
            HMOneInputOPData_InputOP_OpKeyVkReturn(13),
            HMOneInputOPData_InputOP_OpKeyVkShift(16),
            HMOneInputOPData_InputOP_OpKeyVkControl(17),
            HMOneInputOPData_InputOP_OpKeyVkMenu(18),
            HMOneInputOPData_InputOP_OpKeyVkPause(19),
            HMOneInputOPData_InputOP_OpKeyVkCapital(20),
            HMOneInputOPData_InputOP_OpKeyVkEscape(27),
            HMOneInputOPData_InputOP_OpKeyVkSpace(32),
            HMOneInputOPData_InputOP_OpKeyVkPrior(33),
            HMOneInputOPData_InputOP_OpKeyVkNext(34),
            HMOneInputOPData_InputOP_OpKeyVkEnd(35),
            HMOneInputOPData_InputOP_OpKeyVkHome(36),
            HMOneInputOPData_InputOP_OpKeyVkLeft(37),
            HMOneInputOPData_InputOP_OpKeyVkUp(38),
            HMOneInputOPData_InputOP_OpKeyVkRight(39),
            HMOneInputOPData_InputOP_OpKeyVkDown(40),
            HMOneInputOPData_InputOP_OpKeyVkSnapshot(44),
            HMOneInputOPData_InputOP_OpKeyVkInsert(45),
            HMOneInputOPData_InputOP_OpKeyVkDelete(46),
            /**
             * Digits and letters use the code of the uppercase character, so 0 is 48 and Z is 90.
             */
            HMOneInputOPData_InputOP_OpKeyKey0(48),
            HMOneInputOPData_InputOP_OpKeyKey1(49),
            HMOneInputOPData_InputOP_OpKeyKey2(50),
            HMOneInputOPData_InputOP_OpKeyKey3(51),
            HMOneInputOPData_InputOP_OpKeyKey4(52),
            HMOneInputOPData_InputOP_OpKeyKey5(53),
            HMOneInputOPData_InputOP_OpKeyKey6(54),
            HMOneInputOPData_InputOP_OpKeyKey7(55),
            HMOneInputOPData_InputOP_OpKeyKey8(56),
            HMOneInputOPData_InputOP_OpKeyKey9(57),
            HMOneInputOPData_InputOP_OpKeyKeyA(65),
            HMOneInputOPData_InputOP_OpKeyKeyB(66),
            HMOneInputOPData_InputOP_OpKeyKeyC(67),
            HMOneInputOPData_InputOP_OpKeyKeyD(68),
            HMOneInputOPData_InputOP_OpKeyKeyE(69),
            HMOneInputOPData_InputOP_OpKeyKeyF(70),
            HMOneInputOPData_InputOP_OpKeyKeyG(71),
            HMOneInputOPData_InputOP_OpKeyKeyH(72),
            HMOneInputOPData_InputOP_OpKeyKeyI(73),
            HMOneInputOPData_InputOP_OpKeyKeyJ(74),
            HMOneInputOPData_InputOP_OpKeyKeyK(75),
            HMOneInputOPData_InputOP_OpKeyKeyL(76),
            HMOneInputOPData_InputOP_OpKeyKeyM(77),
            HMOneInputOPData_InputOP_OpKeyKeyN(78),
            HMOneInputOPData_InputOP_OpKeyKeyO(79),
            HMOneInputOPData_InputOP_OpKeyKeyP(80),
            HMOneInputOPData_InputOP_OpKeyKeyQ(81),
            HMOneInputOPData_InputOP_OpKeyKeyR(82),
            HMOneInputOPData_InputOP_OpKeyKeyS(83),
            HMOneInputOPData_InputOP_OpKeyKeyT(84),
            HMOneInputOPData_InputOP_OpKeyKeyU(85),
            HMOneInputOPData_InputOP_OpKeyKeyV(86),
            HMOneInputOPData_InputOP_OpKeyKeyW(87),
            HMOneInputOPData_InputOP_OpKeyKeyX(88),
            HMOneInputOPData_InputOP_OpKeyKeyY(89),
            HMOneInputOPData_InputOP_OpKeyKeyZ(90),
            HMOneInputOPData_InputOP_OpKeyVkLwin(91),
            HMOneInputOPData_InputOP_OpKeyVkRwin(92),
            HMOneInputOPData_InputOP_OpKeyVkApps(93),
            HMOneInputOPData_InputOP_OpKeyVkNumpad0(96),
            HMOneInputOPData_InputOP_OpKeyVkNumpad1(97),
            HMOneInputOPData_InputOP_OpKeyVkNumpad2(98),
            HMOneInputOPData_InputOP_OpKeyVkNumpad3(99),
            HMOneInputOPData_InputOP_OpKeyVkNumpad4(100),
            HMOneInputOPData_InputOP_OpKeyVkNumpad5(101),
            HMOneInputOPData_InputOP_OpKeyVkNumpad6(102),
            HMOneInputOPData_InputOP_OpKeyVkNumpad7(103),
            HMOneInputOPData_InputOP_OpKeyVkNumpad8(104),
            HMOneInputOPData_InputOP_OpKeyVkNumpad9(105),
            HMOneInputOPData_InputOP_OpKeyVkMultiply(106),
            HMOneInputOPData_InputOP_OpKeyVkAdd(107),
            HMOneInputOPData_InputOP_OpKeyVkSeparator(108),
            HMOneInputOPData_InputOP_OpKeyVkSubtract(109),
            HMOneInputOPData_InputOP_OpKeyVkDecimal(110),
            HMOneInputOPData_InputOP_OpKeyVkDivide(111),
            HMOneInputOPData_InputOP_OpKeyVkF1(112),
            HMOneInputOPData_InputOP_OpKeyVkF2(113),
            HMOneInputOPData_InputOP_OpKeyVkF3(114),
            HMOneInputOPData_InputOP_OpKeyVkF4(115),
            HMOneInputOPData_InputOP_OpKeyVkF5(116),
            HMOneInputOPData_InputOP_OpKeyVkF6(117),
            HMOneInputOPData_InputOP_OpKeyVkF7(118),
            HMOneInputOPData_InputOP_OpKeyVkF8(119),
            HMOneInputOPData_InputOP_OpKeyVkF9(120),
            HMOneInputOPData_InputOP_OpKeyVkF10(121),
            HMOneInputOPData_InputOP_OpKeyVkF11(122),
            HMOneInputOPData_InputOP_OpKeyVkF12(123),
            HMOneInputOPData_InputOP_OpKeyVkNumlock(144),
            HMOneInputOPData_InputOP_OpKeyVkScroll(145),
            /**
             * Only the right-hand Shift, Control and Menu keys have their own entries. The plain
             * ones at 16 to 18 cover the rest.
             */
            HMOneInputOPData_InputOP_OpKeyVkRshift(161),
            HMOneInputOPData_InputOP_OpKeyVkRcontrol(163),
            HMOneInputOPData_InputOP_OpKeyVkRmenu(165),
            HMOneInputOPData_InputOP_OpKeyVkOem1(186),
            HMOneInputOPData_InputOP_OpKeyVkOemPlus(187),
            HMOneInputOPData_InputOP_OpKeyVkOemComma(188),
            HMOneInputOPData_InputOP_OpKeyVkOemMinus(189),
            HMOneInputOPData_InputOP_OpKeyVkOemPeriod(190),
            HMOneInputOPData_InputOP_OpKeyVkOem2(191),
            HMOneInputOPData_InputOP_OpKeyVkOem3(192),
            HMOneInputOPData_InputOP_OpKeyVkOem4(219),
            HMOneInputOPData_InputOP_OpKeyVkOem5(220),
            HMOneInputOPData_InputOP_OpKeyVkOem6(221),
            HMOneInputOPData_InputOP_OpKeyVkOem7(222),
            /**
             * Non-key ops start at round hundreds, with mouse at 300, XInput at 400 and touch at
             * 500, so they never collide with key codes.
             */
            HMOneInputOPData_InputOP_OpMouseMov(300),
            HMOneInputOPData_InputOP_OpMouseWheel(301),
            /**
             * This one op carries the whole button set in value, while the triggers and thumb axes
             * below each carry one axis.
             */
            HMOneInputOPData_InputOP_OpXinputButtons(400),
            HMOneInputOPData_InputOP_OpXinputLeftTrigger(401),
            HMOneInputOPData_InputOP_OpXinputRightTrigger(402),
            HMOneInputOPData_InputOP_OpXinputThumbLx(403),
            HMOneInputOPData_InputOP_OpXinputThumbLy(404),
            HMOneInputOPData_InputOP_OpXinputThumbRx(405),
            HMOneInputOPData_InputOP_OpXinputThumbRy(406),
            /**
             * Touch point, move and cancel are consecutive values.
             */
            HMOneInputOPData_InputOP_OpTouchPoint(500),
            HMOneInputOPData_InputOP_OpTouchMove(501),
            HMOneInputOPData_InputOP_OpTouchCancel(502);

        private final int value;

        HMOneInputOPData_InputOP(int value) {
            this.value = value;
        }

        /**
         * This is the number sent on the wire for this op.
         */
        public int getValue() {
            return value;
        }
    }

    /**
     * Default, 0, is for ops with no down or up, such as mouse moves and axes. Down is 1 and up is
     * 2.
     */
    public enum HMOneInputOPData_InputState {
        HMOneInputOPData_InputState_OpStateDefault(0),
        HMOneInputOPData_InputState_OpStateDown(1),
        HMOneInputOPData_InputState_OpStateUp(2);

        private final int sate;

        HMOneInputOPData_InputState(int sate) {
            this.sate = sate;
        }

        /**
         * This returns the protocol number for the state, mapped by value like the op codes.
         */
        public int getSate() {
            return sate;
        }
    }
}
