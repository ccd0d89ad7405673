package robo.server;

//use with json blob to recreate object
public interface Result extends Command {
}
