/*
 * Contract for path searches between two locations, configured through the inherited settings.
 */
package robo.world.pathfinding;

import java.util.List;

import robo.world.Locatable;

interface AlgorithmDefinition extends AlgorithmSettings {
    public List<Locatable> findPath(Locatable start, Locatable end);
}
