/*
 * Server reply to an ExecCommand, carrying the success flag, run messages, resulting map, profile,
 * recording and hint, all read through getters.
 */
package robo.server;

import robo.script.Program;
import robo.script.RunMessage;

public class ExecResult implements Result {

  protected boolean success;
  protected RunMessage[] messages;
  protected Profile profile;
  protected Recording recording;
  protected RoboMap map;
  protected Rule hint;
  /**
   * Transient, so Gson neither writes nor reads it, and after a JSON round trip it is null.
   */
  public transient Program level1Program;

  public ExecResult() {
  }

  public ExecResult(boolean success, RunMessage[] messages, RoboMap map, Profile profile, Recording recording, Rule hint) {
    this.success = success;
    this.messages = messages;
    this.map = map;
    this.profile = profile;
    this.recording = recording;
    this.hint=hint;
  }


  public RoboMap getMap()
  {
    return map;
  }

  public Recording getRecording() {
    return recording;
  }

  public Type getType() {
    return Type.EXEC;
  }


  public Profile getProfile() {
    return profile;
  }

  public boolean isSuccess() {
    return success;
  }

  public RunMessage[] getMessages() {
    return messages;
  }
  
  public Rule getHint() {
      return hint;
  }
}
