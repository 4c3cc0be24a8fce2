package com.jalvedex.game;

/**
 * The handle of a script function that the game hands in; GameEngine.callfunc runs it.
 */
public interface ObjNative {
    Object call(Object[] args);
}
