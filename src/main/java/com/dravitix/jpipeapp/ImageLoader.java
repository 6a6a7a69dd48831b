/*
 * Lazily builds one static ImageRegistry, shared by both lookups, and caches images and
 * descriptors under their resource path. Each path is resolved from the classpath only on its
 * first request. A null, empty or unresolvable path yields the JFace missing-image placeholder
 * rather than null.
 */
package com.dravitix.jpipeapp;

import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;

/**
 * Image Loader.
 */

public class ImageLoader {

    /**
     * Image registry.
     */
    private static ImageRegistry registry;
    /**
     * Built once when the class loads and returned for null or empty paths, so getImage gives
     * those callers an image instead of null.
     */
    private static Image missingImage = ImageDescriptor
            .getMissingImageDescriptor().createImage(true);

    /**
     * Private constructor.
     */
    private ImageLoader() {
    }

    /**
     * Get image.
     * 
     * @param ipath icon path
     * @return the image for the icon path
     */
    public static Image getImage(String ipath) {
        // Created on the first call of either method, and both methods share it, keyed by the path
        // string.
        if (registry == null) {
            registry = new ImageRegistry();
        }
        if (ipath == null || ipath.length() == 0) {
            return missingImage;
        }
        Image image = registry.get(ipath);
        if (image == null) {
            // Resolves ipath relative to this class.
            URL url = ImageLoader.class.getResource(ipath);
            ImageDescriptor descr;
            // An unresolvable path is still cached under its key, so later calls for it return the
            // placeholder without another classpath lookup.
            if (url == null) {
                descr = ImageDescriptor.getMissingImageDescriptor();
            } else {
                descr = ImageDescriptor.createFromURL(url);
            }
            // Passing true makes JFace fall back to the default missing image instead of returning
            // null when the data cannot be loaded.
            image = descr.createImage(true);
            registry.put(ipath, image);
        }
        return image;
    }

    /**
     * Get descriptor.
     * 
     * @param ipath icon path
     * @return the descriptor for the icon path
     */
    public static ImageDescriptor getDescriptor(String ipath) {
        if (registry == null) {
            registry = new ImageRegistry();
        }
        if (ipath == null || ipath.length() == 0) {
            return ImageDescriptor.getMissingImageDescriptor();
        }
        // Uses the same keys as getImage, but only the descriptor is cached here and no image is
        // created.
        ImageDescriptor descr = registry.getDescriptor(ipath);
        if (descr == null) {
            URL url = ImageLoader.class.getResource(ipath);
            if (url == null) {
                descr = ImageDescriptor.getMissingImageDescriptor();
            } else {
                descr = ImageDescriptor.createFromURL(url);
            }
            registry.put(ipath, descr);
        }
        return descr;
    }

}
