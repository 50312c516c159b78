package dalvenor.kamap.spolecznosciowe;

import java.io.File;

/**
 * A File with helpers that split a name at its last dot.
 */
public class ExtendedFile extends File
{
	public ExtendedFile(String absolutePath)
	{
		super(absolutePath);
	}

	public ExtendedFile(File dir, String absolutePath)
	{
		super(dir, absolutePath);
	}

	public ExtendedFile(String dirName, String fileName)
	{
		super(dirName, fileName);
	}

	public ExtendedFile(File file)
	{
		// A relative file becomes absolute here.
		this(file.getAbsolutePath());
	}

	public String getExtension()
	{
		String absolutePath = getAbsolutePath();
		// With no dot, lastIndexOf gives -1 and the whole path comes back; "/a/b.jpg" gives "jpg".
		return absolutePath.substring(absolutePath.lastIndexOf('.') + 1);
	}

	public String getNameWithoutExtension()
	{
		String completeFileName = getName();
		int position = completeFileName.lastIndexOf("."); //Pozycja kropki
		String fileName;

		// A leading dot is not treated as a separator, so ".nomedia" stays whole.
		if (position > 0)
			fileName = completeFileName.substring(0, position);
		else
			fileName = completeFileName;

		return fileName;
	}
}
