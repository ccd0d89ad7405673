/*
 * Gson adapter that writes each command or result as a two-element JSON array of its canonical
 * class name and its usual Gson form, then reverses this on reading by loading the named class.
 */
package robo.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/** 
 * For converting command/result objects that need to be sent via JSON.
 * Each object is written as an array of its class name and its fields.
 */
public class CommandTypeConverter 
    implements JsonSerializer<Command>, JsonDeserializer<Command>
{

    public JsonElement serialize(Command command, Type type,
            JsonSerializationContext jsonSerializationContext) {
        // For example, an ExecCommand becomes ["robo.server.ExecCommand", {"script":…,
        // "options":{…}}].
        JsonElement typeElement = new JsonPrimitive(command.getClass().getCanonicalName());
        // Serialized by its runtime class, which has no adapter registered, so this call does not
        // recurse back into serialize().
        JsonElement element = jsonSerializationContext.serialize(command);
        JsonArray array = new JsonArray();

        array.add(typeElement);
        array.add(element);
        return array;
    }  //serialize

    public Command deserialize(JsonElement jsonElement, Type type,
            JsonDeserializationContext jsonDeserializationContext)
        throws JsonParseException
    {

        // Input that is not an array, or has fewer than two elements, makes these calls throw
        // before any class is loaded.
        JsonArray array = jsonElement.getAsJsonArray();
        JsonElement typeElement = array.get(0);
        JsonElement element = array.get(1);

        try {
            String className = typeElement.getAsString();
            Class cls = Class.forName(className);
            // only build objects that are commands or results
            if (!Command.class.isAssignableFrom(cls)) {
                throw new JsonParseException("illegal Command json blob");
            }
            return jsonDeserializationContext.deserialize(element, cls);
        }
        catch (ClassNotFoundException cnfe) {
            throw new JsonParseException("illegal Command json blob");
        }
    }  //deserialize
}
