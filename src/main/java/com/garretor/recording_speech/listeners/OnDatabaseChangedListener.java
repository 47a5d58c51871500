/*
 * Callback contract for reacting when a database entry is added or renamed.
 */
package com.garretor.recording_speech.listeners;

public interface OnDatabaseChangedListener {
    public void onNewDatabaseEntryAdded();
    public void onDatabaseEntryRenamed();
}
