/*
 * Holds the running game: named dungeons, the active level and the player character. update
 * advances each entity of the active level and then notifies observers with a null argument, so a
 * level must be active first. getGameWorldThread wraps update in an endless loop.
 */
package eu.elrovio.dai.gameplay.world;

import eu.elrovio.dai.gameplay.entities.Entity;
import eu.elrovio.dai.gameplay.entities.PlayerCharacter;
import eu.elrovio.dai.util.Observable;
import eu.elrovio.dai.util.Observer;
import eu.elrovio.dai.world.gen.CACavernousLevelGenerator;
import eu.elrovio.dai.world.gen.DungeonGenerator;
import eu.elrovio.dai.world.gen.strategy.monster.SimpleMonsterGenerationStrategy;
import eu.elrovio.dai.world.level.Level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class GameWorld implements Observable {


    private PlayerCharacter pc;
    private Level activeLevel;

    
    private ArrayList<Observer> observers;
    
    /**
     * Dungeons keyed by identifier; generateTestDungeon stores its result under "TD", replacing
     * any earlier entry.
     */
    private Map<String, Dungeon> dungeons = new HashMap<String, Dungeon>();
    
    public GameWorld()
    {
        this.observers = new ArrayList<Observer>();
        
    }
    
    
    /**
     * Genera un dungeoncillo de pruba y lo mete en dungeons bajo la clave "TD"
     * 
     */
    public void generateTestDungeon()
    {
        //TODO mover esto a las clases LevelGenerator correspondientes.
        Dungeon d = new Dungeon();
        // Ten descriptors are chained like stairs: each i from 1 up gets an upstairs link to i-1,
        // and i-1 gets a downstairs link to i.
        LevelDescriptor[] descriptors = new LevelDescriptor[10];
        for (int i=0; i<descriptors.length; i++)
        {
            descriptors[i] = new LevelDescriptor();
            descriptors[i].setMonsterGenerationStrategy(new SimpleMonsterGenerationStrategy());
            descriptors[i].setNumMonsters(10);
            if (i>0)
            {
                descriptors[i].addUpstairsConnection(descriptors[i-1]);
                descriptors[i-1].addDownstairsConnection(descriptors[i]);
            }
            // Even levels use DungeonGenerator and odd levels use CACavernousLevelGenerator, all
            // 25 rows by 80 columns; for example, level 3 gives 3 % 2 == 1, so it is a cavern.
            if (i % 2 == 0)
            {
                DungeonGenerator g = new DungeonGenerator();
                g.setRows(25);
                g.setCols(80);
                descriptors[i].setGenerator(g);
            } else {
                CACavernousLevelGenerator g = new CACavernousLevelGenerator();
                g.setRows(25);
                g.setCols(80);
                descriptors[i].setGenerator(g);
            }
            
            d.addLevelDescriptor(descriptors[i]);
        }
        dungeons.put("TD", d);
    }
    
    
    
    public Dungeon getDungeon( String dungeonId )
    {
        return this.dungeons.get(dungeonId);
    }
    
    public Level getLevel( String dungeonId, int levelNumber )
    {
        // An unknown dungeonId makes get return null, so this call throws NullPointerException.
        return this.dungeons.get(dungeonId).getLevel(levelNumber);
    }
    
    /**
     * Actualiza todas las entidades del nivel activo y avisa a los observadores.
     */
    public void update()
    {
        // The cast below needs getEntities to return a LinkedList; clone copies the list but not
        // the entities, so each update still changes the live entity objects.
        List<Entity> entities = getActiveLevel().getEntities();
        LinkedList<Entity> clonedEntities;
        
        //Se recorre una copia para que las entidades puedan modificar la lista original.
        clonedEntities = (LinkedList<Entity>) ((LinkedList<Entity>) entities).clone();      
        
        for (Entity e : clonedEntities)
        {
            e.update(this);
        }
        
        notifyObservers();
    }
    
    public void setPlayerCharacter(PlayerCharacter pc)
    {
        this.pc = pc;
    }
    
    public PlayerCharacter getPlayerCharacter()
    {
        return pc;
    }
    
    public Level getActiveLevel()
    {
        return this.activeLevel;
    }
    
    public void setActiveLevel(Level l)
    {
        this.activeLevel = l;
        notifyObservers("active_level_changed");
    }
    
    public Thread getGameWorldThread()
    {
        // Each call makes a new, unstarted thread that the caller must start; its loop calls
        // update back to back with no pause.
        return new Thread() {
            public void run()
            {
                while (true)
                {
                    update();
                }
            }
        };
    }


    public void addObserver(Observer o) {
        observers.add(o);
    }

    public void notifyObservers() {
        notifyObservers(null);
    }
    
    public void notifyObservers(Object arg) {
        // Observers are called in the order they were added; an observer added twice is called
        // twice.
        for (Observer o : observers)
        {
            o.update(this, arg);
        }
    }


   
}
