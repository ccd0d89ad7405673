/*
 * Asks the version service for the newest desktop version, sending the current locale's language
 * as a query parameter, and reads it out of the returned line. It returns NaN when no line comes
 * back or no version is found.
 */
package robo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import robo.util.WebUtil;

public class VersionChecker {

    public static double getLatestVersion() {
        double version = Double.NaN;
        String page = WebUtil.getSingleLine(
                "?lang="+Controller.getInstance().getResourceManager().getCurrentLocale().getLanguage(),
                ResourceManager.DESKTOP_VERSION_URLS);
        if (page == null) return version;
        // Only spaces may surround '=', and digits are needed on both sides of the dot: "latest =
        // 4.5" gives 4.5, while "latest=4" gives NaN.
        Pattern p = Pattern.compile("latest *= *(\\d+\\.\\d+)");
        Matcher m = p.matcher(page);
        if (m.find())
            version = Double.parseDouble(m.group(1));
        return version;
    }

    public static void main(String[] args) {
        System.out.println("VersionChecker.getLatestVersion() = "+getLatestVersion());
    }
}
