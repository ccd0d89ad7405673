package robo;

import java.io.File;

import robo.util.FileUtil;

/**
 * A license key, as typed by the user or read from a license file.
 * <p>
 * This build holds no key format and no verification data, so no key can be
 * checked: {@link #isValid()} is false for every key and every file, and the
 * program asks for a key on each GUI start. Nothing here throws, so a bad or
 * unreadable file leads to that prompt too.
 */
public class License {

    private final String encoded;

    /**
     * @param encoded the key text; null is taken as ""
     * @param fromUser true when the key was typed or given on the command line
     */
    public License(String encoded, boolean fromUser) {
        this.encoded = encoded == null ? "" : encoded.trim();
    }

    /**
     * Reads the key from a license file. An unreadable file gives an empty key.
     */
    public License(File file) {
        String text;
        try {
            text = FileUtil.readFile(file);
        } catch (Exception e) {
            text = "";
        }
        this.encoded = text == null ? "" : text.trim();
    }

    /** No key can be verified in this build, so none is valid. */
    public boolean isValid() {
        return false;
    }

    /** The text this license was made from. */
    public String getEncoded() {
        return encoded;
    }

    /** The owner to show; empty, as no key is decoded. */
    public String getDisplayOwner() {
        return "";
    }

    /** The number of seats; null, as no key is decoded. */
    public String getQuantity() {
        return null;
    }

    /** Days left before the license expires; 0, as no key is decoded. */
    public int daysToExpiration() {
        return 0;
    }

    /** The license type; empty, as no key is decoded. */
    public String getType() {
        return "";
    }

    /** The expiration date; empty, as no key is decoded. */
    public String getExpirationDateString() {
        return "";
    }
}
