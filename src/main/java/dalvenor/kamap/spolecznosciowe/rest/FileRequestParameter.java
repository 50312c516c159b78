/*
 * A multipart form part whose value is the contents of a file. The key written by the superclass
 * gets a filename attribute with the file's short name. The value streams the file's bytes into
 * the request. When parceled, only the absolute path is kept, so the file is reopened wherever the
 * object is rebuilt.
 */
package dalvenor.kamap.spolecznosciowe.rest;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileRequestParameter extends RequestParameter<File> {
    public static final int BUFFER_SIZE = 65536;

    public FileRequestParameter(String name, File value) {
        super(name, value);
    }

    @Override
    public void writeKey(OutputStream outputStream) {
        // The superclass writes its part of the key first, and the filename attribute follows it.
        // An IOException here is only printed, so the request goes on without the attribute.
        super.writeKey(outputStream);
        String fileName = getValue().getName();
        String fileNamePart = "; filename=\"" + fileName + "\"";
        try {
            outputStream.write(fileNamePart.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void writeValue(OutputStream outputStream) {
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(getValue());
            byte[] buffer = new byte[BUFFER_SIZE];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            // The input stream is closed even if copying failed. Errors on close are ignored.
            try {
                if(inputStream != null)
                    inputStream.close();
            } catch (IOException e) {
                //ignore
            }
        }
    }

    public FileRequestParameter(Parcel source) {
        // The superclass reads its fields first, then the path string follows. This matches the
        // order in writeToParcel.
        super(source);
        File value = new File(source.readString());
        setValue(value);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(getValue().getAbsolutePath());
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public FileRequestParameter createFromParcel(Parcel source) {
            return new FileRequestParameter(source);
        }

        @Override
        public FileRequestParameter[] newArray(int size) {
            return new FileRequestParameter[size];
        }
    };
}
