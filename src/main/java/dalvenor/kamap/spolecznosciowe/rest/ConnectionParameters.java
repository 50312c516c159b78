/*
 * Holds the host, path and OAuth token for a connection, with getters only, so that they can
 * travel between Android components inside a Parcel.
 */
package dalvenor.kamap.spolecznosciowe.rest;

import android.os.Parcel;
import android.os.Parcelable;

public class ConnectionParameters implements Parcelable {
    private String host;
    private String path;
    private String oAuthToken;

    public ConnectionParameters(String host, String path, String oAuthToken) {
        this.host = host;
        this.path = path;
        this.oAuthToken = oAuthToken;
    }

    public String getHost() {
        return host;
    }

    public String getPath() {
        return path;
    }

    public String getOAuthToken() {
        return oAuthToken;
    }

    /**
     * Reads host, path and token in the same order writeToParcel writes them. Changing one order
     * without the other would swap the fields.
     */
    public ConnectionParameters(Parcel source) {
        host = source.readString();
        path = source.readString();
        oAuthToken = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(host);
        dest.writeString(path);
        dest.writeString(oAuthToken);
    }

    /**
     * Android looks up this static field by name to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public ConnectionParameters createFromParcel(Parcel source) {
            return new ConnectionParameters(source);
        }

        @Override
        public ConnectionParameters[] newArray(int size) {
            return new ConnectionParameters[size];
        }
    };
}
