/*
 * Carries a notification id and a portal name between components as a Parcelable; the upload
 * service reads it from its intent for its notification and toasts.
 */
package dalvenor.kamap.spolecznosciowe;

import android.os.Parcel;
import android.os.Parcelable;

public class ServiceParameters implements Parcelable{

    int notificationId;
    String portalName;

    public ServiceParameters(int notificationId, String portalName) {
        this.notificationId = notificationId;
        this.portalName = portalName;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public String getPortalName() {
        return portalName;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them, int first and then string;
     * changing one order without the other corrupts both values.
     */
    public ServiceParameters(Parcel in){
        notificationId = in.readInt();
        portalName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(notificationId);
        dest.writeString(portalName);
    }

    /**
     * Lets Android rebuild instances from a Parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public ServiceParameters createFromParcel(Parcel in) {
            return new ServiceParameters(in);
        }

        @Override
        public ServiceParameters[] newArray(int size) {
            return new ServiceParameters[size];
        }
    };
}
