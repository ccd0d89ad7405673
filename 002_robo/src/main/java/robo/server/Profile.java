/*
 * Named integer values; value() unboxes the map entry, so a name absent from names() throws
 * NullPointerException.
 */
package robo.server;

import java.util.Map;
import java.util.Set;

public class Profile  {

    Map<String,Integer> profile;

    public Profile(Map<String,Integer> profile) {
        this.profile = profile;
    }

    public int value(String name) {
        return profile.get(name);
    }

    public Set<String> names() {
        return profile.keySet();
    }

}
