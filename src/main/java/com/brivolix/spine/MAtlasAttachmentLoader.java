/*
 * Spine calls these methods while reading skeleton data: region and mesh attachments take their
 * texture region from the list of atlases, while bounding box, clipping, path and point
 * attachments need no image and are created bare. The lookup order sets precedence: an earlier
 * atlas wins over a later one, and within one atlas the prefixed name wins over the plain one.
 */
package com.brivolix.spine;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.esotericsoftware.spine.Skin;
import com.esotericsoftware.spine.attachments.AttachmentLoader;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.esotericsoftware.spine.attachments.ClippingAttachment;
import com.esotericsoftware.spine.attachments.MeshAttachment;
import com.esotericsoftware.spine.attachments.PathAttachment;
import com.esotericsoftware.spine.attachments.PointAttachment;
import com.esotericsoftware.spine.attachments.RegionAttachment;

import java.util.List;

/**
 * An atlas attachment loader over several shared atlases. The skeleton's images are packed under
 * a folder of its name, so a path is looked up as "name/path" first, then as it is, in each atlas
 * in order.
 */
public class MAtlasAttachmentLoader implements AttachmentLoader {
    private final List<TextureAtlas> atlases;
    private final String name;

    public MAtlasAttachmentLoader(List<TextureAtlas> atlases, String name) {
        this.atlases = atlases;
        this.name = name;
    }

    /**
     * Example: skeleton "boss" with path "wing" tries "boss/wing" then "wing" in the first atlas,
     * then both in the second, and so on. If no atlas has either name it throws instead of
     * returning null, so a missing image stops the load with the path, skeleton and attachment
     * named.
     */
    private AtlasRegion findRegion(String path, String attachmentName) {
        for (TextureAtlas atlas : atlases) {
            AtlasRegion region = atlas.findRegion(name + "/" + path);
            if (region == null) region = atlas.findRegion(path);
            if (region != null) return region;
        }
        throw new RuntimeException("Region not found in atlases: " + path + " (skeleton " + name + ", attachment: " + attachmentName + ")");
    }

    @Override
    public RegionAttachment newRegionAttachment(Skin skin, String name, String path) {
        // The name parameter shadows the field, so the attachment name goes to the error message
        // while findRegion still prefixes paths with the skeleton name.
        RegionAttachment attachment = new RegionAttachment(name);
        attachment.setRegion(findRegion(path, name));
        return attachment;
    }

    @Override
    public MeshAttachment newMeshAttachment(Skin skin, String name, String path) {
        MeshAttachment attachment = new MeshAttachment(name);
        attachment.setRegion(findRegion(path, name));
        return attachment;
    }

    @Override
    public BoundingBoxAttachment newBoundingBoxAttachment(Skin skin, String name) {
        return new BoundingBoxAttachment(name);
    }

    @Override
    public ClippingAttachment newClippingAttachment(Skin skin, String name) {
        return new ClippingAttachment(name);
    }

    @Override
    public PathAttachment newPathAttachment(Skin skin, String name) {
        return new PathAttachment(name);
    }

    @Override
    public PointAttachment newPointAttachment(Skin skin, String name) {
        return new PointAttachment(name);
    }
}
