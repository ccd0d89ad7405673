package robo.server;

import java.util.HashMap;
import java.util.Map;

/**
 * A reply of key value pairs to a DefaultCommand.
 */
public class DefaultResult implements Result {

  Map<String,Object> values;

  /**
   * Lets Gson create the object before filling the fields.
   */
  public DefaultResult() { }

  public DefaultResult(String key, Object value) {
    values = new HashMap<String,Object>();
    values.put(key, value);
  }

  public DefaultResult(Map<String,Object> values) {
    this.values = values;
  }

  public Type getType() { return Type.DEFAULT; }
}
