/*
 * Holds one game event as a record: the level and position where it happens, the entity acting,
 * the entity acted on, and an int type code. Fields are set only in the constructor and are read
 * through getters.
 */
package eu.elrovio.dai.gameplay.events;

import eu.elrovio.dai.gameplay.entities.Entity;
import eu.elrovio.dai.util.Position;
import eu.elrovio.dai.world.level.Level;

public class GameEvent {

    public static int MOVE = 1;
    public static int TRY_TO_MOVE = 2;
    public static int OPEN_DOOR = 3;
    public static int CLOSE_DOOR = 4;
    public static int WHAT_DOOR = 5;    
    
    
    private Level theLevel;
    private Position position;
    private Entity subject;
    private Entity object;
    /**
     * One of the type constants above, such as MOVE or OPEN_DOOR; the constructor does not check
     * it.
     */
    private int eventType;
    
    public GameEvent(Level theLevel, Position position, Entity subject, Entity object, int eventType) {
        this.theLevel = theLevel;
        this.position = position;
        this.subject = subject;
        this.object = object;
        this.eventType = eventType;
    }
    
    public Level getLevel()
    {
        return this.theLevel;
    }
    
    public Position getPosition()
    {
        return this.position;
    }
    
    public Entity getSubject()
    {
        return subject;
    }
    
    public Entity getObject()
    {
        return object;
    }
    
    public int getType()
    {
        return eventType;
    }
}
