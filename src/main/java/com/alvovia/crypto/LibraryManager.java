package com.alvovia.crypto;

/**
 * Entry point to the libraries: its registry is the shared DefinitionRegistry, and it builds
 * clips from registered movie definitions.
 */
public class LibraryManager {
    private static LibraryManager instance = null;

    private LibraryManager() {
    }

    public static LibraryManager getInstance() {
        if (instance == null) {
            instance = new LibraryManager();
        }
        return instance;
    }

    public DefinitionRegistry getRegistry() {
        return DefinitionRegistry.getInstance();
    }

    /**
     * Builds the named clip on the given frame. Null, with a message, when the name is not a
     * registered movie.
     */
    public static MovieClip createMovieClip(String name, int frame) {
        Definition definition = getInstance().getRegistry().findDefinition(name);
        if (!(definition instanceof MovieDefinition)) {
            System.out.println("No movie definition '" + name + "' in the libraries");
            return null;
        }
        MovieClip clip = (MovieClip) definition.instantiate(name);
        clip.gotoAndStop(frame);
        return clip;
    }

    public static MovieClip createMovieClip(String name) {
        return createMovieClip(name, 0);
    }

    /**
     * Builds a screen panel on frame 0, grown by the extra viewport size: its children move or
     * stretch by their alignment, and the panel stands at (-extraWidth / 2, -extraHeight / 2), so
     * the extra room is split evenly on both sides.
     */
    public static MovieClip createMovieClip(String name, float extraWidth, float extraHeight) {
        MovieClip clip = createMovieClip(name, 0);
        if (clip != null) {
            clip.layout(extraWidth, extraHeight);
            clip.getActor().setPosition(-extraWidth / 2, -extraHeight / 2);
        }
        return clip;
    }
}
