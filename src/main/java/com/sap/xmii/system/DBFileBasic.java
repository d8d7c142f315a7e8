package com.sap.xmii.system;

import java.text.Collator;
import java.util.Comparator;

/**
 * Basic container for information on a file.
 */
public class DBFileBasic
{
	/**
	 * A Comparator that compares DBFileBasic objects by file name.
	 */
	public static Comparator FILE_NAME_COMPARATOR = new Comparator()
	{
		public int compare(Object info, Object anotherInfo)
		{
			if (info == null || anotherInfo == null) throw new NullPointerException("Objects must not be null");
			if (!(info instanceof DBFileBasic) || !(anotherInfo instanceof DBFileBasic))
			{
				throw new ClassCastException("Objects must be of type DBFileInfo");
			}

			String name1 = ((DBFileBasic)info).getFileName();
			String name2 = ((DBFileBasic)anotherInfo).getFileName();
			Collator collator = Collator.getInstance();
			// Tertiary strength: case and accent differences are significant.
			collator.setStrength(Collator.TERTIARY);
			return collator.compare(name1, name2);
		}
	};

	private long id = -1;
	private PathBasic path = new PathBasic();
	private String name = "";

	public DBFileBasic()
	{
		super();
	}

	/**
	 * @param name
	 */
	public DBFileBasic(String name)
	{
		super();
		this.name = name;
	}

	public DBFileBasic(DBFileBasic file)
	{
		this.name = file.getFileName();
		this.id = file.getFileId();
		this.path = file.getPath();
	}

	/**
	 * @return Returns the id.
	 */
	public long getFileId()
	{
		return id;
	}

	/**
	 * @param id The id to set.
	 */
	public void setFileId(long id)
	{
		this.id = id;
	}

	/**
	 * @return Returns the name.
	 */
	public String getFileName()
	{
		return name;
	}

	/**
	 * @param name The name to set.
	 */
	public void setFileName(String name)
	{
		this.name = name;
	}

	public PathBasic getPath()
	{
		return path;
	}

	public void setPath(PathBasic path)
	{
		this.path = path;
	}

	/**
	 * Returns the full path, the path and name as a string
	 */
	public String getPathAndName()
	{
		return path.getFullPath() + "/" + name;
	}
}
