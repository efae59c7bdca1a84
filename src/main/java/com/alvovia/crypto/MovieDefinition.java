/*
 * Parses a movie timeline from library XML and turns it into display objects. populate fills
 * labels keyed by frame and a list of Instance records, expanding each instance's run-length Frame
 * elements into one decomposed transform per movie frame. createInstance builds a node for one
 * record, instantiating a library instance through the LibraryManager registry by definition name
 * or making a TextNode from the font cache, and applyFrame later copies a precomputed frame onto
 * that node by its instanceIndex. instantiate only creates an empty MovieClip of the parsed size.
 */
package com.alvovia.crypto;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.XmlReader;
import com.alvovia.fonts.FontCache;
import com.alvovia.fonts.FontRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MovieDefinition extends Definition {
    public DisplayHolder holder;
    /**
     * One child on the timeline, either a reference to another library definition or a text field,
     * with its lifetime, placement and per-frame transforms; all values come from populate.
     */
    public static class Instance {
        /**
         * For library instances the referenced definition's name; for text instances the text to
         * display.
         */
        String definitionName;
        public enum InstanceType {
            eInstanceLibrary, eInstanceText
        }

        String userData;

        /**
         * Decomposed transform of an instance at one movie frame: position, signed scales,
         * rotation in non-negative radians, alpha scaled from percent to 0..1, packed color and
         * the tween flag.
         */
        public static class InstanceFrame {
            float x; float y;
            float scaleX; float scaleY;
            float frameRotation;
            float frameAlpha;
            int   frameColor;
            boolean tween;
        }

        InstanceType type;

        String   instanceName;
        int      depth;
        /**
         * Absolute movie frames; applyFrame reads frames[frame - createFrame], so frame must be at
         * least createFrame.
         */
        int      createFrame;
        int      deathFrame;

        /**
         * Registration point copied onto library nodes by createInstance.
         */
        float regX, regY;
        boolean fitX, fitY;
        int alignX, alignY;
        boolean notTouchable, notVisible;

        int textSize;
        int textColor;
        boolean bold;
        String  textId;
        String  face;
        /**
         * -1 left, 0 center, 1 right; createInstance maps these to Align flags.
         */
        int     justify;

        boolean textWrap;

        /**
         * Holds an Align constant, not the -1/0/1 written in the XML.
         */
        int     vertDirect;

        int width;
        int height;

        /**
         * One entry per movie frame, sized to frameCount whatever the number of Frame elements.
         */
        InstanceFrame[] frames;

        double alpha;
        double rotation;

        int blend;
        /**
         * Position of the Instance element among its siblings; since any failure empties the list,
         * it also equals the record's position in instances.
         */
        int index;

        protected Instance() {
            frames = null;
            index = 0;
        }

        /**
         * Drops the frame array so a discarded record keeps no per-frame data.
         */
        protected void reset() {
            if (frames != null) {
                frames = null;
            }
        }
    }

    /**
     * Movie length from the length attribute; every instance's frames array has this many entries.
     */
    protected int frameCount;
    protected int frameRate;
    int width3, height3;

    protected List<Instance> instances;
    /**
     * Label names keyed by frame number; two labels on one frame keep the later name.
     */
    protected Map<Integer, String> labels;

    public DisplayHolder getHolder() {
        return null;
    }
    public MovieDefinition() {
        frameCount = 0;
        frameRate = 0;
        instances = new ArrayList<Instance>();
        labels = new HashMap<Integer, String>();
        holder = null;
        width3 = 0; height3 = 0;
    }
    /**
     * Reads length, fps and the size, then Label, then Instance elements with their Frame
     * children, and returns false on the first reported problem. Exceptions outside the
     * GdxRuntimeException catches, such as NumberFormatException, are not caught here.
     */
    @Override
    protected boolean populate(XmlReader.Element definition, XmlReader.Element size, com.badlogic.gdx.graphics.g2d.TextureAtlas atlas) {
        boolean success = true;

        String length = definition.getAttribute("length", null);
        String fps    = definition.getAttribute("fps", null);

        // length and fps are required; a missing one fails before any child is read.
        if ( (length==null) || (fps == null) ) {
            System.out.println("Definition '" + this.getName() + "' missing length or fps");
            return false;
        }

        // getAttribute without a default throws when Width or Height is missing on the size
        // element.
        String width = size.getAttribute("Width");
        String height = size.getAttribute("Height");

        width3 = Integer.parseInt(width);
        height3 = Integer.parseInt(height);

        this.frameCount = Integer.parseInt(length);
        this.frameRate = Integer.parseInt(fps);

        success = true;

        Array labelNodes = definition.getChildrenByName("Label");

        for (int i=0;i<labelNodes.size; i++) {
            XmlReader.Element label = (XmlReader.Element)labelNodes.get(i);

            String labelName = label.getAttribute("name", null);
            String labelFrame = label.getAttribute("frame", null);

            // A label with a missing or empty name or frame stops label parsing and fails the
            // definition.
            if ( (labelName == null) || labelFrame == null
                    || (labelName.isEmpty()) || (labelFrame.isEmpty())) {
                success = false;
                break;
            }

            labels.put(Integer.parseInt(labelFrame), labelName);

        }

        if (!success) {
            System.out.println("Definition '" + this.getName() + "' has invalid label definition");
            return success;
        }
        Array instanceNodes = definition.getChildrenByName("Instance");

        int instanceCount = instanceNodes.size;
        for (int i=0;i<instanceCount; i++) {

            XmlReader.Element instanceNode = (XmlReader.Element)instanceNodes.get(i);

            // Only instances that pass every check are added; on a break the current record is
            // simply dropped.
            Instance instance = new Instance();
            try {

                // type, instancename, depth, create, death, regx and regy are required; a missing
                // one throws GdxRuntimeException into the catch below.
                String type = instanceNode.getAttribute("type");
                instance.instanceName = instanceNode.getAttribute("instancename");

                String depth   = instanceNode.getAttribute("depth");
                String create = instanceNode.getAttribute("create");
                String death   = instanceNode.getAttribute("death");
                String regx    = instanceNode.getAttribute("regx");
                String regy    = instanceNode.getAttribute("regy");

                String alignX = instanceNode.getAttribute("alignx", null);
                if (alignX != null) {
                    instance.alignX = Integer.parseInt(alignX);
                } else {
                    instance.alignX = 0; // Center align
                }
                String alignY = instanceNode.getAttribute("aligny", null);
                if (alignY != null) {
                    instance.alignY = Integer.parseInt(alignY);
                } else {
                    instance.alignY = 0; // Center align
                }

                // Boolean.parseBoolean gives true only for "true" in any case, so values like "1"
                // or "yes" read as false.
                String fitX = instanceNode.getAttribute("fitx", null);
                if (fitX != null) {
                    instance.fitX = Boolean.parseBoolean(fitX);
                } else {
                    instance.fitX = false;
                }

                String fitY = instanceNode.getAttribute("fity", null);
                if (fitY != null) {
                    instance.fitY = Boolean.parseBoolean(fitY);
                } else {
                    instance.fitY = false;
                }

                String notTouchable = instanceNode.getAttribute("ntouchable", null);
                if (notTouchable != null) {
                    instance.notTouchable = Boolean.parseBoolean(notTouchable);
                } else {
                    instance.notTouchable = false;
                }

                String notVisible = instanceNode.getAttribute("nvisible", null);
                if (notVisible != null) {
                    instance.notVisible = Boolean.parseBoolean(notVisible);
                } else {
                    instance.notVisible = false;
                }

                // Checked ignoring case; any other type fails the definition.
                if (type.equalsIgnoreCase("library")) {
                    instance.type  = Instance.InstanceType.eInstanceLibrary;
                } else if (type.equalsIgnoreCase("text")) {
                    instance.type  = Instance.InstanceType.eInstanceText;
                } else {
                    System.out.println("Unknown instance type in definition");
                    success = false;
                    break;
                }
                // NumberFormatException from these parses is not a GdxRuntimeException, so it
                // escapes the catch below.
                instance.depth   = Integer.parseInt(depth);
                instance.createFrame   = Integer.parseInt(create);
                instance.deathFrame   = Integer.parseInt(death);
                instance.regX = Float.parseFloat(regx);
                instance.regY = Float.parseFloat(regy);
                instance.index = i;
                instance.userData = instanceNode.getAttribute("userdata", null);

            } catch (GdxRuntimeException e) {
                System.out.println("Instance " + instanceNode + " in definition " + this.getName()
                        + " is missing key attributes. " + e);
                success = false;
                break;
            }


            if (instance.type == Instance.InstanceType.eInstanceLibrary) {
                // Only recorded, not looked up; createInstance resolves it when the node is built.
                instance.definitionName = instanceNode.getAttribute("definition", null);
                if (instance.definitionName == null) {

                    System.out.println("Invalid instance referencing the library - cannot get definition");
                    success = false;
                    break;
                }

            } else if (instance.type == Instance.InstanceType.eInstanceText) {

                String size2   = null;
                String color   = null;
                String align   = null;
                String width2  = null;
                String height2 = null;

                try {
                    // text, face, id, size, color, align, width and height are all required for
                    // text instances.
                    instance.definitionName = instanceNode.getAttribute("text");
                    instance.face = instanceNode.getAttribute("face");
                    instance.textId = instanceNode.getAttribute("id");
                    size2 = instanceNode.getAttribute("size");
                    color = instanceNode.getAttribute("color");
                    align = instanceNode.getAttribute("align");
                    width2 = instanceNode.getAttribute("width");
                    height2 = instanceNode.getAttribute("height");
                } catch (GdxRuntimeException e2) {
                    System.out.println("Invalid instance referencing text (" + instance.instanceName + ")");
                    success = false;
                    break;
                }

                // color is read as hex after its first two characters, so "0xFF8000" gives
                // 16744448.
                instance.textColor = Integer.parseInt(color.substring(2), 16 );

                String bold = instanceNode.getAttribute("bold", null);

                if (bold != null) {
                    // Any non-zero integer means bold.
                    instance.bold = ( (Integer.parseInt(bold)) == 0 ? false : true);
                } else {
                    instance.bold = false;
                }

                String textWrap = instanceNode.getAttribute("textWrap", null);

                if (textWrap != null) {

                    instance.textWrap = Boolean.parseBoolean(textWrap);

                } else {
                    instance.textWrap = false;
                }

                String vertDirect = instanceNode.getAttribute("textExtendVertDirect", null);

                if (vertDirect != null) {

                    // The XML's -1, 0 and 1 mean bottom, center and top; any other value, like a
                    // missing attribute, means center.
                    switch (Integer.parseInt(vertDirect)) {
                        case -1:
                            instance.vertDirect = Align.bottom;
                            break;
                        case 0:
                            instance.vertDirect = Align.center;
                            break;
                        case 1:
                            instance.vertDirect = Align.top;
                            break;
                        default:
                            instance.vertDirect = Align.center;
                            break;
                    }

                } else {
                    instance.vertDirect = Align.center;
                }
                
                instance.height   = Integer.parseInt(height2);
                instance.width    = Integer.parseInt(width2);

                // size may be fractional; the cast truncates, so "12.7" gives 12.
                instance.textSize = (int) Float.parseFloat(size2);


                // Unlike type, align is matched case-sensitively.
                if (align.equals("center")) {
                    instance.justify = 0;
                } else if (align.equals("left")) {
                    instance.justify = -1;
                } else if (align.equals("right")) {
                    instance.justify = 1;
                } else {
                    System.out.println("Invalid justify text in instance " + instance.instanceName);
                    success = false;
                    break;
                }

                String valign = instanceNode.getAttribute("valign", null);
                // valign is only validated; its value is not stored.
                if (valign != null) {
                    if (!valign.equals("center") &&
                            !valign.equals("top") &&
                            !valign.equals("bottom")) {
                        System.out.println("Invalid vertical justify text in instance " + instance.instanceName);
                        success = false;
                        break;
                    }

                }
                // Text instances get full alpha, blend 0 and no rotation; library instances leave
                // these at zero.
                instance.alpha = 1.0;
                instance.blend = 0;
                instance.rotation = 0;
            }

            Array frames = instanceNode.getChildrenByName("Frame");

            // All frameCount entries are allocated up front, then each is filled from the Frame
            // elements below.
            instance.frames = new Instance.InstanceFrame[frameCount];

            for (int j=0;j<frameCount; j++) {
                instance.frames[j] = new Instance.InstanceFrame();
            }

            int numFrames     = frames.size;
            // Frame elements are run-length encoded by their length attribute, default 1: with
            // frameCount 5 and two elements of length 2 and 3, entries 0-1 take the first element
            // and 2-4 the second.
            int currentFrame  = -1;
            int framesCounter = 0;

            int j;
            for (j=0;j<frameCount; j++) {

                // The last element is never stepped past, so if the lengths cover fewer than
                // frameCount frames it repeats to the end.
                if ( (framesCounter == 0) && (currentFrame != (numFrames-1)) ) {
                    currentFrame++;

                    if (currentFrame >= numFrames) {
                        System.out.println("Instance " + instance.instanceName + " in " +
                                this.getName() + " doesn't have enough frames (export error?)");
                    }
                    XmlReader.Element frame = (XmlReader.Element)frames.get(currentFrame);

                    String frameLength = frame.getAttribute("length", null);

                    if (frameLength != null) {
                        framesCounter = Integer.parseInt(frameLength);
                    } else {
                        framesCounter = 1;
                    }
                }

                // Fetched on every frame, so every entry of a run gets the same element's values.
                XmlReader.Element frame = (XmlReader.Element)frames.get(currentFrame);

                String alpha = frame.getAttribute("alpha", null);

                // alpha is a required percent: "50" becomes 0.5.
                instance.frames[j].frameAlpha = Integer.parseInt(alpha) / 100.0f;

                alpha = frame.getAttribute("color", null);

                if (alpha != null) {
                    instance.frames[j].frameColor = Integer.parseInt(alpha);
                } else {
                    // Without color, the packed default 0xffffffff is stored.
                    instance.frames[j].frameColor = 0xffffffff;
                }

                // Starting from identity leaves the last three values as 0, 0, 1 after the six
                // transform values are written.
                com.badlogic.gdx.math.Matrix3 matrix = new com.badlogic.gdx.math.Matrix3();

                matrix.idt();

                String transform = frame.getAttribute("transform", null);

                String[] data = transform.split(" ");

                // transform is "a b c d tx ty", stored row-major as
                // a  c  tx
                // b  d  ty
                matrix.getValues()[0] = Float.parseFloat(data[0]);
                matrix.getValues()[3] = Float.parseFloat(data[1]);

                matrix.getValues()[1] = Float.parseFloat(data[2]);
                matrix.getValues()[4] = Float.parseFloat(data[3]);

                matrix.getValues()[2] = Float.parseFloat(data[4]);
                matrix.getValues()[5] = Float.parseFloat(data[5]);

                // snap scale values that are almost 1 to exactly 1
                if ( matrix.getValues()[0] == 1 ||  matrix.getValues()[4] == 1) {
                    matrix.getValues()[0] = snapToUnit( matrix.getValues()[0]);
                    matrix.getValues()[4] = snapToUnit( matrix.getValues()[4]);
                }

                // The translation terms become the frame position.
                instance.frames[j].x = matrix.getValues()[2];
                instance.frames[j].y = matrix.getValues()[5];

                // Scales are the lengths of the a,b and c,d columns: a=0, b=2, c=-2, d=0, a
                // quarter turn scaled by 2, gives scaleX 2 and scaleY 2.
                instance.frames[j].scaleX = (float) Math.sqrt(matrix.getValues()[0]*matrix.getValues()[0]+matrix.getValues()[3]*matrix.getValues()[3]);
                instance.frames[j].scaleY = (float) Math.sqrt(matrix.getValues()[1]*matrix.getValues()[1]+matrix.getValues()[4]*matrix.getValues()[4]);
                // A negative determinant means the transform mirrors; the flip goes into scaleX
                // and the sine's sign is flipped to match.
                float det = ( matrix.getValues()[0]* matrix.getValues()[4] - matrix.getValues()[1]* matrix.getValues()[3]);
                if (det < 0) {
                    instance.frames[j].scaleX *= -1;
                }

                float sinTheta = matrix.getValues()[3];

                if (det < 0) {
                    sinTheta = sinTheta * -1;
                }

                // acos of a/scaleX gives the angle's size and the sine's sign picks the half-turn;
                // after negation and wrapping, the example above traces 2π - π/2 = 3π/2, then
                // -3π/2, then π/2.
                if (sinTheta >= 0) {
                    instance.frames[j].frameRotation = (float) (6.283185307179586 - Math.acos((matrix.getValues()[0]/instance.frames[j].scaleX)));
                } else if (sinTheta < 0) {
                    instance.frames[j].frameRotation = (float) Math.acos((matrix.getValues()[0]/instance.frames[j].scaleX));
                }

                instance.frames[j].frameRotation = instance.frames[j].frameRotation *-1; // reverse rotation direction

                while (instance.frames[j].frameRotation < 0) {
                    instance.frames[j].frameRotation += 6.283185307179586;
                }

                // Counts down the current element's run; at 0 the next iteration moves to the next
                // element.
                framesCounter--;

                // Defaults to "0", so a frame is untweened unless a non-zero integer is given.
                String tween = frame.getAttribute("isTween", "0");

                instance.frames[j].tween = Integer.parseInt(tween) != 0;
            }

            if (j != frameCount) {
                instance.reset();
                success = false;
                break;
            }

            instances.add(instance);
        }

        // Any failure resets and removes every collected instance, so a failed definition keeps no
        // partial timeline.
        if (!success) {
            for(Instance item:instances){
                item.reset();
            } 
            instances.clear();
            return success;
        }
        return success;
    }

    /**
     * Returns 1 for a value within 0.01 of 1 but not equal to it, otherwise the value itself:
     * 1.004 gives 1, 0.98 stays 0.98.
     */
    static float snapToUnit(float axis) {
        float axisNorm;

        double delta = Math.abs(axis - 1.0);

        if (delta<0.01 && delta!=0.0) {
            axisNorm = axis>0 ? 1 : -1;
        } else {
            axisNorm = axis;
        }

        return axisNorm;
    }

    /**
     * Copies the precomputed frame for an absolute movie frame onto node, finding the record by
     * node.instanceIndex; a node created at frame 3 shown at frame 5 reads entry 2. A null node is
     * ignored.
     */
    void applyFrame(int frame, DisplayObject node) {

        if (node != null) {
            MovieDefinition.Instance instance = this.instances.get(node.instanceIndex);
            MovieDefinition.Instance.InstanceFrame fr = instance.frames[frame - instance.createFrame];

            // Both the fields and the setters are updated; setPosition gets the position truncated
            // to int while x and y keep the fraction. Rotation and alpha are only written to the
            // fields.
            node.x = fr.x;
            node.y = fr.y;

            node.setPosition((int) fr.x, (int) fr.y);

            node.scaleX = fr.scaleX;
            node.scaleY = fr.scaleY;
            node.setScale(fr.scaleX, fr.scaleY);

            node.rotation = fr.frameRotation;
            node.alpha = fr.frameAlpha;
        }
    }

    /**
     * Builds the node for instances[index]; returns null when a library instance's definition is
     * not registered.
     */
    public DisplayObject createInstance(int index) {
        DisplayObject inst = null;

        MovieDefinition.Instance instance = this.instances.get(index);

        if (instance.type == Instance.InstanceType.eInstanceLibrary) {

            // The name is looked up at creation time, so the referenced definition must already be
            // registered in LibraryManager's registry.
            Definition definition = LibraryManager.getInstance().getRegistry().findDefinition(instance.definitionName);

            if (definition == null) {
                System.out.println("Invalidated library xml that somehow passed validation!");
            } else {
                inst = definition.instantiate(instance.instanceName, null);
                inst.instanceIndex = index;
                inst.regX = instance.regX;
                inst.regY = instance.regY;
                inst.setAlignment(instance.alignX, instance.alignY, instance.fitX, instance.fitY);
                inst.setNotTouchable(instance.notTouchable);
                inst.setNotVisible(instance.notVisible);
            }
        } else if (instance.type == Instance.InstanceType.eInstanceText) {

            // Fonts come from FontCache by the text id, not by the face attribute.
            FontRegistry.FontData fontData = FontCache.getInstance().getFont(instance.textId);

            // alignment flags: 1 = center, 8 = left, 16 = right
            int justify = Align.center;
            if (instance.justify == -1) {
                justify = Align.left;
            } else if (instance.justify == 1) {
                justify = Align.right;
            }

            Color color = new Color(0, 0, 0, 1);
            // textColor, parsed from hex in populate, is unpacked as 8-bit red, green and blue.
            Color.rgb888ToColor(color, instance.textColor);

            TextNode text = new TextNode(fontData.font, instance.definitionName, justify, color);
            text.setName(instance.instanceName);
            text.setAlignment(instance.alignX, instance.alignY, instance.fitX, instance.fitY);

            text.instanceIndex = index;

            text.setSize(instance.width, instance.height);

            // Text is placed once at the first frame's position.
            text.setPosition((int)instance.frames[0].x,(int)instance.frames[0].y);
            // The font's x offset is applied as is for left-justified text and negated for center
            // and right.
            text.setXOffset(justify == Align.left ? fontData.xOffset : -fontData.xOffset);
            text.setYOffset(fontData.yOffset);

            text.setTextWrap(instance.textWrap);
            text.setVertDirect(instance.vertDirect);

            inst = text;
        }

        return inst;
    }


    public int getFrameCount() {
        return frameCount;
    }


    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to the instance count minus one.
     */
    public Instance getInstance(int index) {
        return instances.get(index);
    }

    int getInstanceCount() {
        return instances.size();
    }

	/**
	 * Creates only an empty MovieClip named and sized from this definition; it does not call
	 * createInstance.
	 */
	@Override
	public DisplayObject instantiate(String name, Class ancestor) {
		MovieClip movie = new MovieClip();
		movie.setName(name);
		movie.setSize(width3, height3);
		movie.definitionName = getName();
		if (holder != null) {
		    movie.holder = getHolder();
		}
		return movie;
	}
}
