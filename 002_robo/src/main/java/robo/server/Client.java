/*
 * Opens a TCP connection to a robo server and exchanges JSON commands and results over UTF-16
 * streams, using Gson with CommandTypeConverter so each object carries its class name. connect()
 * must run first: it builds the streams, the Gson instance and the default options map. Each
 * request writes one command, flushes, then blocks until it reads one result and casts it to the
 * expected type. close() sends a QuitCommand before closing, and each connect…Close method wraps a
 * single request in that sequence.
 */
package robo.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

public class Client {

    protected String host;

    protected int port;

    /**
     * These connection fields, plus gson and options, stay null until connect() runs, so no
     * request works before it.
     */
    Socket socket;

    InputStream in;

    OutputStream out;

    Writer writer;

    Reader reader;

    JsonReader jsonReader;

    JsonWriter jsonWriter;

    Gson gson;

    Map<String,String> options;

    /**
     * Defaults to port 4000 on localhost; no network activity happens until connect().
     */
    public Client() {
        this("localhost", 4000);
    }

    public Client(String host, int port) {
        this.host = host;
        this.port = port;

        socket = null;
        in = null;
        out = null;
        writer = null;
        reader = null;
        jsonReader = null;
        jsonWriter = null;
    }

    public void connect() throws IOException {
        try {
            socket = new Socket(host, port);
            in = socket.getInputStream();
            out = socket.getOutputStream();
            // Both directions use UTF-16, so the peer has to decode and encode with the same
            // charset.
            reader = new InputStreamReader(in, "UTF-16");
            writer = new OutputStreamWriter(out, "UTF-16");
            jsonWriter = new JsonWriter(writer);
            // One JsonReader lives for the whole connection, so successive fromJson calls read
            // consecutive values from the stream.
            jsonReader = new JsonReader(reader);
        }
        catch (UnknownHostException uhe) {
            throw new IOException("help!!!!");
        }

        GsonBuilder gsonBuilder = new GsonBuilder();
        CommandTypeConverter converter = new CommandTypeConverter();
        // One converter covers both types, so replies are unwrapped the same way commands are
        // wrapped.
        gsonBuilder.registerTypeAdapter(Command.class, converter);
        gsonBuilder.registerTypeAdapter(Result.class, converter);
        gson = gsonBuilder.create();

        // Rebuilt on each connect with defaults; execute and getmap add keys to it, and those keys
        // remain for later requests on the same connection.
        options=new HashMap<String,String>();
        options.put("maxCommandsToExecute","1000");
        options.put("language","en");

    }

    /**
     * The finally block closes the reader and socket even if sending the quit message fails.
     */
    public void close() throws IOException {
        QuitCommand qcmd = new QuitCommand();
        try {
            gson.toJson(qcmd, Command.class, jsonWriter);
            jsonWriter.flush();
            jsonWriter.close();
        } finally {
            jsonReader.close();
            socket.close();
        }
    }

    public ExecResult execute(String script, String map) throws IOException {
        return execute(script, map, null);
    }

    public ExecResult execute(String script, String map, String validationFile) throws IOException {
        options.put("map", map);
        // When null, no key is written, so a validation file set by an earlier call on this
        // connection is still sent.
        if (validationFile != null) {
            options.put("validationFile", validationFile);
        }

        ExecCommand ecmd = new ExecCommand(script, options);
        gson.toJson(ecmd, Command.class, jsonWriter);

        // The writer buffers output; without the flush the server may never see the command and
        // the read below would block.
        jsonWriter.flush();

        // The converter chooses the concrete class from the reply's tag; a different result type
        // makes this cast throw ClassCastException.
        return (ExecResult) gson.fromJson(jsonReader, Result.class);
    }

    public DefaultResult getmap(String map) throws IOException {
        options.put("map", map);

        DefaultCommand dcmd = new DefaultCommand("GetMap", options);
        gson.toJson(dcmd, Command.class, jsonWriter);

        jsonWriter.flush();

        return (DefaultResult) gson.fromJson(jsonReader, Result.class);
    }
    
    public DefaultResult serverInfo() throws IOException {
        // This request carries no options at all, not even the defaults.
        DefaultCommand dcmd = new DefaultCommand("ServerInfo", null);
        gson.toJson(dcmd, Command.class, jsonWriter);

        jsonWriter.flush();

        return (DefaultResult) gson.fromJson(jsonReader, Result.class);
    }

    public ExecResult connectExecuteClose(String script, String map) throws IOException {
        return connectExecuteClose(script, map, null);
    }

    public ExecResult connectExecuteClose(String script, String map, String validationFile) throws IOException {
        // connect() runs outside the try, so a failed connect skips close(); errors from close()
        // are swallowed so an exception from the request is the one that propagates.
        connect();
        ExecResult result = null;
        try{
            result = execute(script, map, validationFile);
        }
        finally {
            try {close();}
            catch (IOException e){}
        }

        return result;
    }

    public DefaultResult connectGetMapClose(String map) throws IOException {
        connect();
        DefaultResult result = null;
        try{
            result = getmap(map);
        }
        finally {
            try {close();}
            catch (IOException e){}
        }

        return result;
    }
    
    public DefaultResult connectServerInfoClose() throws IOException {
        connect();
        DefaultResult result = null;
        try{
            result = serverInfo();
        }
        finally {
            try {close();}
            catch (IOException e){}
        }

        return result;
    }

}
