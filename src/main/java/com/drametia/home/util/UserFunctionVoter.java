/*
 * Per-user voter that allows a named function unless it is in its disabled set, falling back to a
 * default vote that starts true.
 */
package com.drametia.home.util;

import java.util.HashSet;
import java.util.Set;

public class UserFunctionVoter {
    private int id;
    private Set<String> disableFunctions = new HashSet<String>();
    private boolean defVote = true;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setDisableFunctions(final Set<String> functions) {
        // Null keeps the current set; any other set replaces it, so an empty set re-enables
        // everything.
        if(functions == null) {
            return;
        }
        disableFunctions.clear();
        disableFunctions.addAll(functions);
    }
    public void addDisableFunction(String function) {
        disableFunctions.add(function);
    }

    public boolean isDefVote() {
        return defVote;
    }

    public void setDefVote(boolean defVote) {
        this.defVote = defVote;
    }

    public boolean decide(String function) {
        // Listed names are refused even when defVote is true; defVote false refuses every name.
        if(disableFunctions.contains(function)) {
            return false;
        }

        return defVote;
    }

    public static UserFunctionVoter of(int uid, String... functions) {
        UserFunctionVoter voter = new UserFunctionVoter();
        voter.setId(uid);
        voter.setDefVote(true);
        // Null functions leave the set empty; duplicate names collapse.
        if(functions != null) {
            for (String function : functions) {
                voter.addDisableFunction(function);
            }
            return voter;
        }
        return voter;


    }

}
