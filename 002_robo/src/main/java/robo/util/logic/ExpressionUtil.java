/*
 * Builds the expressions that Logic rules hold: constants, quoted text, boolean connectives and
 * comparisons, each evaluated against a Logic context. handleDelegation is the shared step. It
 * turns a String argument into the result of the rule of that name and evaluates nested
 * expressions, so arguments can mix literals, rule names and sub-expressions. ValueComparator
 * supplies the number-aware equality and ordering that the comparisons use.
 */
package robo.util.logic;

import java.util.Comparator;

public class ExpressionUtil {

    /**
     * A String constant is treated as a rule name rather than as text, so val("x") yields whatever
     * rule x gives, or false if x is undefined. With a null context the string itself comes back.
     */
    public static Expression val(final Object val){
        return new Expression(null,val){
            public Object eval(Logic context) {
                if(val instanceof String){
                    return handleDelegation(context,val);
                } else {
                    return val;
                }
            }

            @Override
            public String toString() {
                return ""+val;
            }
        };
    }

    /**
     * Evaluation returns the value's toString with no rule lookup, which lets literal text be
     * compared against rule results.
     */
    public static Expression quote(final Object val){
        return new Expression("_quote", val){
            public Object eval(Logic context) {
                return val.toString();
            }
            public String toString() {
                return "\""+val+"\"";
            }
        };
    }

    /**
     * For a "_quote" expression this returns its first argument; other expressions and plain
     * objects come back unchanged.
     */
    public static Object unquote(Object quoted){
        if(quoted instanceof Expression){
            Expression ex = (Expression) quoted;
            if("_quote".equals(ex.getOperator()))return ex.getArgs()[0];
            else return ex;
        }
        return quoted;
    }

    /**
     * A String is replaced by its rule's result only when a context exists, and an Expression is
     * evaluated. Numbers, booleans, null and other objects pass through.
     */
    public static Object handleDelegation(Logic context, Object arg){
        if(arg instanceof String && context!=null){
            arg = context.evalRule((String) arg);

        } else if(arg instanceof Expression){
            arg = ((Expression)arg).eval(context);
        }
        return arg;
    }

    /**
     * A Boolean counts as itself, a Number counts as true above zero, and anything else counts as
     * false. The loop stops at the first false, so later arguments are never evaluated. No
     * arguments gives false. For example, and(2, "ready") with ready undefined gives false.
     */
    public static Expression and(final Object ... args){
        return new Expression("and", args){
            public Object eval(Logic context) {
                Boolean val = false;
                for (Object arg : args) {
                    arg = handleDelegation(context,arg);
                    if (arg instanceof Boolean) {
                        val = (Boolean) arg;
                    } else if (arg instanceof Number) {
                        val = ((Number) arg).doubleValue() > 0;
                    } else {
                        val = false;
                    }
                    if(!val) break;
                }
                return val;
            }
        };
    }

    /**
     * Uses the same truthiness as and, but stops at the first true. or(0, -1.5) or no arguments
     * gives false.
     */
    public static Expression or(final Object ... args){
        return new Expression("or", args){
            public Object eval(Logic context) {
                Boolean val = false;
                for (Object arg : args) {
                    arg = handleDelegation(context,arg);
                    if (arg instanceof Boolean) {
                        val = (Boolean) arg;
                    } else if (arg instanceof Number) {
                        val = ((Number) arg).doubleValue() > 0;
                    } else {
                        val = false;
                    }
                    if(val) break;
                }
                return val;
            }
        };
    }

    /**
     * True only when every argument is falsy, for example a Number at most zero. A value that
     * resolves to neither Boolean nor Number, such as quoted text, makes the result false, and so
     * does having no arguments.
     */
    public static Expression not(final Object ... args){
        return new Expression("not", args){
            public Object eval(Logic context) {
                Boolean val = false;
                for (Object arg : args) {
                    arg = handleDelegation(context,arg);
                    if (arg instanceof Boolean) {
                        val = !(Boolean) arg;
                    } else if (arg instanceof Number) {
                        val = ((Number) arg).doubleValue() <= 0;
                    } else {
                        val = false;
                    }
                    if(!val) break;
                }
                return val;
            }
        };
    }

    /**
     * Checks the first resolved argument against each later one and fails on the first mismatch. A
     * single argument gives true, and none gives false. Mixed number classes compare by value, so
     * eq(1, 1.0) is true.
     */
    public static Expression eq(final Object ... args){
        return new Expression("eq", args){
            public Object eval(Logic context) {
                if(args==null || args.length==0) return false;
                Object proto = handleDelegation(context,args[0]);
                Object arg;
                for (int i=1, argsLength = args.length; i < argsLength; i++) {
                    arg = args[i];
                    arg = handleDelegation(context,arg);
                    if (!ValueComparator.eq(proto, arg)) return false;
                }
                return true;
            }
        };
    }

    /**
     * Builds a fresh eq over the same arguments on each evaluation and negates it, so neq with no
     * arguments is true.
     */
    public static Expression neq(final Object ... args){
        return new Expression("neq", args){
            public Object eval(Logic context) {
                return !((Boolean) eq(args).eval(context));
            }
        };
    }

    /**
     * Compares only the first argument against each later one: gt(5, 3, 4) is true. A cmp result
     * of 0, which includes values cmp cannot order, makes it false.
     */
    public static Expression gt(final Object ... args){
        return new Expression("gt", args){
            public Object eval(Logic context) {
                if(args==null || args.length==0) return false;
                Object proto = handleDelegation(context,args[0]);
                Object arg;
                for (int i=1, argsLength = args.length; i < argsLength; i++) {
                    arg = args[i];
                    arg = handleDelegation(context,arg);
                    if (ValueComparator.cmp(proto, arg) < 1) return false;
                }
                return true;
            }
        };
    }

    public static Expression lt(final Object ... args){
        return new Expression("lt", args){
            public Object eval(Logic context) {
                if(args==null || args.length==0) return false;
                Object proto = handleDelegation(context,args[0]);
                Object arg;
                for (int i=1, argsLength = args.length; i < argsLength; i++) {
                    arg = args[i];
                    arg = handleDelegation(context,arg);
                    // Requires cmp to be -1 or lower, so values that cannot be ordered also make
                    // lt false.
                    if (ValueComparator.cmp(proto, arg) > -1)return false;
                }
                return true;
            }
        };
    }

    public static Expression geq(final Object ... args){
        return new Expression("geq", args){
            public Object eval(Logic context) {
                if(args==null || args.length==0) return false;
                Object proto = handleDelegation(context,args[0]);
                Object arg;
                for (int i=1, argsLength = args.length; i < argsLength; i++) {
                    arg = args[i];
                    arg = handleDelegation(context,arg);
                    // Pairs that cmp cannot order report 0 and therefore pass, both here and in
                    // leq.
                    if (ValueComparator.cmp(proto, arg) < 0) return false;
                }
                return true;
            }
        };
    }

    public static Expression leq(final Object ... args){
        return new Expression("leq", args){
            public Object eval(Logic context) {
                if(args==null || args.length==0) return false;
                Object proto = handleDelegation(context,args[0]);
                Object arg;
                for (int i=1, argsLength = args.length; i < argsLength; i++) {
                    arg = args[i];
                    arg = handleDelegation(context,arg);
                    if (ValueComparator.cmp(proto, arg) > 0) return false;
                }
                return true;
            }
        };
    }

    /**
     * Value comparator implementation
     */
    public static class ValueComparator implements Comparator {

        public static int UNDEFINED = -101;

        /**
         * Compares two values
         */
        public int compare(Object a, Object b) {
            return cmp(a,b);
        }

        /**
         * Numbers of the same Comparable class use compareTo, while mixed classes compare as
         * doubles, so cmp(2, 2.5f) is -1. Otherwise a Comparable first argument decides. A null or
         * non-Comparable first argument, or a ClassCastException, yields 0.
         */
        public static int cmp(Object a, Object b) {
            if(a instanceof Number && b instanceof Number)
            {
                Number n1 = (Number) a;
                Number n2 = (Number) b;
                if(n2.getClass().equals(n1.getClass()) && n1 instanceof Comparable) return ((Comparable)n1).compareTo(n2);
                else {
                    if(n1.doubleValue() < n2.doubleValue())return -1;
                    else if(n1.doubleValue() > n2.doubleValue())return 1;
                    else return 0;
                }
            } else try{
                return (a instanceof Comparable)?((Comparable)a).compareTo(b):0;
            } catch (ClassCastException ignored){
                return 0;
            }
        }

        /**
         * Null is never equal to anything, not even null. Mixed number classes compare as doubles,
         * so eq(3, 3L) is true.
         */
        public static boolean eq(Object a, Object b){
            if(a==null||b==null)return false;
            if(a instanceof Number && b instanceof Number)
            {
                Number n1 = (Number) a;
                Number n2 = (Number) b;
                if(n2.getClass().equals(n1.getClass())) return n1.equals(n2);
                else return n1.doubleValue() == n2.doubleValue();
            } else {
                return a.equals(b);
            }
        }
    }
}
