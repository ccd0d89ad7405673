/*
 * Builds the player character, drawn as a white '@' glyph, for callers that need one.
 */
package eu.elrovio.dai.gameplay.entities.factory;

import eu.elrovio.dai.gameplay.entities.PlayerCharacter;

import java.awt.Color;

public class EntityFactory {
    
    public static PlayerCharacter createPlayerCharacter()
    {
        return new PlayerCharacter( '@', Color.WHITE);
    }
}
