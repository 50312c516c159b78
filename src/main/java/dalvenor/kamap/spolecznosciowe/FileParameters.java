/*
 * Bundles one file and its text fields for a multipart upload so the set can travel inside an
 * Intent as a Parcelable. The list constructor turns each key/value pair into a
 * StringRequestParameter in list order, and the Parcel constructor reads back exactly what
 * writeToParcel writes.
 */
package dalvenor.kamap.spolecznosciowe;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.Pair;

import java.io.File;
import java.util.List;

import dalvenor.kamap.spolecznosciowe.rest.FileRequestParameter;
import dalvenor.kamap.spolecznosciowe.rest.StringRequestParameter;

public class FileParameters implements Parcelable {

	private FileRequestParameter fileParam;
	private StringRequestParameter[] stringParams;


	public FileParameters(File file, String fileParamName,
						  List<Pair<String, String>> keyValueStringParams) {
		fileParam = new FileRequestParameter(fileParamName, file);
		int size = keyValueStringParams.size();
		stringParams = new StringRequestParameter[size];
		for (int i=0; i < size; i++) {
			Pair<String,String> currentParam = keyValueStringParams.get(i);
			stringParams[i] = new StringRequestParameter(currentParam.first, currentParam.second);
		}
	}

	public FileRequestParameter getFileParameter() {
		return this.fileParam;
	}

	public StringRequestParameter[] getStringParameters() {
		return this.stringParams;
	}

	/**
	 * Used by Android to rebuild single instances and arrays from a parcel.
	 */
	public static final Creator CREATOR = new Creator() {
		@Override
		public FileParameters createFromParcel(Parcel in) {
			return new FileParameters(in);
		}

		@Override
		public FileParameters[] newArray(int size) {
			return new FileParameters[size];
		}
	};

	public FileParameters(Parcel in) {
		ClassLoader cl = getClass().getClassLoader();
		// Reads must follow the write order in writeToParcel: the file parameter first, then the
		// typed string array.
		fileParam = in.readParcelable(cl);
		stringParams = in.createTypedArray(StringRequestParameter.CREATOR);
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so the flags are zero.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(fileParam,0);
		dest.writeTypedArray(stringParams, 0);
	}
}
