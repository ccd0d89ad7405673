package robo.script.command;

/**
 * {@code ExpressionMarker} is a flag to denote the end and beginning of an expression.
 * The two markers are shared singletons.
 */
public class ExpressionMarker extends Command {
    /**
     * Shared singletons, so markers are compared by identity.
     */
    public static final ExpressionMarker BEGIN = new BeginExpressionMarker();
    public static final ExpressionMarker END = new EndExpressionMarker();

    // Private constructor prevents instantiation from other classes
    private ExpressionMarker() {
    }

    /**
     * The private constructor means BEGIN is the only instance.
     */
    public static class BeginExpressionMarker extends ExpressionMarker {
        private BeginExpressionMarker() {
        }

        public String toString() {
            return "<<< Begin expression";
        }

        /**
         * Equal only to BEGIN itself; the constant hashCode is consistent because only one
         * instance exists.
         */
        public boolean equals(Object obj) {
            return BEGIN == obj;
        }

        public int hashCode() {
            return 0;
        }
    }

    public static class EndExpressionMarker extends ExpressionMarker {
        private EndExpressionMarker() {
        }

        public String toString() {
            return "End expression >>>";
        }

        /**
         * Equal only to END itself; hashCode 1 keeps it apart from BEGIN's 0.
         */
        public boolean equals(Object obj) {
            return END == obj;
        }

        public int hashCode() {
            return 1;
        }
    }
}
