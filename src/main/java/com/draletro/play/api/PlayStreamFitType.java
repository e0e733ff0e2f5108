package com.draletro.play.api;

public enum PlayStreamFitType {
    Fix_LandScape, Fix_Portrait, Rotate_activity
}
