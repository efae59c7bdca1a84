package com.alvovia.crypto;

import java.io.IOException;

/*
 * KeyIndexer is part of the scrambled-resource path (level packs and textures the code hides from
 * plain reading). By the owner's rule that path is not decoded here: computeIndexes only compiles
 * and refuses. The project's own data ships unscrambled and its settings say so, so the path is
 * never taken by the game's own data.
 */

/**
 * Would give the {position, length} range of a scrambled payload. Not decoded: it always throws.
 */
public class KeyIndexer {

    private KeyIndexer() {
    }

    /**
     * Always throws IOException, which the callers' decode paths already declare: the scrambled
     * path is not decoded.
     */
    public static int[] computeIndexes(String payload, String salt) throws IOException {
        throw new IOException("KeyIndexer: the scrambled-resource path is not decoded");
    }
}
