/*
 * Decodes images stored as named entries inside one packed resource. It reads an entry's bytes
 * through DataStream into a buffer of the entry's size and passes them to Image.createImage.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ImageLoader {
    public ImageLoader(String resourceName) throws IOException {
        archive = new DataStream(getClass().getResourceAsStream(resourceName));
    }

    public final Image loadImage(String fileName) throws IOException {
        int length;
        // openEntry returns -1 for an unknown name, and readImage then reports that as an
        // IOException.
        length = archive.openEntry(fileName);
        return readImage(length);
    }

    private Image readImage(int length) throws IOException {
        Image image;

        byte[] buffer;

        if (length > 0) {
            buffer = new byte[length];
            archive.read(buffer);
            try {
                image = Image.createImage(buffer, 0, buffer.length);
                return image;
            } catch (Exception e) {
                // Any decode failure is turned into an IOException.
                throw new IOException("Image failed to load");
            }
        }
        throw new IOException("No more files");
    }

    private DataStream archive;
}
