/*
 * Keeps a mutable copy of the initial key-value map as the saved state, and lets callers write
 * values with set, which also pushes each value into any flow bound to the same key. The
 * saved-state provider builds the saved Bundle on demand. It first copies each bound flow's
 * current value into the state, then each registered provider's result, then turns every state
 * entry into a pair for the Bundle.
 */
package app.savedstate;

import android.os.Bundle;

import androidx.core.os.BundleKt;
import androidx.savedstate.SavedStateRegistry;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlinx.coroutines.flow.MutableStateFlow;

/**
 * Holds saved values, the providers and the flows bound to their keys, and
 * snapshots all of them into a Bundle when the state is saved.
 */
public final class StateHandle {
    
    private final Map<String, Object> state;

    public StateHandle(Map <String, Object> initialState) {
        // Works on a new mutable map, so later set calls never write into the caller's map.
        this.state = MapsKt.toMutableMap(initialState);
    }

    // Default-argument form: bit 0 of the mask selects an empty initial state.
    public StateHandle(Map<String, Object> initialState, int mask, DefaultConstructorMarker marker) {
        // With mask 1 the given map is ignored and the state starts empty; with mask 0 it is used
        // as passed.
        this(((mask&1)!=0)?MapsKt.emptyMap():initialState);
    }

    private final Map<String, SavedStateRegistry.SavedStateProvider> pendingEntries = new LinkedHashMap<>();

    private final Map<String, MutableStateFlow<Object>> liveEntries = new LinkedHashMap<>();

    public final Map<String, MutableStateFlow<Object>> getFlowEntries() {
        return flowEntries;
    }

    private final Map<String, MutableStateFlow<Object>> flowEntries = new LinkedHashMap<>();

     private final SavedStateRegistry.SavedStateProvider savedStateProvider = new SavedStateRegistry.SavedStateProvider() {
        @Override
        public final Bundle saveState() {

            // Flow values are written before provider results, so if a key appears in both maps,
            // the provider's value is the one saved.
            for (Map.Entry<String, MutableStateFlow<Object>> e: MapsKt.toMap(flowEntries).entrySet()) {
                set(e.getKey(), e.getValue().getValue());
            }

            // Snapshot the values of the registered providers.
            for(Map.Entry<String, SavedStateRegistry.SavedStateProvider> e : MapsKt.toMap(pendingEntries).entrySet()) {
                set(e.getKey(), e.getValue().saveState());
            }

            // Every state entry becomes a pair, including ones never touched by a flow or
            // provider; bundleOf rejects values of types a Bundle cannot hold.
            final Pair<String, Object>[] pairs = state
                .entrySet().stream().map((e) -> TuplesKt.to(e.getKey(), e.getValue())).toArray(Pair[]::new);
            

            return BundleKt.bundleOf(pairs);
        }
    };

    public final Map<String, Object> getState() {
        return state;
    }

    public final SavedStateRegistry.SavedStateProvider getSavedStateProvider() {
        return savedStateProvider;
    }

    /**
     * The state map is updated before either flow, so the saved snapshot and the flows agree once
     * set returns; keys with no bound flow only change the map.
     */
    public final void set(String key, Object value) {
        this.state.put(key, value);
        var live = liveEntries.get(key);

        if(live != null) {
            live.setValue(value);
        }
        
        var flow = flowEntries.get(key);

        if(flow != null) {
            flow.setValue(value);
        }
    }

}
