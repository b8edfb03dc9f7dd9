package dev.soldezo;

/**
 * Determines how state is shared across players.
 *
 * TEAM   – state is kept per group.
 * GLOBAL – state is shared across ALL players on the server.
 */
public enum SyncMode {

    /**
     * Each group maintains its own independent
     * {@link dev.soldezo.model.TeamState}.
     */
    TEAM,

    /**
     * A single global {@link dev.soldezo.model.TeamState} is maintained.
     * Every player on the server shares the same state.
     */
    GLOBAL
}
