package eu.elrovio.dai.gameplay.world;

import eu.elrovio.dai.world.gen.LevelGenerator;
import eu.elrovio.dai.world.gen.strategy.monster.MonsterGenerationStrategy;
import eu.elrovio.dai.world.level.Level;

import java.util.LinkedList;
import java.util.List;

/**
 * Describes one level: its stair links, how to generate it and its monsters. The Level itself is
 * built lazily.
 */
public class LevelDescriptor {

    
    private List<LevelDescriptor> upstairsTo = new LinkedList<LevelDescriptor>();
    private List<LevelDescriptor> downstairsTo = new LinkedList<LevelDescriptor>();
    private LevelGenerator generator;    
    private Level theLevel;
    private MonsterGenerationStrategy monsterGenerationStrategy;
    private int numMonsters;
    
    public LevelDescriptor() {
        
    }
    
    public void addUpstairsConnection( LevelDescriptor ld )
    {
        upstairsTo.add(ld);
    }
    
    public void addDownstairsConnection( LevelDescriptor ld )
    {
        downstairsTo.add(ld);
    }
    
    /**
     * Returns the live list, so changes by callers change this descriptor.
     */
    public List<LevelDescriptor> getUpstairsConnections()
    {
        return this.upstairsTo;
    }
    
    public List<LevelDescriptor> getDownstairsConnections()
    {
        return this.downstairsTo;
    }
    

    
    public void setGenerator(LevelGenerator g)
    {
        this.generator = g;
    }
    
    /**
     * Obtiene el objeto Level. La primera vez que se llama a este método el generador
     * crea el nivel (y sus monstruos); después se devuelve siempre el mismo nivel.
     * @return el nivel descrito por este LevelDescriptor.
     */
    public Level getLevel()
    {
        // A generator must be set before the first call. Once the level exists, later changes to
        // generator, strategy or numMonsters have no effect on it.
        if (theLevel == null)
        {
            theLevel = generator.generate(this);
            // Monsters are placed only after the map exists. Without a strategy the level has
            // none.
            if (monsterGenerationStrategy != null)
                monsterGenerationStrategy.generateRandomMonsters(theLevel, numMonsters);                
        }
        return theLevel;
    }

    /**
     * Establece la estrategia de generación de monstruos.
     * @param monsterGenerationStrategy the monsterGenerationStrategy to set
     */
    public void setMonsterGenerationStrategy(
            MonsterGenerationStrategy monsterGenerationStrategy) {
        this.monsterGenerationStrategy = monsterGenerationStrategy;
    }

    /**
     * Devuelve la estrategia de generación de monstruos.
     * @return the monsterGenerationStrategy
     */
    public MonsterGenerationStrategy getMonsterGenerationStrategy() {
        return monsterGenerationStrategy;
    }

    /**
     * @return the numMonsters
     */
    public int getNumMonsters() {
        // Defaults to 0 until set.
        return numMonsters;
    }

    /**
     * @param numMonsters the numMonsters to set
     */
    public void setNumMonsters(int numMonsters) {
        this.numMonsters = numMonsters;
    }
}
