package com.privilin.hmcp.language;

import com.privilin.hmcp.beans.Language;

public class AbsLanguageManager {
    /**
     * Public fields; the getters return them unchanged, so direct writes show at once.
     */
    public Language currentLanguage;
    public int currentLanguageConfigLevel;

    public Language getCurrentLanguage() {
        return currentLanguage;
    }

    public int getCurrentLanguageConfigLevel() {
        return currentLanguageConfigLevel;
    }
}
