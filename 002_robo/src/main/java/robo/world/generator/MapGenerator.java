package robo.world.generator;

/**
 * This interface defines the responsibility of a map generator.
 * A map generator allows to create a map from a specification.
 */
public interface MapGenerator {
	/**
	 * Implementations return null when the specification is not of their kind.
	 */
	String create(String specification);
}
