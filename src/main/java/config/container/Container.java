/*
 * Stores parsed configuration: candidate variable definitions grouped by name and triggers keyed
 * by id, all guarded by one read-write lock. Parsers fill it through addVariable and addTrigger
 * under the write lock, and resolve runs under the read lock. For a name, resolve picks the first
 * candidate in insertion order that is either of type "v" or enabled by a matching trigger and not
 * disabled by one. Resolved strings are memoized in resolvedValues and trigger outcomes in
 * triggerResults, and neither is recomputed once stored.
 */
package config.container;

import android.util.LongSparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class Container {

    public final static boolean debug = BaseApplication.isLogsEnabled();

    /**
     * Concurrent resolve calls all hold the read lock yet still write resolvedValues and
     * triggerResults, which is why those maps are concurrent maps.
     */
    public final ReentrantReadWriteLock lock;

    public LongSparseArray<Trigger> triggers;
    /**
     * List order matters: resolveUncached walks each list from the start and the first qualifying
     * candidate wins.
     */
    public ConcurrentHashMap<String, List<Variable>> variables;
    public String containerVersion;
    public int version;
    /**
     * Maps variable name to resolved String; raw type, so reads are cast.
     */
    public ConcurrentHashMap resolvedValues;
    public ConcurrentHashMap valueCache;
    /**
     * Maps a trigger's int id, boxed as Integer, to its Boolean match outcome; it is shared by
     * every variable that refers to the trigger.
     */
    public ConcurrentHashMap triggerResults;

    public Container() {
        lock = new ReentrantReadWriteLock();
        triggers = new LongSparseArray<>();
        variables = new ConcurrentHashMap<>();
        containerVersion = "";
        version = 0;
        resolvedValues = new ConcurrentHashMap<>();
        valueCache = new ConcurrentHashMap<>();
        triggerResults = new ConcurrentHashMap<>();
    }

    public void addVariable(String key, Variable value) {
        lock.writeLock().lock();
        try {
            // The check-then-add pair relies on holding the write lock, so two calls for the same
            // new key cannot each create a separate list.
            if (variables.containsKey(key)) {
                variables.get(key).add(value);
            } else {
                List<Variable> listOfVariables = new ArrayList<>();
                listOfVariables.add(value);
                variables.put(key, listOfVariables);
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    public void addTrigger(int parseId, String key, String n, List<Condition> conditions) {
        lock.writeLock().lock();
        try {
            // The int id is widened to a long key, matching the long ids stored in Variable
            // trigger lists; a trigger with the same id is replaced.
            triggers.put(parseId, new Trigger(parseId, key, conditions));
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Runs several mutations as one unit, excluding all resolve calls; a thread already holding
     * the read lock would block here, because ReentrantReadWriteLock cannot upgrade a read lock.
     */
    public void runLocked(@NonNull Runnable r) {
        lock.writeLock().lock();
        try {
            r.run();
        } finally {
            lock.writeLock().unlock();
        }
    }

    public String describe() {
        lock.readLock().lock();
        try {
            return "ms triggers: " + triggers.size() + " vars: " + variables.size() + " container version: " + containerVersion + " version: " + version;
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * collection, if given, is an out-parameter whose slot 0 receives the winner's collection;
     * debug, if given, collects descriptions of competing candidates.
     */
    public String resolve(final String variableName, @Nullable String[] collection, @Nullable List<String> debug) {
        lock.readLock().lock();
        try {
            String resolutionResult = (String) resolvedValues.get(variableName);
            if (resolutionResult != null) {
                // A cache hit does not keep the winner's collection, so the marker "<cached>" is
                // written instead and debug stays untouched.
                if (collection != null) collection[0] = "<cached>";
            } else {
                resolutionResult = resolveUncached(variableName, collection, debug);
                // Results are cached even when they are "", so unknown names also skip the lookup
                // next time.
                resolvedValues.put(variableName, resolutionResult);
            }
            return resolutionResult;
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Takes no lock itself and relies on resolve holding the read lock; it returns "" rather than
     * null when the name is unknown or no candidate qualifies.
     */
    public String resolveUncached(String name, @Nullable String[] collection, @Nullable List<String> debug) {
        List<Variable> vars = variables.get(name);
        if (vars == null) {
            return "";
        }
        String value = null;
        String winnerDescription = null;
        boolean hasWinner = false;
        for (Variable m : vars) {
            // Type "v" candidates qualify unconditionally; their trigger lists are never
            // consulted.
            if (m.type.equals("v")) {
                // single v is easy
                if (!hasWinner) {
                    value = m.resolveValue();
                    winnerDescription = m.describe();
                    if (collection != null) collection[0] = m.collection;
                    // With a debug list the loop keeps going so that later qualifying candidates
                    // are recorded; without one it stops at the first winner.
                    if (debug != null) {
                        hasWinner = true;
                        continue;
                    }
                    break;
                } else {
                    // debug cannot be null here, because hasWinner is only set when a debug list
                    // was passed.
                    debug.add(m.describe());
                }
                continue;
            }

            boolean disabled = false;
            // Disabling triggers are checked first and dominate: one match excludes the candidate
            // whatever its enabling triggers say.
            for (long disabledId: m.disablingTriggerIds) {
                final Trigger t = this.triggers.get(disabledId);
                if (t == null) {
                    // A dangling trigger id is reported and then treated as not matching.
                    Debug.reportAssertWith(name + "disabling trigger " + disabledId + " is null");
                } else {
                    // The result is read and written under the trigger's own id, so a trigger
                    // shared by many variables is evaluated once and then reused.
                    Boolean tr = (Boolean) triggerResults.get(t.id);
                    if (tr == null) {
                        tr = t.conditionsMatch();
                        triggerResults.put(t.id, tr);
                    }
                    if (tr) {
                        disabled = true;
                        break;
                    }
                }
            }

            // enabled stays null when no enabling ids exist, so a non-"v" candidate without
            // enabling triggers can never win.
            Boolean enabled = null;
            if (!m.enablingTriggerIds.isEmpty()) {
                enabled = Boolean.FALSE;
                for (long enabledId: m.enablingTriggerIds) {
                    final Trigger t = this.triggers.get(enabledId);
                    if (t == null) {
                        Debug.reportAssertWith(name + " enabling trigger " + enabledId + " is null");
                    } else {
                        Boolean tr = (Boolean) triggerResults.get(t.id);
                        if (tr == null) {
                            tr = t.conditionsMatch();
                            triggerResults.put(t.id, tr);
                        }
                        if (tr) {
                            enabled = Boolean.TRUE;
                            break;
                        }
                    }
                }

            }

            // Example: candidates [x with enabling {5}, v] where trigger 5 fails, so x is skipped
            // and v wins; if trigger 5 matched, x would win and v would be skipped or only logged.
            if (!disabled && enabled != null && enabled) {
                // this m is the winner
                if (!hasWinner) {
                    value = m.resolveValue();
                    winnerDescription = m.describe();
                    if (collection != null) collection[0] = m.collection;
                    if (debug != null) {
                        hasWinner = true;
                        continue;
                    }
                    break;
                } else {
                    debug.add(m.describe());
                }
            }
        }
        // When the list is non-empty, the winner's description is appended last, after the losers;
        // e.g. [v A, v B] yields "v B" then "v A".
        if (debug != null && !debug.isEmpty()) {
            debug.add(winnerDescription);
        }
        return value != null ? value : "";
    }

}
