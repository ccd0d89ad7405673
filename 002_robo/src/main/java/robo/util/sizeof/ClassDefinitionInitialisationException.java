/*
 * Unchecked wrapper that carries another exception as its cause.
 */
package robo.util.sizeof;

public class ClassDefinitionInitialisationException extends RuntimeException
{
	public ClassDefinitionInitialisationException( Exception e )
	{
		super(e);
	}
	
}
