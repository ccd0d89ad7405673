/*
 * Request to run a script with an options map, which is stored as the passed reference rather than
 * copied.
 */
package robo.server;

import java.util.HashMap;
import java.util.Map;

public class ExecCommand implements Command {

  public String script = "";

  public Map<String,String> options = new HashMap<String,String>();

  public ExecCommand() { }

  public ExecCommand(String script, Map<String,String> options) {
    this.script = script; this.options = options;
  }

  public Type getType() { return Type.EXEC; }

  public String toString() { return "ExecCommand"; }
}
