// Replacement for WorldEdit: a piece of work on an edit session.
package com.sk89q.worldedit.function.operation;

public interface Operation {
    void resume();
}
