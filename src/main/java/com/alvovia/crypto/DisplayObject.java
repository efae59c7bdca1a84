package com.alvovia.crypto;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Pools;

/**
 * A node of the display list, built from a library definition and drawn by its scene2d actor.
 *
 * Positions given to and read from a node are in the library's (Flash) space: y grows downward
 * from the parent's top and (x, y) is where the node's registration point sits. The actor gets the
 * same place in scene2d's y-up space.
 */
public class DisplayObject {

    public static enum DisplayType {
        eInstanceMovie, eInstanceText, eInstanceImage
    }

    /**
     * Values of the last applied frame, set by MovieDefinition.applyFrame. Rotation is in radians,
     * clockwise as in the library, and alpha runs from 0 to 1.
     */
    float x, y;
    float scaleX = 1, scaleY = 1;
    float rotation;
    float alpha = 1;
    /**
     * Registration point, measured from the node's top-left corner. Rotation and scale turn around
     * it.
     */
    float regX, regY;
    /**
     * Index of the instance in the parent's definition.
     */
    int instanceIndex;
    String definitionName;

    /**
     * Layout flags of the instance: -1 left (top), 0 center, 1 right (bottom); fit stretches the
     * node by the parent's extra size.
     */
    int alignX, alignY;
    boolean fitX, fitY;
    /**
     * Shift given by the parent's extra size, in library space.
     */
    float layoutX, layoutY;
    /**
     * Size added to the node by layout.
     */
    float extraWidth, extraHeight;

    /** Parent clip, null for a root clip. */
    MovieClip parent;

    private int posX, posY;

    public final Actor actor;
    private final DisplayType type;
    private ClickListener clickListener;

    protected DisplayObject(Actor actor, DisplayType type) {
        this.actor = actor;
        this.type = type;
    }

    public Actor getActor() {
        return actor;
    }

    public DisplayType getType() {
        return type;
    }

    public void setName(String name) {
        actor.setName(name);
    }

    public String getName() {
        return actor.getName();
    }

    /**
     * Places the registration point at (x, y) of the parent, y measured from the parent's top.
     */
    public void setPosition(int x, int y) {
        posX = x;
        posY = y;
        updatePosition();
    }

    public int getX() {
        return posX;
    }

    public int getY() {
        return posY;
    }

    public int getWidth() {
        return (int) actor.getWidth();
    }

    public int getHeight() {
        return (int) actor.getHeight();
    }

    public void setSize(int width, int height) {
        actor.setSize(width, height);
        updatePosition();
    }

    public void setScale(float scaleX, float scaleY) {
        actor.setScale(scaleX, scaleY);
    }

    /**
     * Moves the actor so the registration point lands on the library position. Without a parent
     * the library and actor spaces share the origin.
     */
    void updatePosition() {
        float parentHeight = parent != null ? parent.getActor().getHeight() : 0;
        actor.setOrigin(regX, actor.getHeight() - regY);
        actor.setPosition(posX + layoutX - regX, parentHeight - (posY + layoutY) - (actor.getHeight() - regY));
    }

    /**
     * Applies the rotation and alpha of the last frame to the actor. Library rotation is clockwise
     * in y-down space, so it is negated for scene2d.
     */
    void applyTransform() {
        actor.setRotation(-rotation * MathUtils.radiansToDegrees);
        actor.getColor().a = alpha;
    }

    public void setAlignment(int alignX, int alignY, boolean fitX, boolean fitY) {
        this.alignX = alignX;
        this.alignY = alignY;
        this.fitX = fitX;
        this.fitY = fitY;
    }

    /**
     * Moves and stretches the node for the parent's extra size. A fit node keeps its place and
     * grows; otherwise it moves by none, half or all of the extra size, as aligned.
     */
    void applyLayout(float extraWidth, float extraHeight) {
        layoutX = fitX ? 0 : extraWidth * (alignX + 1) / 2f;
        layoutY = fitY ? 0 : extraHeight * (alignY + 1) / 2f;
        stretch((fitX ? extraWidth : 0) - this.extraWidth, (fitY ? extraHeight : 0) - this.extraHeight);
        updatePosition();
    }

    /**
     * Grows the node by the given size; clips pass it on to their children.
     */
    void stretch(float width, float height) {
        extraWidth += width;
        extraHeight += height;
        actor.setSize(actor.getWidth() + width, actor.getHeight() + height);
    }

    public void setNotTouchable(boolean notTouchable) {
        if (notTouchable) {
            actor.setTouchable(Touchable.disabled);
        }
    }

    public void setNotVisible(boolean notVisible) {
        if (notVisible) {
            actor.setVisible(false);
        }
    }

    public void setVisible(boolean visible) {
        actor.setVisible(visible);
    }

    /**
     * Makes the node take touches; a click then fires a ChangeEvent, as a button does.
     */
    public void enableInput() {
        actor.setTouchable(Touchable.enabled);
        installClickListener();
    }

    /**
     * The node stops taking touches; its listeners stay.
     */
    public void disableInput() {
        actor.setTouchable(Touchable.disabled);
    }

    /**
     * The listener gets a ChangeEvent on each click of the node.
     */
    public void addChangeListener(ChangeListener listener) {
        installClickListener();
        actor.addListener(listener);
    }

    public void clearListeners() {
        actor.clearListeners();
    }

    private void installClickListener() {
        if (clickListener == null) {
            clickListener = new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    ChangeListener.ChangeEvent changeEvent = Pools.obtain(ChangeListener.ChangeEvent.class);
                    changeEvent.setBubbles(false);
                    actor.fire(changeEvent);
                    Pools.free(changeEvent);
                }
            };
        }
        // Listeners cleared through the actor take this one too, so it is added back when missing.
        if (!actor.getListeners().contains(clickListener, true)) {
            actor.addListener(clickListener);
        }
    }
}
