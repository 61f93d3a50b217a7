/*
 * Stores binary values under string codes, either in memory as a Bytes wrapper or as the name of a
 * file under WFRConfig.filesDir(). setBytes chooses the form: binary data is wrapped, other data
 * is written to a newly named file and only that name is kept, and a String is kept as an existing
 * file name. getBytes and getObject read the values back, updateResultSet writes one into a result
 * set column, and rollBack deletes a stored name's file before dropping the entry.
 */
package wfr.sys;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.sql.ResultSet;
import java.util.HashMap;

import unnamed.a;

import wfr.util.Functions;
import wfr.util.RandomGUID;
import wfr.util.WFRConfig;

public class BinaryData implements Serializable
{
	private static final long serialVersionUID = -2754695841279692639L;

	/**
	 * Each code maps to a Bytes wrapper, a String file name relative to the files directory, or
	 * null when it was set with no data.
	 */
	private HashMap<String, Object> bts = new HashMap<String, Object>();

	public void setBytesFromResultSet(String code,ResultSet rs, String field) throws Exception
	{
		if (WFRData.isBinary(rs, field))
			setBytes(code, rs.getBytes(field), true);
		else setBytes(code, rs.getString(field), false);
	}

	public void removeBytes(String code)
	{
		bts.remove(code);
	}

	public byte[] getBytes(String code)
	{
		Object file = bts.get(code);
		if (file != null)
		{
			if (file instanceof Bytes)
				return ((Bytes) file).getBytes();
			else
			{
				// Any entry that is not Bytes is read as a file name; a missing file or a failed
				// read gives null.
				File filedata = new File(WFRConfig.filesDir() + File.separator + file.toString());
				if (filedata.exists())
				{
					try
					{
						InputStream fs = new FileInputStream(filedata);
						byte[] bts = new byte[fs.available()];
						fs.read(bts);
						fs.close();
						return bts;
					} catch (Exception ex)
					{
						return null;
					}
				}
				else return null;
			}
		}
		else return null;
	}

	public void setBytes(String code, Object Data, boolean binary) throws Exception
	{
		String ext = "";
		// A String is taken as an existing file name and stored unchanged, whatever the binary
		// flag says.
		if (Data instanceof String)
		{
			bts.put(code, Data);
		}
		else
		{
			byte[] b = null;
			if (Data == null)
				b = null;
			else if (Data instanceof byte[])
				b = (byte[]) Data;
			else if (Data instanceof File)
			{
				ext = Functions.getFileExtension((File) Data);
				if (((File) Data).exists())
				{
					InputStream fs = new FileInputStream((File) Data);
					b = new byte[fs.available()];
					fs.read(b);
					fs.close();
				}
			}
			// Binary mode wraps the bytes even when b is null; otherwise only the new file's name
			// is kept, or null when there were no bytes.
			if (binary)
				bts.put(code, new Bytes(b));
			else
			{
				String mdf = null;
				if (b != null)
					mdf = generateFile(b, ext);
				bts.put(code, mdf);
			}
		}
	}

	public static String generateFile(byte[] b, String ext) throws Exception
	{
		if (b == null) b = new byte[0];
		// The random GUID part makes two calls with equal content produce different files.
		String name = new RandomGUID().toString() + a.a("") + Functions.MD5AsString(b);
		name = name.toUpperCase();
		name += ext.length() > 0 ? a.a("") + ext : "";
		File fs = new File(WFRConfig.filesDir() + File.separator + name);
		Functions.saveBytesToFile(b, fs);
		return name;
	}

	public void setBytes(String code, Object Data, ResultSet rs, String field) throws Exception
	{
		setBytes(code, Data, WFRData.isBinary(rs, field));
	}

	public boolean existsBytes(String key)
	{
		return bts.containsKey(key);
	}

	public void updateResultSet(String code, ResultSet rs, String field) throws Exception
	{
		Object data = getObject(code);
		if (data == null)
			rs.updateNull(field);
		else if (data instanceof byte[])
			rs.updateBytes(field, (byte[]) data);
		else
			rs.updateString(field, data.toString());
	}

	public void rollBack(String code, boolean doFile) throws Exception
	{
		Object data = getObject(code);
		// Only String entries name a file, so Bytes and null entries are just removed from the
		// map.
		if (doFile && data instanceof String)
		{
			File dt = new File(WFRConfig.filesDir() + File.separator + data.toString());
			dt.delete();
		}
		removeBytes(code);
	}

	public Object getObject(String code)
	{
		Object obj = bts.get(code);
		if (obj != null)
		{
			if (obj instanceof Bytes)
				return ((Bytes) obj).getBytes();
			else
				return obj;
		}
		return null;
	}

	public void rollBack(String code) throws Exception
	{
		rollBack(code, true);
	}

	public static String generateFullFile(byte[] b, String ext) throws Exception
	{
		return WFRConfig.filesDir() + File.separator + generateFile(b, ext);
	}
}
