/*
 * Checks that a TimeoutMap entry is gone after its period and that creating a map starts only
 * daemon threads, since any other thread would keep the JVM running after the program ends.
 */
package robo.util.collection;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class TimeoutMapTest {

    @Test
    void dropsAnEntryOnceItsPeriodHasPassed() throws InterruptedException {
        TimeoutMap<String, String> map = new TimeoutMap<String, String>(500);
        map.add("key", "value");
        // 600 ms passes the 500 ms period, and cleanup is then called directly instead of waiting
        // for the map's timer.
        Thread.sleep(600);
        map.cleanup();
        assertNull(map.get("key"));
    }

    @Test
    void itsTimerLetsTheProgramEnd() {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        new TimeoutMap<String, String>(500);
        Set<Thread> started = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
        started.removeAll(before);
        for (Thread t : started)
            assertTrue(t.isDaemon(), t.getName());
    }
}
