/*
 * Fill algorithm contract: fills from a start location into a given result.
 */
package robo.world.floodfill;

import robo.world.Locatable;

interface AlgorithmDefinition extends AlgorithmSettings {
    void fill(Locatable start, Floodfill.FillResult result);
}
