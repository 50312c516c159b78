/*
 * A multipart form part whose value is a string, written as its bytes in the platform's default
 * charset. When parceled, the value follows the fields the superclass writes.
 */
package dalvenor.kamap.spolecznosciowe.rest;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.OutputStream;

public class StringRequestParameter extends RequestParameter<String> {
    public StringRequestParameter(String name, String value) {
        super(name, value);
    }

    @Override
    public void writeValue(OutputStream outputStream) {
        try {
            // An IOException is only printed, so the part may be left without its value while the
            // request goes on.
            outputStream.write(getValue().getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public StringRequestParameter(Parcel source) {
        // The superclass reads its fields first, then the value string. This matches the order in
        // writeToParcel.
        super(source);
        String value = source.readString();
        setValue(value);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(getValue());
    }

    /**
     * Android looks up this static field by name to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<StringRequestParameter> CREATOR = new Parcelable.Creator<StringRequestParameter>() {
        @Override
        public StringRequestParameter createFromParcel(Parcel source) {
            return new StringRequestParameter(source);
        }

        @Override
        public StringRequestParameter[] newArray(int size) {
            return new StringRequestParameter[size];
        }
    };
}
