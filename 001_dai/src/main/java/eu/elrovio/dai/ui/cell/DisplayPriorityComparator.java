/*
 * Orders displayable objects by ascending display priority; for example, 50 sorts before 100.
 */
package eu.elrovio.dai.ui.cell;

import java.util.Comparator;

public class DisplayPriorityComparator implements Comparator<DisplayableObject> {

    public int compare(DisplayableObject arg0, DisplayableObject arg1) {
        return arg0.getDisplayPriority() - arg1.getDisplayPriority();
        }

}
