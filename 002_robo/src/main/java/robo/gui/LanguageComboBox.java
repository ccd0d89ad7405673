/*
 * Combo box listing locales as "display language (code)" in array order, so an item's index equals
 * its locale's index. getSelectedLocale maps the selected index back into the array. JIDE's
 * searchable support is installed so the user can jump to an entry by typing.
 */
package robo.gui;

import com.jidesoft.swing.SearchableUtils;

import java.util.Arrays;
import java.util.Locale;

import javax.swing.JComboBox;

import robo.util.collection.ArraysUtil;

public class LanguageComboBox extends JComboBox {

    private Locale[] locales;

    public LanguageComboBox(Locale[] locales, Locale current) {
        super();
        this.locales = locales;
        for (Locale locale : locales) {
            addItem(toLanguageString(locale));
        }
        setSelectedIndex(ArraysUtil.indexOf(locales, current));

        SearchableUtils.installSearchable(this);
    }

    public String getSelectedLanguage() {
        return getSelectedLocale().getLanguage();
    }

    public Locale getSelectedLocale() {
        final int selectedIndex = getSelectedIndex();
        // With no selection, getSelectedIndex is -1 and the first locale is returned; an empty
        // array throws ArrayIndexOutOfBoundsException.
        return locales[selectedIndex >= 0 ? selectedIndex : 0];
    }

    private String[] toLanguageStrings(Locale[] locales) {
        String[] languages = new String[locales.length];
        for (int i = 0; i < locales.length; i++) {
            languages[i] = toLanguageString(locales[i]);
        }
        return languages;
    }

    @Override
    public String toString() {
        return "LanguageComboBox{" +
                "locales=" + Arrays.toString(toLanguageStrings(locales)) +
                '}';
    }

    private String toLanguageString(Locale locale) {
        // A null locale gives an empty string. For example, Locale.GERMAN shown under an English
        // default locale becomes "German (de)".
        return locale != null ? locale.getDisplayLanguage() + " (" + locale.getLanguage() + ")" : "";
    }
}
