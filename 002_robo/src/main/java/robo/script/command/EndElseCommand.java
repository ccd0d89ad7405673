package robo.script.command;

/**
 * Marks the end of an else block.
 */
public class EndElseCommand extends Command {
}
