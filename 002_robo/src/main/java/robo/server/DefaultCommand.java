/*
 * Carries a command chosen by name, with string arguments by key, and always reports the DEFAULT
 * command type.
 */
package robo.server;

import java.util.Map;

/**
 * A command given by name, with string arguments.
 */
public class DefaultCommand implements Command {

  String name;

  Map<String,String> arguments;

  public DefaultCommand() { }

  public DefaultCommand(String name, Map<String,String> arguments) {
    // The map is kept by reference, so later changes by the caller show through getArguments.
    this.name = name; this.arguments = arguments;
  }

  public String getName() { return name; }

  public Map<String,String> getArguments() { return arguments; }

  public Type getType() { return Type.DEFAULT; }

  public String toString() { return name; }
}
