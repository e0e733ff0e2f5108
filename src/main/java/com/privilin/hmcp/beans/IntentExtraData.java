package com.privilin.hmcp.beans;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Extras handed to the game's start intent on the instance, by name.
 */
public class IntentExtraData implements Serializable {
    public HashMap<String, String> stringExtra;
}
