package robo;

/**
 * The one controller that all tests of a run share, built as "RoboMind -headless -local" builds it
 * (no window shown, no licence check, DummyMonitor). Surefire runs the tests from target/classes,
 * which holds the application files (misc/, gfx/, maps/ ...) as the program folder does.
 */
public final class HeadlessController {

    private HeadlessController() {
    }

    public static synchronized Controller get() {
        if (Controller.getInstance() == null)
            RoboMind.main(new String[] {"-headless", "-local"});
        return Controller.getInstance();
    }
}
