/*
 * Setters a path search takes: the eight switch, flags, heuristic and diagonal value.
 */
package robo.world.pathfinding;

interface AlgorithmSettings {
    public void setEight(boolean eight);
    public void setFlags(Pathfinding.Flags flags);
    public void setHeuristic(Pathfinding.Heuristic heuristic);
    public void setDiagonal(double diagonal);
}
