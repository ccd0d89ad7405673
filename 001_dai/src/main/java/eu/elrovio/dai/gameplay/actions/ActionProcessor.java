/*
 * Runs actions one at a time: process is synchronized on the class, so concurrent callers execute
 * their actions serially.
 */
package eu.elrovio.dai.gameplay.actions;

import eu.elrovio.dai.util.exceptions.GameException;
import eu.elrovio.dai.util.exceptions.InternalErrorException;

public final class ActionProcessor
	{
	private ActionProcessor() {}
	
	public static synchronized void process(Action action) throws GameException, InternalErrorException
		{
		action.execute();
		}
	}
