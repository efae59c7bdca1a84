package com.alvovia.extension;

/**
 * Optional extension of a game, held by core.BaseGame. The game sets none.
 */
public interface GameExtension {
}
