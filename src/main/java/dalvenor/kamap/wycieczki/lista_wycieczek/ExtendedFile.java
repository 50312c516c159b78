package dalvenor.kamap.wycieczki.lista_wycieczek;

import java.io.File;

/**
 * Extended File module.
 * Provides methods commonly used with photos.
 */
public class ExtendedFile extends File {

    public ExtendedFile(String path) {
        super(path);
    }

    public ExtendedFile(File dir, String name) {
        super(dir, name);
    }

    public ExtendedFile(String dirPath, String name) {
        super(dirPath, name);
    }

    /**
     * Creates extended file from given file.
     * @param file file to create
     */
    public ExtendedFile(File file) {
        this(file.getAbsolutePath());
    }

    /**
     * Gets file's extension.
     * @return file's extension
     */
    public String getExtension() {
        // Returns the text after the last dot in the absolute path, so "/a/b.jpg" gives "jpg".
        // With no dot, lastIndexOf returns -1 and the whole path comes back.
        String absolutePath = getAbsolutePath();
        return absolutePath.substring(absolutePath.lastIndexOf('.') + 1);
    }

     /**
     * Gets file's name without extension.
     * @return file's name without extension
     */
    public String getNameWithoutExtension()
    {
        String name = getName();
        int pos = name.lastIndexOf(".");
        // pos > 0 keeps names like ".nomedia" whole. A name with no dot is returned unchanged.
        if (pos > 0) {
            name = name.substring(0, pos);
        }
        return name;
    }
}
