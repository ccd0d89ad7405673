/*
 * Ordered list of level descriptors that make up one dungeon. Level i is the descriptor added
 * i-th, and that descriptor builds its Level on the first request.
 */
package eu.elrovio.dai.gameplay.world;

import eu.elrovio.dai.world.level.Level;

import java.util.ArrayList;
import java.util.List;

public class Dungeon {

    private String identifier;
    private String name;
    
    private List<LevelDescriptor> levels = new ArrayList<LevelDescriptor>();
    
    public LevelDescriptor getLevelDescriptor( int i )
    {
        return levels.get(i);
    }
    
    public void addLevelDescriptor( LevelDescriptor ld )
    {
        levels.add(ld);
    }
    
    public Level getLevel(int i)
    {
        // An index outside 0..getNumLevels()-1 throws IndexOutOfBoundsException.
        return levels.get(i).getLevel();
    }

    public int getNumLevels() {
        return this.levels.size();
    }
    
    
    
}
