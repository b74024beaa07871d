package applist;

import java.util.Locale;

/**
 * Turns the stored "local" setting into a language code for new Locale(...): an entry of
 * R.array.locals (a language's name, in that language or in English), "Default"/"default" (the
 * device's language) or a locale string such as en_US.
 */
public class LanguageCodes {

    public static String toLanguageCode(String local) {
        if (local == null || local.equalsIgnoreCase("default")) {
            return Locale.getDefault().getLanguage();
        }
        for (Locale locale : Locale.getAvailableLocales()) {
            if (local.equalsIgnoreCase(locale.getDisplayLanguage(locale))
                    || local.equalsIgnoreCase(locale.getDisplayLanguage(Locale.ENGLISH))) {
                return locale.getLanguage();
            }
        }
        String code = local.split("[_-]")[0];
        return code.matches("[A-Za-z]{2,3}") ? code.toLowerCase(Locale.ROOT) : Locale.getDefault().getLanguage();
    }
}
