package dalvenor.kamap.spolecznosciowe.rest;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.OutputStream;

/**
 * One part of a multipart/form-data request: its name and value. The parcel holds the name;
 * subclasses write and read their value after it.
 */
public abstract class RequestParameter<T> implements Parcelable {
    private String name;
    private T value;

    public RequestParameter(String name, T value) {
        this.name = name;
        this.value = value;
    }

    public RequestParameter(Parcel source) {
        name = source.readString();
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    /**
     * Writes the part header; RestClient adds the blank line after it. Write errors are only
     * printed, as in the subclasses.
     */
    public void writeKey(OutputStream outputStream) {
        String key = "Content-Disposition: form-data; name=\"" + name + "\"";
        try {
            outputStream.write(key.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public abstract void writeValue(OutputStream outputStream);

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
    }
}
