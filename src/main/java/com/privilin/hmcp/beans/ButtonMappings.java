package com.privilin.hmcp.beans;

/**
 * Every entry is a PointCoord except buttonFn, which is an int. Entries absent from the file stay
 * null, and buttonFn stays 0.
 */
public class ButtonMappings {
    public PointCoord buttonA;
    public PointCoord buttonAB;
    public PointCoord buttonB;
    public PointCoord buttonCenter;
    public PointCoord buttonDirection;
    public PointCoord buttonDown;
    public int buttonFn;
    public PointCoord buttonL1;
    public PointCoord buttonL2;
    public PointCoord buttonLeft;
    public PointCoord buttonNum0;
    public PointCoord buttonNum1;
    public PointCoord buttonNum2;
    public PointCoord buttonNum3;
    public PointCoord buttonNum4;
    public PointCoord buttonNum5;
    public PointCoord buttonNum6;
    public PointCoord buttonNum7;
    public PointCoord buttonNum8;
    public PointCoord buttonNum9;
    public PointCoord buttonR1;
    public PointCoord buttonR2;
    public PointCoord buttonRight;
    public PointCoord buttonUp;
    public PointCoord buttonX;
    public PointCoord buttonY;
    public String imageURL;
    public String mappingName;
    public PointCoord trackBallL;
    public PointCoord trackBallR;
}
