/*
 * Lazily created singleton that shares, across screens, a cache of unit lists keyed by an integer
 * and one current unit.
 */
package com.zaldenix.classroom.activity.manager;

import com.zaldenix.classroom.activity.sqlite.mode.Unit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnitDataManager {
    private static UnitDataManager instance;
    public Map<Integer, List<Unit>> unitsMapTemp=new HashMap<Integer, List<Unit>>();
    public Unit unitTemp;
 
    private UnitDataManager() {
    }
 
    /**
     * Synchronized so concurrent first calls cannot create two instances and split the shared
     * cache.
     */
    public synchronized static UnitDataManager Instance() {
        if (instance == null) {
            instance = new UnitDataManager();
 
        }
        return instance;
    }
    
}
