/*
 * Logback filter that passes events at WARN or above, or DEBUG and above while Server.verbose is
 * set, and denies the rest.
 */
package robo.server;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.filter.Filter;
import ch.qos.logback.core.spi.FilterReply;

public class VerboseOptionFilter extends Filter<ILoggingEvent> {
    public FilterReply decide(ILoggingEvent event) {
        // NEUTRAL hands the event on to later filters rather than forcing acceptance.
        return event.getLevel().isGreaterOrEqual(Server.verbose ? Level.DEBUG : Level.WARN) ? FilterReply.NEUTRAL : FilterReply.DENY;
    }
}
