/*
 * Runs controller actions one at a time: process is static and synchronized on the class, so
 * concurrent callers take turns.
 */
package eu.elrovio.dai.gameplay.controller.actions;

import eu.elrovio.dai.util.exceptions.GameException;
import eu.elrovio.dai.util.exceptions.InternalErrorException;

public class ControllerActionProcessor {

	/**
	 * Not instantiable; only the static method is used.
	 */
	private ControllerActionProcessor(){}
	
	public static synchronized void process(ControllerAction action) throws GameException, InternalErrorException
	{
		action.execute();
	}
	
}
