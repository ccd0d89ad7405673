/*
 * Holds a parsed robot program as an insertion-ordered map from procedure signatures to command
 * lists; the no-argument constructor starts it with an empty main procedure. Commands are
 * appended, read or removed per signature, and those lookups need the procedure to exist first,
 * because a missing signature yields a null list. Signature equality and hashing use only the name
 * and parameter count, so two procedures with the same name and arity share one map entry.
 * Alongside the procedures the class keeps heap variable names, a level number, the script text
 * and a reference to another Program.
 */
package robo.script;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Formatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import robo.script.command.Command;
import robo.script.command.Comment;
import robo.script.command.CustomCallCommand;
import robo.script.command.SeeCommand;
import robo.util.ListStrings;
import robo.util.collection.ArraysUtil;

/**
 * Represents the data contained in a program file.
 */
public class Program
{
    /**
     * Shared static key for the main procedure; the no-argument constructor uses this exact object
     * as its map key, while a copied Program holds its own copy of it, and Signature.getVariable
     * falls back to this object's parameters.
     */
    public static final Signature MAIN_PROC = new Signature("main");

    // Associative array containing procedure signature / command list associations.
    private HashMap<Signature, ArrayList<Command>> procedures;

    // Variables which are saved on the heap
    private HashSet<String> heapVars;
    private String script;

    private int level;
    /**
     * Set only through setLevel1Program; neither constructor assigns it, so a copied Program
     * starts with null here.
     */
    private Program level1Program;

    public Program()
    {
        this.script = "";
        // Built as a LinkedHashMap, so every iteration over procedures (getCommands, the counts,
        // toString) follows procedure creation order.
        this.procedures = new LinkedHashMap<>();
        this.heapVars = new HashSet<>();
        this.createProcedure(MAIN_PROC);
        this.level = 0;
    }

    /**
     * Signatures are copied with fresh parameter lists and each command list becomes a new
     * ArrayList, but the Command objects themselves are shared with p, so editing a command shows
     * in both programs while adding or removing commands does not.
     */
    public Program(Program p)
    {
        this.script = p.script;
        this.procedures = new LinkedHashMap<>();
        for(Signature pSig : p.procedures.keySet())
        {
            ArrayList<Command> commands = p.procedures.get(pSig);
            this.procedures.put(pSig.copy(), new ArrayList<>(commands));
        }
        this.heapVars = new HashSet<>(p.heapVars);
        this.level = p.level;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        this.script = script;
    }

    /**
     * Throws NullPointerException if no procedure equal to sig was created, since get returns
     * null; call createProcedure first.
     */
    public void addCommand(Signature sig, Command cmd)
    {
        ArrayList<Command> commands = procedures.get(sig);
        commands.add(cmd);
    }

    public void addCommand(String procName, Command cmd)
    {
        // Builds a parameterless signature, so this only reaches a procedure named procName with
        // arity 0, because signature equality compares parameter counts.
        ArrayList<Command> commands = procedures.get(new Signature(procName));
        commands.add(cmd);
    }

    public void addCommands(Signature sig, Command... cmds)
    {
        ArrayList<Command> procCommands = procedures.get(sig);
        Collections.addAll(procCommands, cmds);
    }

    public void addCommands(Signature sig, Iterable<? extends Command> cmds)
    {
        ArrayList<Command> procCommands = procedures.get(sig);
        for(Command cmd : cmds) {
            procCommands.add(cmd);
        }
    }

    public Command getCommand(Signature sig, int index)
    {
        return procedures.get(sig).get(index);
    }

    public Command getLastCommand(Signature sig)
    {
        ArrayList<Command> cmds = procedures.get(sig);
        return cmds.size() > 0 ? cmds.get(cmds.size()-1) : null;
    }

    public Command removeLastCommand(Signature sig)
    {
        ArrayList<Command> cmds = procedures.get(sig);
        return cmds.size() > 0 ? cmds.remove(cmds.size()-1) : null;
    }

    /**
     * Matches the exact runtime class, not subclasses, and removes only the last such command by
     * scanning from the end.
     */
    public Command removeLastCommand(Signature sig, Class clazz)
    {
        ArrayList<Command> cmds = procedures.get(sig);
        for(int i = cmds.size()-1; i >= 0; --i)
        {
            Command cmd = cmds.get(i);
            if(cmd.getClass() == clazz)
                return cmds.remove(i);
        }
        return null;
    }

    public Command removeLastCommand(Signature sig, Command cmdToRemove)
    {
        ArrayList<Command> cmds = procedures.get(sig);
        for(int i = cmds.size()-1; i >= 0; --i) {
            if(cmds.get(i).equals(cmdToRemove))
                return cmds.remove(i);
        }
        return null;
    }

    /**
     * Same backward search as the instance version but on any given list, matching with
     * Command.equals.
     */
    public static Command removeLastCommand(ArrayList<Command> cmds, Command cmdToRemove)
    {
        for(int i = cmds.size()-1; i >= 0; --i) {
            if(cmds.get(i).equals(cmdToRemove))
                return cmds.remove(i);
        }
        return null;
    }


    /**
     * Removes the last command of class clazz only if every command after it has a class listed in
     * onlySkippingThese; the first other class met stops the search. With commands [A, B, C],
     * clazz A and skipping {C}, the scan passes C, meets B and returns null without removing
     * anything.
     */
    public Command removeLastCommand(Signature sig, Class clazz, Class... onlySkippingThese)
    {
        ArrayList<Command> cmds = procedures.get(sig);
        for(int i = cmds.size()-1; i >= 0; --i)
        {
            Command cmd = cmds.get(i);
            if(cmd.getClass() == clazz)
                return cmds.remove(i);
            else if(!ArraysUtil.contains(onlySkippingThese, cmd.getClass()))
                return null;
        }
        return null;
    }

    public ArrayList<Command> getCommands(Signature sig)
    {
        return procedures.get(sig);
    }

    /**
     * Concatenates every procedure's list in map order into a new list; the Command objects are
     * shared, not copied.
     */
    public ArrayList<Command> getCommands()
    {
        ArrayList<Command> cmds = new ArrayList<>();
        for(Signature signature : procedures.keySet())
        {
            cmds.addAll(getCommands(signature));
        }
        return cmds;
    }

    public ArrayList<Command> getCommands(Signature sig, Class clazz)
    {
        // Filters a copy, so the stored procedure is left unchanged; removing from the end
        // backwards keeps the indices still to visit valid.
        ArrayList<Command> cmds = new ArrayList<>(procedures.get(sig));
        for(int i = cmds.size()-1; i >= 0; --i)
        {
            Command cmd = cmds.get(i);
            if(cmd.getClass() != clazz)
                cmds.remove(i);
        }
        return cmds;
    }

    /**
     * Stores the given list itself, so later changes made through the caller's reference show up
     * in this program.
     */
    public void setCommands(Signature sig, ArrayList<Command> commands)
    {
        procedures.put(sig, commands);
    }

    /**
     * Replaces any list under an equal signature with an empty one; the map then keeps its
     * original key object and position.
     */
    public void createProcedure(Signature sig)
    {
        procedures.put(sig, new ArrayList<Command>());
    }

    /**
     * Returns the map's live key view, so removing from it removes procedures.
     */
    public Set<Signature> getSignatures()
    {
        return procedures.keySet();
    }

    public Set<Signature> getSignatures(String nameStartingWith)
    {
        // Filters a copy of the keys, so removing through the iterator leaves the program
        // untouched; the prefix test is case-sensitive.
        Set<Signature> signatures = new LinkedHashSet<>(this.procedures.keySet());
        Iterator<Signature> iterator = signatures.iterator();
        while(iterator.hasNext())
        {
            Signature sig = iterator.next();
            if(!sig.getName().startsWith(nameStartingWith))
                iterator.remove();
        }
        return signatures;
    }

    /**
     * Puts MAIN_PROC first and sorts the rest by name, then arity: keys main, walk(a), turn, walk
     * give [main, turn, walk, walk(a)]. MAIN_PROC is prepended even when the program has no main
     * procedure.
     */
    public List<Signature> getSortedSignatureList()
    {
        LinkedList<Signature> list = new LinkedList<>(this.procedures.keySet());
        list.remove(MAIN_PROC);
        Collections.sort(list);
        list.add(0, MAIN_PROC);
        return list;
    }

    public List<Signature> getSignatureList()
    {
        return new LinkedList<>(procedures.keySet());
    }

    /**
     * Returns the first match in map order, or null if none has both the name and the parameter
     * count.
     */
    public Signature getSignature(String name, int parameterCount, boolean caseInsensitive)
    {
        for(Signature sig : procedures.keySet())
        {
            if(caseInsensitive)
            {
                if(sig.name.equalsIgnoreCase(name) && sig.arity() == parameterCount)
                    return sig;
            }
            else if(sig.name.equals(name) && sig.arity() == parameterCount)
                return sig;
        }
        return null;
    }

    public boolean containsSignature(String name, int parameterCount)
    {
        for(Signature sig : procedures.keySet())
        {
           if(sig.name.equals(name) && sig.arity() == parameterCount)
               return true;
        }
        return false;
    }

    public List<String> getProcedureNames() {
        List<String> result = new ArrayList<>();
        for(Signature signature : this.getSortedSignatureList())
            result.add(signature.getName());
        return result;
    }

    public boolean containsProcName(String name) {
        for(Signature signature : procedures.keySet())
        {
            if(signature.getName().equals(name))
                return true;
        }
        return false;
    }

    /** Returns some signature with the specified name. */
    public Signature getSomeSignature(String name, boolean caseInsensitive)
    {
        for(Signature signature : procedures.keySet())
        {
            if(caseInsensitive && signature.getName().equalsIgnoreCase(name))
                return signature;
            else if(signature.getName().equals(name))
                return signature;
        }
        return null;
    }

    /**
     * Returns 0 for an unknown signature instead of failing; whether a command matches is left to
     * Command.equalClass.
     */
    public int count(Command queryCmd, Signature sig)
    {
        ArrayList<Command> commands = procedures.get(sig);
        if(commands == null)
            return 0;
        int n = 0;
        for(Command command : commands)
        {
            if(Command.equalClass(command, queryCmd))
                ++n;
        }
        return n;
    }

    public int count(Command queryCmd)
    {
        int n = 0;
        for(ArrayList<Command> commands : this.procedures.values())
        {
            for(Command command : commands)
            {
                if(Command.equalClass(command, queryCmd))
                    ++n;
            }
        }
        return n;
    }

    /**
     * Like count, but a SeeCommand must also share both direction and subject with queryCmd,
     * compared with ==.
     */
    public int countExact(Command queryCmd)
    {
        int n = 0;
        for(ArrayList<Command> commands : procedures.values())
        {
            for(Command command : commands)
            {
                if(Command.equalClass(command, queryCmd))
                {
                    if(command.getClass() == SeeCommand.class)
                    {
                        if(((SeeCommand)command).getDirection() == ((SeeCommand)queryCmd).getDirection() &&
                                ((SeeCommand)command).getSubject() == ((SeeCommand)queryCmd).getSubject())
                            ++n;
                    }
                    else
                    {
                        ++n;
                    }
                }
            }
        }
        return n;
    }

    public boolean contains(Command queryCmd)
    {
        // Built on countExact, so a SeeCommand query only matches one with the same direction and
        // subject.
        return countExact(queryCmd) > 0;
    }

    /** Returns the number of user-defined procedures. */
    public int countUserProcedures()
    {
        int n = 0;
        for(Signature signature : this.procedures.keySet())
        {
            // Names starting with ! and the name main count as internal and are skipped.
            if(!signature.isInternal())
                ++n;
        }
        return n;
    }

    /**
     * Indicates if the procedure with the specified signature calls itself directly.
     */
    public boolean isRecursive(Signature sig)
    {
        // Finds only direct self-calls: a CustomCallCommand whose signature has the same name and
        // arity as sig; calls made through another procedure are not followed.
        for(Command command : this.getCommands(sig))
        {
            if(command instanceof CustomCallCommand) {
                if(((CustomCallCommand) command).getSignature().matches(sig)) // Direct recursion
                    return true;
            }
        }
        return false;
    }

    /** Indicates if any procedure of the program calls itself directly. */
    public boolean isRecursive()
    {
        for(Signature signature : this.procedures.keySet())
        {
            if(isRecursive(signature))
                return true;
        }
        return false;
    }

    public HashSet<String> getHeapVars() {
        return heapVars;
    }

    public void addHeapVariable(String varname) {
        this.heapVars.add(varname);
    }

    /**
     * Comparison ignores case, so a name added as Count is found as count; the set itself is
     * case-sensitive, so addHeapVariable can store both spellings.
     */
    public boolean hasHeapVar(String varname)
    {
        if(heapVars == null || varname == null)
            return false;
        for(String var : this.heapVars)
        {
            if(varname.equalsIgnoreCase(var))
                return true;
        }
        return false;
    }

    /**
     * Prints each procedure as a header with its name and parameter list, then each non-null
     * command with its index right-aligned in four columns; a skipped null command still uses up
     * its index.
     */
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        for(Signature sig : this.procedures.keySet())
        {
            sb.append("procedure ").append(sig.getName()).append(" ").append(sig.getParams()).append(" : \n");
            for(int i = 0; i < procedures.get(sig).size(); ++i)
            {
                Command cmd = procedures.get(sig).get(i);
                if(cmd != null)
                {
                    // A new Formatter per line keeps earlier output out of each appended string,
                    // because format returns the formatter holding everything written to it so
                    // far.
                    Formatter formatter = new Formatter();
                    sb.append(formatter.format("%4d : %s %n", i, cmd.toString()));
                }
            }
        }
        return sb.toString();
    }

    /**
     * Identifies a procedure by name and parameter count; equals, hashCode and matches ignore
     * parameter names and contents, so it keys one map entry per name and arity.
     */
    public static class Signature implements Comparable<Signature>
    {
        private String name;
        private ArrayList<Variable> params;
        /**
         * Marked transient, so Java serialization leaves the comments out.
         */
        private transient ArrayList<Comment> comments;

        public Signature(String name)
        {
            this.name = name;
            this.params = new ArrayList<>(2);
        }

        public Signature(String name, ArrayList<Variable> params)
        {
            this.name = name;
            this.params = params;
        }

        public Signature(String name, ArrayList<Variable> params, ArrayList<Comment> comments)
        {
            this.name = name;
            this.params = params;
            this.comments = comments;
        }

        /**
         * Parameters are copied one by one with Variable.copy, while the comments list is shared
         * with sig.
         */
        public Signature(Signature sig)
        {
            this.name = sig.name;
            this.params = new ArrayList<>(sig.arity());
            for(Variable param : sig.params)
                this.params.add(param.copy());
            this.comments = sig.comments;
        }

        public String getName()
        {
            return name;
        }

        public void setName(String name)
        {
            this.name = name;
        }

        public boolean isInternal() {
            // Names beginning with ! or exactly main are internal; countUserProcedures skips them.
            return name.startsWith("!") || name.equals("main");
        }

        public int arity()
        {
            // A null parameter list counts as arity 0.
            return params == null ? 0 : params.size();
        }

        public ArrayList<Variable> getParams()
        {
            return params;
        }

        public ArrayList<String> getParamNames()
        {
            ArrayList<String> names = new ArrayList<>();
            for(Variable param : params)
                names.add(param.getName());
            return names;
        }

        public void setParams(ArrayList<Variable> params)
        {
            this.params = params;
        }

        /**
         * Returns the first parameter whose name matches ignoring case, or null for a null list or
         * name.
         */
        public Variable getParam(String name)
        {
            if(params == null || name == null)
                return null;
            for(Variable param : this.params)
            {
                if(name.equalsIgnoreCase(param.getName()))
                    return param;
            }
            return null;
        }

        public boolean hasParam(String name)
        {
            if(params == null || name == null)
                return false;
            for(Variable param : this.params)
            {
                if(name.equalsIgnoreCase(param.getName()))
                    return true;
            }
            return false;
        }

        public ArrayList<Comment> getComments() {
            return comments;
        }

        public void setComments(ArrayList<Comment> comments) {
            this.comments = comments;
        }

        public Signature copy()
        {
            return new Signature(this);
        }

        /**
         * Looks up var among this signature's parameters with equals, then falls back to the
         * static MAIN_PROC's parameters; MAIN_PROC itself returns null when nothing matches.
         */
        public Variable getVariable(Variable var)
        {
            for(Variable v : params)
            {
                if(v.equals(var))
                    return v;
            }
            return this != MAIN_PROC ? MAIN_PROC.getVariable(var) : null;
        }

        @Override
        public int compareTo(Signature otherSig)
        {
            // A null name or null other makes the pair compare as equal instead of throwing.
            if(this.name == null || otherSig == null)
                return 0;

            // Compare with name
            int nameCmp = this.name.compareTo(otherSig.getName());
            // Ties on name fall through to arity, reduced with signum to -1, 0 or 1: arities 1 and
            // 3 give -1.
            if(nameCmp != 0)
                return nameCmp;

            // Compare with parameter count
            return (int) Math.signum(this.arity() - otherSig.arity());
        }

        public boolean matches(Signature sig)
        {
            return this.name.equals(sig.getName()) && this.arity() == sig.arity();
        }

        @Override
        public boolean equals(Object o)
        {
            if(this == o) return true;
            if(!(o instanceof Signature)) return false;

            Signature signature = (Signature) o;

            if(name != null ? !name.equals(signature.name) : signature.name != null) return false;
            // With both lists present only their sizes are compared; a null list equals only
            // another null list, so a null list and an empty list differ although both have arity
            // 0.
            if(params != null && signature.params != null)
                return params.size() == signature.params.size();
            if((params == null) ^ (signature.params == null))
                return false;
            return true;
        }

        @Override
        public int hashCode()
        {
            // Uses only the name, so equal signatures always hash alike and same-named signatures
            // of different arity share a hash.
            int result = name != null ? name.hashCode() : 0;
            result = 29 * result; // parameters are not part of the hash
            return result;
        }

        public String toString()
        {
            // Produces the name followed by each parameter's toString in parentheses, separated by
            // comma and space; toConcreteString does the same with Variable.toConcreteString.
            return ListStrings.toString(new ListStrings.Transformer<Variable>() {
                @Override
                public String transform(Variable variable) {
                    return variable.toString();
                }
            }, params, this.name + "(", ")", ", ");
        }

        public String toConcreteString()
        {
            return ListStrings.toString(new ListStrings.Transformer<Variable>() {
                @Override
                public String transform(Variable variable) {
                    return variable.toConcreteString();
                }
            }, params, this.name + "(", ")", ", ");
        }
    }

    public void setLevel1Program(Program level1Program) {
        this.level1Program = level1Program;
    }

    public Program getLevel1Program() {
        return level1Program;
    }
}
