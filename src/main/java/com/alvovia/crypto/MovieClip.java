package com.alvovia.crypto;

import com.badlogic.gdx.scenes.scene2d.Group;

import java.util.ArrayList;
import java.util.List;

/**
 * A timeline clip: a Group holding the children of its MovieDefinition by instance name and
 * depth. Frame 0 is built when the clip is made through LibraryManager; each frame change makes
 * the instances alive on the new frame (from createFrame up to, not including, deathFrame),
 * drops the others and applies the frame's transforms. A clip stays on its frame until play is called.
 */
public class MovieClip extends DisplayObject {

    public DisplayHolder holder;

    /** Children by instance index of the definition; null where not alive. */
    private DisplayObject[] instances;
    private final List<DisplayObject> children;
    private MovieDefinition definition;
    private int currentFrame = -1;
    private boolean playing;
    private float frameTime;

    /**
     * The group advances a playing clip on every act.
     */
    static class ClipGroup extends Group {
        MovieClip clip;

        @Override
        public void act(float delta) {
            super.act(delta);
            if (clip != null) {
                clip.advance(delta);
            }
        }
    }

    public MovieClip() {
        super(new ClipGroup(), DisplayType.eInstanceMovie);
        ((ClipGroup) actor).clip = this;
        children = new ArrayList<DisplayObject>();
    }

    /**
     * Null when the definition name is not registered.
     */
    public MovieDefinition getDefinition() {
        if (definition == null) {
            Definition found = LibraryManager.getInstance().getRegistry().findDefinition(definitionName);
            if (found instanceof MovieDefinition) {
                definition = (MovieDefinition) found;
            }
        }
        return definition;
    }

    public int getCurrentFrame() {
        return currentFrame;
    }

    /**
     * Shows the frame and stops there. A frame outside the timeline is ignored.
     */
    public void gotoAndStop(int frame) {
        playing = false;
        showFrame(frame);
    }

    /**
     * Shows the frame carrying the label and stops there. An unknown label is ignored.
     */
    public void gotoAndStop(String label) {
        MovieDefinition def = getDefinition();
        if (def != null) {
            for (java.util.Map.Entry<Integer, String> entry : def.labels.entrySet()) {
                if (entry.getValue().equals(label)) {
                    gotoAndStop(entry.getKey());
                    return;
                }
            }
        }
    }

    /**
     * Runs the timeline at the definition's frame rate, looping at its end.
     */
    public void play() {
        playing = true;
        frameTime = 0;
    }

    public void stop() {
        playing = false;
    }

    void advance(float delta) {
        MovieDefinition def = getDefinition();
        if (!playing || def == null || def.frameRate <= 0 || def.getFrameCount() <= 1) {
            return;
        }
        frameTime += delta;
        float step = 1f / def.frameRate;
        while (frameTime >= step) {
            frameTime -= step;
            showFrame((currentFrame + 1) % def.getFrameCount());
        }
    }

    /**
     * Creates the instances alive on the frame in depth order, removes the rest, and applies the
     * frame to every alive child. Showing the current frame again changes nothing.
     */
    void showFrame(int frame) {
        MovieDefinition def = getDefinition();
        if (def == null || frame < 0 || frame >= def.getFrameCount() || frame == currentFrame) {
            return;
        }
        currentFrame = frame;
        if (instances == null) {
            instances = new DisplayObject[def.getInstanceCount()];
        }
        for (int i = 0; i < instances.length; i++) {
            MovieDefinition.Instance instance = def.getInstance(i);
            boolean alive = frame >= instance.createFrame && frame < instance.deathFrame;
            if (alive && instances[i] == null) {
                DisplayObject child = def.createInstance(i);
                if (child != null) {
                    addChild(child, instance.depth);
                    instances[i] = child;
                    if (child instanceof MovieClip) {
                        ((MovieClip) child).showFrame(0);
                    }
                }
            } else if (!alive && instances[i] != null) {
                removeChild(instances[i]);
                instances[i] = null;
            }
            if (alive && instances[i] != null) {
                def.applyFrame(frame, instances[i]);
                instances[i].applyTransform();
            }
        }
    }

    private void addChild(DisplayObject child, int depth) {
        child.parent = this;
        // Children stay sorted by depth, the deepest drawn last, as in the library.
        int index = 0;
        while (index < children.size()
                && getDefinition().getInstance(children.get(index).instanceIndex).depth <= depth) {
            index++;
        }
        children.add(index, child);
        ((Group) actor).addActorAt(index, child.getActor());
        child.applyLayout(extraWidth, extraHeight);
    }

    private void removeChild(DisplayObject child) {
        children.remove(child);
        child.getActor().remove();
        child.parent = null;
    }

    /**
     * Grows the clip by the extra size and moves or stretches its children by their alignment.
     */
    public void layout(float extraWidth, float extraHeight) {
        stretch(extraWidth - this.extraWidth, extraHeight - this.extraHeight);
    }

    @Override
    void stretch(float width, float height) {
        super.stretch(width, height);
        for (DisplayObject child : children) {
            child.applyLayout(this.extraWidth, this.extraHeight);
        }
    }

    /**
     * Lays the children out again for the clip's current size.
     */
    public void relayout() {
        for (DisplayObject child : children) {
            child.updatePosition();
            if (child instanceof MovieClip) {
                ((MovieClip) child).relayout();
            }
        }
    }

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        // The children hang from the top edge, which has moved.
        for (DisplayObject child : children) {
            child.updatePosition();
        }
    }

    public List<DisplayObject> getChildren() {
        return children;
    }

    public DisplayObject getChildAt(int index) {
        return children.get(index);
    }

    /**
     * Finds a descendant by instance name, the clip's own children first. Null when absent.
     */
    public DisplayObject findObject(String name) {
        for (DisplayObject child : children) {
            if (name.equals(child.getName())) {
                return child;
            }
        }
        for (DisplayObject child : children) {
            if (child instanceof MovieClip) {
                DisplayObject found = ((MovieClip) child).findObject(name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Null when absent or when the named descendant is not a clip.
     */
    public MovieClip findClip(String name) {
        DisplayObject found = findObject(name);
        return found instanceof MovieClip ? (MovieClip) found : null;
    }

    /**
     * Null when absent or when the named descendant is not a text.
     */
    public TextNode findText(String name) {
        DisplayObject found = findObject(name);
        return found instanceof TextNode ? (TextNode) found : null;
    }

    /**
     * Finds a descendant made from the named library image, e.g. "img_number_icon.png". Null when
     * absent.
     */
    public DisplayObject findImage(String definitionName) {
        for (DisplayObject child : children) {
            if (definitionName.equals(child.definitionName)) {
                return child;
            }
        }
        for (DisplayObject child : children) {
            if (child instanceof MovieClip) {
                DisplayObject found = ((MovieClip) child).findImage(definitionName);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
